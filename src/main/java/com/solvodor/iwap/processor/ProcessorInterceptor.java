/*
 * Hooks that run before and after a processor's main step on a shared context.
 */
package com.solvodor.iwap.processor;

/**
 * 处理拦截器定义
 *
 */
public interface ProcessorInterceptor {

    public void preHandle(ProcessContext context) throws Exception;
    
    public void postHandle(ProcessContext context) throws Exception;

}
