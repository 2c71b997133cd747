package com.solvodor.iwap.comm;

/**
 * 
 * 通讯池接口，定义获取连接方法。<br/> 
 *
 */
public interface CommunicationPool {
	
	/**
	 * 获取一条通讯之路
	 * */
	public CommClient getConnection();

}
