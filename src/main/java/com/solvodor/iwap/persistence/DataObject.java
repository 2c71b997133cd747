package com.solvodor.iwap.persistence;

/**
 * 数据Vo接口
 *
 */
public interface DataObject {

	/**
	 * 通过编号取得值
	 *
	 */
	public String getValue(int column);

	/**
	 * 设置数据，编号
	 *
	 */
	public void setValue(int column, String value);

	/**
	 * 通过名称取得值
	 *
	 */
	public String getValue(String name);

	/**
	 * 设置数据，名称
	 *
	 */
	public void setValue(String name, String value);

	/**
	 * 取得数据元对象
	 *
	 */
	public MetaDataObject getMetaDataObject();

	/**
	 * 设置数据元对象
	 *
	 */
	public void setMetaDataObject(MetaDataObject metaDataObject);
}
