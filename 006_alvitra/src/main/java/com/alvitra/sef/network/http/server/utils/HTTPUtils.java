/*
 * Static helpers for the HTTP server side: reading and URL-decoding request bodies and query
 * strings, matching and canonicalizing request paths, building small HTML fragments, obtaining
 * named XML and JSON serializers, copying bundled resources to disk, and creating event datagrams.
 * A request body goes through readPostRequest, then either convertPostData or parsePostData, and
 * parsePostData hands the text to parseQueryString, which runs decode on every key and value. JSON
 * serializers come from lazy named builders taken from a serializer factory, with Accept-header
 * parameters turned into a JsonCustomization that the private getJsonSerializerForRestBuilder
 * applies on top of defaults. The two static date formats are shared and are only used inside the
 * synchronized lsDateStr.
 */
package com.alvitra.sef.network.http.server.utils;

import com.alvitra.Trace;
import com.alvitra.cli.ClientContext;
import com.alvitra.cli.ClientState;
import com.alvitra.lib.utils.FileIOUtils;
import com.alvitra.lib.utils.UtilitiesException;
import com.alvitra.lib.zip.ZipArchiveEntry;
import com.alvitra.lib.zip.ZipFile;
import com.alvitra.omf.json.JSONSerializerFactory;
import com.alvitra.omf.json.jackson.JSONSerializer;
import com.alvitra.omf.json.jackson.JsonCustomization;
import com.alvitra.omf.json.jackson.JsonNotation;
import com.alvitra.omf.json.jackson.JsonNotationLevel;
import com.alvitra.omf.mf.admin.ObjectMediationAliasManager;
import com.alvitra.omf.xml.XSerializer;
import com.alvitra.omf.xml.XSerializerFactory;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.runtime.RuntimeState;
import com.alvitra.sdo.IAbstractExceptionEvent;
import com.alvitra.sdo.ImmutableEventDatagram;
import com.alvitra.sdo.advisory.AdvisoryDatagramFactory;
import com.alvitra.sdo.event.EventDatagramFactory;
import com.alvitra.sdo.event.OpaqueDatagramFactory;
import com.alvitra.sdo.excp.ExceptionDatagramFactory;
import com.alvitra.sdo.mf.admin.DatagramFactoryException;
import com.alvitra.sef.dispatcher.AbstractRuntimeFactory;
import com.alvitra.sef.mf.admin.FabricContext;
import com.alvitra.sef.network.http.server.jetty.HTTPRequestTrigger;
import com.alvitra.sef.network.http.server.servlet.FormatAndMimeTypes;
import com.alvitra.sef.network.http.server.servlet.RestServletUtils;
import com.alvitra.sef.network.http.server.swagger.dataspace.SwaggerTypeResolver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.stream.Stream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.util.URIUtil;
import org.eclipse.jetty.util.UrlEncoded;

/**
 * Extends AbstractRuntimeFactory only as a holder of static helpers; the unqualified getContext()
 * calls below resolve to a method inherited from that superclass chain, since none is declared
 * here.
 */
public class HTTPUtils extends AbstractRuntimeFactory {
	/**
	 * SimpleDateFormat keeps internal parse state and is not thread-safe, which is why both shared
	 * instances are used only from the synchronized lsDateStr.
	 */
	static final SimpleDateFormat shortfmt = new SimpleDateFormat("MMM dd HH:mm");
	static final SimpleDateFormat longfmt = new SimpleDateFormat("MMM dd yyyy");

	/**
	 * Picks the short form for dates within 183 days of now in either direction, comparing
	 * absolute milliseconds: 183L*86400*1000 is 15,811,200,000 ms, computed in long because of the
	 * 183L. A date ten days ago prints as month, day and time; one two years ahead prints as
	 * month, day and year.
	 */
	public static synchronized String lsDateStr(Date date) {
		if (Math.abs(System.currentTimeMillis()-date.getTime())<(183L*86400*1000)) {
			return shortfmt.format(date);
		} else {
			return longfmt.format(date);
		}
	}

