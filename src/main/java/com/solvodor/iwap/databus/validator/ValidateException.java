/*
 * Runtime validation failure that either carries a ValidateResult for details or, when built from
 * a message key, leaves that result null.
 */
package com.solvodor.iwap.databus.validator;

import com.solvodor.iwap.exception.BaseNestedRuntimeException;

/**
 * 验证异常类
 */
public class ValidateException extends BaseNestedRuntimeException {
	
	
	private ValidateResult validateResult;
	
	public ValidateException(ValidateResult r){
		this.validateResult = r;
	}

	public ValidateException(String msgKey) {
		super(msgKey);
	}
	
	
	public ValidateResult getValidateResult(){
		return this.validateResult;
	}

}
