/*
 * Treats null or blank as valid and otherwise requires only digits with at least one nonzero: 10
 * and 007 pass, while 0, -5 and 1.0 fail.
 */
package com.solvodor.iwap.databus.validator.impl;

import com.solvodor.iwap.databus.validator.BaseAbstractValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Int数种类型校验
 * 
 */
public class IntegerValidator extends BaseAbstractValidator {
	public boolean validate(Object o) throws Exception {
		if (o == null) {
			return true;
		} else {			
			// A non-String argument throws ClassCastException here.
			String valuestr = (String) o;
			if (valuestr.trim().length() == 0) {
				return true;
			}

			String check = "^[0-9]*[1-9][0-9]*$";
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
