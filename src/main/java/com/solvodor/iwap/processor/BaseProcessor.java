/*
 * Drives a page request through a fixed sequence: UTF-8 setup, a new data bus and context, each
 * interceptor's preHandle, the subclass's process step, then each interceptor's postHandle in the
 * same list order. An interceptor stops the request by placing a RequestDispatcher under
 * _RequestDispatcher; the processor forwards to it and skips the rest. Exceptions are logged and
 * rethrown to the caller.
 */
package com.solvodor.iwap.processor;

import com.solvodor.iwap.databus.DataTransferBus;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 默认处理者
 *
 */
public abstract class BaseProcessor extends AbstractProcessor {
	
	private final Log logger =LogFactory.getLog(getClass());
	
	public void process(HttpServletRequest request,HttpServletResponse response) throws Exception { 
		try {
			super.process(request, response);
			DataTransferBus dtb = new DataTransferBus();  
			ProcessContext processContext = new ProcessContext(request,response);
			processContext.setDataTransferBus(dtb);
			
			for(ProcessorInterceptor interceptor:getInterceptors()) {
				interceptor.preHandle(processContext);	//预处理   错误写request
				// Checked after every preHandle, so the first interceptor that sets a dispatcher
				// wins, and no later preHandle, process or postHandle runs.
				RequestDispatcher rd = (RequestDispatcher)processContext.getDTBHelper().getObjectValue("_RequestDispatcher");
				if(rd!=null) {
					rd.forward(processContext.getRequest(), processContext.getResponse());
					return;
				}
			}
			long starttime = System.currentTimeMillis();
			logger.info("starttime is "+starttime);
			process(processContext);				//主处理
			long endtime = System.currentTimeMillis();
			logger.info("endtime is "+endtime);
			for(ProcessorInterceptor interceptor:getInterceptors()) {
				interceptor.postHandle(processContext);	//后处理
			}
		} catch (Exception e) {
			logger.error("processor exception", e);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Subclass hook for the main work. It gets the same context, and so the same data bus, that
	 * the interceptors saw.
	 */
	protected abstract void process(ProcessContext context) throws Exception;
	
}
