/*
 * Static holder for the servlet context, set at startup by WebContextListener and MainServlet, so
 * code without a request can reach webapp resources; getResourceAsStream needs it set first.
 */
package com.solvodor.iwap.web;

import java.io.InputStream;

import javax.servlet.ServletContext;

public class WebContextUtil {
	private static ServletContext webContext;

	public WebContextUtil(){
		
	}

	public static ServletContext getWebContext() {
		return webContext;
	}

	public static void setWebContext(ServletContext webContext) {
		WebContextUtil.webContext = webContext;
	}
	
	public static InputStream getResourceAsStream(String resourceName){
		return webContext.getResourceAsStream(resourceName);
	}
}
