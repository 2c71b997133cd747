/*
 * Carries the outcome of one request's processing: a result flag, error code and message, view
 * name, the scope and parameter name for returned data, an action id, an auth value, and a map of
 * returned data. DTBHelper reads and sets these fields, and DataTransferBus searches the returned
 * data first. getData looks a name up in that map, then depth-first through any Map values nested
 * inside it.
 */
package com.solvodor.iwap.databus;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 处理结果上下文：结果标志、错误信息、视图名称及返回数据
 */
public class ResultContext {
	/**
	 * Defaults to 0. DTBHelper.setError sets it to -1.
	 */
	private int resultFlag;
	private String errorCode;
	private String errorMessage;
	private String viewName;
	private String retScope;
	//服务接口的id
	private String actionId;
	//服务接口返回参数名称
	private String paraName;
	private String auth;

	/**
	 * Returned data keyed by name. DataTransferBus.getElement searches it before any other scope.
	 */
	private Map retData = new HashMap();

	/**
	 * 获取跳转视图名称
	 * 
	 * @return String
	 */
	public String getViewName() {
		return viewName;
	}

	/**
	 * 设置跳转视图名称
	 * 
	 * @param viewName
	 *            String
	 */
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getResultFlag() {
		return resultFlag;
	}

	public void setResultFlag(int resultFlag) {
		this.resultFlag = resultFlag;
	}

	public void addData(String name, Object obj) {
		retData.put(name, obj);
	}

	/**
	 * 返回数据多条或单条（无Key的情况下取值）
	 * 
	 * @param map
	 */
	public void addData(Map map) {
		// Keys already present are overwritten by the incoming map's values.
		retData.putAll(map);
	}

	/**
	 * 获取返回数据域
	 * 
	 * @return
	 */
	public Map getRetData() {
		// Returns the live map, not a copy.
		return retData;
	}

	/**
	 * 获取resultContext中返回结果
	 * 
	 * @param name
	 * @return
	 */
	public Object getData(String name) {
		Object ret = null;
		// A key present with a null value returns null without searching nested maps. Example:
		// with retData {page={rows=5}}, getData("rows") misses at the top and finds 5 in page. If
		// several nested maps hold the name, HashMap iteration order decides which one is
		// returned.
		if (!retData.containsKey(name)) {
			// 返回的结果可能不是平的，在嵌套的map中查找
			Collection values = retData.values();
			Iterator it = values.iterator();
			while (it.hasNext()) {
				Object val = it.next();
				if (val instanceof Map) {
					ret = findData(name, (Map) val);
					if (ret != null) {
						return ret;
					}
				}
			}
		} else {
			ret = retData.get(name);
		}
		return ret;
	}

	/**
	 * 递归
	 * 
	 * @param name
	 * @param map
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	private Object findData(String name, Map map) {
		Object ret = null;
		// Same search one level down: a direct hit returns its value, otherwise each nested Map is
		// searched and the first non-null result is returned.
		if (!map.containsKey(name)) {
			// 返回的结果可能不是平的，在嵌套的map中查找
			Collection values = map.values();
			Iterator it = values.iterator();
			while (it.hasNext()) {
				Object val = it.next();
				if (val instanceof Map) {
					ret = findData(name, (Map) val);
					if (ret != null) {
						return ret;
					}
				}
			}
		} else {
			ret = map.get(name);
		}
		return ret;
	}

	public String getRetScope() {
		return retScope;
	}

	public void setRetScope(String retScope) {
		this.retScope = retScope;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getParaName() {
		return paraName;
	}

	public void setParaName(String paraName) {
		this.paraName = paraName;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

}
