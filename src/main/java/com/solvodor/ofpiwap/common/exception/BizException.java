package com.solvodor.ofpiwap.common.exception;

/**
 *业务异常类 ，继承自RuntimeException
 *业务可在必要的地方通过throw抛出此异常
 */

public class BizException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * 错误码
	 */
	private String errorCode;

	/**
	 * 错误信息
	 */
	private String msg;

	/**
	 *一个错误代码映射一个错误信息 
	 * @param errorCode 错误代码
	 */
	public BizException(String errorCode) {
		this.errorCode = errorCode;
		// The message is looked up once, here; a code with no configured entry falls back to the
		// code itself as the message.
		msg = ExceptionConfig.getInstance().getMessage(this.errorCode);
	}

	/**
	 * 由程序设置错误码/错误信息
	 * @param errorCode 错误代码
	 * @param msg  错误信息
	 */
	public BizException(String errorCode, String msg) {
		this.errorCode = errorCode;
		this.msg = msg;
	}

	/**
	 * 由程序设置错误码/错误信息和错误原因
	 * @param errorCode 错误代码
	 * @param msg       错误信息
	 * @param e         引起异常的异常
	 */
	public BizException(String errorCode, String msg, Throwable e) {
		this.errorCode = errorCode;
		this.msg = msg;
		// initCause may be called only once per exception, so no other constructor may pass a
		// cause to super.
		super.initCause(e);
	}

	/**
	 * 错误码对应的错误信息在配置文件中配置/错误原因
	 * @param errorCode 错误代码
	 * @param e 错误原因
	 */
	public BizException(String errorCode, Throwable e) {
		this.errorCode = errorCode;
		this.msg = ExceptionConfig.getInstance().getMessage(this.errorCode);
		super.initCause(e);
	}

	/**
	 * Returns only the configured or given message; the error code is not included.
	 */
	public String getMessage() {
		return this.msg;
	}

	public String toString() {
		return this.getMessage();
	}
	
	public static void main(String[] args) {
		try {
			test();
		} catch (BizException e) {
		}
	}
	
	public static void test() throws BizException{
		try {
			String str = null;
			str.length();
		}catch (Throwable e) {
			throw new BizException("11111", "ddddd", e);
		}
	}

}
