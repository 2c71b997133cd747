/*
 * Unchecked exception for database access failures. Its helpers read the driver's message and
 * vendor error code from the cause, but only when that cause is a SQLException.
 */
package com.solvodor.iwap.persistence;

import com.solvodor.iwap.exception.BaseNestedRuntimeException;

import java.sql.SQLException;

/**
 * 数据库访问异常
 */
public class DBAccessException extends BaseNestedRuntimeException {

	public DBAccessException() {
		super();
	}

	/**
	 * @param message
	 */
	public DBAccessException(String message) {
		super(message);
	}

	/**
	 * DBAccessException
	 * @param message
	 * @param cause
	 */
	public DBAccessException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * 取得Cause异常的异常消息
	 * @return String
	 */
	public String getSQLExceptionMessage() {
		String msg = "";
		// Any other cause, or no cause, yields an empty string. The SQLException's own message may
		// still be null.
		if(this.getCause() instanceof SQLException) {
			SQLException sqle = (SQLException) this.getCause();
			msg = sqle.getMessage();
		}else{
			msg = "";
		}
		
		return msg;
	}
	
	/**
	 * 取得Cause异常的错误码
	 * @return int
	 */
	public int getSQLErrorCode() {
		int errorCode;
		// Returns 0 when the cause is missing or is not a SQLException, so that case looks the
		// same as a driver reporting code 0.
		if(this.getCause() instanceof SQLException) {
			SQLException sqle = (SQLException) this.getCause();
			errorCode = sqle.getErrorCode();
		}else{
			errorCode = 0;
		}
		
		return errorCode;
	}
}
