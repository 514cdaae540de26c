package com.zerog.ia.download.downloaders.macexecutils;

/**
 * Escapes the characters that are not legal in URLs, as MRJ 2.0 expects
 * the arguments of a command line: each such character becomes %XX, the
 * legal ones stay as they are.
 */
public class MacURLEncoder {

	private static final String kLegalCharacters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
			+ "-_.!~*'();/?:@&=+$,";

	private static final String kHexDigits = "0123456789ABCDEF";

	public static String encode(String s) {
		byte[] bytes = s.getBytes();
		StringBuffer buf = new StringBuffer(bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if (b < 0x80 && kLegalCharacters.indexOf(b) >= 0) {
				buf.append((char)b);
			} else {
				buf.append('%');
				buf.append(kHexDigits.charAt(b >> 4));
				buf.append(kHexDigits.charAt(b & 0x0f));
			}
		}
		return buf.toString();
	}
}
