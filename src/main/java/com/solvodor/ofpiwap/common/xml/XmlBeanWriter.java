/*
 * Turns a tree of XmlCommonBeans into a dom4j document and prints its XML text to standard output.
 * createXml copies the top bean's name, each attribute and its text onto the root element.
 * xmlBean4Doc then walks the bean's children depth-first, repeating the same copy at each level,
 * so the element tree mirrors the bean tree.
 */
package com.solvodor.ofpiwap.common.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XmlBeanWriter {
	/**
	 * logger
	 */
	private final Log logger = LogFactory.getLog(getClass());
	
	
	public static void createXml(XmlCommonBeans xmlBean ,String filepath) throws Exception{
		//DocumentHelper提供了创建Document对象的方法
		Document document=DocumentHelper.createDocument();
		//添加节点信息  
	    Element root = document.addElement(xmlBean.getName());  
	    HashMap attrhm = xmlBean.getBeanAttrs();
	    // Attributes are added in HashMap iteration order, which need not match the order they
	    // were added to the bean.
	    Iterator iter = attrhm.keySet().iterator();
        while(iter.hasNext()) {
            String key = (String)iter.next();
            root.addAttribute(key,  xmlBean.getAttrValue(key));
        }
        root.addText(xmlBean.getNodeValue());
        xmlBean4Doc(xmlBean,root);
        
        System.out.println(document.asXML());
	}
	
	/**
	 * Children are appended in list order. Recursion stops at a bean whose child list is empty, so
	 * a leaf adds nothing further.
	 */
	private static void xmlBean4Doc(XmlCommonBeans xmlBean, Element node) throws Exception {
		List elems = xmlBean.getBeanChilds();
		for(Iterator it =elems.iterator();it.hasNext();) {
			XmlCommonBeans bean = (XmlCommonBeans)it.next();
			Element childNode = node.addElement(bean.getName());
			HashMap attrhm = bean.getBeanAttrs();
            Iterator iter = attrhm.keySet().iterator();
            while(iter.hasNext()) {
                String key = (String)iter.next();
                childNode.addAttribute(key,  bean.getAttrValue(key));
            }
            childNode.addText(bean.getNodeValue());
			xmlBean4Doc(bean,childNode);
		}
	}
	
	public static void insertXmlBean(XmlCommonBeans xmlBean,Document doc) throws Exception {
		Element root = doc.getRootElement();
		Element parentNode = root.element(xmlBean.getParentBean().getName());
	}
	
	
}
