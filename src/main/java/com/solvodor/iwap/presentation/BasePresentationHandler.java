/*
 * Default handler whose merge does nothing; the JSP and JSON handlers extend it and override
 * merge.
 */
package com.solvodor.iwap.presentation;

import com.solvodor.iwap.processor.ProcessContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BasePresentationHandler implements PresentationHandler {

	private final Log logger = LogFactory.getLog(this.getClass());

	public void merge(ProcessContext context) throws Exception {

	}

}
