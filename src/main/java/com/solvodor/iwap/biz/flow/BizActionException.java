/*
 * Raised when an action cannot run, for example when an action id has no definition; every
 * constructor passes straight through to BaseNestedRuntimeException.
 */
package com.solvodor.iwap.biz.flow;

import com.solvodor.iwap.exception.BaseNestedRuntimeException;

/**
 * BizAction执行过程中抛出的异常
 */
public class BizActionException extends BaseNestedRuntimeException {

	public BizActionException() {
		super();
	}

	/**
	 * @param msg
	 */
	public BizActionException(String msg) {
		super(msg);
	}

	/**
	 * @param msg
	 * @param cause
	 */
	public BizActionException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
