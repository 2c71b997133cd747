/*
 * Flow-level exception that carries no message or cause, since only a no-argument constructor
 * exists.
 */
package com.solvodor.iwap.biz.flow;

import com.solvodor.iwap.exception.BaseNestedRuntimeException;

/**
 * 业务处理流程异常类
 */
public class BizFlowException extends BaseNestedRuntimeException {

	public BizFlowException() {
		super();
	}

}
