package com.solvodor.iwap.biz.util;

import com.solvodor.iwap.databus.DTBHelper;

/**
 * 输出结果数据格式化接口
 *
 */
public interface IFormat {
	/**
	 * 格式化数据
	 * @param dtbHelper
	 */
	public void format(DTBHelper dtbHelper, String path);
}
