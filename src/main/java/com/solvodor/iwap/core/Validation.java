package com.solvodor.iwap.core;

import com.solvodor.iwap.databus.DTBHelper;

/**
 * 验证
 */
public interface Validation {
	
	/**
	 * 验证方法
	 * @param dtbHelper
	 * @return
	 */
	public boolean validation(DTBHelper dtbHelper);
	
}
