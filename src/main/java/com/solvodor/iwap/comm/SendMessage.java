/*
 * Contract for sending a message string and returning a result.
 */
package com.solvodor.iwap.comm;

/**
 * @description:发送接口类
 *
 */
public interface SendMessage {
	
	public String send(String sendMessageString);
}
