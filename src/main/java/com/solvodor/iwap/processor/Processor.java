/*
 * The single entry point that turns one HTTP request into its response; factories return this
 * type.
 */
package com.solvodor.iwap.processor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 定义处理这接口,将一个request请求处理成一个response响应
 *
 */
public interface Processor  {
	
	public void process(HttpServletRequest request,HttpServletResponse response) throws Exception;
	
}
