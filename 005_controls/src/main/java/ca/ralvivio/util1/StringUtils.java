package ca.ralvivio.util1;

/**
 * String helpers of this library; blank tests hand on to commons-lang3.
 */
public class StringUtils {

	public static boolean isBlank(String s) {
		return org.apache.commons.lang3.StringUtils.isBlank(s);
	}

	public static boolean isNotBlank(String s) {
		return org.apache.commons.lang3.StringUtils.isNotBlank(s);
	}

	/**
	 * Index of the last of the given characters at or before from, or -1 if there is none.
	 */
	public static int reverseIndexOf(CharSequence s, int from, char... chars) {
		for (int i = Math.min(from, s.length() - 1); i >= 0; i--) {
			char c = s.charAt(i);
			for (char wanted : chars) {
				if (c == wanted)
					return i;
			}
		}
		return -1;
	}

	/**
	 * Compares without regard to accents or case, so "École" sorts beside "ecole". Null sorts
	 * first.
	 */
	public static int compareAscii(String first, String second) {
		if (first == null || second == null)
			return first == null ? (second == null ? 0 : -1) : 1;
		return org.apache.commons.lang3.StringUtils.stripAccents(first)
				.compareToIgnoreCase(org.apache.commons.lang3.StringUtils.stripAccents(second));
	}
}
