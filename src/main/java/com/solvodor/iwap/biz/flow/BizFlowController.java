package com.solvodor.iwap.biz.flow;

/**
 * 所有业务流程控制器实现该接口。
 * 业务流程控制器负责业务流程执行前后的处理，
 * 如：开启、后置处理等与业务处理无关的操作流程控制框架;
 */
public interface BizFlowController {
	
	/**
	 * 
	 * doBeforeFlow在业务处理流程执行前调用
	 * 
	 * @param dbHelper 业务流程执行上下文，为业务处理提供必要的操作参数和操作资源。
	 */
	void doBeforeFlow(BizFlowContext bfContext) throws BizFlowException ;
	
	/**
	 * 
	 * flowRun是业务流程入口方法。该方法调用BizAction进行业务处理。
	 * 
	 * @param bizFlowContext 业务流程执行上下文资源，
	 *                       业务处理过程中所有需要的参数都可以从业务流程执行上下文资源BizFlowContext中取出。
	 */
	void flowRun(BizFlowContext bizFlowContext) throws BizFlowException ;
	
	
	/**
	 * 
	 * doAfterFlow在业务处理流程执行后调用
	 * 主要用来释放请求所占用的数据库连接等资源。
	 * 
	 * @param dbHelper 业务流程执行上下文，为业务处理提供必要的操作参数和操作资源。
	 */
	void doAfterFlow(BizFlowContext bfContext) throws BizFlowException;
}
