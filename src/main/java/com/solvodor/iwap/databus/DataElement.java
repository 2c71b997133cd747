/*
 * Holds one name with an ordered list of values, plus an optional field definition. The list is
 * created on the first set. setValue(value) appends to the list. setValue(value, idx) inserts at
 * idx and shifts later values, or appends when idx is past the end.
 */
package com.solvodor.iwap.databus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据元素，一个名称可对应多个值
 */
public class DataElement implements Serializable {
	private final Log logger = LogFactory.getLog( getClass() );

	private String name;
	private List valuesList;
	private DataFieldDefiniens dataFieldDefiniens;

	public DataElement() {
	}

	public DataElement(String name, Object value) {
		this.name = name;
		setValue(value);
	}

	/**
	 * 设置元素值
	 * 
	 * @param value
	 */
	public void setValue(Object value) {
		if (valuesList == null) {
			valuesList = new ArrayList();
		}
		valuesList.add(value);
	}

	/**
	 * 指定第idx个置一个元素值
	 * 
	 * @param value
	 * @param idx
	 */
	public void setValue(Object value, int idx) {
		if (valuesList == null) {
			valuesList = new ArrayList();
		}
		// An idx equal to the size appends through add(idx, value). A larger idx also appends:
		// size 2 with idx 5 puts the value at position 2. A negative idx makes ArrayList throw
		// IndexOutOfBoundsException.
		if (idx > valuesList.size()) {
			valuesList.add(value);
		} else {
			valuesList.add(idx, value);
		}
	}

	/**
	 * 获取元素值
	 */
	public List getAllValues() {
		// Null until a value is set. Otherwise this is the live list, so appending to it changes
		// the element.
		return valuesList;
	}

	/**
	 * 若转载多个值，则返回true，否则返回false
	 * 
	 * @return boolean
	 */
	public boolean isMultiValue() {
		if (valuesList.size() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * 设置元素名称
	 * 
	 * @param name
	 *            String
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 设置域描述符
	 */
	public void setDataFieldDefiniens(DataFieldDefiniens dataFieldDefiniens){
		this.dataFieldDefiniens = dataFieldDefiniens;
	}

	/**
	 * 获取元素的域描述符
	 * @return
	 */
	public DataFieldDefiniens getDataFieldDefiniens() {
		return this.dataFieldDefiniens;
	}

	/**
	 * 获得元素名称
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}
}
