/*
 * Rejects null and empty or whitespace-only Strings and accepts anything else; a non-String
 * argument throws ClassCastException.
 */
package com.solvodor.iwap.databus.validator.impl;

import com.solvodor.iwap.databus.validator.BaseAbstractValidator;

/**
 * 
 * 非空校验
 * 
 */
public class NotNullValidator extends BaseAbstractValidator {
	public boolean validate(Object o) throws Exception {
		if (o == null) {
			return false;
		} else {
			String valuestr = (String) o;
			if (valuestr.trim().length() == 0) {
				return false;
			}
			return true;
		}
	}
}
