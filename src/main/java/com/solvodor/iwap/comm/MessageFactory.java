/*
 * Lazily created shared factory that hands out channel clients by pool name and turns XML text
 * into nested maps. getConnection looks the name up in the configuration and asks the configured
 * pool for a client. parse reads text into a dom4j document, with external entities replaced by
 * empty input. elementToMap then walks that document into maps.
 */
package com.solvodor.iwap.comm;

import com.solvodor.ofpiwap.common.config.ConfigItem;
import com.solvodor.ofpiwap.common.config.ConfigManager;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * @description:报文工厂
 *
 */
public class MessageFactory {
	
	private static MessageFactory messageFactory;//单例，初始化工厂
	
	//外部实体一律解析为空内容，防止读取外部资源
	private static final EntityResolver EMPTY_ENTITY_RESOLVER = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	
	public void init() {
	}
	
	
	/**
	 * Synchronized, so only one instance is made and init runs once on it.
	 */
	public static synchronized MessageFactory getInstance() {
		if (messageFactory == null) {
			messageFactory = new MessageFactory();
			messageFactory.init();
		}
		return messageFactory;
	}
	
	/**
	 * 给定模板名称获取报文模板
	 * */
	public String getMessageTemplate(String templateName) {
		return null;
	}
	
	public CommClient getConnection(String poolName){
		try {
			// A missing name gives a null item, and an owner that is not a pool fails the cast;
			// either way the error is printed and null is returned, so callers must check.
			ConfigItem ci = ConfigManager.getConfigManager().getConfigItems().get(poolName);
			CommunicationPool cp  = (CommunicationPool)ci.getOwnObj();
			return cp.getConnection();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}



	/**
	 * 解析Xml到Map
	 * */
	protected Map parseXmlToMap(String xml) throws DocumentException {
		Document doc = this.parse(xml);
		Element root = doc.getRootElement();
		
		Map result = new HashMap<String,Object>();
		elementToMap(root,result);		
		
		return result;
	}	
	
	protected static void elementToMap(Element ele,Map result){
		
		String name = ele.getName();
		// The root's own name is a key only when the root holds text alone; otherwise only its
		// children become keys. For example, <a><b>1</b><c><d>2</d></c></a> gives {b="1",
		// c={d="2"}}.
		if(ele.isTextOnly()){
			result.put(name, ele.getTextTrim());
		}else{
			Iterator itera = ele.elementIterator();
			Element child = null;
			while(itera.hasNext()) {
				child =(Element)itera.next();
				if(child.isTextOnly()){
					// Repeated child names overwrite, so only the last sibling with a given name
					// is kept; this text is not trimmed, unlike the root's.
					result.put(child.getName(),child.getText());
				}else{
					Map temp = new HashMap<String,Object>();
					elementToMap(child, temp);
					result.put(child.getName(), temp);					
				}
			}
		}
	}


	 /** 
     * 解析xml内容到dom 
     * @param xmlStr 
     *            要解析的xml内容 
     * @return 
     * @throws DocumentException 
     */  
    protected static Document parse(String xmlStr) throws DocumentException {  
        try {  
        	// The string is encoded to GBK bytes and the reader is told GBK, so both sides agree;
        	// any failure, including a DocumentException, is rethrown unchecked.
        	ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes("GBK"));  
            SAXReader saxReader = new SAXReader();  
            saxReader.setEntityResolver(EMPTY_ENTITY_RESOLVER);
            saxReader.setEncoding("GBK");        		  
            return saxReader.read(inputStream); 		
        } catch (Exception e) {  
            System.out.println(e.getMessage());  
            throw new RuntimeException(e.getMessage(), e);  
        }  
    } 	
    
   
    /** 
     * 解析xml内容到dom 
     * @param xmlStr 
     *            要解析的xml内容 
     * @return 
     * @throws DocumentException 
     */  
    protected static Document parse(String xmlStr,String encoding) throws DocumentException {  
    	
    	ByteArrayInputStream inputStream = null;
    	try {
    		
    		inputStream = new ByteArrayInputStream(xmlStr.getBytes(encoding));
    	} catch (Exception e) {
    		// An encoding the platform cannot use falls back to default-charset bytes, while the
    		// reader is still given the requested encoding.
    		inputStream = new ByteArrayInputStream(xmlStr.getBytes());
    	}
        SAXReader saxReader = new SAXReader();  
        saxReader.setEntityResolver(EMPTY_ENTITY_RESOLVER);
        saxReader.setEncoding(encoding);  
        return saxReader.read(inputStream);  
    } 	

	/**
	 * 解析map到xml
	 * */	
	protected String parseMapToXml(Map map){
		return null;
	}
	
	/**
	 * 解析Java对象到json
	 * 
	 * @param obj
	 *            Java对象
	 */
	protected void parseObjToJson(Object obj) {

	}
}
