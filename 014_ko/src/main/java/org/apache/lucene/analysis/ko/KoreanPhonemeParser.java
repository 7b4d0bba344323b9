package org.apache.lucene.analysis.ko;

public interface KoreanPhonemeParser {
   /*
    * 한글 완성형 코드 총 개수:11172 개
    * 중성 개수 : 21개
    * 종성 개수 : 28개 중복 가능
    */
   // 유니코드 시작 문자
   char UNICODE_SYLLABLES_START_CODEPOINT = '가';
   // 한글 완성형 코드 총 개수
   int COUNT_IN_UNICODE = 11172;
   int COUNT_JUNGSUNG_IN_UNICODE = 21;
   int COUNT_JONGSUNG_IN_UNICODE = 28;
   /**
    * 21 * 28 = 588 code points share each initial consonant; 11172 / 588 = 19 initials.
    */
   int JAMO_SPLIT_VALUE = COUNT_JUNGSUNG_IN_UNICODE * COUNT_JONGSUNG_IN_UNICODE;


   CharSequence parse(String data);
}
