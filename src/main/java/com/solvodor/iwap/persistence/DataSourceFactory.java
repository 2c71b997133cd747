/*
 * Supplies one shared DataSource for the persistence layer, built from the default source
 * definition in DBAccessConfig. If that definition's JNDI flag is "yes" (any case), its JDBC URL
 * is used as a JNDI name and looked up. Otherwise a pooled BasicDataSource is built from the
 * driver, user, password and URL. The result is kept in a static field and returned by later
 * calls, and getDataSource is synchronized so concurrent first calls share one instance.
 */
package com.solvodor.iwap.persistence;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据源工厂
 * 
 */
public class DataSourceFactory {
	private static final Log logger = LogFactory.getLog(DataSourceFactory.class);

	/** 数据源 */
	private static DataSource ds = null;

	// 生成ds
	public static synchronized DataSource getDataSource() {
		DBSourceDef defaultSourceDef = DBAccessConfig.getDBAccessConfig()
				.getDefaultSourceDef();
		if (defaultSourceDef.getIsJndi().equalsIgnoreCase("yes")) {
			// The lookup runs only while ds is null. A failed lookup sets ds back to null and
			// throws DBAccessException, so the next call tries the lookup again.
			if (ds == null) {
				try {
					InitialContext ctx = new InitialContext();
					ds = (DataSource) ctx.lookup(defaultSourceDef.getJdbcUrl());
				} catch (Exception e) {
					logger.error("try get connection occur error", e);
					ds = null;
					throw new DBAccessException("try get connection occur error", e);
				}
			}
		}
		// Reached when the definition is not JNDI, so the first call builds a BasicDataSource
		// and later calls reuse it.
		if (ds == null) {
			ds = getLocalDataSource(defaultSourceDef);
		}
		return ds;
	}

	private static DataSource getLocalDataSource(DBSourceDef defaultSourceDef) {
		BasicDataSource basicDs = new BasicDataSource();
		// The static field is set here as well as by the caller, and both refer to the same pool
		// object.
		ds = basicDs;
		basicDs.setDriverClassName(defaultSourceDef
				.getDriverClassName());
		basicDs.setUsername(defaultSourceDef.getDbUser());
		basicDs.setPassword(defaultSourceDef.getDbPassword());
		basicDs.setUrl(defaultSourceDef.getJdbcUrl());
		// Pool limits: 20 connections are opened at start, at most 30 are active, and 1 is kept
		// idle. Connections not returned within 20 seconds are treated as abandoned, reclaimed and
		// logged.
		basicDs.setInitialSize(20);
		basicDs.setMaxActive(30);
		basicDs.setMaxIdle(1);

		basicDs.setLogAbandoned(true);
		basicDs.setRemoveAbandoned(true);
		basicDs.setRemoveAbandonedTimeout(20);
		return ds;
	}
}
