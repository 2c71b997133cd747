package com.solvodor.iwap.processor;

import java.io.InputStream;

/**
 * 处理工厂
 *
 */
public abstract interface ProcessorFactory {
	
	public abstract Processor getProcessor(String urlstr) throws Exception;
	
	public abstract void init(String configFlie) throws Exception;
	
	public abstract void init(InputStream is) throws Exception;

}
