/*
 * Generates five-character random verification codes, compares codes, and reads a file or stream
 * fully into a byte array. The static helpers share only the class-wide SecureRandom. The byte
 * readers copy 512-byte chunks into a growing buffer, and on any failure they print the stack
 * trace and return null.
 */
package com.solvodor.iwap.security;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * @description 生成验证码
 * 
 */
public class CheckNumber {
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String create() {
		int len = 5;
		String code = null;
		String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
		int m = chars.length();
		for (int i = 0; i < len; ++i) {
			// nextDouble lies in [0,1), so j*m truncates to an index from 0 to 35; for example
			// j=0.5 gives index 18, the letter 'i'.
			double j = RANDOM.nextDouble();
			if (i == 0) {
				code = String.valueOf(chars.charAt((int) (j * m)));
			} else {
				code = code + chars.charAt((int) (j * m));
			}
		}
		return code;
	}

	public static boolean check(String code, String beCheckedCode) {
		// The comparison is exact and case-sensitive, and a null on either side yields false.
		if ((code != null) && (beCheckedCode != null)) {
			if (code.equals(beCheckedCode)) {
				return true;
			}
		}
		return false;
	}

	public static void main(String[] args) {
		Map map = new HashMap();
		map.put("key", "string");
		String str = (String) map.get("key");
		// Reassigning the local variable leaves the map entry untouched, so the next line prints
		// "string".
		str = null;
		System.out.println(map.get("key"));
	}

	/**
	 * 描述：将给定的文件读成字节数组，失败时返回null
	 * 
	 * @param fileName
	 * @throws Exception
	 */
	public static byte[] file2byte(String fileName) throws Exception {

		try {
			InputStream in = new FileInputStream(fileName);
			byte[] tmp = new byte[512];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int readlen = in.read(tmp);
			while (readlen != -1) {
				out.write(tmp, 0, readlen);
				readlen = in.read(tmp);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 描述：将给定的输入流读成字节数组，失败时返回null
	 * 
	 * @param in
	 * @throws Exception
	 */
	public static byte[] file2byteByStream(InputStream in) throws Exception {

		try {
			byte[] tmp = new byte[512];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int readlen = in.read(tmp);
			while (readlen != -1) {
				out.write(tmp, 0, readlen);
				readlen = in.read(tmp);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
