/*
 * Contract for a receiver that takes in incoming data.
 */
package com.solvodor.iwap.comm;

/**
 * 接收类接口，接收数据。<br/> 
 *
 */
public interface RecvMessage {

	public void Recv();
}
