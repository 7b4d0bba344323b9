package org.apache.lucene.analysis.ko.type;

import java.util.Locale;

import org.apache.lucene.analysis.ko.KoreanPhonemeParser;

/**
 * The ways KoreanPhonemeFilter rewrites a term; each type hands out its KoreanPhonemeParser.
 * Characters outside the Hangul syllables block pass through unchanged.
 */
public enum KoreanPhonemeParserType {
   // 음절마다 초성, 중성, 종성으로 분리: "한" -> "ㅎㅏㄴ"
   JAMO(true),
   // 음절마다 초성만: "한국" -> "ㅎㄱ"
   CHOSUNG(false);

   private static final String CHOSUNG_JAMO = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
   private static final String JUNGSUNG_JAMO = "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ";
   // Index 0 stands for a syllable without a final consonant.
   private static final String JONGSUNG_JAMO = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";

   private final KoreanPhonemeParser parser;

   KoreanPhonemeParserType(boolean withVowelAndFinal) {
      parser = data -> parse(data, withVowelAndFinal);
   }

   public KoreanPhonemeParser getParser() {
      return parser;
   }

   /**
    * @param name the factory's parserType argument; null gives JAMO, an unknown name throws
    *             IllegalArgumentException
    */
   public static KoreanPhonemeParserType getKoreanPhonemeParserType(String name) {
      return name == null ? JAMO : valueOf(name.toUpperCase(Locale.ROOT));
   }

   private static CharSequence parse(String data, boolean withVowelAndFinal) {
      StringBuilder result = new StringBuilder(data.length() * 3);
      for (char c : data.toCharArray()) {
         int code = c - KoreanPhonemeParser.UNICODE_SYLLABLES_START_CODEPOINT;
         if (code < 0 || code >= KoreanPhonemeParser.COUNT_IN_UNICODE) {
            result.append(c);
            continue;
         }
         result.append(CHOSUNG_JAMO.charAt(code / KoreanPhonemeParser.JAMO_SPLIT_VALUE));
         if (withVowelAndFinal) {
            result.append(JUNGSUNG_JAMO.charAt(code % KoreanPhonemeParser.JAMO_SPLIT_VALUE
                  / KoreanPhonemeParser.COUNT_JONGSUNG_IN_UNICODE));
            int jongsung = code % KoreanPhonemeParser.COUNT_JONGSUNG_IN_UNICODE;
            if (jongsung > 0) {
               result.append(JONGSUNG_JAMO.charAt(jongsung));
            }
         }
      }
      return result;
   }
}
