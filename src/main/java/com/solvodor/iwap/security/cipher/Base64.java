package com.solvodor.iwap.security.cipher;

/**
 * Base64 编解码，编码结果不含换行
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) {
		// The MIME decoder ignores line breaks and other non-alphabet characters, so wrapped input
		// still decodes.
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
