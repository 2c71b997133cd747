/*
 * Bean for one data source definition: an id, JNDI and default flags, a JDBC URL, a database
 * class, a user, a password and a driver class name, all strings with plain getters and setters.
 */
package com.solvodor.iwap.persistence;

/**
 * dbsource.xml 中一个数据源的定义
 */
public class DBSourceDef {

	private String id;

	/**
	 * Held as a String, not a boolean, so callers must compare its text; it is null when never
	 * set.
	 */
	private String isJndi;

	private String jdbcUrl;

	private String dbClass;

	/**
	 * Also a textual flag rather than a boolean, and null until set.
	 */
	private String isDefault;

	private String dbUser;

	private String dbPassword;

	private String driverClassName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsJndi() {
		return isJndi;
	}

	public void setIsJndi(String isJndi) {
		this.isJndi = isJndi;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public String getDbClass() {
		return dbClass;
	}

	public void setDbClass(String dbClass) {
		this.dbClass = dbClass;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getDbUser() {
		return dbUser;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}
}
