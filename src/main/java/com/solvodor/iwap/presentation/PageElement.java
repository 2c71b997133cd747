/*
 * A page field's element, naming the field read from the bus or a DataObject and the key its value
 * is written under.
 */
package com.solvodor.iwap.presentation;

public class PageElement {
	private String name;// 显示的名称
	private String field;// 前台要放到HTML参数
	private String isMulti;// 放到数组
	/**
	 * Read by the JSON handler's data collection branch to translate raw values.
	 */
	private String dicItem;// 数据字典项名称

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getIsMulti() {
		return isMulti;
	}

	public void setIsMulti(String isMulti) {
		this.isMulti = isMulti;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDicItem() {
		return dicItem;
	}

	public void setDicItem(String dicItem) {
		this.dicItem = dicItem;
	}

	
}
