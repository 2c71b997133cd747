/*
 * Keeps one DBAccessBean per thread in a ThreadLocal. createDbBean builds it from
 * DBAccessBeanFactory on the first call in a thread, getDbBean returns it, and releaseDbBean
 * empties the slot.
 */
package com.solvodor.iwap.persistence;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据库访问对象池
 * 
 */

public class DBAccessPool {
	
	private static final Log logger = LogFactory
			.getLog("com.cyberhong.ceplatform.persistence.DBAccessPool");

	private static ThreadLocal<DBAccessBean> pool = new ThreadLocal<DBAccessBean>();

	/**
	 * 创建数据库访问对象
	 */
	public static void createDbBean() {
		// Later calls on the same thread keep the existing bean until it is released. A factory
		// failure is rethrown as DBAccessException.
		DBAccessBean dbBean = pool.get();
		if (dbBean == null) {
			try {
				dbBean = DBAccessBeanFactory.getDBAccessBean();
				pool.set(dbBean);
			} catch (Exception e) {
				logger.error("create DBAccessBean error", e);
				throw new DBAccessException("create DBAccessBean error", e);
			}
		}
	}

	/**
	 * 获取数据库访问对象
	 * @return DBAccessBean
	 */
	public static DBAccessBean getDbBean() {
		// Returns null on a thread that has not called createDbBean or has released its bean.
		return pool.get();
	}

	/**
	 * 释放DBAccessBean
	 */
	public static void releaseDbBean() {
		// Only drops the reference, so the next createDbBean on this thread builds a new bean.
		// Nothing on the bean is closed here.
		pool.set(null);
	}
}
