/*
 * Shared pool whose init stores an "ip|port" parameter in a static field; each getConnection
 * builds a new socket client from it.
 */
package com.solvodor.iwap.comm;

import com.solvodor.iwap.comm.client.MinaClient;

public class SocketPool implements CommunicationPool{
	
	private static String _commParm = "";
    
	private static SocketPool pool = null;  

	private SocketPool() {}  

	public static synchronized SocketPool getInstance() {  
		if (pool == null) {
			pool = new SocketPool();  
		}  
		return pool;  
	}   
	
	/**
	 * socket连接初始化
	 * */
	public void init(String commParm){
		_commParm = commParm;
	}
	
	@Override
	public CommClient getConnection() {
		// No client is reused between calls.
		return new MinaClient(_commParm);
	}
}
