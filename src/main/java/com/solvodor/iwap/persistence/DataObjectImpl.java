/*
 * Stores a row's values twice: name-keyed values in the HashMap this class extends, and
 * position-keyed values in a separate indexMap. An optional MetaDataObject can be attached.
 */
package com.solvodor.iwap.persistence;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据Vo对象实现，按名称的数据即该对象自身的Map内容
 *
 */
public class DataObjectImpl extends HashMap<String, String> implements DataObject {

	private MetaDataObject metaDataObject;

	/**
	 * Aliases this object, so setValue(name) and inherited Map methods such as get, size and
	 * entrySet see the same entries. Positional values never appear among them.
	 */
	private Map<String, String> nameMap = this;

	private Map<Integer, String> indexMap = new HashMap<Integer, String>();

	/**
	 * 取得数据元对象
	 *
	 */
	public MetaDataObject getMetaDataObject() {
		return metaDataObject;
	}

	/**
	 * 设置数据元对象
	 *
	 */
	public void setMetaDataObject(MetaDataObject metaDataObject) {
		this.metaDataObject = metaDataObject;
	}

	/**
	 * 通过编号取得值
	 *
	 */
	public String getValue(int column) {
		// Returns null for a position never set; nothing links a position to its name.
		return indexMap.get(column);
	}

	/**
	 * 通过名称取得值
	 *
	 */
	public String getValue(String name) {
		return nameMap.get(name);
	}

	/**
	 * 设置数据，编号
	 *
	 */
	public void setValue(int column, String value) {
		indexMap.put(column, value);
	}

	/**
	 * 设置数据，名称
	 *
	 */
	public void setValue(String name, String value) {
		nameMap.put(name, value);
	}
}
