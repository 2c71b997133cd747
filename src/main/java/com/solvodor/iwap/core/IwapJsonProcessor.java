/*
 * Handles a request by running the request handler first and then merging the outcome through the
 * presentation handler.
 */
package com.solvodor.iwap.core;

import com.solvodor.iwap.processor.BaseProcessor;
import com.solvodor.iwap.processor.ProcessContext;

/**
 * Json请求处理器
 */
public class IwapJsonProcessor extends BaseProcessor {

	protected void process(ProcessContext context) throws Exception {
		this.getRequestHandler().handle(context);

		this.getPresentationHandler().merge(context);

	}
}
