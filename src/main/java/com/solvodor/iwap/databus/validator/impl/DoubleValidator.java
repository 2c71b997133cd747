/*
 * Accepts a non-blank String of digits, optionally followed by a dot and one to four decimals: 12
 * and 0.1234 pass, while 12.34567 and -1 fail.
 */
package com.solvodor.iwap.databus.validator.impl;

import com.solvodor.iwap.databus.validator.BaseAbstractValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Double数据类型校验
 * 
 */
public class DoubleValidator extends BaseAbstractValidator {
	public boolean validate(Object o) throws Exception {
		if (o == null) {
			return false;
		} else {
			String valuestr = (String) o;
			// Trimming serves only the blank test, so " 12" still fails the pattern.
			if (valuestr.trim().length() == 0) {
				return false;
			}
			String check = "^(\\d+\\.\\d{1,4})|\\d+";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(valuestr);
			boolean isMatched = matcher.matches();
			if (isMatched) {
				return true;
			} else {
				return false;
			}
		}
	}
}
