/*
 * Turns a nested list-of-maps template into an XML request string and can put a length field in
 * front of it. pack merges every config map into one lookup, so a later map overrides an earlier
 * one that has the same key. It then reads "lenth" from that lookup. GetXml walks the template
 * depth-first and appends each element to one shared builder. Leaf values are fetched from the
 * data bus. pack adds the XML declaration and, when "lenth" is set to something other than "0",
 * the length prefix.
 */
package com.solvodor.iwap.comm.inspkg;

import com.solvodor.iwap.comm.common.CommonClass;
import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.ofpiwap.common.exception.BizException;

import java.nio.charset.StandardCharsets;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Xml类型报文组装方式
 *
 */
public class XmlPkg implements Pkg{
	private static Logger log = Logger.getLogger(XmlPkg.class);

	@Override
    @SuppressWarnings({ "unchecked" })
	public String pack(List request, List config, DTBHelper dtb){
		String iPkgLen = null;    /** 报文体长度*/
		Map map_config = new HashMap();
		for (int i = 0; i < config.size(); i++) {
			Map conf = (Map) config.get(i);
			Iterator it = conf.keySet().iterator();
			while(it.hasNext()){
				String key = (String) it.next();
				map_config.put(key, conf.get(key));
			}
		}
		if(map_config.get("lenth")!=null){
			iPkgLen = map_config.get("lenth").toString();
		}
		String request_xml_str = "<?xml version='1.0' encoding='UTF-8'?>";
		StringBuilder strBuilder = new StringBuilder();
		
		GetXml(request, strBuilder, dtb);
		String req_pkg = request_xml_str + strBuilder.toString();
		// When "lenth" is absent or "0", the body goes out with no prefix.
		if(iPkgLen!=null && !"0".equals(iPkgLen)){
			// The prefix counts the UTF-8 bytes of header plus body.
			return CommonClass.LenAddZ(req_pkg.getBytes(StandardCharsets.UTF_8).length, iPkgLen) + req_pkg;
		}else{
			return req_pkg;
		}
	}
	
	/**
	 * 将xml配置文件生成相应的xml报文
	 * 
	 * @param req	报文配置信息
	 * @param strBuilder	生成xml报文字符串
	 * @param dtb	数据总线
	 */
	protected static void GetXml(List req, StringBuilder strBuilder, DTBHelper dtb) {
		
		for (int i = 0; i < req.size(); i++) {
			Map row = (Map) req.get(i);
			Iterator<String> it = row.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				// A key with exactly one "$", such as "custNo$1", gives the tag "custNo" and marks
				// the field as required. A plain key, or a key with two or more "$", is never
				// checked for a value.
				String[] iKey_arr = key.split("\\$");
				strBuilder.append("<").append(iKey_arr[0]).append(">");

				// A List value becomes nested child elements, built by the same recursion into the
				// same builder. Any other value is taken as a data-bus key, and getStringValue
				// resolves it to the text of the element.
				if (row.get(key) instanceof List) {
					GetXml((List) row.get(key), strBuilder, dtb);
				} else {
					String val = (String) row.get(key);
					String iValue = dtb.getStringValue(val);
					if(iKey_arr.length == 2 ){
						// A missing or empty required field fails the whole pack.
						if(iValue == null || iValue.equals("")){
							log.error(iKey_arr[0] + "为必输项，不能为空，请查看！");
							throw new BizException("pack_err_00001", iKey_arr[0] + "为必输项，不能为空");
						}
					}
					// Markup characters in the value are written as entities.
					strBuilder.append(iValue == null ? "" : iValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
				}
				
				strBuilder.append("</").append(iKey_arr[0]).append(">");

			}
		}
	}
}
