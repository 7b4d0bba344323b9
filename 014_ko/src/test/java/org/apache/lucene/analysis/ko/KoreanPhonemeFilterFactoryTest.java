/*
 * Builds whitespace-tokenized analyzers that look up KoreanPhonemeFilterFactory by its NAME and
 * checks the terms each parser type gives. It also checks that an unrecognized argument makes the
 * build fail.
 */
package org.apache.lucene.analysis.ko;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.custom.CustomAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.junit.Test;

public class KoreanPhonemeFilterFactoryTest {

   private static List<String> terms(Analyzer analyzer, String text) throws Exception {
      List<String> terms = new ArrayList<>();
      // reset before the first incrementToken and end after the last follow the TokenStream
      // contract; try-with-resources closes the stream afterwards.
      try (TokenStream ts = analyzer.tokenStream("f", text)) {
         CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
         ts.reset();
         while (ts.incrementToken()) {
            terms.add(term.toString());
         }
         ts.end();
      }
      return terms;
   }

   @Test
   public void filtersByNameWithEachParserType() throws Exception {
      Analyzer jamo = CustomAnalyzer.builder().withTokenizer("whitespace")
            .addTokenFilter(KoreanPhonemeFilterFactory.NAME).build();
      // With no parserType the factory falls back to JAMO, which splits each syllable into
      // initial, vowel and final; abc lies outside the syllable block and passes unchanged.
      assertEquals(List.of("ㅎㅏㄴㄱㅜㄱㅇㅓ", "ㅅㅏㄹㅏㅇ", "abc"), terms(jamo, "한국어 사랑 abc"));

      Analyzer chosung = CustomAnalyzer.builder().withTokenizer("whitespace")
            .addTokenFilter(KoreanPhonemeFilterFactory.NAME, "parserType", "chosung").build();
      assertEquals(List.of("ㅎㄱㅇ", "ㅅㄹ"), terms(chosung, "한국어 사랑"));
   }

   @Test(expected = IllegalArgumentException.class)
   public void rejectsUnknownArguments() throws Exception {
      // The key is lowercase parsertype, not parserType, so it is not a recognized argument and
      // the build is expected to throw.
      CustomAnalyzer.builder().withTokenizer("whitespace")
            .addTokenFilter(KoreanPhonemeFilterFactory.NAME, "parsertype", "jamo").build();
   }
}
