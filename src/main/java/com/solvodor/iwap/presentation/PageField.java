/*
 * Bean for one field of a page view: a name, a type, a bus field, an updateSession value and a
 * list of child elements.
 */
package com.solvodor.iwap.presentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 视图中的一个页面要素，按类型把总线上的数据输出到页面
 */
public class PageField {

	private String name;

	private String type;

	private String field;

	/**
	 * Starts as an empty list, so getElements returns null only after setElements(null); a test
	 * expects an empty list for a field that has no elements.
	 */
	private List<PageElement> elements = new ArrayList<PageElement>();

	private String updateSession;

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

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public List<PageElement> getElements() {
		return elements;
	}

	public void setElements(List<PageElement> elements) {
		this.elements = elements;
	}

	public String getUpdateSession() {
		return updateSession;
	}

	public void setUpdateSession(String updateSession) {
		this.updateSession = updateSession;
	}
}
