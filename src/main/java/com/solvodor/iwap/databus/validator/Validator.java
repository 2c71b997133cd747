/*
 * Contract for checking one object, returning true when it passes.
 */
package com.solvodor.iwap.databus.validator;

/**
 * 验证器接口
 */
public interface Validator {
	
	public boolean validate(Object o) throws Exception;

}
