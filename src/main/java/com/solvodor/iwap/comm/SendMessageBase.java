/*
 * Sends a message by loading the class named at construction, making a fresh instance through its
 * no-argument constructor and calling its commExecute. Any failure is logged and yields an empty
 * string.
 */
package com.solvodor.iwap.comm;

import org.apache.log4j.Logger;

/**
 * 
 * 提供实例通讯器共用功能(例如：反射实例化通讯类) <br/> 
 *
 */
public class SendMessageBase implements SendMessage {
	
	private String _className;
	
	private static Logger log = Logger.getLogger(SendMessageBase.class);

	
	public SendMessageBase(String className) {
		_className = className;
	}
	
	@Override
	public String send(String msg) {
		if (msg != null && msg.length() > 0) {
			try {
				
				// A new instance per call means no init or connectHost has run on it, so the
				// class's commExecute must set itself up.
				Class clazz = Class.forName(_className);
				Object obj = clazz.newInstance();
				if (obj instanceof CommClient) {
					CommClient cc = (CommClient) obj;
					return cc.commExecute(msg);
				} else {
					log.error("（通讯代理实现类：" + _className + "未实现规范接口：CommClient），查交易通讯配置!");
					return "";
				}
				
			} catch (InstantiationException e) {
				e.printStackTrace();
				log.error(e.getMessage());
				return "";
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				log.error(e.getMessage());
				return "";
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				log.error(e.getMessage());
				return "";
			}
		} else {
			// A null or empty message returns empty without loading anything.
			return "";
		}
	}
}
