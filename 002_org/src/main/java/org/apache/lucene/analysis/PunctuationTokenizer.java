package org.apache.lucene.analysis;

import java.io.IOException;
import java.io.Reader;

import lia.analysis.LuceneTagger;

import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.util.AttributeSource;

/**
 * A PunctuationTokenizer is ready to separate punctuation marks even if they are not
 * followed by whitespace, to detect end of sentence by a punctuation mark, and to 
 * report punctuation marks as distinct tokens that can be retrieved by a query. 
 * Also, XML-like tags can be picked up.
 */
public class PunctuationTokenizer extends Tokenizer {

	private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
	private OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);
	private TypeAttribute typeAtt = addAttribute(TypeAttribute.class);

	private int offset = 0, bufferIndex=0, dataLen=0;
	private static final int MAX_WORD_LEN = 255;
	private static final int IO_BUFFER_SIZE = 4096;
	private final char[] ioBuffer = new char[IO_BUFFER_SIZE];

	public PunctuationTokenizer(Reader input) {
		super(input);
	}

	public PunctuationTokenizer(AttributeSource source, Reader input) {
		super(source, input);
	}

	public PunctuationTokenizer(AttributeSource.AttributeFactory factory, Reader input) {
		super(factory, input);
	}

	protected boolean isPunctuation(char c) {
		if ( !isLt(c) &&
				c!= '\'' && c!= '\u2019' &&
				!Character.isLetter(c) && !Character.isWhitespace(c) ) {
			return true;
		}
		return false;
	}

	protected boolean isSpace(char c) {
		if ( Character.isWhitespace(c) ||
				c=='\u00A0' ) // utf un-breakable space 
		{
			return true;
		}
		return false;
	}

	protected boolean isStrip(char c) {
		if ( c == '[' || ']' == c) {
			return true;
		}
		return false;
	}

	protected boolean isLt(char c) {
		if ( c=='<' ) {
			return true;
		}
		return false;
	}

	protected boolean isGt(char c) {
		if ( c=='>' ) {
			return true;
		}
		return false;
	}

	/**
	 * Collects only characters which satisfy the rules.
	 */
	@Override
	public final boolean incrementToken() throws IOException {
		clearAttributes();
		int length = 0;
		boolean lt= false;
		int start = bufferIndex;
		int end = start;
		char[] buffer = termAtt.buffer();
		while(true) {

			char c;

			if (bufferIndex >= dataLen) {
				offset += dataLen;
				dataLen = input.read(ioBuffer);
				if (dataLen == -1) {
					dataLen = 0; // so next offset += dataLen won't decrement offset
					if (length > 0)
						break;
					else
						return false;
				}
				bufferIndex = 0;
			}

			c = ioBuffer[bufferIndex++];

			if (isLt(c) && length>0) {
				bufferIndex--;
				break; // avec le <, nouveau token! 
			}

			if (!lt && isStrip(c)) {
				continue; // Strip les [] sauf dans les tags
			}

			if (!lt && isSpace(c)) { // whitespace outside of a tag
				if (length > 0) {
					break; // a space?! un break s'impose!
				} else {
					continue; // skip spaces that start on the buffer head
				}
			}
			int i = bufferIndex;
			while( i< dataLen && isSpace(ioBuffer[i])) { // advance i over the spaces after c
				i++;
			}
			char next = i < dataLen ? ioBuffer[i] : '\u0000';

			if ( !lt && isPunctuation(c) ) {
				if ( length > 0 && Character.isUpperCase(buffer[length - 1]) ) {
					// punctuation after an uppercase letter: acronym
					typeAtt.setType("ACRONYM");
				} else if ( length > 0 && isPunctuation(buffer[length - 1]) ) {
					// if punctuation follows punctuation, keep adding punctuation chars.
				} else if ( c == '.' && length == 1 ) {
					// Abbreviation if period follows a single character
					typeAtt.setType("ABBR");
				} else if ( c == '.' && length > 0 && next != '\u0000' && !Character.isUpperCase(next) ) {
					// Abbreviation if period follows word and comes before a character that is not uppercase
					typeAtt.setType("ABBR");
				} else if ( length > 0 ) { // if we find punctuation after a word, emit word first
					bufferIndex--; // reculer pour la prochaine!
					break; // finalize current token (word) 
				} else if ( c == '.' || c == '?' || c == '!' || c == '\u2026' ) { // sentence delimiters
					typeAtt.setType("SENT");
				} else {
					typeAtt.setType("PUNCT");
				}
			}

			if (length == 0) // start of token
				start = offset + bufferIndex - 1;
			else if (length == buffer.length)
				buffer = termAtt.resizeBuffer(1+length);

			buffer[length++] = c;    // buffer it
			end = offset + bufferIndex; // after c, stripped chars inside the token included

			if (length == MAX_WORD_LEN || (lt && isGt(c))) {
				break; // stop at max length or at the end of a tag
			}
			if (!lt && isLt(c)) {
				typeAtt.setType("TAG");
				lt = true;
			}
		}

		termAtt.setLength(length);
		offsetAtt.setOffset(correctOffset(start), correctOffset(end));
		return true;
	}

	public final void end() {
		// set final offset
		final int finalOffset = correctOffset(offset);
		this.offsetAtt.setOffset(finalOffset, finalOffset);
	}

	public void reset(Reader input) throws IOException {
		super.reset(input);
		bufferIndex = 0;
		offset = 0;
		dataLen = 0;
	}
	
	public static void main (String args[]) throws IOException {
		String text = args.length > 0 ? args[0] : "Is N.A.T.O. a <b title=\"[]\">sentence</b>, or a period\u00A0? Mmh... Some etc. str[ip]able chars.";
		System.out.println(text);
		Analyzer analyzer = new Analyzer() {
            public TokenStream tokenStream(String fieldName, Reader reader) {
                return new PunctuationTokenizer(reader);
            }
        };
        new LuceneTagger().displayTokensWithFullDetails(analyzer, text);
	}
	
}
