/*
 * Thin static wrappers over commons-lang StringUtils, plus trimNull, which maps null to an empty
 * string and trims any other value.
 */
package com.solvodor.iwap.common.util;

import org.apache.commons.lang.StringUtils;

/**
 * 字符串工具类
 */
public class StringUtil {

	public static boolean isBlank(String str) {
		// True for null, for empty strings and for strings of only whitespace.
		return StringUtils.isBlank(str);
	}

	/**
	 * null 返回空串，否则去掉前后空格
	 */
	public static String trimNull(String str) {
		return str == null ? "" : str.trim();
	}

	public static String rightPad(String str, int size, String padStr) {
		return StringUtils.rightPad(str, size, padStr);
	}
}
