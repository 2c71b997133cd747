/*
 * Declares an empty class with no fields or methods.
 */
package com.solvodor.iwap.exception;

public class ExceptionService
{
}
