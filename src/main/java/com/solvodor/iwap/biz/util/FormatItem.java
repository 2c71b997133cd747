/*
 * Value of four strings for one output-format entry, set only in the constructor; each null
 * argument is stored as an empty string, so every getter returns a non-null value.
 */
package com.solvodor.iwap.biz.util;

/**
 * 输出格式化的一项：字段名、格式、类型及引用的数据字典，未配置的属性为空串
 */
public class FormatItem {

	private String key;

	private String pattern;

	private String type;

	private String ref;

	public FormatItem(String key, String pattern, String type, String ref) {
		this.key = key == null ? "" : key;
		this.pattern = pattern == null ? "" : pattern;
		this.type = type == null ? "" : type;
		this.ref = ref == null ? "" : ref;
	}

	public String getKey() {
		return key;
	}

	public String getPattern() {
		return pattern;
	}

	public String getType() {
		return type;
	}

	public String getRef() {
		return ref;
	}
}
