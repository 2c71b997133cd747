/*
 * Repeats BaseRequestHandler's steps without the certificate lookup. The "transcode" parameter
 * picks a flow descriptor, and a DataChangeEngine copies and validates request parameters into the
 * data helper. A validation failure stores the joined messages, items, map and error view name and
 * stops; success runs the flow through a new controller. handle is overridden so requests go to
 * this class's private handle_p.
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DataChangeEngine处理为数据总线的对象的转换和业务流程的类继承关系不复杂，可以共享
 * 公共页面处理类,与BaseRequestHandler一致，单独处理
 *
 */
public class  PublicRequestHandler extends BaseRequestHandler {

	private final Log logger = LogFactory.getLog(this.getClass());
	@Override
	public void handle(ProcessContext context) throws Exception {
		// The parent's handle_p is private, so overriding handle is the only way to route requests
		// through the version below.
		handle_p(context);
	}
	
	private void handle_p(ProcessContext context) throws Exception {

		// 从上下文获取交易码字段
		String transCode = context.getRequestParameter("transcode");

		// 为处理请求从工厂获得一个BizFlowDescriptor对象
		BizFlowDescriptor bizFlowDes = BizFlowManager.getBizFlowManager().getBizFlowByTxcode(transCode);
		// 通过BizFlowDescriptor创建DataChangeEngine控制请求参数到dtb的转换
		DataChangeEngine dce = new DataChangeEngine(bizFlowDes);
			try {
				// 在这里按照BizFlowDescriptor中包含的请求参数定义，将有关参数从请求中读取，转换类型后
				// 存入DataTransferObjectHelper.
				// 在这里处理request参数校验的动作
				dce.inputChange(context);
			} catch (ValidateException e) {
				// Messages are concatenated in list order without separators; none gives "".
				String result = "";
				for (int i = 0; i < e.getValidateResult().errorMessages.size(); i++) {
					result = result + e.getValidateResult().errorMessages.get(i);
				}

				context.getDTBHelper().setStringValue("ValidateResultMessage", result);
				context.getDTBHelper().setListValue("ValidateResultItems", e.getValidateResult().resultItems);
				context.getDTBHelper().setMapValue("ValidateResultMap", e.getValidateResult().resultMap);

				// 创建校验错误的页面
				ViewDefiniens view = ViewUtil.getValidateErrorView(context);
				context.getDTBHelper().setViewName(view.getName());

				// No flow runs after a validation failure, and unlike MLoginRequestHandler no
				// error entry is set.
				return;
			}
		// 执行从工厂根据交易码获取的BizFlowDescriptor，并且把dtb放入BizFlowContext
		BizFlowController flowController = BizFlowManager.getBizFlowManager().createBizFlowController();
		flowController.flowRun(new BizFlowContext(context.getDTBHelper(), bizFlowDes));
	}

}
