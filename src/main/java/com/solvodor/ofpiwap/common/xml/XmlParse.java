/*
 * Reads an XML document with dom4j and converts chosen parts of it into trees of XmlCommonBeans.
 * One of the init methods must run first; it stores the parsed document in a field with external
 * entities and external DTD loading turned off. getXmlBean picks the root's direct children with a
 * given name. addChilds then recursively copies each element's name, trimmed text and attributes
 * into nested beans. Later calls read whatever document init loaded last.
 */
package com.solvodor.ofpiwap.common.xml;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlParse {
	/**
	 * logger
	 */
	private final Log logger = LogFactory.getLog(getClass());
	private DocumentBuilder docbld;
	private Document doc;
	private String rootPath;

	public void init(File file) throws MalformedURLException, DocumentException{

			SAXReader xmlReader = new SAXReader();
			// The features are set before read, so they are already in effect while this document
			// is parsed.
			disableExternalEntities(xmlReader);
			doc = xmlReader.read(file);
		
	}
	
	public void init(InputStream is) throws MalformedURLException, DocumentException{
			SAXReader xmlReader = new SAXReader();
			disableExternalEntities(xmlReader);
			doc = xmlReader.read(is);
	}

	// 禁止解析外部实体和外部DTD
	private void disableExternalEntities(SAXReader xmlReader) {
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// If the parser rejects a feature, only a warning is logged and reading goes ahead
			// without that setting.
			logger.warn(e);
		}
	}

	/**
	 * 根据XML节点名称获得节点内容 
	 * @param nodeName
	 * @return 多个相同节点XML Beans的集合
	 * @throws Exception
	 */
	public List<XmlCommonBeans> getXmlBean(String nodeName) throws Exception {
		List xmlComBeans = new ArrayList();

		XmlCommonBeans xmlbean = null;
		// get root child node
		try {
			// Only direct children of the root match. For root <a><b/><c><b/></c></a> and nodeName
			// "b", one bean results, and the b under c is not returned.
			Iterator nodeList = doc.getRootElement()
					.elementIterator(nodeName);
			for (Iterator it = nodeList; it.hasNext();) {

				xmlbean = new XmlCommonBeans();

				Element node = (Element) it.next();

				// Leading and trailing whitespace is trimmed from the element's text before it is
				// stored.
				String  nodeValue = node.getTextTrim();
				// get bean name
				xmlbean.setName(node.getName());
				// set bean's nodeValue
				xmlbean.setNodeValue(nodeValue);

				// get bean attrs
				Iterator nodeAttrs = node.attributeIterator();
				for (Iterator attrs = nodeAttrs; attrs.hasNext();) {
					Attribute attr = (Attribute) attrs.next();
					String name = attr.getName();
					String value = attr.getStringValue();
					xmlbean.addBeanAttrs(name, value);
				}

				// add bean to result, then its childs
				xmlComBeans.add(xmlbean);
				
				// The bean is already in the result list, so its child subtree is filled in place.
				this.addChilds(xmlbean, node);
			}
			return xmlComBeans;
		} catch (Exception e) {
			// Any failure is logged, then rethrown unchanged to the caller.
			logger.error(e);
			throw e;
		}

	}
	
	public void addChilds(XmlCommonBeans parent, Element parentNode) throws Exception {
		try {
			Iterator childNodes = parentNode.elementIterator();
			// An element without child elements leaves the parent's child list empty, which ends
			// the recursion.
			if( !childNodes.hasNext() ){
				return;
			}
			for (Iterator it2 = childNodes; it2.hasNext();) {
				
				XmlCommonBeans xmlbean = new XmlCommonBeans ();
				
				Element node = (Element) it2.next();

				String nodeValue = node.getTextTrim();
				// get bean name
				xmlbean.setName(node.getName());
				// set bean's nodeValue
				xmlbean.setNodeValue(nodeValue);
				
				// get bean attrs
				Iterator nodeAttrs = node.attributeIterator();
				for (Iterator attrs = nodeAttrs; attrs.hasNext();) {
					Attribute attr = (Attribute) attrs.next();
					String name = attr.getName();
					String value = attr.getStringValue();
					xmlbean.addBeanAttrs(name, value);
				}
				
				// add bean Childs
				parent.addBeanChilds(xmlbean);
				
				this.addChilds(xmlbean, node);
				
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
		}
		
		
	}

	public static void main(String[] args) throws Exception {
		XmlParse xmlReader = new XmlParse();
		xmlReader.init(new File("D:\\\\WebRoot\\WEB-INF\\config\\validator.xml"));
		xmlReader.getXmlBean("formset");
	}
}
