/*
 * Serializable bean that describes one transaction input field as string properties plus a list of
 * validator names, all set and read without checks.
 */
package com.solvodor.iwap.databus;

import java.io.Serializable;
import java.util.List;

/**
 * 交易输入要素的定义：请求或会话中的名称、总线上的名称、类型及校验器
 */
public class DataFieldDefiniens implements Serializable {

	private String name;

	private String fieldId;

	private String source;

	private String type;

	private String description;

	/**
	 * Holds whatever list the setter received and stays null when none was set; a test expects
	 * null for an input that has no validators configured.
	 */
	private List<String> validators;

	/**
	 * Serialization version id; if it changes, instances serialized under the old value no longer
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getValidators() {
		return validators;
	}

	public void setValidators(List<String> validators) {
		this.validators = validators;
	}
}
