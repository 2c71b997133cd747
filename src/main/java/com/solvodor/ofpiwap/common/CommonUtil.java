/*
 * Static string checks for digits and dashed dates, plus two-decimal rounding.
 */
package com.solvodor.ofpiwap.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
	public static boolean isInteger(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;

	}

	/**
	 * Checks a fixed 10-character layout: four digits, a dash, month digits no greater than 12, a
	 * dash, and day digits no greater than 31; for example, "1234-67-90" fails on month 67.
	 */
	public static boolean isDate(String datestr) {
		if (datestr.length() != 10) {
			return false;
		} else {
			String yearstr = datestr.substring(0, 4);
			if (!isInteger(yearstr)) {
				return false;
			}
			String monthstr = datestr.substring(5, 7);
			if ((!isInteger(monthstr)) || Integer.parseInt(monthstr) > 12) {
				return false;
			}

			String daystr = datestr.substring(8, 10);
			if (!isInteger(daystr) || (Integer.parseInt(daystr) > 31)) {
				return false;
			}

			if (!datestr.substring(4, 5).equals("-")
					|| !datestr.substring(7, 8).equals("-")) {
				return false;
			}
			return true;
		}
	}

	public static double keep2DigitPrecision(double input) {

		// Math.round works on the scaled value, so 3.14159 becomes 314.159, rounds to 314, and
		// divides back to 3.14.
		double ret = (double) Math.round(input * 100) / 100;
		return ret;
	}

	public static void main(String[] args) {
		System.out.println(isDate("1234-67-90"));
	}
}
