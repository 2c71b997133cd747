/*
 * Lazily builds one shared instance that loads a properties table of error messages from a
 * classpath resource, then maps error codes to their messages.
 */
package com.solvodor.ofpiwap.common.exception;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 异常管理配置类
 * 用于获取错误码对应的错误信息
 */
public final class ExceptionConfig {

	private Logger log = Logger.getLogger(ExceptionConfig.class);

	private static ExceptionConfig config;

	private Properties p;

	private String configFile = "/conf/ErrorMessage.properties";

	//构造
	private ExceptionConfig() {
		try {

			p = new Properties();
			p.load(this.getClass().getResourceAsStream(this.configFile));

		} catch (IOException e) {
			log.error(e);

		}
	}

	//返回异常配置对象
	public synchronized static ExceptionConfig getInstance() {
		if (config == null) {
			config = new ExceptionConfig();
		}
		return config;
	}
	
	/**
	 *根据错误代码，取配置信息，获取错误代码对应的错误信息 
	 */
	public String getMessage(String errorCode) {

		// A code with no entry returns the code itself as its message, so lookups never yield null
		// for a non-null code.
		return p.getProperty(errorCode, errorCode);

	}

}
