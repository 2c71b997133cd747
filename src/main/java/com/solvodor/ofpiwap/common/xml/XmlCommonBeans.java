package com.solvodor.ofpiwap.common.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XmlCommonBeans {
	/**
	 * Xml entry 对应的 Java Bean
	 */
	
	/**
	 * xml属性存放对象
	 */
	private HashMap beanAttrs = new HashMap();
	/**
	 * xml父节点
	 */
	private XmlCommonBeans parentBean;
	/**
	 * xml子节点信息
	 */
	private List<XmlCommonBeans> beanChilds = new ArrayList<XmlCommonBeans>();
	/**
	 * 节点值
	 */
	private String nodeValue = "";
	/**
	 * 节点名称
	 */
	private String name = "";
	
	public void setNodeValue(String value) {
		this.nodeValue = value;
	}
	
	public String getNodeValue() {
		return nodeValue;
	}
	
	public void addBeanAttrs(String attrName,String attrValue) {
		// A repeated attribute name replaces the earlier value.
		beanAttrs.put(attrName,attrValue);
	}
	
	public HashMap getBeanAttrs() {
		return beanAttrs;
	}
	
	public String getAttrValue(String name) {
		// Returns null for a name that was never added.
		return (String)beanAttrs.get(name);
	}
	

	/**
	 * add bean childs
	 * 
	 * @param bean
	 */
	public void addBeanChilds(XmlCommonBeans bean) {
		// Sets the back reference so getParentBean works; adding one bean to two parents leaves it
		// pointing at the last.
		bean.parentBean = this;
		beanChilds.add(bean);
	}

	/**
	 * Getter method for the bean childs field.
	 * 
	 * @return Returns the bean childs field.
	 */
	public List<XmlCommonBeans> getBeanChilds() {
		// Returns the live list, so changes by callers alter this bean's children.
		return beanChilds;
	}

	public XmlCommonBeans getBeanChild(int i) {
		// Throws IndexOutOfBoundsException when i is outside 0 to size minus 1.
		return beanChilds.get(i);
	}

	/**
	 * Getter method for the name field.
	 * 
	 * @return Returns the name field.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Setting method for the name field.
	 * 
	 * @param name
	 *            The name to set at.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Getter method for the bean parent field.
	 * 
	 * @return Returns the bean parent field.
	 */
	public XmlCommonBeans getParentBean() {
		return parentBean;
	}
	
	public String toString() {
		// No separator follows the name, so output reads like "formsetattrs is : {...}".
		String msg = this.name;
			   msg += "attrs is : "+beanAttrs.toString()+"\n";
			   // Prints each child through its own toString, so the whole subtree is included.
			   msg += "chlids is : "+beanChilds.toString()+"\n";
			    msg += nodeValue;
		return msg;
	}
	
}
