/*
 * Checks an Ajax call before it is processed: the transcode parameter must be present, a business
 * flow must be registered for it, and the session must hold an operator id. On the first failed
 * check it stores a JSON error object under _JSONERROBJ on the data bus. AjaxProcessor reads that
 * key after each preHandle, prints the object and stops.
 */
package com.solvodor.iwap.processor;

import com.solvodor.iwap.biz.BizFlowManager;
import com.solvodor.iwap.biz.flow.BizFlowDescriptor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

public class AjaxInterceptor extends BaseProcessorInterceptor {
	
	private final Log logger =LogFactory.getLog(getClass());
	
	@Override
	public void preHandle(ProcessContext processContext) throws Exception {
		JSONObject jsonObj = new JSONObject();
		String transCode = processContext.getRequestParameter("transcode");
		logger.info("call transaction ["+transCode+"]");
		// A blank or whitespace-only transcode gives _ErrorCode S99999, and the early return skips
		// the flow and session checks.
		if(transCode==null || transCode.trim().length()==0) {
			jsonObj.put("_Result", "-1");
			jsonObj.put("_ErrorCode", "S99999");
			jsonObj.put("_ErrorMessage", "交易码为空");
			processContext.getDTBHelper().setObjectValue("_JSONERROBJ", jsonObj);
			return;
		}
		BizFlowDescriptor bizFlowDes = BizFlowManager.getBizFlowManager().getBizFlowByTxcode(transCode);
		if(bizFlowDes==null) {						
			jsonObj.put("_Result", "-1");
			jsonObj.put("_ErrorCode", "S99999");
			jsonObj.put("_ErrorMessage", "交易"+transCode+"不存在");
			processContext.getDTBHelper().setObjectValue("_JSONERROBJ", jsonObj);
			return;
		}
		//验证session信息
		//当没有session或session过期时限制登陆除外
		//判断session信息代表有没有进行登陆操作
		if(processContext.getSession().getAttribute("_OperID")==null && !transCode.equals("MLoginView")){
			jsonObj.put("_Result", "-1");
			jsonObj.put("_ErrorCode", "S90000");
			jsonObj.put("_ErrorMessage", "会话超时,请重新登录");
			
			processContext.getDTBHelper().setObjectValue("_JSONERROBJ", jsonObj);
			return;
		}
	}

	@Override
	public void postHandle(ProcessContext processContext) throws Exception {
		
	}

}
