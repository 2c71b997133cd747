/*
 * Loads output formatting rules from an XML file into a static cache keyed by transaction code,
 * which OutputFormat reads. init reads each DataMap element's txcode and turns each child
 * element's key, pattern, type and ref attributes into a FormatItem stored under that key. init
 * has to run before formatting, or the cache stays empty and no rules apply.
 */
package com.solvodor.iwap.biz.util;

import com.solvodor.iwap.web.WebContextUtil;
import com.solvodor.iwap.web.WebEnv;
import com.solvodor.ofpiwap.common.xml.XmlCommonBeans;
import com.solvodor.ofpiwap.common.xml.XmlParse;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 输出格式化配置工厂类
 *
 */
public class OutputFormatFactory {
	private static final Log logger = LogFactory.getLog(OutputFormatFactory.class);
	/**
	 * Static, so shared by every instance; a later init adds or replaces entries by txcode and
	 * never removes old ones.
	 */
	private static HashMap<String, Format> formatMap = new HashMap<String, Format>();
	private static OutputFormatFactory outputFormatFactory;
	
	
	public OutputFormatFactory() {
		
	}
	
	public static OutputFormatFactory getInstance() {
		if(outputFormatFactory == null) {
			outputFormatFactory = new OutputFormatFactory();
		}
		return outputFormatFactory;
	}
	public static HashMap<String, Format> getFormatMap() {
		return formatMap;
	}
	public void init(String filename) throws Exception {
		logger.info("初始化输出格式化...");
		XmlParse xmlReader = new XmlParse();
		// With a known webapp path the name is opened as a file below it; otherwise it is read as
		// a resource stream.
		if(WebEnv.webappPath != null) {
			xmlReader.init(new File(WebEnv.webappPath + filename));	
		}
		else {
			xmlReader.init(WebContextUtil.getResourceAsStream(filename));
		}
		List beans = xmlReader.getXmlBean("DataMap");
		for (int i = 0; i < beans.size(); i++) {
			XmlCommonBeans xmlBean = (XmlCommonBeans) beans.get(i);
			String txcode = xmlBean.getAttrValue("txcode");
			logger.info("txcode---" + txcode);
			//format
			Format format = new Format();
			format.setTxcode(txcode);
			//formatitems
			List paras = xmlBean.getBeanChilds();
			for (int x = 0; x < paras.size(); x++) {
				XmlCommonBeans item = (XmlCommonBeans) paras.get(x);
				String keyfield = item.getAttrValue("key");
				FormatItem formatItem = new FormatItem (
						keyfield,
						item.getAttrValue("pattern"),
						item.getAttrValue("type"),
						item.getAttrValue("ref")
				);
				// A repeated key within one element keeps the last item.
				format.getFormatitems().put(keyfield, formatItem);
			}
			//save cache
			formatMap.put(txcode, format);
		}
	}
}
