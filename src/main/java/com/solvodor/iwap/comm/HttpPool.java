/*
 * Holds the URL, content type and stream flag that init sets, and builds every HTTP client from
 * them.
 */
package com.solvodor.iwap.comm;

import com.solvodor.iwap.comm.client.HttpClient;

/**
 * 
 * http连接池工厂，单例.每个http通道获取一个HttpClient，实际通过httpclient控制连接<br/>
 *
 */
public class HttpPool implements CommunicationPool{
	
    private String url = "";
    private String contentType;
    private boolean isStream = false;
    
	private static HttpPool pool = null;  

	private HttpPool() {}  

	public static synchronized HttpPool getInstance() {
		pool = new HttpPool();  
		return pool;  
	}   
	
	/**
	 * http连接初始化
	 * */
	public void init(String url,String contentType,String isStream) {
		this.url = url;
		this.contentType = contentType;
		// Only the exact lowercase "true" turns on stream mode; null or "TRUE" leave it off.
		this.isStream = (isStream != null) && ("true".equals(isStream));
	}
	
	@Override
	public CommClient getConnection() {
		// Every call makes and initializes a new client, so clients share no cookies or
		// connections.
		HttpClient cc =  new HttpClient();
		cc.setUrl(this.url);
		cc.setStream(this.isStream);
		cc.setContentType(this.contentType);
		cc.init();
		return cc;
	}
}
