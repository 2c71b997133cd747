/*
 * Builds a fresh DBAccessBean on each call by instantiating the class named in the default source
 * definition; any failure is logged and null is returned, so callers must check for null.
 */
package com.solvodor.iwap.persistence;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBAccessBeanFactory
{

	public DBAccessBeanFactory()
	{
	}

	public static DBAccessBean getDBAccessBean()
	{
		try
		{
			return (DBAccessBean)Class.forName(DBAccessConfig.getDBAccessConfig().getDefaultSourceDef().getDbClass()).newInstance();
		} catch (Exception e)
		{
			logger.error("create DBAccessBean error", e);
			return null;
		}
	}
	static private final Log logger = LogFactory
	.getLog("com.solvodor.ebank.persistence.DBAccessBeanFactory");
}
