/*
 * Holds a view's name, page URL and the list of PageField entries that the presentation handlers
 * walk in order.
 */
package com.solvodor.iwap.presentation;

import java.util.List;

public class ViewDefiniens {
	private String name;
	private String url;
	private List pageFields = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getPageFields() {
		return pageFields;
	}

	public void setPageFields(List pageFields) {
		this.pageFields = pageFields;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
