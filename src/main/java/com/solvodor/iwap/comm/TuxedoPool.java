/*
 * Shared pool that stores the parameter passed to init and gives each getConnection call a new
 * client built from it.
 */
package com.solvodor.iwap.comm;

import com.solvodor.iwap.comm.client.TuxedoClient;

/**
 * 
 * tuxedo连接池工厂，单例.每个tuxedo通道获取一个tuxedo连接即多个连接<br/> 
 *
 */
public class TuxedoPool implements CommunicationPool{
	
	/**
	 * Static, so the last init call wins for every later connection.
	 */
	private static String _commParm = "";
    
	private static TuxedoPool pool = null;  

	private TuxedoPool() {}  

	public static synchronized TuxedoPool getInstance() {  
		if (pool == null) {
			pool = new TuxedoPool();  
		}  
		return pool;  
	}   
	
	/**
	 * tuxedo连接初始化
	 * */
	public void init(String commParm) {
		_commParm = commParm;
	}
	
	@Override
	public CommClient getConnection() {
		return new TuxedoClient(_commParm);
	}
}
