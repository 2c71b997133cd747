/*
 * Formats the current time with a SimpleDateFormat pattern; the no-argument form uses yyyyMMdd.
 */
package com.solvodor.iwap.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 当前日期，格式yyyyMMdd
	 */
	public static String getCurrentDate() {
		return getCurrentDate("yyyyMMdd");
	}

	public static String getCurrentDate(String pattern) {
		// Builds a new formatter on each call, so concurrent callers share no formatter state; an
		// invalid pattern throws IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
