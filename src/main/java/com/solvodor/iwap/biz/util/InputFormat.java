/*
 * Input-side IFormat whose format call leaves dtbHelper and path untouched.
 */
package com.solvodor.iwap.biz.util;

import com.solvodor.iwap.databus.DTBHelper;

/**
 * 输入格式化类
 * 
 */
public class InputFormat implements IFormat {

	@Override
	public void format(DTBHelper dtbHelper, String path) {
		
	}

}
