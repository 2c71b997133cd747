package com.solvodor.iwap.processor;

/**
 * 空拦截器
 *
 */
public class BaseProcessorInterceptor implements ProcessorInterceptor  {

	/**
	 * @see com.solvodor.iwap.processor.ProcessorInterceptor#preHandle(com.solvodor.iwap.processor.ProcessContext)
	 */
	public void preHandle(ProcessContext context) throws Exception {
		
	}

	/**
	 * @see com.solvodor.iwap.processor.ProcessorInterceptor#postHandle(com.solvodor.iwap.processor.ProcessContext)
	 */
	public void postHandle(ProcessContext context) throws Exception {
		
	}

}
