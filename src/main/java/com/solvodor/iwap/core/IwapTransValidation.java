/*
 * Checks that the request names a transaction with a known flow descriptor, setting the result
 * flag to 1 on success and an SYS_ERR_9006 error otherwise.
 */
package com.solvodor.iwap.core;

import com.solvodor.iwap.biz.BizFlowManager;
import com.solvodor.iwap.biz.flow.BizFlowDescriptor;
import com.solvodor.iwap.databus.DTBHelper;

import org.apache.log4j.Logger;

/**
 * 判断交易是否合法
 * 
 * 
 */
public class IwapTransValidation implements Validation {
	private static Logger logger = Logger
			.getLogger(IwapTransValidation.class);

	public boolean validation(DTBHelper dtbHelper) {

		boolean passed = false;
		try {
			// 读取交易名称 产品则填入约定的变量
			String txCode = dtbHelper.getStringValue(dtbHelper
					.getStringValue("_txcode"));

			if(txCode != null && !"".equals(txCode)){
			// 判断该交易名称是否正确是否存在交易描述文件
			BizFlowDescriptor flowDesc = null;
			try {
				flowDesc = BizFlowManager.getBizFlowManager()
						.getBizFlowByTxcode(txCode);
				
				// Reached only when the lookup did not throw; a null descriptor is still rejected
				// below.
				dtbHelper.getResultContext().setResultFlag(1);
				passed = true;
			} catch (Exception e) {
				logger.error("交易信息出错",e);
				dtbHelper.getResultContext().setErrorCode(
						"SYS_ERR_9006");
				dtbHelper.getResultContext().setResultFlag(
						0);
				dtbHelper.getResultContext().setErrorMessage(
						"交易信息出错!");
			}

			// This also runs after a lookup exception, because flowDesc is then still null, so
			// that case ends with this "invalid transaction" message replacing the one set in the
			// catch.
			if (flowDesc == null) {
				// 4. 判断结果，假如交易码不正确,报错提示非法交易
				passed = false;
				dtbHelper.getResultContext().setErrorCode(
						"SYS_ERR_9006");
				dtbHelper.getResultContext().setResultFlag(
						0);
				dtbHelper.getResultContext().setErrorMessage(
						"非法交易,交易码无效!");
			}
			}else{
				dtbHelper.getResultContext().setErrorCode(
				"SYS_ERR_9006");
		dtbHelper.getResultContext().setResultFlag(
				0);
		dtbHelper.getResultContext().setErrorMessage(
				"非法交易,交易码无效!");
			}

		} catch (Exception e) {
			logger.warn("非法交易!", e);
			dtbHelper.getResultContext().setErrorCode(
					"SYS_ERR_9006");
			dtbHelper.getResultContext().setResultFlag(
					0);
			dtbHelper.getResultContext().setErrorMessage(
					"非法交易,交易码无效!");
		}
		return passed;
	}
}
