/*
 * Bean for one configured component: its name, type, class, description, factory method and
 * initial method, the parameters read for it, and the object its factory produced.
 */
package com.solvodor.ofpiwap.common.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * configManager.xml 中的一个配置项：初始化的类、工厂方法、初始化方法及其参数
 */
public class ConfigItem {

	private String name;

	private String type;

	private String className;

	private String description;

	private String factoryMethod;

	private String initialMethod;

	// 参数名到参数值，按文档顺序
	private Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	// 参数值，按文档顺序，即初始化方法的参数顺序
	private List<Object> params = new ArrayList<Object>();

	// 工厂方法产生的实例
	private Object ownObj;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getFactoryMethod() {
		return factoryMethod;
	}

	public void setFactoryMethod(String factoryMethod) {
		this.factoryMethod = factoryMethod;
	}

	public String getInitialMethod() {
		return initialMethod;
	}

	public void setInitialMethod(String initialMethod) {
		this.initialMethod = initialMethod;
	}

	/**
	 * Returns the live map rather than a copy, and there is no setter, so callers fill it through
	 * this reference; getParams does the same for the positional list of values.
	 */
	public Map<String, Object> getParameters() {
		return parameters;
	}

	/**
	 * Live list, filled by callers; its order is the order in which values were added.
	 */
	public List<Object> getParams() {
		return params;
	}

	public Object getOwnObj() {
		return ownObj;
	}

	/**
	 * Null until set; nothing in this class creates the instance.
	 */
	public void setOwnObj(Object ownObj) {
		this.ownObj = ownObj;
	}
}
