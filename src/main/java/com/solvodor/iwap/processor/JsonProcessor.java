/*
 * Handles JSON requests in its own single method instead of BaseProcessor's interceptor loop. It
 * sets a JSON content type, creates the data bus and context, validates the transcode and its
 * business flow, checks login, and copies operator details from the session to the data bus. It
 * then runs the request and presentation handlers and prints the object left under _JSON.
 * Validation failures are answered with a JSON object carrying _Result -1 and an error code;
 * exceptions are logged and rethrown.
 */
package com.solvodor.iwap.processor;

import com.solvodor.iwap.biz.BizFlowManager;
import com.solvodor.iwap.biz.flow.BizFlowDescriptor;
import com.solvodor.iwap.databus.DataTransferBus;
import com.solvodor.iwap.presentation.PresentationHandler;
import com.solvodor.iwap.request.RequestHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

public class JsonProcessor extends BaseProcessor {
	
	private final Log logger =LogFactory.getLog(getClass());
	
	/**
	 * These fields hide the ones in AbstractProcessor. Because the getters and setters below are
	 * overridden, the factory's injected handlers are stored here and read from here.
	 */
	private RequestHandler requestHandler;  
	private PresentationHandler presentationHandler;
	
	
	@Override
	public PresentationHandler getPresentationHandler() {
		return presentationHandler;
	}

	@Override
	public void setPresentationHandler(PresentationHandler presentationHandler) {
		this.presentationHandler = presentationHandler;
	}

	@Override
	public RequestHandler getRequestHandler() {
		return requestHandler;
	}

	@Override
	public void setRequestHandler(RequestHandler requestHandler) {
		this.requestHandler = requestHandler;
	}
	
	/**
	 * Replaces BaseProcessor's flow entirely. Neither super.process nor any interceptor is called,
	 * so this class never uses the interceptor list the factory sets.
	 */
	@Override
	public void process(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try {
			request.setCharacterEncoding("UTF-8");
			// A content type that includes a charset also sets the response encoding. The request
			// encoding is set first so the transcode parameter below is decoded as UTF-8.
			response.setContentType("application/json;charset=utf-8");
			long starttime = System.currentTimeMillis();
			logger.info("starttime is "+starttime);
			DataTransferBus dtb = new DataTransferBus();  
			ProcessContext processContext = new ProcessContext(request,response);
			processContext.setDataTransferBus(dtb);
			JSONObject jsonObj = new JSONObject();
			String transCode = processContext.getRequestParameter("transcode");
			logger.info("call transaction ["+transCode+"]");
			if(transCode==null || transCode.trim().length()==0) {
				jsonObj.put("_Result", "-1");
				jsonObj.put("_ErrorCode", "S99999");
				jsonObj.put("_ErrorMessage", "交易码为空");
				
				response.getWriter().print(jsonObj);
				return;
			}
			
			// Both checks run before process(ProcessContext), so the equals call there always
			// receives a non-blank transcode.
			BizFlowDescriptor bizFlowDes = BizFlowManager.getBizFlowManager().getBizFlowByTxcode(transCode);
			if(bizFlowDes==null) {						
				jsonObj.put("_Result", "-1");
				jsonObj.put("_ErrorCode", "S99999");
				jsonObj.put("_ErrorMessage", "交易"+transCode+"不存在");
				
				response.getWriter().print(jsonObj);
				return;
			}
			process(processContext);
			long endtime = System.currentTimeMillis();
			logger.info("endtime is "+endtime);
		} catch (Exception e) {
			logger.error("processor exception", e);
			e.printStackTrace();
			throw e;
		}
	}
	

	@Override
	protected void process(ProcessContext context) throws Exception {
		String transCode = context.getRequestParameter("transcode");
		//验证session信息
		//当没有session或session过期时限制登陆除外
		//判断session信息代表有没有进行登陆操作
		if(context.getSession().getAttribute("_OperID")==null && !transCode.equals("LoginView")){
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("_Result", "-1");
			jsonObj.put("_ErrorCode", "S90000");
			jsonObj.put("_ErrorMessage", "会话超时,请重新登录");
			context.getResponse().getWriter().print(jsonObj);
			
			return;
		}
			
		
		// Copies the operator id, department id and name from the session to the data bus before
		// the request handler runs. On a LoginView call these values can be null.
		context.getDTBHelper().setStringValue("_OperID", (String)context.getSession().getAttribute("_OperID"));
		context.getDTBHelper().setStringValue("_DeptID", (String)context.getSession().getAttribute("_DeptID"));
		context.getDTBHelper().setStringValue("_OperName", (String)context.getSession().getAttribute("_OperName"));
		getRequestHandler().handle(context);
		
		getPresentationHandler().merge(context);
			
		//生成jsonobject
		JSONObject jsonObj = (JSONObject)context.getDTBHelper().getObjectValue("_JSON");
		System.out.println(jsonObj);
		context.getResponse().getWriter().print(jsonObj);
	}	

}
