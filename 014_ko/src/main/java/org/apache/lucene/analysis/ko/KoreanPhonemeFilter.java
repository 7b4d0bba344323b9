/*
 * Rewrites each token's text through a Korean phoneme parser, which is picked once from the parser
 * type given at construction and reused for every token.
 */
package org.apache.lucene.analysis.ko;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.ko.type.KoreanPhonemeParserType;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

public class KoreanPhonemeFilter extends TokenFilter {
   // 발음형싱 문자열로 변경
   private final CharTermAttribute termAttribute = addAttribute(CharTermAttribute.class);
   private KoreanPhonemeParser parser;

   /**
    * Construct a token stream filtering the given input.
    *
    * @param input      TokenStream
    * @param parserType KoreanPhonemeParserType
    */
   public KoreanPhonemeFilter(TokenStream input, KoreanPhonemeParserType parserType) {
      super(input);
      parser = parserType.getParser();
   }

   @Override
   public final boolean incrementToken() throws IOException {
      if (input.incrementToken()) {
         // The term is copied to a String before parsing, so the parser's result does not share
         // the attribute buffer that is cleared on the next line.
         CharSequence parsedData = parser.parse(termAttribute.toString());

         termAttribute.setEmpty().append(parsedData);
         return true;
      } else {
         return false;
      }
   }
}
