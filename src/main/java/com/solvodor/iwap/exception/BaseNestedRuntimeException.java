/*
 * Unchecked exception base whose three constructors pass an optional message and cause straight to
 * RuntimeException, so getCause returns the wrapped throwable.
 */
package com.solvodor.iwap.exception;

/**
 * 平台运行时异常的基类，可携带引起异常的原因
 */
public class BaseNestedRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseNestedRuntimeException() {
		super();
	}

	public BaseNestedRuntimeException(String message) {
		super(message);
	}

	public BaseNestedRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
