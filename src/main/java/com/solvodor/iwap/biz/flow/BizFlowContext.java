package com.solvodor.iwap.biz.flow;

import com.solvodor.iwap.databus.DTBHelper;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 描述一个BizFlow执行的上下文环境，为BizFlow实际执行过程提供其所需要的所有DataTransferBus和环境资源。
 * 如session、request以及一次请求中的数据库连接等。
 */
public class BizFlowContext {
	
	private static Logger log = Logger.getLogger(BizFlowContext.class);
	
	//流程处理辅助类，该类封装流程执行过程中所有需要共享的数据资源
	private DTBHelper dtbHelper;
	
	//待执行的流程描述信息对象
	private BizFlowDescriptor bizFlowDesc;
	
	//数据连接
	private Connection connection;
	
	//http request
	private HttpServletRequest request;
	
	//http session
	private HttpSession session;
	
	
	/**
	 * BizFlowContext的构造方法
	 * 
	 * @param dtbHelper DataTransferBus
	 * 
	 * @param bizFlowDesc BizFlowDescriptor
	 * 
	 */
	public BizFlowContext(DTBHelper dtbHelper,BizFlowDescriptor bizFlowDesc){
		
		// connection, request and session start as null until set. A null session turns off
		// jumping in AdvanceBizFlowController.
		this.dtbHelper     	= dtbHelper;
		this.bizFlowDesc    = bizFlowDesc;
		
	}
	/**
	 * @return the request
	 */
	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * @param request the request to set
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * @return the connection
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * @param connection the connection to set
	 */
	public void setConnection(Connection connection) {
		// dtbHelper must already be set, or this throws NullPointerException.
		this.connection = connection;
		// 流程控制器及动作从dtbHelper取用并释放该连接
		dtbHelper.setConnection(connection);
	}

	/**
	 * @return the bizFlowDesc
	 */
	public BizFlowDescriptor getBizFlowDesc() {
		return bizFlowDesc;
	}

	/**
	 * @param bizFlowDesc the bizFlowDesc to set
	 */
	public void setBizFlowDesc(BizFlowDescriptor bizFlowDesc) {
		this.bizFlowDesc = bizFlowDesc;
	}

	/**
	 * @return the dtbHelper
	 */
	public DTBHelper getDtbHelper() {
		return dtbHelper;
	}

	/**
	 * @param dtbHelper the dtbHelper to set
	 */
	public void setDtbHelper(DTBHelper dtbHelper) {
		// A new helper does not receive the connection set earlier; call setConnection again after
		// replacing it.
		this.dtbHelper = dtbHelper;
	}
	
	/**
	 * @return the session
	 */
	public HttpSession getSession() {
		return session;
	}

	/**
	 * @param session the session to set
	 */
	public void setSession(HttpSession session) {
		// A null session disables jumping, and a "session" result scope then has no session to
		// store into.
		this.session = session;
	}

}
