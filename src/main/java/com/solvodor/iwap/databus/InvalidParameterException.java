/*
 * Unchecked exception that DataContext and ApplicationContext throw for null or blank names.
 */
package com.solvodor.iwap.databus;

import com.solvodor.iwap.exception.BaseNestedRuntimeException;

public class InvalidParameterException extends BaseNestedRuntimeException {
	public InvalidParameterException(String s) {
		super( s );
	}
}
