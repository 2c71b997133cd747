/*
 * init loads the URL-to-processor mappings; getProcessor then returns a processor for a request
 * URL.
 */
package com.solvodor.iwap.processor;

import java.io.InputStream;

/**
 * 处理工厂
 *
 */
public interface ProcessorFactory {
	
	public Processor getProcessor(String urlstr) throws Exception;
	
	public void init(String configFile) throws Exception;
	
	public void init(InputStream is) throws Exception;

}
