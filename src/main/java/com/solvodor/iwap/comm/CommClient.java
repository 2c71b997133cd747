/*
 * Contract for a transaction channel: init prepares it, connectHost opens it, commExecute sends
 * one message and returns the reply, and disConnectHost ends it.
 */
package com.solvodor.iwap.comm;

/**
 * 
 * 交易通讯规范类，定义各个通讯类型器实现的方法体。<br/> 
 *
 */
public interface CommClient {
	
	/**
	 * 交易环境初始化
	 * */
	public void init() ;
    
	public void connectHost();
	/**
	 * 交易提交
	 * */
	public String commExecute(String Message);
	
	/**
	 * 交易结束
	 * */
	public void disConnectHost();
	
	public void closeSend();
	
	/**
	 * 创建并返回实例
	 *
	 *@return 返回SendMessageBase对象
	 **/
	public SendMessageBase getSend();
}
