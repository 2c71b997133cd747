package com.solvodor.iwap.databus;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * 该类负责从DataTransferBus的实例中读取数据，操作一个DataTransferBus实例.
 *  
 */
public class DTBHelper {

	private DataTransferBus dtb;
	private Connection connection;
	private boolean formRequest = false;


	/**
	 * 通过DataTransferBus的实例初始化该实例.
	 * 
	 * @param dtb
	 *            DataTransferBus
	 */
	public DTBHelper(DataTransferBus dtb) {
		this.dtb = dtb;
	}

	/**
	 * 读取该实例中对应的DataTransferBus
	 * 
	 * @return DataTransferBus
	 */
	public DataTransferBus getDataTransferBus() {
		return dtb;
	}

	/**
	 * 根据名称读取DTB中一个整型值
	 * 
	 * @param name
	 * @return
	 */
	public int getIntValue(String name) {
		// A missing element or non-numeric text gives 0, so 0 cannot be told apart from a real
		// zero.
		try {
			return Integer.parseInt(getStringValue(name));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 根据名称读取DTB中一个字符串值
	 * 
	 * @param name
	 * @return
	 */
	public String getStringValue(String name) {
		// Takes the last value added under the name; an element with values [a, b] yields "b".
		try {
			return getStringValue(name, dtb.getElement(name).getAllValues()
					.size() - 1);
		} catch (Exception e) {
			// Any lookup failure, including an unknown name, gives an empty string instead of an
			// exception.
			return "";
		}
	}

	/**
	 * 获取一个字符类型值数据 一个字符类型数据
	 * 
	 * @param name
	 *            子集元素名称
	 * @param idx
	 *            子集索引位置
	 * @return String
	 */
	public String getStringValue(String name, int idx) {
		try {
			// A null value at idx becomes the text "null", not an empty string.
			return String.valueOf(dtb.getElement(name).getAllValues().get(idx));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 读取DTB中一个所有字符类型值数据的集合
	 * 
	 * @param name
	 *            子集元素名称
	 * @return List<String>
	 */
	public List<String> getAllStringValue(String name) {
		// Unlike the string getters, an unknown name here throws NullPointerException because
		// getElement returns null.
		return dtb.getElement(name).getAllValues();
	}

	/**
	 * 将一个字符串的值放入DTB
	 * 
	 * @param name
	 * @param value
	 */
	public void setStringValue(String name, String value) {
		dtb.addElement(name, value);
	}

	/**
	 * 将一个名为name的DataElement置为值value（此数据形式以Map的方式封装，其中的键值对用void.key=value表示）
	 * 
	 * @param name
	 *            元素名称
	 * @param map
	 *            数据集合
	 */
	@SuppressWarnings("unchecked")
	public void setMapValue(String name, Map map) {
		dtb.addElement(name, map);
	}

	/**
	 * 根据名称从DTB中读取一个Map对象值
	 * 
	 * @param name
	 *            元素名称
	 * @return Map
	 */
	@SuppressWarnings("unchecked")
	public Map getMapValue(String name) {
		// Returns the first value, whereas getObjectValue returns the last; a name set twice gives
		// different results from the two.
		return (Map) dtb.getElement(name).getAllValues().get(0);
	}

	/**
	 * 将一个名为name的DataElement置为值value（此数据形式以List的方式封装）
	 * 
	 * @param name
	 *            元素名称
	 * @param list
	 *            数据集合
	 */
	@SuppressWarnings("unchecked")
	public void setListValue(String name, List list) {
		dtb.addElement(name, list);
	}

	/**
	 * 根据名称从DTB中读取一个List对象值
	 * 
	 * @param name
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List getListValue(String name) {
		// Also reads index 0, so a second setListValue on the same name is appended but never
		// returned here.
		return (List) dtb.getElement(name).getAllValues().get(0);
	}

	/**
	 * 设置一个Object对象为值
	 * 
	 * @param name
	 * @param obj
	 */
	public void setObjectValue(String name, Object obj) {
		dtb.addElement(name, obj);
	}

	/**
	 * 根据名称从DTB中读取一个Object对象值
	 * 
	 * @param name
	 * @return
	 */
	public Object getObjectValue(String name) {
		try {
			return dtb.getElement(name).getAllValues().get(
					dtb.getElement(name).getAllValues().size() - 1);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 获取上下文对象ResultContext的ResultFlag
	 * 
	 * @return int
	 */
	public int getResultFlag() {
		return dtb.getResultContext().getResultFlag();
	}

	/**
	 * 获得返回数据错误码
	 * 
	 * @return String
	 */
	public String getErrorCode() {
		return dtb.getResultContext().getErrorCode();
	}

	/**
	 * 获取DTB的ResultContext中errorMessage
	 * 
	 * @return String
	 */
	public String getErrorMessage() {
		return dtb.getResultContext().getErrorMessage();
	}

	/**
	 * 获取DTB中的ResultContext
	 * 
	 * @return ResultContext
	 */
	public ResultContext getResultContext() {
		return dtb.getResultContext();
	}

	/**
	 * 设置一个名为rstParamInfo的数据到DTB的ResultContext中的data集合
	 * 
	 * @param rstParamInfo
	 *            服务的返回集合
	 */
	@SuppressWarnings("unchecked")
	public void setRstData(Map rstParamInfo) {
		this.getResultContext().addData(rstParamInfo);
	}

	/**
	 * 将目标服务返回数据放入DTB中的ResultContext中的data集合中
	 * 
	 * @param name
	 *            元素名称
	 * @param value
	 *            数据值
	 */
	public void setRstData(String name, Object value) {
		this.getResultContext().addData(name, value);
	}

	/***
	 * 获得RST的参数定义中的参数名称
	 * 
	 * @return String
	 */
	public String getRstParamNm() {
		return this.getResultContext().getParaName();
	}

	/***
	 * 获得RST返回数据的作用域
	 * 
	 * @return String
	 */
	public String getRstScope() {
		return this.getResultContext().getRetScope();
	}

	/**
	 * 设置错误信息，并将结果标志置为-1
	 * 
	 * @param errorCode
	 * @param errorMessage
	 */
	public void setError(String errorCode, String errorMessage) {
		// The flag is set before the code and message, so -1 marks failure for callers that check
		// getResultFlag.
		dtb.getResultContext().setResultFlag(-1);
		dtb.getResultContext().setErrorCode(errorCode);
		dtb.getResultContext().setErrorMessage(errorMessage);
	}

	/**
	 * 获取视图名称
	 * 
	 * @return
	 */
	public String getViewName() {
		return dtb.getResultContext().getViewName();
	}

	/**
	 * 设置视图名称
	 */
	public void setViewName(String viewName) {
		dtb.getResultContext().setViewName(viewName);
	}

	/**
	 * 获取数据库连接
	 * 
	 * @return
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * 设置数据库连接
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * 是否是文件请求
	 * 
	 * @return
	 */
	public boolean isFormRequest() {
		return formRequest;
	}

	/**
	 * 是否是文件请求
	 */
	public void setFormRequest(boolean formRequest) {
		this.formRequest = formRequest;
	}
}
