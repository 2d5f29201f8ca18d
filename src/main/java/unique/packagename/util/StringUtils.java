/*
 * String helpers: a null-or-empty test and a byte-by-byte percent-encoder for URLs.
 */
package unique.packagename.util;

import java.nio.charset.Charset;

public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Percent-encodes the characters a URL may not hold (spaces, quotes, non-ASCII...). */
	public static String urlEscapingIllegalCharacters(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(Charset.forName("UTF-8"))) {
			// Masking turns the signed byte into 0..255, so "é" becomes the UTF-8 bytes 195 and
			// 169 and is written as %C3%A9; '%' itself is not in the escaped set.
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f || " \"<>\\^`{|}".indexOf(c) >= 0) {
				sb.append(String.format("%%%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
