/*
 * Reads a fixed-length response body and stores each field in the data bus with setRstData. unpack
 * merges the config maps, with later keys overriding earlier ones. It adds up the header width
 * from "blank", "lenth" and "date", cuts the header off, and passes the rest to DealWithPkgStr.
 * DealWithPkgStr takes the response rows in order and cuts each field off the front of the
 * remaining string. The rows travel through the static response field, so unpack is synchronized
 * and must set that field before DealWithPkgStr runs.
 */
package com.solvodor.iwap.comm.respkg;

import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.ofpiwap.common.exception.BizException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 定长报文解析
 * 
 *
 */
public class ResolveFixLenPkg {

	private static Logger log = Logger.getLogger(ResolveFixLenPkg.class);
	/**
	 * The fields are static and unpack overwrites response and iChType, so unpack calls run one at
	 * a time.
	 */
	private static List response;
	private static String iChType = "";
	/**
	 * Lookup for the single characters "0" to "9", used in position mode to read the length digits
	 * written ahead of a value.
	 */
	private static List digit = new ArrayList();
	static{
		digit.add("0");
		digit.add("1");
		digit.add("2");
		digit.add("3");
		digit.add("4");
		digit.add("5");
		digit.add("6");
		digit.add("7");
		digit.add("8");
		digit.add("9");
	}
	@SuppressWarnings("unchecked")
	public static synchronized void unpack(String pkg_str, List response, List config, DTBHelper dtb)
	{
		ResolveFixLenPkg.response = response;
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

			String iBlank = map_config.get("blank") == null ? "" : map_config.get("blank").toString();/** 报文头部空格*/
			String iLen = map_config.get("lenth") == null ? "" : map_config.get("lenth").toString();/** 报文体长度*/
			String iDateLen = map_config.get("date") == null ? "" : map_config.get("date").toString();/** 报文交易日期*/
			boolean position = map_config.get("position") == null ? false : map_config.get("position").toString().equals("true");/** 域值长度是否写在报文中 */
			String iPkg_details = map_config.get("pkg_details") == null ? "" : map_config.get("pkg_details").toString();
			iChType = map_config.get("ch_type") == null?"GBK":map_config.get("ch_type").toString();

			// Example: blank "4|0", lenth "6" and date "8" give a header of 18, so the body starts
			// at index 18. Only the first part of "blank" is counted, and only when it splits into
			// exactly two parts.
			int iPkg_head = 0;

			if (!iBlank.equals("")) {
				String[] iBlank_arr = iBlank.split("\\|");
				if (iBlank_arr.length == 2) {
					iPkg_head = iPkg_head + Integer.parseInt(iBlank_arr[0]);
				}
			}
			if (!iLen.equals("")) {
				iPkg_head = iPkg_head + Integer.parseInt(iLen);
			}
			if (!iDateLen.equals("")) {
				iPkg_head = iPkg_head + Integer.parseInt(iDateLen);
			}
			// If the message is shorter than the header, substring throws an index exception, and
			// this catch does not handle it.
			DealWithPkgStr(pkg_str.substring(iPkg_head, pkg_str.length()),dtb,iPkg_details,position);
		} catch (UnsupportedEncodingException e) {
			log.error("ResolveFixLenPkg unpack error", e);
			throw new BizException("unpack_err_0001","ResolveFixLenPkg unpack error:" + e.getMessage());
		}
	}
	
	/**
	 * 从定长的报文中拆分出域值
	 * 
	 * @param pkg_str 报文
	 * @param dtb	数据总线
	 * @param iPkg_details	域值读取位置配置
	 * @param position	域值长度是否写在报文中
	 * @throws UnsupportedEncodingException
	 */
	public static void DealWithPkgStr(String pkg_str,DTBHelper dtb,String iPkg_details,boolean position) throws UnsupportedEncodingException
	{
		for (int j = 0; j < response.size(); j++) {	
			int pkg_sgl = 0;
			int pkg_len = 0;
			Map row = (Map) response.get(j);
			// Each row is a one-entry map. Its key names the result field, and its value describes
			// how to read that field.
			String key = (String) row.keySet().toArray()[0];	
			String val = (String) row.get(key);
			String targetVal="";
			// 域值左右偏移标志判断
			if(val.indexOf("|") != -1){
				String[] iPkg_details_arr = iPkg_details.split("\\|");
				if (iPkg_details_arr.length == 2) {
					try {
						pkg_sgl = Integer.parseInt(iPkg_details_arr[0]);/** 开始读取位置*/
						pkg_len = Integer.parseInt(iPkg_details_arr[1]);/** 读取长度*/
					} catch (Exception ex) {
						log.error("ResolveFixLenPkg 报文配置XML格式不正确!");
						throw new BizException("unpack_err_0003", "报文配置XML格式不正确!");
					}
				}
			}else{
				if(val==null || "".equals(val)){
					log.error("ResolveFixLenPkg 报文配置XML格式不正确!");
					throw new BizException("unpack_err_0002", "报文配置XML格式不正确!");
				}else if(position){
					// Position mode: the value's length in characters is skipped, and then the
					// digits that follow give the field length. Example: value "AB" over
					// "AB12hello..." skips "AB", reads "12", drops those two digits, and then
					// reads 12 characters.
					pkg_str = pkg_str.substring(val.length());					    
				    // 读取域值前的长度数字
					String str = "";//获取字符串
				    for(int x = 0; x < pkg_str.length();x++){		    
					    if (!digit.contains(pkg_str.substring(x,x+1))){
					    	pkg_len = x;
					    	break;
					   }else{
						   str = str + pkg_str.substring(x,x+1);
					    }
				    }
				    // A run of more than three digits keeps only its first digit. Over "1041X",
				    // pkg_len becomes 1 and str "1", so one character is dropped and "0" is read
				    // as the value. If no digit starts the string, str is empty and parseInt
				    // throws NumberFormatException.
				    if(pkg_len > 3){
				    	pkg_len = 1;
				    	str = str.substring(0,1);
				    }
				    pkg_str = pkg_str.substring(pkg_len);
				    pkg_len = Integer.parseInt(str);
				}else pkg_len = Integer.parseInt(val);
			}
			// Offsets and widths count Java characters, not bytes.
			targetVal = pkg_str.substring(pkg_sgl, pkg_sgl + pkg_len);
			dtb.setRstData(key,targetVal);
			// Cuts off the consumed field and any offset before it, so the next row reads from
			// what remains.
			pkg_str = pkg_str.substring(pkg_sgl + pkg_len);//截掉已拆分出的域值
		}


	
	}

}
