/*
 * Configuration bean for one validator (id, name, class name, description and error code), plus
 * getInstance, which turns the class name into a new validator object.
 */
package com.solvodor.iwap.databus.validator;

/**
 * validator.xml 中一个校验器的配置
 */
public class ValidatorConfig {

	private String id;

	private String name;

	private String className;

	private String description;

	private String errorCode;

	/**
	 * 按配置的类名生成校验器实例
	 */
	public Validator getInstance() throws Exception {
		// Loads className by reflection and calls its no-argument constructor, so each call
		// returns a fresh instance. A missing class, a class without an accessible no-arg
		// constructor, or a class that is not a Validator surfaces as an exception.
		return (Validator) Class.forName(className).newInstance();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
