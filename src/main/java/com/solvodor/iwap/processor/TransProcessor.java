/*
 * Page processor: it runs the request handler, then the presentation handler, then forwards to the
 * JSP of the view named on the data bus.
 */
package com.solvodor.iwap.processor;

import com.solvodor.iwap.biz.BizFlowManager;
import com.solvodor.iwap.biz.flow.BizFlowDescriptor;
import com.solvodor.iwap.presentation.ViewDefiniens;
import com.solvodor.iwap.web.WebEnv;

import javax.servlet.RequestDispatcher;

/**
 * 普通处理者
 *
 */
public class TransProcessor extends BaseProcessor {

	@Override
	protected void process(ProcessContext context) throws Exception {
		//核心处理开始
		String transCode = context.getRequestParameter("transcode");
		
		getRequestHandler().handle(context);
		
		getPresentationHandler().merge(context);
		
		//核心处理结束
		BizFlowDescriptor bizFlowDes = BizFlowManager.getBizFlowManager().getBizFlowByTxcode(transCode);
		ViewDefiniens view = bizFlowDes.getViewDefiniensMap().get(context.getDTBHelper().getViewName());
		RequestDispatcher rd = context.getRequest().getRequestDispatcher(WebEnv.viewPath+view.getUrl());
		rd.forward(context.getRequest(), context.getResponse());
		
	}

}
