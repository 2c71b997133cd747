/*
 * Unchecked exception that only passes its message to its base class.
 */
package com.solvodor.iwap.databus;

import com.solvodor.iwap.exception.BaseNestedRuntimeException;

public class ObjectExistException extends BaseNestedRuntimeException {

  public ObjectExistException(String s) {
    super( s );
  }
}
