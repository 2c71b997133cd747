/*
 * Contract for database access through one working connection. It covers transaction control via
 * setAutoCommit, executeCommit and executeRollBack, count and map-list queries, DataObject queries
 * with optional paging through PaginationSupport, single and batch updates, and the paged SQL form
 * used for paging.
 */
package com.solvodor.iwap.persistence;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public interface DBAccessBean {

	/**
	 * 设置事务是否自动提交
	 */
	public void setAutoCommit(boolean flag) throws DBAccessException;

	/**
	 * @return boolean AutoCommit 返回当前事务的状态
	 */

	public boolean getAutoCommit();

	/**
	 * @return java.sql.Connection 通过当前数据源产生一个连接
	 */
	public Connection createConnection() throws DBAccessException;

	/**
	 * 得到演化过程中的连接
	 * 
	 * @return 返回数据库连接
	 */
	public Connection getConnection();

	/**
	 * @return int 返回执行查询语句的返回结果集
	 */
	public int queryForInt(String queryStatement, Object... values)
			throws DBAccessException;

	/**
	 * @return List 返回执行查询语句的返回结果集，适合于返回结果集行不多，字段数不多的情况
	 */
	public List<Map<String, Object>> queryForList(String queryStatement,
			Object... values) throws DBAccessException;

	/**
	 * @return List 返回执行查询语句的返回结果集，适合于分页显示情况
	 */
	public List<Map<String, Object>> queryForList(String queryStatement,
			PaginationSupport ps, Object... values) throws DBAccessException;

	/**
	 * @return List 返回执行查询语句的返回结果集
	 */
	public List<DataObject> executeQuery(String queryStatement,
			Object... values) throws DBAccessException;

	/**
	 * @return List 返回执行查询语句的返回结果集
	 */
	public List<DataObject> executeQuery(String queryStatement,
			PaginationSupport ps, Object... values) throws DBAccessException;

	/**
	 * Fetches one row as a DataObject; unlike the other queries it declares no DBAccessException.
	 */
	public DataObject executeSingleQuery(String sqlQuery, Object... args);
	
	/**
	 * 执行更新操作
	 */
	public int executeUpdate(String sqlUpdate, Object... values)
			throws DBAccessException;

	/**
	 * 事务提交
	 */

	public void executeCommit();

	/**
	 * 事务回滚
	 */

	public void executeRollBack();

	/**
	 * Runs one statement once per inner list of parameter values and returns an int result.
	 */
	public int batchUpdate(String sqlUpdate, List<List> list)
			throws DBAccessException;
	
	/**
	 * Gives the paged form of a query for use by the paging variants.
	 */
	public String getPageSql(String sqlQuery);
}
