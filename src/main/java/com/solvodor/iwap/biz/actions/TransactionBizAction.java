/*
 * Base class for actions that need a database bean held by DBAccessPool. actionProcess creates the
 * bean and runs the normal process. In a finally block it closes the bean's connection if still
 * open and then releases the bean. Errors during release are logged, not thrown.
 */
package com.solvodor.iwap.biz.actions;

import com.solvodor.iwap.biz.flow.BaseBizAction;
import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.iwap.persistence.DBAccessBean;
import com.solvodor.iwap.persistence.DBAccessPool;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 所有需要事务处理的Action类都需继承该类
 * 
 */
public abstract class TransactionBizAction extends BaseBizAction {

	private final Log logger = LogFactory.getLog(getClass());

	@Override
	public int actionProcess(DTBHelper dbHelper) {
		int flag = 0;
		try {

			DBAccessPool.createDbBean();
			
			// If super.actionProcess throws, cleanup still runs and the exception propagates, so
			// flag is never returned.
			flag = super.actionProcess(dbHelper);

		} finally {
			try {
				DBAccessBean dbBean = DBAccessPool.getDbBean();
				logger.debug("now is ready to release connection-" + Thread.currentThread().getId());
				if (dbBean != null) {
					// The connection is closed only if it exists and is still open, and this
					// happens before releaseDbBean.
					if (dbBean.getConnection() != null) {
						if (!dbBean.getConnection().isClosed()) {
							dbBean.getConnection().close();
						}
					}
					dbBean = null;
					DBAccessPool.releaseDbBean();
					logger.debug("release connection-" + Thread.currentThread().getId());
				}
			} catch (Exception e) {
				logger.error("realase connection has Exception ", e);
			}
		}
		return flag;
	}
}
