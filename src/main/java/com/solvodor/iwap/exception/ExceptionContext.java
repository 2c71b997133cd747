/*
 * Holds one Exception, fixed at construction, as returned by an ExceptionHandler.
 */
package com.solvodor.iwap.exception;

public class ExceptionContext
{

	public ExceptionContext(Exception e)
	{
		exception = e;
	}

	public Exception getException()
	{
		return exception;
	}

	private Exception exception;
}