	/**
	 * Splits on '&' and collects repeated keys into one array in arrival order, e.g. "a=1&a=2&b"
	 * gives a=["1","2"] and b=[""]. A pair starting with '=' has ep == 0, so the whole pair, "=x",
	 * becomes the key with an empty value.
	 */
	public static Hashtable<String, String[]> parseQueryString(String query,
			String encoding) {

		Hashtable<String, String[]> result = new Hashtable<String, String[]>();
		if (encoding == null)
			encoding = "UTF-8";
		// StringTokenizer skips empty tokens, so "&&a=1&" yields only the single pair "a=1".
		StringTokenizer st = new StringTokenizer(query, "&");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken();

			// even not valid entries should be processed
			int ep = pair.indexOf('=');
			String key = ep > 0 ? pair.substring(0, ep) : pair;
			String value = ep > 0 ? pair.substring(ep + 1) : "";
			// Only an unknown charset name is caught, leaving that key or value undecoded; a
			// malformed escape makes decode throw IllegalArgumentException, which propagates to
			// the caller.
			try {
				key = HTTPUtils.decode(key, encoding);
				if (value != null)
					value = decode(value, encoding);
			} catch (UnsupportedEncodingException e) {
			}

			// add value
			String[] values = result.get(key);
			// The array is rebuilt one slot larger for each duplicate, so n repeats of one key
			// cost n copies; the Hashtable never receives nulls because both key and value are
			// always non-null here.
			if (values == null) {
				values = new String[] { value };
			} else {
				String[] temp = values;
				values = new String[temp.length + 1];
				System.arraycopy(temp, 0, values, 0, temp.length);
				values[temp.length] = value;
			}
			result.put(key, values);

		}
		return result;
	}

	// Parses the parameters of a POST request body; optionally stores the raw body in cachedStream[0]
	public static Map<String, String[]> parsePostData(HttpServletRequest request, String encoding, String[] cachedStream) throws IOException {
		byte[] content = readPostRequest(request);
		// When the caller passes a non-empty array, its first slot receives the raw body text,
		// letting the caller reuse the body after the servlet stream has been consumed.
		if (cachedStream != null && cachedStream.length > 0) {
			cachedStream[0] = new String(content, 0, content.length, ISO_8859_1);
			return parseQueryString(cachedStream[0], encoding);
		} else {
			return parseQueryString(new String(content, 0, content.length, ISO_8859_1), encoding);
		}
	}
	
	/**
	 * Reads the whole request body into an exactly sized array; the servlet input stream can be
	 * read only once, so the bytes are also registered with HTTPRequestTrigger for this request. A
	 * declared length of 0 or -1 (unknown) starts from a 10 KB buffer that doubles as data
	 * arrives.
	 */
	public static byte[] readPostRequest(HttpServletRequest request) throws IOException {
		long length = -1;
		try {		
			// Any failure of the header lookup leaves length at -1 and falls back to reading until
			// the stream ends.
			length = request.getContentLengthLong(); // -1 if length is unknown
		} catch (Exception ignore) {}
		if (length > Integer.MAX_VALUE) { // in bytes -- a larger byte array cannot be allocated
			throw new IOException("Can't process POST data over "+Integer.MAX_VALUE+" bytes, requested: "+length);
		}
		// the declared length only sizes the initial buffer up to the "wisest" size,
		// the buffer grows as the content actually arrives
		int initialLength = (length > 0 && length < 10 * 1024L) ? (int)length : 10 * 1024;
		int offset = 0;
		byte[] contentBuffer = new byte[initialLength];
		int bytesRead = -1;
		ServletInputStream requestStream = request.getInputStream(); 
		// The read loop stops when read returns 0 or -1; each read asks only for the space left in
		// the current buffer.
		while ((bytesRead = requestStream.read(contentBuffer, offset, contentBuffer.length - offset)) > 0) {
			offset += bytesRead;
			// Once the declared length is reached, one extra byte is probed to detect a body
			// longer than Content-Length. With Content-Length 5 and 6 bytes sent, the 5-byte
			// buffer fills, the probe returns 1, the buffer is doubled to 10, the byte is stored
			// at index 5 and reading continues.
			if (offset == length) {	// check whether request length is less than the real content
				byte[] b = new byte[1];
				bytesRead = requestStream.read(b, 0, 1);
				if (bytesRead == 1) {
					if (offset == contentBuffer.length) {
						byte[] newBuffer = extendBuffer(contentBuffer);
						// extendBuffer returns the same array when it cannot grow past
						// Integer.MAX_VALUE, so identity comparison is how the loop learns to
						// stop.
						if (newBuffer != contentBuffer) {
							contentBuffer = newBuffer;
						} else {
							break;
						}
					}
					contentBuffer[offset++] = b[0];
					continue;
				}
				break;
			} else if (offset == contentBuffer.length) {
				// more content than the buffer holds -- extend
				byte[] newBuffer = extendBuffer(contentBuffer);
				if (newBuffer != contentBuffer) {
					contentBuffer = newBuffer;
				} else {
					break;
				}
			}
		}
		// Trims the spare capacity; in the 6-byte example above the 10-byte buffer is copied down
		// to 6.
		if (offset < contentBuffer.length) { // remove unused tail bytes
			contentBuffer = Arrays.copyOf(contentBuffer, offset);
		}
		HTTPRequestTrigger.setRequestContent(request, contentBuffer);
		return contentBuffer;
	}
	
	/**
	 * Uses the charset parameter from the Content-Type header, falling back to UTF-8 when it is
	 * absent or blank; an unknown charset name raises UnsupportedEncodingException from the String
	 * constructor.
	 */
	public static String convertPostData(HttpServletRequest request, byte[] data) throws UnsupportedEncodingException {
		String charset = RestServletUtils.getCharset(request.getContentType());
		if (charset == null || charset.trim().length() == 0) {
			charset = StandardCharsets.UTF_8.displayName();
		}
		return new String(data, charset);
	}
	
	public static String readPostRequestAsString(HttpServletRequest request) throws IOException {
		byte[] data = readPostRequest(request);
		if (data == null) return null;
		return convertPostData(request, data);
	}
	
	/**
	 * Doubles the length until it would pass Integer.MAX_VALUE / 2, then jumps straight to
	 * Integer.MAX_VALUE; at that size it logs an error and returns the same array, which callers
	 * treat as a signal to stop reading.
	 */
	private static byte[] extendBuffer(byte[] buffer) {
		int newLength = 0;
		if (buffer.length == Integer.MAX_VALUE) {
			Trace.logError(HTTPUtils.class, "Can't process POST data over "+Integer.MAX_VALUE+" bytes");
			return buffer;
		} else if (buffer.length > Integer.MAX_VALUE/2) {
			newLength = Integer.MAX_VALUE;
		} else {
			newLength = buffer.length * 2; 
		}
		return Arrays.copyOf(buffer, newLength);
	}
	
	/**
	 * Decodes the bytes with the platform default charset and keeps only the characters before the
	 * first NUL, so bytes "ab\0c" give "ab" and an array with no NUL is returned whole.
	 */
	public static String removeTrailingNullsForString(byte[] byteWithNulls) {
		 String value = new String(byteWithNulls);
		 int index = 0;
		 for (; index < value.length(); index++) {
			 char c = value.charAt(index);
			 if (c == '\0') break;
		 }
		 value = value.substring(0,index);  // cut at the first NUL
		 return value;
	}

	/**
	 * States of the decode state machine: plain text, one or two hex digits of a %XX escape read,
	 * just after '%', and one to four hex digits of a %uXXXX escape read.
	 */
	private static final int sText = 0;
	private static final int s1Dig = 1;
	private static final int s2Dig = 2;
	private static final int sEscape = 3;
	private static final int sU1 = 4;
	private static final int sU2 = 5;
	private static final int sU3 = 6;
	private static final int sU4 = 7;

	/**
	 * Public sizes and names for callers; ISO_8859_1 is also the byte-preserving charset used in
	 * parsePostData.
	 */
	public static final int COPY_BUF_SIZE = 8192;
	public static final String ISO_8859_1 = "ISO-8859-1";
    /**
     * Charset used by decodeString and encodeString; it is taken from Jetty's URIUtil when the
     * class loads.
     */
    public static Charset CHARSET = URIUtil.__CHARSET;
	
    // URL decoding of s in the given encoding, additionally accepting %uXXXX escapes
	public static String decode(String s, String enc)
			throws UnsupportedEncodingException {

		// A character-driven state machine: consecutive %XX escapes are collected into buf and
		// turned into a String in one step, so multi-byte sequences such as "%C3%A9" are decoded
		// together in the given charset rather than byte by byte.
		if (enc == null || enc.length() == 0)
			throw new UnsupportedEncodingException(
					"decode: no source char encoding provided.");
		boolean decoded = false;
		int l = s.length();
		// Initial capacity only; inputs over 1024 chars start at a third of their length on the
		// assumption that escapes shrink the text.
		StringBuffer sb = new StringBuffer(l > 1024 ? l / 3 : l);
		int state = sText;
		int i = 0, code = 0, pos = 0, ofs = 0;
		byte[] buf = null;
		boolean processDig = false;
		while (i < l) {
			char c = s.charAt(i);
			// Trace for "a%20b": 'a' is appended, '%' enters sEscape and allocates buf, '2' sets
			// code 2 and s1Dig, '0' stores byte 32 in buf[0] and enters s2Dig, then 'b' flushes
			// buf as " " and appends 'b', giving "a b".
			switch (c) {
			case '+':
				decoded = true;
				if (state == sText) {
					sb.append(' ');
				} else if (state == s2Dig) {
					// A '+' right after a completed escape first flushes the collected bytes; in
					// the middle of an escape it is malformed and throws.
					sb.append(new String(buf, 0, pos + 1, enc));
					state = sText;
					sb.append(' ');
				} else {
					throw new IllegalArgumentException("decode: unexpected + at pos: "
							+ i + ", of : " + s);
				}
				break;
			case '%':
				decoded = true;
				if (state == sText) {
					state = sEscape;
					if (buf == null) {
						// Allocated once per call, sized for the remaining input assuming each
						// byte takes three characters, since every collected byte consumes a '%'
						// and two hex digits.
						buf = new byte[(l - i) / 3];
					}
					pos = 0;
				} else if (state == s2Dig) {
					state = sEscape;
					pos++;
				} else {
					throw new IllegalArgumentException("decode: unexpected escape % at pos: "
							+ i + ", of : " + s);
				}
				break;
			case 'u':
				// "%u" switches to the four-digit escape, first flushing any bytes already
				// collected from earlier %XX escapes; 'u' is handled outside the hex cases because
				// it is not a hex digit.
				if (state == sEscape) {
					if (pos > 0) {
						sb.append(new String(buf, 0, pos, enc));
						pos = 0;
					}
					state = sU1;
				} else if (state == sText) {
					sb.append(c);
				} else if (state == s2Dig) {
					sb.append(new String(buf, 0, pos + 1, enc));
					state = sText;
					sb.append(c);
				} else {
					throw new IllegalArgumentException("decode: unexpected char in hex at pos: "
							+ i + ", of : " + s);
				}
				break;
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				// Hex digits only record their offset here; the shared processing after i++
				// decides by state whether the character is plain text or part of an escape.
				ofs = '0';
				processDig = true;
				break;
			case 'A':
			case 'B':
			case 'C':
			case 'D':
			case 'E':
			case 'F':
				// Subtracting 'A' - 10 maps 'A'..'F' to 10..15, and the lowercase case below does
				// the same for 'a'..'f'.
				ofs = ('A' - 10);
				processDig = true;
				break;
			case 'a':
			case 'b':
			case 'c':
			case 'd':
			case 'e':
			case 'f':
				ofs = ('a' - 10);
				processDig = true;
				break;
			default:
				// not a hex digit
				if (state == sText) {
					sb.append(c);
				} else if (state == s2Dig) {
					sb.append(new String(buf, 0, pos + 1, enc));
					state = sText;
					sb.append(c);
				} else {
					throw new IllegalArgumentException("decode: unexpected char in hex at pos: "
							+ i + ", of : " + s);
				}

			}
			i++;
			if (processDig) {
				// From sEscape the first digit becomes the high nibble; from s1Dig the second
				// completes the byte, e.g. '4' then '1' give 4*16+1 = 65 in buf[pos].
				if (state == sEscape) {
					code = c - ofs;
					state = s1Dig;
				} else if (state == s1Dig) {
					buf[pos] = (byte) (code * 16 + c - ofs);
					state = s2Dig;
				} else if (state == s2Dig) {
					sb.append(new String(buf, 0, pos + 1, enc));
					state = sText;
					sb.append(c);
				} else if (state == sU1) {
					code = c - ofs;
					state = sU2;
				} else if (state == sU2) {
					code = code * 16 + c - ofs;
					state = sU3;
				} else if (state == sU3) {
					code = code * 16 + c - ofs;
					state = sU4;
				} else if (state == sU4) {
					// After the fourth digit the accumulated 16-bit value is appended directly as
					// a char, bypassing enc, so "%u0041" gives code 65 and appends (char) 65.
					code = code * 16 + c - ofs;
					sb.append((char) code);
					state = sText;
				} else { // just a symbol
					sb.append(c);
				}
				processDig = false;
			}
		}
		// Flushes a run of escapes that ends the input; an input ending in sEscape, s1Dig or any
		// sU state is dropped silently rather than reported.
		if (state == s2Dig) {
			sb.append(new String(buf, 0, pos + 1, enc));
		}
		// When no '+' or '%' was seen the original string object is returned unchanged.
		return (decoded) ? sb.toString() : s;
	}
	
	/** HTML encoding function
	 * @param s - input string 
	 * @param encodeWS - feature to encode white space symbols
	 * @return encoded string
	 */
	public static String htmlEncode(String s, boolean encodeWS) {
		// Copies runs of unchanged characters in bulk: ls marks where the unflushed run starts,
		// and each replacement first appends ca[ls..i) and then moves ls past the replaced
		// character.
		if(null == s) return null;
		char[] ca = s.toCharArray();
		StringBuffer res = new StringBuffer(ca.length);
		int ls = 0;
		boolean blankMet = true; //to encode first blank by default
		for(int i = 0; i < ca.length; i++) {
			switch(ca[i]) {
			case '<': res.append(ca, ls, i-ls); res.append("&lt;"); ls = i+1; break;
			case '>': res.append(ca, ls, i-ls); res.append("&gt;"); ls = i+1; break;
			case '&': res.append(ca, ls, i-ls); res.append("&amp;"); ls = i+1; break;
			case '"': res.append(ca, ls, i-ls); res.append("&quot;"); ls = i+1; break;
			// With encodeWS set, a space after a non-space character stays literal and every
			// further space in the run becomes &nbsp;, so "a  b" gives "a &nbsp;b"; leading spaces
			// are all encoded because blankMet starts true. Line breaks do not reset blankMet.
			case ' ': //space character & inner non breaking spaces
				if((blankMet)&&(encodeWS)) { //encode spaces in HTML
					res.append(ca, ls, i-ls); res.append("&nbsp;"); ls = i+1; break;
				}
				blankMet = true;
				break;
			case '\n': 
				if(encodeWS) { //encode \n in HTML
					res.append(ca, ls, i-ls); res.append("<BR>"); ls = i+1;
				}
				break;
			case '\r': 
				if(encodeWS) { //just omit CR in HTML
					res.append(ca, ls, i-ls); ls = i+1;
				}
				break;
			default:
				// Any character above 127 becomes a decimal numeric reference, e.g. 'é' (233)
				// becomes "&#233;", keeping the output pure ASCII.
				if(ca[i] > 127) {
					res.append(ca, ls, i-ls); res.append("&#").append((int)ca[i]).append(';'); ls = i+1;
				}
				blankMet = false;
			}
		}
		// Appends the last unflushed run, which is the whole input when nothing needed replacing.
		if(ls < ca.length) res.append(ca, ls, ca.length-ls);
		
		return res.toString();
	}
	
	/**
	 * Parse Accept-Encoding value for the gzip presence. <br>
	 * For example, "gzip;q=1.0, *;q=0.1" string returns 1.
	 * @param contentEncoding - Accept-Encoding header value
	 * @return q score of the 'gzip' string found in the Accept-Encoding header string
	 */
	public static float isGzipAccepted(String contentEncoding) {
		// Returns 0 when the header is null or has no "gzip", 1 when "gzip" is not directly
		// followed by ';', otherwise the q value. For "gzip;q=1.0, *;q=0.1" zp is 0, "q=" is found
		// at 5, the comma at 10, and substring(7, 10) = "1.0" parses to 1.0.
		float result = 0;
		if (contentEncoding != null) {
			int zp = contentEncoding.indexOf("gzip");
			if (zp >= 0) {
				// The bounds check keeps charAt from running past a header that ends with "gzip";
				// an unparsable q value leaves the result at 0.
				if (zp+"gzip".length() < contentEncoding.length() && contentEncoding.charAt(zp+"gzip".length()) == ';') {
					zp = contentEncoding.indexOf("q=", (zp+"gzip".length())+1);
					if (zp > 0) {
						int qe = contentEncoding.indexOf(",", zp);
						if (qe < 0) qe = contentEncoding.length();
						try {
							result = Float.parseFloat(contentEncoding.substring(zp+2, qe));
						} catch (NumberFormatException e) {}
					}
				}
				else {
					result = 1;
				}
			}
		}
		return result;
	}
	
	/** Wildcard pattern match.
	 *  * 	- matches 0+ literals 
	 *  ? 	- matches 1 literal
	 *  | 	- disjunction of patterns
	 *  
	 * @param pattern - source pattern
	 * @param string - string to check
	 * @return True if string matched to pattern
	 */
	public static boolean match(String pattern, String string) {
		// Tries each '|'-separated alternative in turn from the start of string; within an
		// alternative '?' skips one character and '*' hands the rest of that alternative to a
		// recursive match against every suffix, longest first, e.g. "*.html|index" matches
		// "a.html" when the suffix ".html" is reached.
		int p, s;
		for (p = 0;;) {
			s = 0;
			for (;;s++,p++) {
				boolean sEnd = (s >= string.length());
				// A '|' counts as end of pattern, so the walk never runs into the next
				// alternative.
				boolean pEnd = p >= pattern.length() || pattern.charAt(p) == '|';
				if (sEnd && pEnd) return true;
				if (sEnd || pEnd) break; 
				if (pattern.charAt(p) == '?') continue;
				if (pattern.charAt(p) == '*') {
					p += 1;
					int e = pattern.indexOf('|', p);
					String rest = (e < 0) ? pattern.substring(p) : pattern.substring(p, e);
					for (int i = string.length(); i >= s; i--) {
						if (match(rest, string.substring(i)))
							return true;
					}
					// The '*' branch has already tried every suffix, so reaching here means this
					// alternative failed; p now sits just after the '*', and indexOf below finds
					// the following '|'.
					break;
				}
				if (pattern.charAt(p) != string.charAt(s)) {
					break;	
				}
			}

			// No further '|' means every alternative failed.
			p = pattern.indexOf('|', p);
			if (p == -1) {
				break;
			}

			p += 1;
		}

		return false;		
	}
	
	/** Computes the largest match span of string over the '|'-separated alternatives of pattern.
	 * 
	 * @param pattern - source pattern
	 * @param string - string to check
	 * @return length of matched string
	 */
	public static int matchSpan(String pattern, String string) {
		// Returns the best score over the alternatives and never less than 0, so the -1 from
		// matchSpan1 only means "no match" here; StringTokenizer ignores empty alternatives.
		int result = 0;
		StringTokenizer st = new StringTokenizer(pattern, "|");
		while (st.hasMoreTokens()) {
			int len = matchSpan1(st.nextToken(), string);
			if (len > result) result = len;
		}
		return result;
	}
	
	static int matchSpan1(String pattern, String string) {
		int p;
		for (p = 0; p < string.length() && p < pattern.length(); p++) {
			if (pattern.charAt(p) == string.charAt(p)) continue;
			if (pattern.charAt(p) == '*') return p-1;
			else return 0;
		}
		return 
			(p < pattern.length()-1) ? -1
					: p;
	}
	
	/** Path canonicalization for REST. Removes '.' and '..' sequences in path.  
	 *  @param path - filename path, may be URL or file path or mix.
	 *  @return - canonical representation of path
	 */
	public static String canonicalizePath(String path) {
		// Splits on '/' and '\\' into elements, drops "." and resolves ".." against the list, and
		// returns the elements joined by '/' without a leading slash; "/a/./b/../c" gives "a/c"
		// and "/a/b/" keeps its trailing slash as "a/b/".
		if (path == null || path.length() == 0) return path;
		List<String> pathElems = new ArrayList<String>(6);
		char[] pa = path.toCharArray();
		int n = pa.length;
		int s = - 1;
		// lev counts ".." elements that climbed above the first element; each later normal element
		// cancels one instead of being kept, so "../x/y" gives "y".
		int lev = 0;
		for (int i = 0; i < n; i++) {
			if (s < 0) { // skip slashes
				if (pa[i] != '/' && pa[i] != '\\')
					s = i;
			}
			else {
				boolean f = false;
				// '?' ends the path part: the element before it is stored and scanning stops with
				// s left on the '?', so the whole query becomes one tail element.
				if (pa[i] == '?') f = true;
				if (pa[i] == '/' || pa[i] == '\\' || f) {
					String el = new String(pa, s, i - s);
					if (el.equals("..")) { // reduce hierarchy removing a dir
						if (pathElems.size() > 0)
							pathElems.remove(pathElems.size()-1);
						else
							lev -= 1;
					}
					else if (el.equals(".")) { // just skip, as .x/
						
					}
					else {
						if (lev >= 0)
							pathElems.add(el);
						else
							lev += 1;
					}
					if (f) {
						s = i;
						break;
					}
					else s = - 1;
				}
			}
		}
		// The tail after the last separator, or the query, is handled here; a tail ".." never
		// lowers lev and a tail reached while lev is negative is dropped.
		if (s >= 0) { // tail of the path (after last slash)
			String el = new String(pa, s, n - s);
			if (el.equals("..")) { // reduce hierarchy removing a dir
				if (pathElems.size() > 0)
					pathElems.remove(pathElems.size()-1);
			}
			else if (el.equals("."))  { // just skip, as .x/									
			}
			else {
				// A query glued to the last element is appended to it, so "/a/b?x=1" gives
				// "a/b?x=1", while "/a/?x" keeps "?x" as its own element and gives "a/?x".
				if (pa[s] == '?' && s > 0 && pa[s-1] != '/' && pa[s-1] != '\\' && pathElems.size() > 0)
					pathElems.set(pathElems.size()-1, pathElems.get(pathElems.size()-1) + el);
				else if (lev >= 0)
					pathElems.add(el);
			}
		}
		else // add dummy element to add leading slash 
			pathElems.add("");
		// Happens when every element was removed, as with "../..", which returns "".
		if (pathElems.size() == 0) // nothing - may be few '../..'
			return "";
		StringBuffer result = new StringBuffer(n);
		result.append(pathElems.get(0));
		n = pathElems.size();
		for (int i = 1; i < n; i++) {
			result.append('/').append(pathElems.get(i));
		}
		return result.toString();
	}
	
    /**
     * Copies the content of the InputStream into the OutputStream.
     * @param in - stream to copy from
     * @param out - stream to write 
     * @throws IOException if the copy fails
     */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Unwraps FileIOUtils failures so callers see only IOException: the original cause when it
		// is one, otherwise a new IOException carrying the message.
		try {
			FileIOUtils.copy(in, out);	
		} catch (UtilitiesException exception) {
			if (exception.getCause() instanceof IOException) {
				throw (IOException) exception.getCause();			
			} else {
				throw new IOException(exception.getMessage());
			}
		}		
	}	

	/**
	 * All three arguments are inserted verbatim, with attributes placed before href.
	 */
	public static String getHyperLink(String name, String href, String attributes) {
		StringBuilder hyperLink = new StringBuilder("<a " + attributes + " href=\"");
		hyperLink.append(href).append("\">").append(name).append("</a>");
		return hyperLink.toString();
	}

	public static String getHyperLink(String name, String href) {
		return getHyperLink(name, href, "");
	}

	/**
	 * Emits one table row per inner array and one cell per element; rows may differ in length and
	 * cells are not escaped.
	 */
	public static String getHtmlTable(String[][] rows) {
		StringBuilder table = new StringBuilder("<table cellspacing=\"5\">\n");
		for (String[] row : rows) {
			table.append("  <tr>");
			for (String cell : row) {
				table.append(" <td>").append(cell).append("</td>");
			}
			table.append(" </tr>\n");
		}
		table.append("</table>\n");
		return table.toString();
	}

	/**
	 * Angle brackets are escaped before the "<br>" tags are added, so those tags survive while the
	 * XML itself displays as text; each double space becomes four &nbsp;.
	 */
	public static String serializeToXmlInsideHtml(Object object) {
		String result = serializeToXml(object);
		result = result.replaceAll("<","&lt;");
		result = result.replaceAll(">", "&gt;");
		result = result.replaceAll("\n", "<br>\n");
		result = result.replaceAll("  ", "&nbsp;&nbsp;&nbsp;&nbsp;");
		return "<html>" + result + "</html>";	
	}

	/**
	 * Never throws: any serialization failure comes back as a string starting with "ERROR:", which
	 * callers can mistake for output.
	 */
	public static String serializeToXml(Object object) {
		try {
			return getXmlSerializer().serialize(object);
		} catch (Exception internalError) {
			return "ERROR: serializing to xml failed - " + internalError.getMessage();
		}
	}

	public static XSerializer getXmlSerializer() {
		return getOrCreateXmlSerializer("XmlSerializer$HTTPUtils");
	}

	public static XSerializer getOrCreateXmlSerializer(String name) {
		return getOrCreateXmlSerializer(getContext().getXSerializerFactory(), name);
	}

	/**
	 * Repeats the lookup under the class lock, so a serializer that became visible to
	 * lookupSerializer while this thread waited is reused instead of created again; mapAttribute
	 * runs only on a newly created serializer.
	 */
	public static XSerializer getOrCreateXmlSerializer(XSerializerFactory factory, String name) {
		XSerializer xmlSerializer = factory.lookupSerializer(name);
		if (xmlSerializer == null) {
			synchronized (HTTPUtils.class) {
				xmlSerializer = factory.lookupSerializer(name);
				if (xmlSerializer == null) {
					xmlSerializer = factory.createSerializer(name);
					xmlSerializer.mapAttribute("SemanticType","class");
				}
			}
		}
		return xmlSerializer;
	}
	
	/**
	 * Raw EnumSet of the notation levels used by the default fabric serializer; it is converted to
	 * an array where the builder is configured.
	 */
	public final static EnumSet JSON_NOTATION_LEVEL_FOR_FABRIC = EnumSet.of(
		JsonNotationLevel.ROOT_ELEMENT,
		JsonNotationLevel.ROOT_ENUM,
		JsonNotationLevel.POLYMORPHIC_OBJECTS,
		JsonNotationLevel.POLYMORPHIC_MAPS_AND_COLLECTIONS,
		JsonNotationLevel.OLD_FABRIC_STYLE_DATE_AND_SQLTIMESTAMP,
		JsonNotationLevel.ENUMS
	);
	
	public static JSONSerializer getJsonSerializerForFabric() {
		return getJsonSerializerForFabric(null);
	}

	/**
	 * Uses a customized REST serializer under the fabric name only when the Accept header's JSON
	 * format parameters set notation levels, defaulting the notation to TYPE; otherwise the
	 * default fabric serializer is returned, and the header's pretty-print setting, if any, is
	 * applied to the built serializer by postApply.
	 */
	public static JSONSerializer getJsonSerializerForFabric(HttpServletRequest request) {
		JsonCustomization.Builder customizationBuilder = JsonCustomization.builder();
		if (request != null) {
			FormatAndMimeTypes.FormatAndMimeType formatAndMimeType = RestServletUtils.getFormatAndMimeTypeFrom(
				request.getHeader("Accept"), "application/json");
			if (formatAndMimeType != null) {
				customizationBuilder.fromMap(formatAndMimeType.getParametersMap());
				if (customizationBuilder.getNotationLevels() != null &&
					customizationBuilder.getNotationLevels().size() > 0) {
					if (customizationBuilder.getNotation() == null)
						customizationBuilder.setNotation(JsonNotation.TYPE);
					return getJsonSerializerForRestBuilder(
						getContext(),
						"JSONSerializer$HTTPUtilsForFabric",
						customizationBuilder.build()
						)
						.apply(builder -> builder.setClassLoader(getContext().getPackageManifestManager().getManifestClassLoader()))
						.getOrBuild();
				}
			}
		}
		// This path always takes the global JSONSerializerFactory instance, not the context's
		// factory, though the class loader still comes from the context.
		return 
			JSONSerializerFactory.getInstance().createSerializerDefaultBuilderLazy("JSONSerializer$HTTPUtilsForFabric")
			.apply(builder -> {
				builder.setJsonNotation(JsonNotation.TYPE);
				builder.setJsonNotationLevel(
					(JsonNotationLevel[]) JSON_NOTATION_LEVEL_FOR_FABRIC.toArray(new JsonNotationLevel[0])
				);
				builder.setClassLoader(getContext().getPackageManifestManager().getManifestClassLoader());
			})
			.postApply(serializer ->
				(customizationBuilder.getPrettyPrint() != null) ?
					serializer.withPrettyPrint(customizationBuilder.getPrettyPrint()) :
						serializer
			)
			.getOrBuild();
	}

	public static JSONSerializerFactory.JsonSerializerFactoryBuilderLazy getJsonSerializerForRestBuilder(String name) {
		return getJsonSerializerForRestBuilder(getContext(), name);
	}
	
	/* Falls back to the default factory when context is null */
	public static JSONSerializerFactory.JsonSerializerFactoryBuilderLazy getJsonSerializerForRestBuilder(FabricContext context, String name) {
		return (context != null ? context.getJSONSerializerFactory() : JSONSerializerFactory.getInstance())
			.createSerializerDefaultBuilderLazy(name);
	}
		
	public static JSONSerializer getJsonSerializerForRest() {
		return getJsonSerializerForRest(getContext());
	}
	
	public static JSONSerializer getJsonSerializerForRest(FabricContext context) {
		return getJsonSerializerForRest(context, FormatAndMimeTypes.JSON);
	}

	// No "root" wrap element on JSON serialization.
	public static JSONSerializer getJsonSerializerForRestNoRoot() {
		return getJsonSerializerForRestNoRoot(getContext());
	}
	
	public static JSONSerializer getJsonSerializerForRestNoRoot(FabricContext context) {
		return getJsonSerializerForRestNoRoot(context, FormatAndMimeTypes.JSON);
	}
	
	public static JSONSerializer getJsonSerializerForRest(FormatAndMimeTypes.FormatAndMimeType formatAndMimeType) {
		return getJsonSerializerForRest(getContext(), formatAndMimeType);
	}
	
	/**
	 * Translates the format's parameter map into a JsonCustomization, then delegates to the
	 * customization overload.
	 */
	public static JSONSerializer getJsonSerializerForRest(
		FabricContext context, FormatAndMimeTypes.FormatAndMimeType formatAndMimeType
	) {
		return getJsonSerializerForRest(
			context,
			JsonCustomization.builder().fromMap(formatAndMimeType.getParametersMap()).build()
		);
	}

	public static JSONSerializer getJsonSerializerForRest(
		FabricContext context, JsonCustomization customization
	) {
		return getJsonSerializerForRestBuilder(
			context, "JSONSerializer$HTTPUtilsForRest",	customization
		)
		.getOrBuild();
	}

	public static JSONSerializer getJsonSerializerForRestNoRoot(FormatAndMimeTypes.FormatAndMimeType formatAndMimeType) {
		return getJsonSerializerForRestNoRoot(getContext(), formatAndMimeType);
	}
	
	public static JSONSerializer getJsonSerializerForRestNoRoot(
		FabricContext context, FormatAndMimeTypes.FormatAndMimeType formatAndMimeType
	) {
		return getJsonSerializerForRestNoRoot(
			context,
			JsonCustomization.builder().fromMap(formatAndMimeType.getParametersMap()).build()
		);
	}
	
	/**
	 * Same configuration as the REST serializer under its own base name, with the root element and
	 * root enum levels removed after the customization has been applied.
	 */
	public static JSONSerializer getJsonSerializerForRestNoRoot(
		FabricContext context, JsonCustomization customization
	) {
		return getJsonSerializerForRestBuilder(
			context, "JSONSerializer$HTTPUtilsForRest$NoRoot",	customization
		)
		.apply(builder -> builder.removeJsonNotationLevel(JsonNotationLevel.ROOT_ELEMENT, JsonNotationLevel.ROOT_ENUM))
		.getOrBuild();
	}
	
	private static JSONSerializerFactory.JsonSerializerFactoryBuilderLazy getJsonSerializerForRestBuilder(
		FabricContext context, String name, FormatAndMimeTypes.FormatAndMimeType formatAndMimeType
	) {
		return getJsonSerializerForRestBuilder(context, name, formatAndMimeType.getParametersMap());
	}
	
	private static JSONSerializerFactory.JsonSerializerFactoryBuilderLazy getJsonSerializerForRestBuilder(
		FabricContext context, String name, Map <String, String>parameters
	) {
		return getJsonSerializerForRestBuilder(
			context, name,
			JsonCustomization.builder().fromMap(parameters).build()
		); 
	}
	
	/* Customizes the serializer by the HTTP Accept header params - e.g. notation level, swagger, etc. 
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static JSONSerializerFactory.JsonSerializerFactoryBuilderLazy getJsonSerializerForRestBuilder(
		FabricContext context, String name, JsonCustomization customization
	) {
		JSONSerializerFactory.JsonSerializerFactoryBuilderLazy builder =
		(context != null ? context.getJSONSerializerFactory() : JSONSerializerFactory.getInstance())
			.createSerializerDefaultBuilderLazy(name);
			
		builder.apply(b -> b.setJsonNotation(JsonNotation.TOP_ELEMENT));
		builder.apply(b -> b.setSkipNulls(false));
		
		if (customization.getNotation() != null) {
			builder.apply(b -> b.setJsonNotation(customization.getNotation()));
		}
		
		if (customization.getNotationLevels() != null) {
			builder.apply(b -> b.setJsonNotationLevel(customization.getNotationLevels()));
		}

		if (customization.getSkipnulls() != null && customization.getSkipnulls()) {
			builder.apply(b -> b.setSkipNulls(true));
		}

		if (customization.getEscapeHtmlCharacters() != null) { 
			builder.apply(b -> b.setEscapeHtmlCharacters(customization.getEscapeHtmlCharacters()));
		}

		// A swagger parameter appends "$Swagger" to the base name, so
		// "JSONSerializer$HTTPUtilsForRest" becomes "JSONSerializer$HTTPUtilsForRest$Swagger"
		// before formatName is applied, and it forces TYPE notation, two levels and null skipping
		// regardless of earlier settings.
		if (customization.containsParameter("swagger")) {
			name = name + "$Swagger";
			builder.apply(b -> b.setJsonNotation(JsonNotation.TYPE));
			builder.apply(b -> b.setJsonNotationLevel(EnumSet.of(JsonNotationLevel.ROOT_ELEMENT, JsonNotationLevel.POLYMORPHIC_OBJECTS)));
			builder.apply(b -> b.setSkipNulls(true)); // just to minimize representation
			// Swagger (Open API specification) has hardcoded data formats (both for input parameters and representation)
			builder.apply(b -> {
				b.setDateSerializer(new SwaggerTypeResolver.SwaggerJsonDateSerializer());
				b.setDateDeserializer(new SwaggerTypeResolver.SwaggerJsonDateDeserializer());
				b.setSqlDateSerializer(new SwaggerTypeResolver.SwaggerJsonSqlDateSerializer());
				b.setSqlTimeDeserializer(new SwaggerTypeResolver.SwaggerJsonSqlTimeDeserializer());
				b.setSqlTimeSerializer(new SwaggerTypeResolver.SwaggerJsonSqlTimeSerializer());
				b.setSqlDateDeserializer(new SwaggerTypeResolver.SwaggerJsonSqlDateDeserializer());
				b.setSqlTimestampDeserializer(new SwaggerTypeResolver.SwaggerJsonSqlTimestampDeserializer());
			});		
		}
		
		if (customization.containsParameter("json.date_format")) {
			builder.apply(b -> b.setDateFormat(customization.getParameter("json.date_format")));
		}
		if (customization.containsParameter("json.sqldate_format")) {
			builder.apply(b -> b.setSqlDateFormat(customization.getParameter("json.sqldate_format")));
		}
		if (customization.containsParameter("json.sqltime_format")) {
			builder.apply(b -> b.setSqlTimeFormat(customization.getParameter("json.sqltime_format")));
		}
		if (customization.containsParameter("json.sqltimestamp_format")) {
			builder.apply(b -> b.setSqlTimestampFormat(customization.getParameter("json.sqltimestamp_format")));
		}

		// The lambda below needs an effectively final variable, and name may have been reassigned
		// in the swagger branch.
		String finalName = name;
		builder.apply(b -> b.setName(customization.formatName(finalName)));
		
		return builder.postApply(serializer -> {
			if (customization.getPrettyPrint() != null)
				serializer = serializer.withPrettyPrint(customization.getPrettyPrint());
			return serializer; 
		});
	}
	
	public static JSONSerializer getJsonSerializerForJaxrx() {
		// Prefers the runtime context when the runtime is active, then the client context, and
		// falls back to null, which selects the global factory.
		return getJsonSerializerForJaxrx(RuntimeState.isActive() ? getContext() : ClientState.isActive() ? ClientContext.getInstance() : null);
	}

	public static JSONSerializer getJsonSerializerForJaxrx(FabricContext context) {
		return (context != null ? context.getJSONSerializerFactory() : JSONSerializerFactory.getInstance())
			.createSerializerDefaultBuilderLazy("JSONSerializer$HTTPUtilsForJaxrx")
			.apply(builder -> {
				builder.setJsonNotation(JsonNotation.TYPE);
				builder.setJsonNotationLevel(JsonNotationLevel.POLYMORPHIC_OBJECTS);
			})
			.getOrBuild();
	}

	/**
	 * Unlike the one-argument overload, context must be non-null here because its factory is used
	 * directly.
	 */
	public static JSONSerializer getJsonSerializerForJaxrx(String name, FabricContext context, ObjectMediationAliasManager aliasManager) {
		return context.getJSONSerializerFactory()
			.createSerializerDefaultBuilderLazy(name)
			.apply(builder -> {
				builder.setJsonNotation(JsonNotation.TYPE);
				builder.setJsonNotationLevel(JsonNotationLevel.POLYMORPHIC_OBJECTS);
				builder.setAliasManager(aliasManager);
			})
			.getOrBuild();
	}

	public static String serializeToJson(Object object, JSONSerializer serializer) throws IAbstractExceptionEvent {
		return serializer.serialize(object);
	}

	/**
	 * Only line breaks and double spaces are converted; the JSON text is otherwise placed into the
	 * HTML as is.
	 */
	public static String serializeToJsonInsideHtml(Object object, JSONSerializer serializer) throws IAbstractExceptionEvent {
		String result = serializeToJson(object, serializer);
		result = result.replaceAll("\n", "<br>\n");
		result = result.replaceAll("  ", "&nbsp;&nbsp;&nbsp;&nbsp;");
		return "<html>" + result + "</html>";
	}
	
	public static void copyResourcesFromJar(
		RuntimeContext context, String pathInJar, String[] resources, String copyTo , boolean overwrite
	) throws IOException, UtilitiesException  {
		for (String resource : resources) {
			copyResourceFromJar(context, pathInJar, resource, copyTo, overwrite);
		}
	}

	/**
	 * Returns early when the destination exists and overwrite is false; a missing resource is
	 * logged and skipped rather than thrown. A trailing '/' is ensured so "web" plus "index.html"
	 * resolves as "web/index.html".
	 */
	public static void copyResourceFromJar(
		RuntimeContext context, String pathInJar, String resource, String copyTo, boolean overwrite
	) throws IOException, UtilitiesException {
		Path destinationPath = Paths.get(copyTo, resource);
		if (!overwrite && Files.exists(destinationPath)) return;
		FileIOUtils.newFileDir(copyTo);
		if (!pathInJar.endsWith("/")) {
			pathInJar += '/';
		}
		ClassLoader loader = context.getPackageManifestManager().getManifestClassLoader();
		try (InputStream input = loader.getResourceAsStream(pathInJar + resource)) {
			if (input == null) {
				Trace.logError(HTTPUtils.class, "Error loading resource " + pathInJar + resource);
				return;
			}
			Files.copy(input, destinationPath, StandardCopyOption.REPLACE_EXISTING);
		} 
	}

	/**
	 * Uses the class loader of HTTPUtils itself, not the manifest class loader, and returns null
	 * after logging when the resource is missing.
	 */
	public static byte[] getResourceFromJar(String resource) throws UtilitiesException, IOException {
		try (InputStream input = HTTPUtils.class.getClassLoader().getResourceAsStream(resource)) {
			if (input == null) {
				Trace.logError(HTTPUtils.class, "Error loading resource " + resource);
				return null;
			}
			return FileIOUtils.getStreamContent(input, -1L);
		}
	}

	/**
	 * Copies entries under basePath into basePathDestination, keeping their relative layout;
	 * entries ending in '/' become directories and existing files are replaced only when overwrite
	 * is set. The archive is closed in the finally block even if a copy fails.
	 */
	public static void extractFromArchive(File file, String basePath, String basePathDestination, boolean overwrite)
		throws IOException, UtilitiesException {
		ZipFile archive = null;
		try {
			archive = new ZipFile(file);
			Enumeration<ZipArchiveEntry> entries = archive.getEntries();    
			while(entries.hasMoreElements()) {
				ZipArchiveEntry entry = entries.nextElement();
				String entryPath = entry.getName();
				// Also accepts entries stored with a leading '/' when basePath has none, e.g.
				// basePath "web/" matches entry "/web/a.txt".
				if (!entryPath.startsWith(basePath) && !(entryPath.startsWith("/") && !basePath.startsWith("/") && entryPath.startsWith(basePath, 1))) {
					continue;
				}
				// Makes the entry path line up with basePath for relativize: the leading '/' is
				// stripped, or "." is prefixed when basePath starts with ".". For "/web/a.txt" and
				// "web/" this gives "web/a.txt", relative "a.txt", destination
				// basePathDestination/a.txt.
				if (entryPath.startsWith("/") && !basePath.startsWith("/") && entryPath.startsWith("/")) {
					if (basePath.startsWith(".")) {
						entryPath = "." + entryPath;
					} else {
		                entryPath = entryPath.substring(1);
		            }
				}
				Path relativePath = Paths.get(basePath).relativize(Paths.get(entryPath));
	            Path destinationPath = Paths.get(basePathDestination, relativePath.toString());
	            if (entryPath.endsWith("/")) {
					if (!Files.exists(destinationPath)) {
	                	Files.createDirectories(destinationPath);
	                }
				} else if (overwrite || !Files.exists(destinationPath)) {
					if (destinationPath.getParent() != null && !Files.exists(destinationPath.getParent())) {
						Files.createDirectories(destinationPath.getParent());
					}
					try (InputStream input = archive.getInputStream(entry)) {
	                    Files.copy(input, destinationPath, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		} finally {
			if (archive != null) {
				archive.close();
			}
		}
	}

	public static void copyResourcesDirectoryFromJar(
		RuntimeContext context, String basePathInJar, String basePathDestination, boolean overwrite
	) throws IOException, UtilitiesException {
		// The code source location is a jar file when running packaged and a directory when
		// running from classes; the jar case extracts by prefix, the directory case copies the
		// resolved resource directory.
		File jarFile = new File(HTTPUtils.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		if (jarFile.isFile()) {
			extractFromArchive(jarFile, basePathInJar, basePathDestination, overwrite);
		} else {
			URL url = HTTPUtils.class.getResource("/" + basePathInJar);
			if (url == null) {
				throw new IOException("Path '" + basePathInJar + "' not found in jar.");
			}
			try {
				Path basePath = Paths.get(url.toURI());
				FileIOUtils.copyFileDir(basePath.toFile(), new File(basePathDestination));
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
		}
	}
	
	/**
	 * Walks the resource directory through java.nio, opening a zip file system for "jar:" URIs;
	 * only a file system created here is closed, since one already open may be in use elsewhere.
	 */
	public static void copyResourcesDirectoryFromJarUsingFileSystem(
		RuntimeContext context, String basePathInJar, String basePathDestination, boolean overwrite
	) throws IOException, UtilitiesException {
		ClassLoader loader = context.getPackageManifestManager().getManifestClassLoader();
		URL resource = loader.getResource(basePathInJar);
		if (resource == null) {
			Trace.logError(HTTPUtils.class, "Error loading resource " + basePathInJar + "." + " Resource not found.");
			return;
		}
		URI uri;
		try {
			uri = resource.toURI();
		} catch (URISyntaxException exception) {
			Trace.logError(HTTPUtils.class, "Error loading resource " + basePathInJar + "." + " Cannot get URI.");
			Trace.logException(HTTPUtils.class, exception, true);
			return;
		} 
		FileSystem fileSystem = null;
		try {
			Path basePath; 	
			if (uri.getScheme().equals("jar")) {	
				boolean fileSystemExists = true;
				try {
					fileSystem = FileSystems.getFileSystem(uri);
				} catch(Exception exception) {
					fileSystemExists = false;
					fileSystem = FileSystems.newFileSystem(uri, Collections.<String, String>emptyMap());
				}
				basePath = fileSystem.getPath(basePathInJar);
				if (fileSystemExists) {
					fileSystem = null; // not created here, so it must not be closed here
				} 
			} else {
				basePath = Paths.get(uri);
			}
			// Depth 10 limits the walk, so resources nested more than ten levels below basePath
			// are not copied; try-with-resources closes the walk stream.
			try (Stream<Path> walk = Files.walk(basePath, 10)) {
			for (Iterator<Path> it = walk.iterator(); it.hasNext();) {    
				Path resourcePath = it.next();
				String resourcePathString = resourcePath.toString();
				// Absolute paths from the walk are turned into basePath's relative form, stripping
				// the leading separator or prefixing ".", so relativize below gets two paths of
				// the same kind.
				if (resourcePath.isAbsolute() &&
					!basePath.isAbsolute() &&
					(resourcePathString.startsWith("/") || resourcePathString.startsWith("\\"))) {
					if (basePath.toString().startsWith(".")) {
						resourcePathString = "." + resourcePathString;
			        } else {
			            resourcePathString = resourcePathString.substring(1);
			        }
				}
				// The path is rebuilt on basePath's own file system because relativize rejects
				// paths from a different provider; its string form then lands on the default file
				// system.
				Path relativePath = basePath.relativize(basePath.getFileSystem().getPath(resourcePathString));
	            Path destinationPath = Paths.get(basePathDestination, relativePath.toString());
				if (Files.isDirectory(resourcePath)) {
	                if (!Files.exists(destinationPath)) {
	                	FileIOUtils.newFileDir(destinationPath.toString());
	                }
	            } else if (overwrite || !Files.exists(destinationPath)) {
					if (destinationPath.getParent() != null && !Files.exists(destinationPath.getParent())) {
						Files.createDirectories(destinationPath.getParent());
					}
					Files.copy(resourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			}
		} finally {
			if (fileSystem != null) {
				fileSystem.close();
			}
		}
	}

	/**
	 * Tries the event, advisory and exception factories in that order and returns the first
	 * successful result; only the opaque factory, tried last, can make this method throw.
	 */
	public static ImmutableEventDatagram createEvent(String eventId) throws DatagramFactoryException {
		try { // try each SDO type factory
			return EventDatagramFactory.getInstance().createEvent(eventId);
		} catch (Exception ignore) {}
		try {
			return AdvisoryDatagramFactory.getInstance().createEvent(eventId);
		} catch (Exception ignore) {}
		try {
			return ExceptionDatagramFactory.getInstance().createEvent(eventId);
		} catch (Exception ignore) {}
		return OpaqueDatagramFactory.getInstance().createEvent(eventId);
	}

	/**
	 * Null passes through; otherwise Jetty decodes the whole string using CHARSET.
	 */
	public static String decodeString(String str) {
		if (str == null)
            return null;
		return UrlEncoded.decodeString(str, 0, str.length(), CHARSET);
    }
	
    /**
     * Null passes through; otherwise Jetty form-encodes the string using CHARSET.
     */
    public static String encodeString(String str) {
        if (str == null)
            return null;
        return UrlEncoded.encodeString(str, CHARSET);
    }
}
