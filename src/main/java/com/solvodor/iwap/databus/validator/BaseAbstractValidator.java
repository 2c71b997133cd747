/*
 * Default Validator that rejects every object; subclasses override validate with real checks.
 */
package com.solvodor.iwap.databus.validator;

/**
 * 验证器接口基类
 */
public class BaseAbstractValidator implements Validator{

	public boolean validate(Object o) throws Exception {
		return false;
	}

}
