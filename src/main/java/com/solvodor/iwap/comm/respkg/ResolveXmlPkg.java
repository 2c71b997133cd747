/*
 * Reads an XML response body into the data bus. unpack skips a prefix whose width is taken from
 * "lenth". parseToDTB parses the remainder with dom4j and walks the tree from the root. Each
 * element that holds only text is stored under its own tag name, without its parent path. Elements
 * that have child elements are walked recursively.
 */
package com.solvodor.iwap.comm.respkg;

import com.solvodor.iwap.databus.DTBHelper;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ResolveXmlPkg
{
    private static Logger log = Logger.getLogger(ResolveXmlPkg.class);

	public static void unpack(String pkg_str, List response, List config, DTBHelper dtb)
	{
		try {
			// 获取报文配置
			Map map_config = new HashMap();
			for (int i = 0; i < config.size(); i++) {
				Map conf = (Map) config.get(i);
				Iterator it = conf.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					map_config.put(key, conf.get(key));
				}
			}
			String iLen = map_config.get("lenth") == null ? "" : map_config.get("lenth").toString();/** 报文体长度*/
			// Skips the length prefix, lenth digits wide.
			parseToDTB(pkg_str.substring(iLen.equals("") ? 0 : Integer.parseInt(iLen)), dtb);

		} catch (DocumentException e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
	}
	
	/**
	 * 解析xml内容,并将解析的结果值放入数据总线
	 * 
	 * @param xmlStr xml报文String类型
	 * @param dtb	数据总线
	 * @throws DocumentException	解析异常
	 */
	@SuppressWarnings("unchecked")
	public static void parseToDTB(String xmlStr, DTBHelper dtb) throws DocumentException {
		Document doc = ResolveXmlPkg.parse(xmlStr);
		Element root = doc.getRootElement();
		ResolveXmlPkg.elementToDTB(root, dtb);
	}

	/**
	 * 解析xml内容，取值放入数据总线
	 * 
	 * @param ele	解析节点
	 * @param dtb	数据总线
	 */
	@SuppressWarnings("unchecked")
	private static void elementToDTB(Element ele, DTBHelper dtb) {

		String name = ele.getName();
		// A root that holds only text is stored trimmed, but a text-only child is stored
		// untrimmed. For example, <a> x </a> stores a="x", while <a><b> x </b></a> stores b=" x ".
		// An empty element such as <c/> counts as text-only and is stored as "". The element's own
		// text is dropped when it also has child elements.
		if (!ele.isTextOnly()) {
			//元素还有子节点
			for (Iterator itera = ele.elementIterator(); itera.hasNext();) {
				Element child = (Element) itera.next();
				if (child.isTextOnly()) {
					//存放子节点的节点名和节点值到数据总线
					dtb.setRstData(child.getName(), child.getText());
				} else {
					elementToDTB(child, dtb);
				}
			}
		} else {
			//存放当前节点的节点名和节点值到数据总线
			dtb.setRstData(name, ele.getTextTrim());
		}
	}
	

	/**
	 * 将xml字符串解析为document对象
	 * 
	 * @param xmlStr xml的string类型格式
	 * @return	document 对象
	 * @throws DocumentException
	 */
	public static Document parse(String xmlStr) throws DocumentException {
		// Any failure, including a DocumentException from read, is rethrown as an unchecked
		// RuntimeException.
		try {
			// The string is encoded as UTF-8 bytes, which matches the encoding given to the
			// reader.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes("utf-8"));

			SAXReader saxReader = new SAXReader();
			saxReader.setEncoding("utf-8");
			// 禁止DOCTYPE声明，防止外部实体注入
			saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

			return saxReader.read(inputStream); // 读取xml内容
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex.getMessage(), ex);
		}

	}
}
