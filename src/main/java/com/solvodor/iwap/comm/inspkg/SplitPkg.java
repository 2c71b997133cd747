/*
 * Builds a delimited packet: each non-empty request field is written as its type code and value
 * followed by the configured separator, with no per-field length. The header matches FixLenPkg's,
 * a total length, fill, tran_code, optional timestamp and flag, and one more separator joins it to
 * the body.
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

public class SplitPkg implements Pkg {
	private static Logger log = Logger.getLogger(SplitPkg.class);

	@Override
	public String pack(List request , List config, DTBHelper dtb){
		String request_pkg_str = "";
		String request_pkg_head="";
		String iTran_code = dtb.getStringValue("tran_code");
		Map map_config=new HashMap();
		//处理配置文件中对应的参数
		for(int i=0;i<config.size();i++){
			Map conf = (Map)config.get(i);
			Iterator it=conf.keySet().iterator();
			while(it.hasNext()){
				String key=(String)it.next();
				map_config.put(key,conf.get(key));
			}
		}
		
		String iBlank = map_config.get("blank")==null?"":map_config.get("blank").toString();
        String iLen = map_config.get("lenth")==null?"8":map_config.get("lenth").toString();
        String iFlag = map_config.get("flag")==null?"":map_config.get("flag").toString();
        String iDate = map_config.get("date")==null?"":map_config.get("date").toString();
        String iChType = map_config.get("ch_type")==null?"GBK":map_config.get("ch_type").toString();
        // split is the separator; without it fields run together.
        String iSplit = map_config.get("split")==null?"":map_config.get("split").toString();
        int pkg_head_len= CommonClass.Add0(iBlank).length()+iFlag.length()+iDate.length()+iTran_code.length();
        
		for(int j=0;j<request.size();j++){
    		Map row = (Map)request.get(j);
    		
    		// A two-part key from parseToMap's "$1" suffix marks a required field; a missing value
    		// aborts with "".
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
    					// E.g. code 001 and value AB with separator "|" append "001AB|", so the
    					// body ends in a separator.
    					request_pkg_str += row.values().toArray()[0] + dtb_value1+iSplit;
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
				// The length covers fill, tran_code, the date pattern's character count, flag and
				// the body with its separators, but not the separator placed after the header.
				// E.g. tran_code CI0352 with no blank, date or flag and body "001AB|": 6+6=12
				// gives "00000012CI0352|001AB|".
				request_pkg_head = CommonClass.LenAddZ(request_pkg_str.getBytes(iChType).length + pkg_head_len, iLen)
								+CommonClass.Add0(iBlank)+
								iTran_code+(iDate.equals("")? "":df.format(new Date()))+iFlag;
			} catch (Exception e) {
				e.printStackTrace();
				log.error(e.getMessage());
				return "";
			}
		}
		// With no field values the header is empty and only the separator comes back.
		request_pkg_str = request_pkg_head+iSplit+request_pkg_str;
		return request_pkg_str;
	}

}
