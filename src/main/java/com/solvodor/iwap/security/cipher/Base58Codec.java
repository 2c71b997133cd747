/*
 * Converts bytes to and from Base58 text by treating the bytes as one unsigned big integer written
 * in base 58. Leading zero bytes are kept as leading first-alphabet characters, and decoding a
 * character outside the alphabet throws IllegalArgumentException.
 */
package com.solvodor.iwap.security.cipher;

import java.math.BigInteger;

/**
 * Base58 编解码，字母表不含 0、O、I、l
 */
public class Base58Codec {

	private static final String ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

	private static final BigInteger BASE = BigInteger.valueOf(58);

	public static String doEncode(byte[] input) {
		StringBuilder sb = new StringBuilder();
		BigInteger num = new BigInteger(1, input);
		// Collects digits least significant first, and the final reverse puts them in reading
		// order. For example, the single byte 58 gives remainder 0, then 1, appended as '1' then
		// '2' and reversed to "21".
		while (num.signum() > 0) {
			BigInteger[] qr = num.divideAndRemainder(BASE);
			sb.append(ALPHABET.charAt(qr[1].intValue()));
			num = qr[0];
		}
		// 每个前导0字节编码为一个字母表首字符
		for (int i = 0; i < input.length && input[i] == 0; i++) {
			sb.append(ALPHABET.charAt(0));
		}
		return sb.reverse().toString();
	}

	public static byte[] doDecode(String input) {
		BigInteger num = BigInteger.ZERO;
		for (int i = 0; i < input.length(); i++) {
			int digit = ALPHABET.indexOf(input.charAt(i));
			if (digit < 0) {
				throw new IllegalArgumentException("非法的Base58字符: " + input.charAt(i));
			}
			num = num.multiply(BASE).add(BigInteger.valueOf(digit));
		}
		byte[] bytes = num.toByteArray();
		// 去掉BigInteger的符号字节
		int start = (bytes.length > 1 && bytes[0] == 0) ? 1 : 0;
		if (num.signum() == 0) {
			start = bytes.length;
		}
		int zeros = 0;
		while (zeros < input.length() && input.charAt(zeros) == ALPHABET.charAt(0)) {
			zeros++;
		}
		byte[] result = new byte[zeros + bytes.length - start];
		System.arraycopy(bytes, start, result, zeros, bytes.length - start);
		return result;
	}
}
