/*
 * Mutable validation outcome: a success flag that starts true, plus error messages, result rows
 * and a string map, all created empty so callers can append to them directly.
 */
package com.solvodor.iwap.databus.validator;

import com.solvodor.iwap.persistence.DataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 验证器返回结果结果类
 */
public class ValidateResult {
	
	//结果标志位
	public boolean resultFlag=true;
	
	//结果列表
	public List<DataObject> resultItems;
	
	//错误消息列表
	public List<String> errorMessages=new ArrayList<String>();
	
	//结果map集合
	public Map<String,String> resultMap;
	
	
	public ValidateResult(){
		this.resultItems=new ArrayList<DataObject>();
		this.resultMap=new HashMap<String,String>();
	}
	

}
