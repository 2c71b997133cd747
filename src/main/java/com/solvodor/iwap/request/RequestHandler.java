/*
 * Single-method contract that every request handler in this package implements; a handler gets the
 * whole process context and reports failures by throwing.
 */
package com.solvodor.iwap.request;

import com.solvodor.iwap.processor.ProcessContext;

public interface RequestHandler {

    /**
     * 从context中获取交易码，通过交易码，从交易码工厂中获得BizFlowDescriptor对象, 通过BizFlowDescriptor创建DataChangeEngine
     * 从context中获取http参数，到DataTransferObjectHelper的转换
     * 根据BizFlowDescriptor中的交易流定义创建业务流程处理过程
     *
     * @param context ProcessContext
     */
    public void handle(ProcessContext context) throws Exception;

}
