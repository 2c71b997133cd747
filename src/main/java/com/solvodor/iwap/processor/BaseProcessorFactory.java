/*
 * Builds processors from an XML configuration. init reads each UrlMapping element, keys it by its
 * trimmed key attribute and keeps its first child as the processor descriptor. getProcessor looks
 * up a URL in that table and, on every call, creates a new processor by reflection. When the
 * descriptor has children it also creates new interceptor, request handler and presentation
 * handler instances. Nothing is cached between calls, so each request gets its own objects.
 */
package com.solvodor.iwap.processor;

import com.solvodor.iwap.presentation.PresentationHandler;
import com.solvodor.iwap.request.RequestHandler;
import com.solvodor.ofpiwap.common.xml.XmlCommonBeans;
import com.solvodor.ofpiwap.common.xml.XmlParse;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 默认处理工厂
 *
 */
public class BaseProcessorFactory implements ProcessorFactory {
	
	private final Log logger =LogFactory.getLog(getClass());
	
	/**
	 * Static, so all factory instances share one table. Calling init again adds entries and
	 * overwrites any entry with the same key.
	 */
	private static Map urlMap = new HashMap();
	
	/**
	 * @see com.solvodor.iwap.processor.ProcessorFactory#getProcessor(java.lang.String)
	 */
	public Processor getProcessor(String urlstr) throws Exception {
		long time1 = System.currentTimeMillis();
		System.out.println("getProcessor start at "+time1);
		// Drops path parameters so the lookup uses the bare URL: for example,
		// 'trans.do;jsessionid=ABC' becomes 'trans.do'.
		if(urlstr.indexOf(";")!=-1) {	//只取分号前的部分
			urlstr = urlstr.split(";")[0];
		} 
		XmlCommonBeans processorDescriptor = (XmlCommonBeans) urlMap.get(urlstr);
		// An unknown URL fails with an exception; there is no default processor.
		if(processorDescriptor==null) {
			 throw new Exception("请求格式错误 "+urlstr);
		}
		// A descriptor with no children yields only the processor itself, with no handlers and no
		// interceptor list set.
		if(processorDescriptor.getBeanChilds().size()<=0) {
			Class processorClass = Class.forName(processorDescriptor.getAttrValue("class"));
			Processor processor = (Processor)processorClass.newInstance();
			
			long time2 = System.currentTimeMillis();
			System.out.println("getProcessor end at "+time2);
			
			return processor;
		} else {
			List<ProcessorInterceptor> interceptorList = new ArrayList();
			XmlCommonBeans requesthandler ;
			XmlCommonBeans presentationhandler ;
			// Children are read by position. With three or more, child 0 lists the interceptors
			// and children 1 and 2 are the request and presentation handlers. Otherwise children 0
			// and 1 are the handlers and the interceptor list stays empty.
			if(processorDescriptor.getBeanChilds().size()>2) {
				XmlCommonBeans interceptorListBeans = processorDescriptor.getBeanChild(0);
				List<XmlCommonBeans> interceptors = interceptorListBeans.getBeanChilds();
				for(XmlCommonBeans interceptorBean:interceptors) {
					Class interceptorClass = Class.forName(interceptorBean.getAttrValue("class"));
					interceptorList.add((ProcessorInterceptor) interceptorClass.newInstance());
				}
				 requesthandler = processorDescriptor.getBeanChild(1);
				 presentationhandler = processorDescriptor.getBeanChild(2);
			} else {
				requesthandler = processorDescriptor.getBeanChild(0);
				presentationhandler = processorDescriptor.getBeanChild(1);
			}	
			 
			Class processorClass = Class.forName(processorDescriptor.getAttrValue("class"));
			Class requesthandlerClass = Class.forName(requesthandler.getAttrValue("class"));
			Class presentationhandlerClass = Class.forName(presentationhandler.getAttrValue("class"));
			
			// The cast is to AbstractProcessor because the setters are declared there. A
			// configured class that only implements Processor fails here with a
			// ClassCastException.
			AbstractProcessor processor = (AbstractProcessor)processorClass.newInstance();
			processor.setRequestHandler((RequestHandler)requesthandlerClass.newInstance());
			processor.setPresentationHandler((PresentationHandler)presentationhandlerClass.newInstance());
			processor.setInterceptors(interceptorList);
			
			long time2 = System.currentTimeMillis();
			System.out.println("getProcessor end at "+time2);
			
			return processor;
		} 
	}
	
	
	public void init(String configFile) throws Exception {
		init_p(configFile);
	}
	
	public void init(InputStream is) throws Exception {
		init_p(is);
	}
	
	/**
	 * The two init_p variants are identical except for the source handed to XmlParse.
	 */
	private void init_p(String configFile) throws Exception {
		XmlParse xmlReader = new XmlParse();
		xmlReader.init(new File(configFile));
		List<XmlCommonBeans> xmlbeans = xmlReader.getXmlBean("UrlMapping");
		for(int i = 0;i<xmlbeans.size();i++) {
			XmlCommonBeans xmlbean = xmlbeans.get(i);
			String urlKey = xmlbean.getAttrValue("key").trim();
			// A blank key aborts init with an exception, but the entries already put stay in the
			// static map.
			if(urlKey==null || urlKey.length()==0) {
				logger.error("processor.xml配置文件格式出错");
				throw new Exception("processor.xml配置文件格式出错");
			}
			XmlCommonBeans processorXmlBean = xmlbean.getBeanChild(0);
			urlMap.put(urlKey, processorXmlBean);
		}
	}
	
	private void init_p(InputStream is) throws Exception {
		XmlParse xmlReader = new XmlParse();
		xmlReader.init(is);
		List<XmlCommonBeans> xmlbeans = xmlReader.getXmlBean("UrlMapping");
		for(int i = 0;i<xmlbeans.size();i++) {
			XmlCommonBeans xmlbean = xmlbeans.get(i);
			String urlKey = xmlbean.getAttrValue("key").trim();
			if(urlKey==null || urlKey.length()==0) {
				logger.error("processor.xml配置文件格式出错");
				throw new Exception("processor.xml配置文件格式出错");
			}
			XmlCommonBeans processorXmlBean = xmlbean.getBeanChild(0);
			urlMap.put(urlKey, processorXmlBean);
		}
	}

}
