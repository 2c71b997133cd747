/*
 * Holds the three parts a processor is built from: the interceptors, a request handler and a
 * presentation handler. The factory injects them through the setters after it creates the
 * instance, and subclasses read them back through the getters while they handle a request.
 */
package com.solvodor.iwap.processor;

import com.solvodor.iwap.presentation.PresentationHandler;
import com.solvodor.iwap.request.RequestHandler;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AbstractProcessor implements Processor {
	
	private List<ProcessorInterceptor> interceptors;	//拦截器
	private RequestHandler requestHandler;	//请求处理者
	private PresentationHandler presentationHandler;	//响应处理者

	
	public PresentationHandler getPresentationHandler() {
		return presentationHandler;
	}

	public void setPresentationHandler(PresentationHandler presentationHandler) {
		this.presentationHandler = presentationHandler;
	}

	public RequestHandler getRequestHandler() {
		return requestHandler;
	}

	public void setRequestHandler(RequestHandler requestHandler) {
		this.requestHandler = requestHandler;
	}

	public List<ProcessorInterceptor> getInterceptors() {
		return interceptors;
	}

	public void setInterceptors(List<ProcessorInterceptor> interceptors) {
		this.interceptors = interceptors;
	}

	/**
	 * Subclasses call this first. It sets UTF-8 on both request and response, which must happen
	 * before any request parameter is read or the response writer is obtained.
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");	
		response.setCharacterEncoding("UTF-8");

	}

}
