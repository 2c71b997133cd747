package com.solvodor.iwap.biz.util;

/**
 * <p>
 * 标题: 判断条件的接口类
 * </p>
 */

public interface Condition {

	/**
	 * @param cond 判断条件
	 * @return 判断是否成立
	 */
	public boolean eval(String cond);
}
