/*
 * Base for database tasks that run on their own thread. run calls process, which creates a DB bean
 * in DBAccessPool and then calls the subclass's execute, which reads the map given to the
 * constructor. In a finally block it closes the bean's connection and releases the bean, logging
 * any cleanup error instead of throwing it.
 */
package com.solvodor.iwap.persistence.sync;

import com.solvodor.iwap.persistence.DBAccessBean;
import com.solvodor.iwap.persistence.DBAccessPool;

import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbsDBOper extends Thread implements Runnable {
	private Map param = null;
	private static Logger logger = Logger.getLogger(AbsDBOper.class);

	public AbsDBOper(Map param) {
		this.param = param;
	}
	
	public Map getParam(){
		return this.param;
	}

	public void run() {
		process();
	}

	public abstract void execute();

	protected void process() {
		try {
			DBAccessPool.createDbBean();
			execute();
		} finally {
			DBAccessBean dbBean = null;
			try {
				dbBean = DBAccessPool.getDbBean();
				logger.debug("now is ready to release connection-"
						+ Thread.currentThread().getId());
				if (dbBean != null) {
					// The connection is closed before the bean is released, and only if it is
					// still open. An exception from execute still passes out of run after this
					// cleanup.
					if (dbBean.getConnection() != null && !dbBean.getConnection().isClosed())
						dbBean.getConnection().close();
					dbBean = null;

					DBAccessPool.releaseDbBean();
					logger.debug("release connection-"
							+ Thread.currentThread().getId());
				}
			} catch (Exception e) {
				logger.error("realase connection has Exception ", e);
			}
		}
	}
}
