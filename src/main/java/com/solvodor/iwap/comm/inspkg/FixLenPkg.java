/*
 * Builds a fixed-length packet: each non-empty request field becomes its type code, a two-digit
 * byte length and the value. A header goes in front, carrying a total length, fill, tran_code, an
 * optional timestamp and a flag. Config rows are merged first because header settings shape both
 * parts, and the body is built before the header since the length field counts its bytes.
 */
package com.solvodor.iwap.comm.inspkg;

import com.solvodor.iwap.comm.common.CommonClass;
import com.solvodor.iwap.databus.DTBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FixLenPkg implements Pkg {
	private static Logger log = Logger.getLogger(FixLenPkg.class);

	@Override
	public String pack(List request, List config, DTBHelper dtb){
		String request_pkg_str = "";
		String request_pkg_head="";
		String iTran_code = dtb.getStringValue("tran_code");
		//处理配置文件中对应的参数
		Map map_config=new HashMap();
		for(int i=0;i<config.size();i++){
			Map conf = (Map)config.get(i);
			Iterator it=conf.keySet().iterator();
			while(it.hasNext()){
				String key=(String)it.next();
				map_config.put(key,conf.get(key));
			}
		}
		
        // Later config rows overwrite earlier keys. blank is "count|text" fill, lenth the width of
        // the length field, date a SimpleDateFormat pattern, and ch_type the charset used for byte
        // counts.
        String iBlank = map_config.get("blank")==null?"":map_config.get("blank").toString();
        String iLen = map_config.get("lenth")==null?"8":map_config.get("lenth").toString();
        String iFlag = map_config.get("flag")==null?"":map_config.get("flag").toString();
        String iDate = map_config.get("date")==null?"":map_config.get("date").toString();
        String iChType = map_config.get("ch_type")==null?"GBK":map_config.get("ch_type").toString();
        // Header bytes after the length field; the date part is counted by its pattern's
        // characters.
        int pkg_head_len= CommonClass.Add0(iBlank).length()+iFlag.length()+iDate.length()+iTran_code.length();
        
		for(int j=0;j<request.size();j++){
    		Map row = (Map)request.get(j);
    		
    		// A "$" in the key, from parseToMap's isLosing suffix, marks a field that must have a
    		// value; a missing one aborts with "".
    		String [] iKey_arr = row.keySet().toArray()[0].toString().split("\\$");
    		String dtb_value1="";
    		if(iKey_arr.length>0){
    			dtb_value1 = dtb.getStringValue(iKey_arr[0]);
    			if(iKey_arr.length == 2){//字段为必输字段
    				if(dtb_value1 == null||"".equals(dtb_value1)){
        				//返回安装包错误，直接结束程序
        				log.error(iKey_arr[0]+"为必输项,不能为空，请查看！");
        				return "";
        			}
    			}else if(iKey_arr.length == 1){//字段可输可不输
    				dtb_value1 = dtb_value1==null?"":dtb_value1;
    			}
    		}
    		
    		if(!dtb_value1.equals("")){
    			try {
    					request_pkg_str += row.values().toArray()[0] +CommonClass.LenAddZ2(dtb_value1.getBytes(iChType).length)+dtb_value1;
    			} catch (Exception e) {
    				e.printStackTrace();
    				log.error(e.getMessage());
    				return "";
    			}
    		}
    	}
		if(!request_pkg_str.equals("")){
			//获得当前系统时间
			try {
				SimpleDateFormat df = new SimpleDateFormat(iDate);
				// The length field excludes itself. E.g. tran_code CI0352, blank "2|0", no date or
				// flag, body "0010512345": 10+8=18, giving "0000001800CI0352" before the body.
				request_pkg_head = CommonClass.LenAddZ(request_pkg_str.getBytes(iChType).length + pkg_head_len, iLen)
								+CommonClass.Add0(iBlank)+
								iTran_code+(iDate.equals("")? "":df.format(new Date()))+iFlag;
			} catch (Exception e) {
				e.printStackTrace();
				log.error(e.getMessage());
				return "";
			}
		}	
		// With no field values the header stays empty and "" is returned.
		request_pkg_str=request_pkg_head+request_pkg_str;
		return request_pkg_str;
	}

	
}
