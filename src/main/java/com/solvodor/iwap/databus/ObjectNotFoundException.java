/*
 * Unchecked exception thrown by DataTransferBus.getElementAt for an index past the last name.
 */
package com.solvodor.iwap.databus;

import com.solvodor.iwap.exception.BaseNestedRuntimeException;

public class ObjectNotFoundException extends BaseNestedRuntimeException {

	public ObjectNotFoundException(String s) {
		super( s );
	}
}
