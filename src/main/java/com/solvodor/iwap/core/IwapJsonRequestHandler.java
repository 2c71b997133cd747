/*
 * Entry point for a transaction request: it records which request field carries the transaction
 * code, validates, then executes through IWAPTransManager, turning any exception into a failed
 * result.
 */
package com.solvodor.iwap.core;

import com.solvodor.iwap.processor.ProcessContext;
import com.solvodor.iwap.request.BaseRequestHandler;

import org.apache.log4j.Logger;

/**
 * Json请求控制类
 */
public class IwapJsonRequestHandler extends BaseRequestHandler {
	private static Logger logger = Logger
			.getLogger(IwapJsonRequestHandler.class);

	public void handle(ProcessContext context) throws Exception {
		try {
			// 同一个servlet,如果要执行不同的交易,那么就必须在有一个标志来区别,这个标志就是txCode
			String txCode = context.getSession().getServletContext()
					.getInitParameter("txCode");
			// An absent or empty txCode init parameter falls back to a field named txcode; that
			// name is stored under _txcode for the validators and the manager to dereference.
			if (txCode == null || "".equals(txCode))
				txCode = "txcode";
			context.getDTBHelper().setObjectValue("_txcode", txCode);

			IWAPTransManager iwapTrans = new IWAPTransManager(context);

			// 校验
			if (!iwapTrans.validation())
				return;

			// 执行交易
			iwapTrans.doProcess();

		} catch (RuntimeException e) {
			logger.error("执行交易失败!", e);
			context.getDTBHelper().getResultContext()
					.setErrorCode("SYS_ERR_9004");
			context.getDTBHelper().getResultContext().setResultFlag(0);
			context.getDTBHelper().getResultContext().setErrorMessage(
					e.getMessage());
		} catch (Exception e) {
			logger.error("执行交易失败!", e);
			context.getDTBHelper().getResultContext()
					.setErrorCode("SYS_ERR_9005");
			context.getDTBHelper().getResultContext().setResultFlag(0);
			context.getDTBHelper().getResultContext().setErrorMessage(
					e.getMessage());
		}
	}
}
