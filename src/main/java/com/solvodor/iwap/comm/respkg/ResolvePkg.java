/*
 * Picks a parser for a response from the transaction's message config and hands the response to
 * it. UnPack loads the config file named after "tran_code". It collects the "resconfigs" list and
 * the "response" field list. It then sends the message, both lists and the bus to the
 * fixed-length, delimiter or XML parser, according to the first "type" it finds. main is a manual
 * driver that sets up logging and a sample bus and then calls UnPack.
 */
package com.solvodor.iwap.comm.respkg;

import com.solvodor.iwap.comm.common.CommonClass;
import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.iwap.databus.DataTransferBus;
import com.solvodor.iwap.web.WebEnv;
import com.solvodor.ofpiwap.common.exception.BizException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.dom4j.DocumentException;

/**
 * 响应报文解析
 * 
 * 
 */
public class ResolvePkg {
	private static Logger log = Logger.getLogger(ResolvePkg.class);

	/**
	 * 根据响应报文格式解析响应报文
	 * 
	 * @param resv	响应报文
	 * @param dtb	数据总线
	 */
	public static void UnPack(String resv, DTBHelper dtb) {
		
		List list = new ArrayList();
		
		try {
			// The config file path is built from "tran_code" in the data bus, as InstallPkg does.
			list = CommonClass.parseToMap(WebEnv.webappPath
					+ "/WEB-INF/config/message/"
					+ dtb.getStringValue("tran_code") + "pkg.xml");

			List config = new ArrayList();
			List response = new ArrayList();
			// When several rows carry the same key, the last one wins. When none do, the empty
			// lists remain.
			for (int i = 0; i < list.size(); i++) {
				Map row = (Map) list.get(i);
				if(row.containsKey("resconfigs")){
					config = (List) row.get("resconfigs");
				}
				if(row.containsKey("response")){
					response = (List) row.get("response");
				}				
			}
			Map cfg = null;
			// The loop stops at the first map that has "type". If no map has it, cfg is left as
			// the last map, and its "type" is null.
			for (int j = 0; j < config.size(); j++) {		
				cfg = (Map) config.get(j);
				if(cfg.containsKey("type")){
					break;
				}
				
			}											
			// If no config map has "type", or config is empty, the config is illegal.
			Object type = cfg == null ? null : cfg.get("type");
			// type is compared with String literals, so a value that is not a String never
			// matches.
			if("fixlen".equals(type)){
				ResolveFixLenPkg.unpack(resv, response, config, dtb);
			}else if("split".equals(type)){
				ResolveSplitPkg.unpack(resv, response, config, dtb);
			}else if("xml".equals(type)){
				ResolveXmlPkg.unpack(resv, response, config, dtb);
			}else{
				log.error("非法报文配置!");
				throw new BizException("unpack-err-0006","非法报文配置");
			}

		} catch (DocumentException e) {
			log.error("响应报文解析错误!", e);
			throw new BizException("unpack-err-0005","响应报文解析错误");
		}
	}


	/**
	 * A local manual run with a hard-coded log4j path.
	 */
	public static void main(String[] args) {

		try {
			System.out.println("从Servlet参数读取log4j的配置文件");
			InputStream is = new FileInputStream("/Users/devuser/app/iwap-webprocessor/WebRoot/WEB-INF/config/log4j.properties");

			Properties props = new Properties();
			props.load(is);
			PropertyConfigurator.configure(props);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Map<String,Object> map = new HashMap<String, Object>();
		
		map.put("fbjd", "2");
		map.put("dsadj", "3");
		map.put("dhfff", "1");
		map.put("abcde", "3");
		map.put("efg", "2");
		Map map1 = new HashMap();
		Map map2 = new HashMap();
		map2.put("dadsa", "1");
		
		map1.put("fgd",map2);
		map.put("abcd", map1);
		
		// tran_code "CI0352" makes UnPack load CI0352pkg.xml for the sample message.
		DataTransferBus dtb = new DataTransferBus();
		DTBHelper help = new DTBHelper(dtb);
		help.setStringValue("tran_code", "CI0352");
		help.setStringValue("cust_no", "1234321");
		help.setStringValue("cust_name", "张三");
		ResolvePkg.UnPack("0000300408031617321722张三1041张1101三0361汉0278201509080312中国0372dd",help);
		
		System.out.println(help.getResultContext().getRetData());
	}

}
