/*
 * HTTP channel built on Apache HttpClient. init creates a client with its own cookie store, and
 * connectHost starts a POST or GET request builder for the URL. commExecute adds the message as
 * form parameters or as a raw body, runs the request and returns the reply text. disConnectHost
 * closes the client or just clears the in-use flag. Calls must come in that order, with
 * connectHost before each commExecute, because the builder is held between them and stays null
 * until connectHost runs.
 */
package com.solvodor.iwap.comm.client;

import com.alibaba.fastjson.JSONObject;
import com.solvodor.iwap.comm.BaseCommClient;
import com.solvodor.ofpiwap.common.exception.BizException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * http通讯客户端
 * 继承BaseCommClient
 *                  
 */
public class HttpClient extends BaseCommClient {

	private static Logger log = Logger.getLogger(HttpClient.class);
	//是否正在使用
	private boolean isUse = false;
	//是否自动关闭连接服务，或者通过后台服务关闭连接
	private boolean autoClose = false;
	//http 服务器地址
    private String url;
    //是否以报文体方式提交
    private boolean isStream = false; 
    //http请求类型：post | get
    private String method = "post";
    //httpclient使用
    private CloseableHttpClient httpclient;
    /**
     * Set by connectHost and filled by commExecute; parameters added to it stay on it for any
     * later build.
     */
    private RequestBuilder rb;
    //报文内容类型
    private String contentType;	
    //字符集
    private String charSet = "utf-8";	
           
	protected boolean isAutoClose() {
		return autoClose;
	}

	protected void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}
	
	@Override
	public void init() {
		//设置COOKIE
		BasicCookieStore  cookieStore = new BasicCookieStore ();
		// Cookies set by responses are kept for later requests made through this same client.
		this.httpclient = HttpClients.custom().setDefaultCookieStore(cookieStore)
				.build();

	}		
	
	protected boolean 	isUse() {
		return this.isUse;
	}

	@Override
	public void connectHost() {
		this.isUse = true;
		// Any method other than "post", in any letter case, gives GET; a null method gives GET
		// too.
		if ("post".equalsIgnoreCase(this.method)) {
			try {
				// A URL that URI cannot parse becomes BizException http-err-9980; a null URL makes
				// the URI constructor throw unchecked.
				this.rb = RequestBuilder.post().setUri(new URI(this.url));
			} catch (URISyntaxException e) {
				log.error("connectHost："+this.url,e);
				throw new BizException("http-err-9980", e.getMessage());
			}
		} else {
			try {
				this.rb = RequestBuilder.get().setUri(new URI(this.url));
			} catch (URISyntaxException e) {
				log.error("connectHost："+this.url,e);
				throw new BizException("http-err-9980", e.getMessage());
			}
		}
	}

	@Override
	public void disConnectHost() {
		// With autoClose false the underlying client is closed and cannot be reused; with it true
		// only the in-use flag is cleared.
		if (!this.autoClose) {
			if (this.httpclient != null) {
				try {
					this.httpclient.close();
				} catch (IOException e) {
					log.error("关闭httpclient出错", e);
					throw new BizException("http-err-9990", e.getMessage());
				}
			}
		} else {
			this.isUse = false;
		}
	}

	@Override
	public String commExecute(String param) {
		// Form mode expects a JSON object, and each top-level key becomes one request parameter:
		// {"a":1,"b":"x"} adds a=1 and b=x. For POST the builder sends them as a URL-encoded body,
		// for GET in the query string.
		if (!this.isStream) {
			JSONObject jsonParam = JSONObject
					.parseObject(param);
			Iterator<String> keys = jsonParam.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				// getString turns numbers and nested objects into their text form.
				String val = jsonParam.getString(key);
				this.rb.addParameter(key, val);
			}
		} else {
			// Stream mode sends the message as-is, UTF-8 encoded, with the configured content
			// type.
			StringEntity entity = new StringEntity(param, "utf-8");
			entity.setContentEncoding("UTF-8");
			entity.setContentType(this.contentType);
			this.rb.setEntity(entity);
		}
		
		HttpUriRequest request = this.rb.build();
		
		ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
            @Override
            public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
                int status = response.getStatusLine().getStatusCode();
                // Only 2xx answers are accepted; a 2xx with no body gives null. A body with no
                // charset of its own is read in the configured one.
                if (status >= 200 && status < 300) {
                    HttpEntity entity = response.getEntity();
                    return entity != null ? EntityUtils.toString(entity, charSet) : null;
                } else {
                    throw new ClientProtocolException("Unexpected response status: " + status);
                }
            }
        }; 
        
        try {
        	// Non-2xx statuses, I/O errors and any other failure are logged and rethrown as
        	// BizException http-err-9970, which carries no cause for callers to inspect.
        	return this.httpclient.execute(request, responseHandler);
		} catch (Exception e) {
			log.error("报文通讯错误!",e);	
			throw new BizException("http-err-9970", "报文通讯错误!");
		} 
	}

	protected String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	protected boolean isStream() {
		return isStream;
	}

	public void setStream(boolean isStream) {
		this.isStream = isStream;
	}

	protected String getMethod() {
		return method;
	}

	protected void setMethod(String method) {
		this.method = method;
	}

	protected String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	protected String getCharSet() {
		return charSet;
	}

	protected void setCharSet(String charSet) {
		this.charSet = charSet;
	}
}
