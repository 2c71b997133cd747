/*
 * Runs an Ajax request. After the UTF-8 setup it builds a fresh data bus and context, runs each
 * interceptor's preHandle, then the request handler and the presentation handler, and finally
 * prints the JSON object the presentation step left under _JSON. Only preHandle is called on
 * interceptors here, and an error object under _JSONERROBJ stops everything that follows.
 */
package com.solvodor.iwap.processor;

import com.solvodor.iwap.databus.DataTransferBus;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

public class AjaxProcessor extends AbstractProcessor {
	
	private final Log logger =LogFactory.getLog(getClass());
	
	public void process(HttpServletRequest request,HttpServletResponse response) throws Exception { 
		try {
			super.process(request, response);
			DataTransferBus dtb = new DataTransferBus();  
			ProcessContext processContext = new ProcessContext(request,response);
			processContext.setDataTransferBus(dtb);
			// The error key is checked after each interceptor, not once at the end. The first
			// interceptor that reports an error ends the request, and later interceptors never
			// run.
			for(ProcessorInterceptor interceptor:getInterceptors()) {
				interceptor.preHandle(processContext);	//预处理
				JSONObject jsonObj = (JSONObject)processContext.getDTBHelper().getObjectValue("_JSONERROBJ");
				if(jsonObj!=null) {
					processContext.getResponse().getWriter().print(jsonObj);
					return;
				}
			}
			long starttime = System.currentTimeMillis();
			logger.info("AjaxProcessor starttime is "+starttime);
			process(processContext);				//主处理
			long endtime = System.currentTimeMillis();
			logger.info("AjaxProcessor endtime is "+endtime);
			outputJson(processContext);
		} catch (Exception e) {
			logger.error("processor exception", e);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Runs the request handler and then the presentation handler, both taken from the fields the
	 * factory injected.
	 */
	protected void process(ProcessContext context) throws Exception {
		getRequestHandler().handle(context);
		getPresentationHandler().merge(context);
	}	
	
	/**
	 * Prints whatever is under _JSON; if nothing was stored, PrintWriter.print writes the text
	 * null.
	 */
	private void outputJson(ProcessContext context) throws Exception {
		//生成jsonobject
		JSONObject jsonObj = (JSONObject)context.getDTBHelper().getObjectValue("_JSON");
		System.out.println(jsonObj);
		context.getResponse().getWriter().print(jsonObj);
	}

}
