/*
 * Contract that turns a caught exception into an ExceptionContext.
 */
package com.solvodor.iwap.exception;

public interface ExceptionHandler
{
	public ExceptionContext handle(Exception exception);
}
