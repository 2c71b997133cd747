/*
 * An unchecked security exception that has only a no-argument constructor.
 */
package com.solvodor.iwap.security;

import com.solvodor.iwap.exception.BaseNestedRuntimeException;

/**
 * 安全异常类。
 * 
 */
public class SecurityException extends BaseNestedRuntimeException {

	public SecurityException() {
		super();
	}
	

}
