/*
 * Implementations receive the process context and publish its results for rendering.
 */
package com.solvodor.iwap.presentation;

import com.solvodor.iwap.processor.ProcessContext;

public interface PresentationHandler {

	
	/**
	 * 将DTBHelper中的数据融入到Request和Response中
	 * 
	 * @param context
	 * @throws Exception
	 */
	public void merge(ProcessContext context) throws Exception;
}
