/*
 * Reads the parser type from the factory arguments once and hands it to every filter that create
 * wraps around a token stream.
 */
package org.apache.lucene.analysis.ko;

import java.util.Map;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.ko.type.KoreanPhonemeParserType;
import org.apache.lucene.analysis.util.TokenFilterFactory;

public class KoreanPhonemeFilterFactory extends TokenFilterFactory {
   public static final String NAME = "koreanPhoneme";
   private KoreanPhonemeParserType parserType;


   /**
    * Creates a new KoreanPhonemeFilterFactory
    *
    * @param args the factory arguments
    */
   public KoreanPhonemeFilterFactory(Map<String, String> args) {
      super(args);

      // Removing the key, rather than only reading it, leaves only unrecognized parameters in args
      // for the check below.
      String parserType = args.remove("parserType");
      this.parserType = KoreanPhonemeParserType.getKoreanPhonemeParserType(parserType);

      // Any key other than parserType makes construction fail.
      if (!args.isEmpty()) {
         throw new IllegalArgumentException("Unknown parameters: " + args);
      }
   }

   @Override
   public TokenStream create(TokenStream tokenStream) {

      return new KoreanPhonemeFilter(tokenStream, parserType);
   }
}
