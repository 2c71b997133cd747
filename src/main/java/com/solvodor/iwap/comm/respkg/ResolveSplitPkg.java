/*
 * Reads a delimiter-separated response body into the data bus. unpack merges the config maps, cuts
 * off the header the same way the fixed-length parser does, and stores the delimiter in a static
 * field. DealWithPkgStr splits the body and hands the i-th piece to the i-th response row's key.
 * The delimiter and the rows are static fields that each call reassigns, so unpack is synchronized
 * and must set them before DealWithPkgStr reads them.
 */
package com.solvodor.iwap.comm.respkg;

import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.ofpiwap.common.exception.BizException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 分隔符报文解析
 * 
 *
 */
public class ResolveSplitPkg {
	private static Logger log = Logger.getLogger(ResolveSplitPkg.class);
	/**
	 * These are static fields that each unpack call reassigns, so unpack calls run one at a time.
	 */
	private static String chType = "";
	private static String split = "";
	private static List response;
	
	@SuppressWarnings("unchecked")
	public static synchronized void unpack(String pkg_str, List response, List config, DTBHelper dtb)
	{
		ResolveSplitPkg.response = response;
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
			String iPkg_details = map_config.get("pkg_details") == null ? "" : map_config.get("pkg_details").toString();/** 要读取的报文内容*/
			chType = map_config.get("ch_type") == null?"GBK":map_config.get("ch_type").toString();
			split = map_config.get("split") == null?"":map_config.get("split").toString(); /** 分隔符*/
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
			DealWithPkgStr(pkg_str.substring(iPkg_head, pkg_str.length()),dtb,iPkg_details);
		} catch (Exception e) {
			log.error("ResolveSplitPkg unpack error", e);
			throw new BizException("unpack_err_0001","ResolveSplitPkg unpack error:" + e.getMessage());
		}
	}
	
	/**
	 * 从分隔符的报文中拆分出域值
	 * 
	 * @param pkg_str
	 * @param dtb
	 * @param iPkg_details
	 * @throws UnsupportedEncodingException
	 */
	public static void DealWithPkgStr(String pkg_str,DTBHelper dtb,String iPkg_details) throws UnsupportedEncodingException
	{
		if(!pkg_str.equals("")){
			// The backslash escapes a one-character delimiter, so "|" becomes the literal pattern
			// "\\|". With no split configured, the pattern is a lone backslash, which cannot
			// compile. String.split drops trailing empty pieces, so "a|b||" yields only two
			// pieces.
			String[] pkg_str_arr = pkg_str.split("\\"+split);
			try {
				// Each response row takes the piece at its own index, and any extra pieces are
				// ignored. Fewer pieces than rows cause an index error, which is reported as
				// unpack_err_0004.
				for (int i = 0; i < response.size(); i++) {
					Map row = (Map) response.get(i);
					String key = (String) row.keySet().toArray()[0];
					dtb.setRstData(key,pkg_str_arr[i]);
				}
			} catch (Exception e) {
				log.error("ResolveSplitPkg 响应报文或报文配置不正确!", e);
				throw new BizException("unpack_err_0004","ResolveSplitPkg 响应报文或报文配置不正确!");
			}
		
		}else{
			log.error("ResolveSplitPkg 响应报文格式不正确!");
			throw new BizException("unpack_err_0002","ResolveSplitPkg响应报文格式不正确!");
		}
		
	}
}
