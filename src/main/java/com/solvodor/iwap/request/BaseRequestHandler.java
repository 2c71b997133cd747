/*
 * Handles a request by looking up a business flow descriptor from the "transcode" request
 * parameter, reading the SSL client certificate, and having a DataChangeEngine built from that
 * descriptor copy and validate request parameters into the context's data helper. If validation
 * fails, the handler stores the joined error messages, the result items and the result map in the
 * helper under fixed keys. It also sets the validation error view name and runs no flow. Otherwise
 * a new flow controller runs the flow with a context built from the helper and the same
 * descriptor.
 */
package com.solvodor.iwap.request;

import com.solvodor.iwap.biz.BizFlowManager;
import com.solvodor.iwap.biz.flow.BizFlowContext;
import com.solvodor.iwap.biz.flow.BizFlowController;
import com.solvodor.iwap.biz.flow.BizFlowDescriptor;
import com.solvodor.iwap.databus.DataChangeEngine;
import com.solvodor.iwap.databus.validator.ValidateException;
import com.solvodor.iwap.presentation.ViewDefiniens;
import com.solvodor.iwap.presentation.ViewUtil;
import com.solvodor.iwap.processor.ProcessContext;
import com.solvodor.iwap.security.CertificateHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DataChangeEngine处理为数据总线的对象的转换和业务流程的类继承关系不复杂，可以共享
 *
 */
public class  BaseRequestHandler implements RequestHandler {

	private final Log logger = LogFactory.getLog(this.getClass());
	
	/**
	 * handle delegates to the private handle_p, so a subclass that defines its own handle_p must
	 * also override handle to reach it.
	 */
	public void handle(ProcessContext context) throws Exception {
		handle_p(context);
	}
	
	private void handle_p(ProcessContext context) throws Exception {
//	    从上下文获取交易码字段,/w
        String transCode = context.getRequestParameter("transcode");
        
//	    为处理请求从工厂获得一个BizFlowDescriptor对象,/w
        BizFlowDescriptor bizFlowDes = BizFlowManager.getBizFlowManager()
                .getBizFlowByTxcode(transCode);

        //开始证书处理
        CertificateHandler.getCertficateInfo(context);
        
//	    通过BizFlowDescriptor创建DataChangeEngine控制请求参数到dtb的转换 /w
        DataChangeEngine dce = new DataChangeEngine(bizFlowDes);
        try {
//	    	在这里按照BizFlowDescriptor中包含的请求参数定义，将有关参数从请求中读取，转换类型后
//	        存入DataTransferObjectHelper.
//	        在这里处理request参数校验的动作
        	dce.inputChange(context);
        }
        catch(ValidateException e) {
        	// Messages are joined with no separator: "A" and "B" give "AB", and an empty list
        	// gives "".
        	String result="";
        	for(int i =0 ;i<e.getValidateResult().errorMessages.size();i++){
        		result=result+e.getValidateResult().errorMessages.get(i);
        	}
        	
        	context.getDTBHelper().setStringValue("ValidateResultMessage", result);
        	context.getDTBHelper().setListValue("ValidateResultItems", e.getValidateResult().resultItems);
	        context.getDTBHelper().setMapValue("ValidateResultMap", e.getValidateResult().resultMap);
	        
	        //创建校验错误的页面
	        ViewDefiniens view = ViewUtil.getValidateErrorView(context);
	        context.getDTBHelper().setViewName(view.getName());
	        // Returning here runs no business flow, so the view name set above is the outcome.
	        return;
        }
        
//	    执行从工厂根据交易码获取的BizFlowDescriptor，并且把dtb放入BizFlowContext
//	    建立biz流程需要的BizFlowContext
        BizFlowController flowController = BizFlowManager.getBizFlowManager()
                .createBizFlowController();
        flowController.flowRun(new BizFlowContext(context.getDTBHelper(), bizFlowDes));
	}

}
