/*
 * Mutable pair with no defaults: the target string and the parameter list both stay null until
 * their setters run, and the list is stored exactly as given.
 */
package com.solvodor.iwap.core;

import java.util.List;

/**
 * 变量解析结果：替换后的字符串及按出现顺序取得的变量值
 */
public class ParseInfo {

	private String targetStr;

	private List<String> param;

	public String getTargetStr() {
		return targetStr;
	}

	public void setTargetStr(String targetStr) {
		this.targetStr = targetStr;
	}

	public List<String> getParam() {
		return param;
	}

	public void setParam(List<String> param) {
		this.param = param;
	}
}
