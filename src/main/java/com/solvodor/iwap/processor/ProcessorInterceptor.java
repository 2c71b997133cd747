package com.solvodor.iwap.processor;

/**
 * 处理拦截器定义
 *
 */
public abstract interface ProcessorInterceptor {

    public abstract void preHandle(ProcessContext context) throws Exception;
    
    public abstract void postHandle(ProcessContext context) throws Exception;

}
