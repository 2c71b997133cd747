/*
 * Abstract JDBC base that keeps one Connection in conn and lets the AutoCommit flag decide how
 * long it lives. In auto-commit mode, batchUpdate, queryForInt and both queryForList variants get
 * a connection through createConnection, which reuses conn if it is still open, and closeAll shuts
 * it in their finally blocks. After setAutoCommit(false), closeAll leaves the connection alone, so
 * it stays open across calls. It closes only when executeCommit or executeRollBack ends the
 * transaction and switches back to auto-commit. Subclasses supply the DataObject queries,
 * executeUpdate and getPageSql. All calls on one instance share conn without synchronization.
 */
package com.solvodor.iwap.persistence;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseDBAccessBean implements DBAccessBean {

	private final Log logger = LogFactory.getLog(getClass());

	protected DataSource ds = null;

	protected Connection conn = null;

	/**
	 * Mirrors the mode last applied; false means conn must stay open until executeCommit or
	 * executeRollBack, which both reset this to true.
	 */
	protected boolean AutoCommit = true;

	/**
	 * Records the mode first, then opens a connection only when a manual transaction begins. Under
	 * JDBC, switching an open connection back to true while a transaction is pending commits that
	 * transaction.
	 */
	public void setAutoCommit(boolean flag) throws DBAccessException {

		this.AutoCommit = flag;

		try {

			if (!flag
					&& (conn == null || conn.isClosed())) {
				logger.debug("now is createConnection");
				conn = createConnection();

			} else {
				logger.debug("conn is not null");
			}

			// When flag is true and no connection is open, only the mode is recorded.
			if (conn != null && !conn.isClosed())
				conn.setAutoCommit(this.AutoCommit);

		} catch (SQLException e) {
			logger.error("SQLException[" + e.getErrorCode() + "]" + "["
					+ e.getMessage() + "]");
			throw new DBAccessException("set auto commit failure", e);
		}

	}

	public boolean getAutoCommit() {
		return this.AutoCommit;
	}

	/**
	 * Returns conn unchanged while it is open, so nested calls within one operation share one
	 * connection; otherwise builds a connection from the default source definition and stores it
	 * in conn. An isJndi value of "yes", in any case, uses the DataSource; any other value uses
	 * DriverManager with the configured driver, URL and credentials.
	 */
	public Connection createConnection() throws DBAccessException {
		try {
			if(conn!=null && !conn.isClosed()){
				return conn;
			}
		} catch (SQLException e1) {
			throw new DBAccessException(e1.getMessage());
		}
		
		DBSourceDef dbSrcDef = DBAccessConfig.getDBAccessConfig()
				.getDefaultSourceDef();

		if (dbSrcDef.getIsJndi().equalsIgnoreCase("yes")) {

			// The DataSource is fetched once and cached in ds, so later connections skip the
			// lookup.
			if (ds == null) {
				ds = DataSourceFactory.getDataSource();
				if (ds == null) {
					throw (new DBAccessException("get datasource error"));
				}
			}
			try {
				conn = ds.getConnection();
			} catch (SQLException e) {
				logger.error("try get connection occur error", e);
				throw (new DBAccessException("try get connection occur error"));
			} catch (Exception e) {
				e.printStackTrace();

			}

		} else {
			conn = createConnection(dbSrcDef.getDriverClassName(), dbSrcDef
					.getJdbcUrl(), dbSrcDef.getDbUser(), dbSrcDef
					.getDbPassword());
		}

		return conn;

	}

	/**
	 * Loading and instantiating the driver class lets drivers that self-register do so before
	 * DriverManager is asked. The returned connection is not stored here; the no-argument
	 * createConnection assigns it to conn. Any failure is logged with its cause and rethrown as
	 * DBAccessException.
	 */
	public Connection createConnection(String driverClass, String jdbcstr,
			String user, String password) throws DBAccessException {
		try {
			Class.forName(driverClass).newInstance();
			return DriverManager.getConnection(jdbcstr, user, password);

		} catch (Exception e) {
			logger.error("try get connection occur error", e);
			throw (new DBAccessException("try get connection occur error"));
		}
	}

	/**
	 * Returns the shared connection as is: null before any work, and possibly closed after an
	 * auto-commit call.
	 */
	public Connection getConnection() {
		return this.conn;
	}

	/**
	 * Binds each inner list as one row of parameters in list order, adds every row to a single
	 * batch and executes it once. The return is the sum of the per-row update counts, so three
	 * rows that each touch 2 records give 6.
	 */
	public int batchUpdate(String sqlUpdate, List<List> list)
			throws DBAccessException {

		long begintime = System.currentTimeMillis();
		logger.info("begintime is " + begintime);
		int resultFlag = 0;
		Statement stmt = null;
		PreparedStatement pstmt = null;

		// In manual mode conn is not refreshed here, so setAutoCommit(false) must already have
		// opened it.
		if (this.AutoCommit)
			conn = createConnection();

		logger.info("sqlUpdate-" + sqlUpdate);

		try {
			pstmt = conn.prepareStatement(sqlUpdate);

			for (int i = 0; i < list.size(); i++) {
				List arg = list.get(i);
				setSqlParameter(pstmt, arg.toArray());
				pstmt.addBatch();
			}

			int[] rst = pstmt.executeBatch();

			for (int i = 0; i < rst.length; i++) {
				resultFlag = resultFlag + rst[i];
			}

		} catch (SQLException e) {
			logger.error("try executeUpdate occur error", e);
			throw new DBAccessException("try executeUpdate occur error", e);

		} catch (Exception e) {
			logger.error("try executeUpdate occur error", e);
			throw new DBAccessException("try executeUpdate occur error", e);
		} finally {
			// Closes the prepared statement, and the connection only in auto-commit mode, whether
			// or not the batch succeeded.
			this.closeAll(null, stmt, pstmt, conn);
		}

		long endtime = System.currentTimeMillis();

		logger.info("endtime is " + endtime);
		return resultFlag;
	}

	public abstract List<DataObject> executeQuery(String sqlQuery, Object... args)
			throws DBAccessException;

	public abstract List<DataObject> executeQuery(String sqlQuery,
			PaginationSupport ps, Object... args) throws DBAccessException;

	public abstract DataObject executeSingleQuery(String sqlQuery, Object... args)
			throws DBAccessException;
	
	public abstract int executeUpdate(String sqlUpdate, Object... args)
			throws DBAccessException;

	/**
	 * In auto-commit mode this only closes. If commit fails, AutoCommit stays false, so the
	 * closeAll in finally keeps the connection open and executeRollBack can still use it.
	 */
	public void executeCommit() {
		try {
			if (!this.AutoCommit) {
				conn.commit();
				// Auto-commit is restored before closeAll, so closeAll closes the connection.
				conn.setAutoCommit(true);
				this.AutoCommit = true;

			}
		} catch (SQLException e) {

			logger.error("try commit occur error" + e.getMessage());
			throw (new DBAccessException("try commit occur error"));
		} finally {
			this.closeAll(null, null, null, conn);
		}
	}

	/**
	 * Rolls back only in manual mode; afterwards AutoCommit is true, so closeAll in finally closes
	 * the connection and the next call opens a new one.
	 */
	public void executeRollBack() {
		try {
			if (!this.AutoCommit) {
				conn.rollback();
				// 在回滚时同时设定事务为自动提交
				conn.setAutoCommit(true);
				this.AutoCommit = true;

			}
		} catch (SQLException e) {
			logger.error("try rollback occur error" + e.getMessage());
			throw (new DBAccessException("try rollback occur error"));
		} finally {
			this.closeAll(null, null, null, conn);
		}
	}

	/**
	 * Prepares a statement on the given connection and binds every argument by position, starting
	 * at 1, with setObject, logging each one. The caller owns the returned statement and must
	 * close it.
	 */
	protected PreparedStatement getPrepStatement(Connection con,
			String sqlStatement, Object... args) throws SQLException {
		PreparedStatement pst = con.prepareStatement(sqlStatement);
		pst.clearParameters();
		int i = 1;
		for (Object arg : args) {
			logger.info("Statement Parameters[" + i + "][" + arg + "]");
			pst.setObject(i++, arg);
		}
		return pst;
	}

	/**
	 * Closes each non-null resource in the order result set, statement, prepared statement,
	 * connection. The connection is closed only while AutoCommit is true, which keeps a manual
	 * transaction's connection alive between calls. A SQLException from any close is logged and
	 * rethrown as DBAccessException.
	 */
	protected void closeAll(ResultSet resultset, Statement stmt,
			PreparedStatement ps, Connection con) throws DBAccessException {

		try {

			if (resultset != null) {
				resultset.close();
				resultset = null;
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			if (ps != null) {

				ps.close();
				ps = null;
			}
			if (this.AutoCommit) {
				if (con != null && !con.isClosed()) {

					con.close();
					con = null;
				}

			}

		} catch (SQLException e) {

			logger.error("execute close ", e);
			throw new DBAccessException("execute close ", e);

		}
	}
	
	/**
	 * Subclasses return a paged form of the query containing $start$ and then $limit$, placed
	 * after all other placeholders, because paged queryForList turns them into the last two bound
	 * parameters.
	 */
	public abstract String getPageSql(String sqlQuery);
	

	/**
	 * 查询特定查询返回的结果数
	 * */

	public int queryForInt(String sqlQuery, Object... args)
			throws DBAccessException {

		PreparedStatement pstmt = null;
		ResultSet resultset = null;

		if (this.AutoCommit)
			this.conn = createConnection();

		try {
			pstmt = conn.prepareStatement(sqlQuery);
			setSqlParameter(pstmt, args);
			resultset = pstmt.executeQuery();
			// Only the first column of the first row is read, so a select count(*) yields the
			// count. With no rows, next() returns false and getInt throws SQLException, which
			// surfaces as DBAccessException.
			resultset.next();
			return resultset.getInt(1);

		} catch (SQLException e) {
			logger.error("try queryForInt occur error", e);
			throw new DBAccessException("try queryForInt occur error", e);

		} finally {
			// The result set is not passed in, but under JDBC closing its statement also closes
			// it.
			this.closeAll(null, null, pstmt, conn);
		}

	}

	/**
	 * 得到指定（sql）申明的结果集，不进行分页处理
	 * */
	public List<Map<String, Object>> queryForList(String sqlQuery, Object... args)
			throws DBAccessException {

		// Returns one HashMap per row, keyed by column label so aliases become keys. A label
		// repeated in the select keeps only its last column's value, and an empty result gives an
		// empty list.
		List<Map<String, Object>> rst = new ArrayList<Map<String, Object>>();
		PreparedStatement pstmt = null;
		ResultSet resultset = null;

		if (this.AutoCommit)
			this.conn = createConnection();

		try {
			pstmt = conn.prepareStatement(sqlQuery);
			setSqlParameter(pstmt, args);
			resultset = pstmt.executeQuery();

			ResultSetMetaData rsmd = resultset.getMetaData();

			while (resultset.next()) {

				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < rsmd.getColumnCount(); i++) {
					String colNm = rsmd.getColumnLabel(i + 1);
					// 当字段类型为CLOB或NCLOB，进行额外处理
					if (rsmd.getColumnType(i + 1) == Types.CLOB
							|| rsmd.getColumnType(i + 1) == Types.NCLOB) {
						// A null CLOB becomes an empty string rather than null; otherwise the
						// whole character stream is copied in 1024-char chunks, appending only the
						// count each read returns, until read gives -1.
						if (resultset.getClob(i + 1) != null) {
							Reader r = resultset.getClob(i + 1)
									.getCharacterStream();
							char[] buf = new char[1024];
							int length;
							StringBuffer sb = new StringBuffer();
							try {
								length = r.read(buf);
								while (length != -1) {
									char[] target = new char[length];
									System.arraycopy(buf, 0, target, 0, length);
									sb.append(target);
									length = r.read(buf);
								}
							} catch (IOException e) {
								// A read failure is logged, and the row keeps the text read so
								// far.
								logger.error("try read clob error",e);
							}
							row.put(colNm, sb.toString());
						} else {
							row.put(colNm, "");
						}
					} else {
						// 其他字段类型
						row.put(colNm, resultset.getObject(i + 1));
					}
				}
				rst.add(row);

			}

			return rst;

		} catch (SQLException e) {

			logger.error("try queryForList occur error", e);
			throw new DBAccessException("try queryForList occur error", e);

		} finally {
			this.closeAll(null, null, pstmt, conn);
		}

	}

	/**
	 * 得到指定（sql）申明的结果集，并进行分页处理
	 * */
	public List<Map<String, Object>> queryForList(String sqlQuery,
			PaginationSupport ps, Object... args) throws DBAccessException {

		// Fetches one page, then sets the total count on ps from a second query over the unpaged
		// SQL; ps must be non-null.
		List<Map<String, Object>> rst = new ArrayList<Map<String, Object>>();
		PreparedStatement pstmt = null;
		ResultSet resultset = null;

		if (this.AutoCommit)
			this.conn = createConnection();

		try {
			int idx = ps.getStartIndex();
			// limit is the end position, not the page size: a start of 20 with 10 per page binds
			// 20 and 30.
			int limit = ps.getCountOnEachPage() + idx;
			
			String paginSql = this.getPageSql(sqlQuery);
			// The $ is escaped because replaceAll treats its pattern as a regex, where a bare $ is
			// an end anchor.
			paginSql = paginSql.replaceAll("\\$start\\$", "?");
			paginSql = paginSql.replaceAll("\\$limit\\$", "?");
			
		
			pstmt = conn.prepareStatement(paginSql);
			
			// The caller's arguments come first and the two paging values last, matching the
			// marker positions required of getPageSql.
			Object[] params = new Object[args.length+2];
			System.arraycopy(args, 0, params, 0, args.length);
			params[params.length - 2] = idx;
			params[params.length - 1] = limit;
			
			setSqlParameter(pstmt, params);
			resultset = pstmt.executeQuery();

			ResultSetMetaData rsmd = resultset.getMetaData();

			while (resultset.next()) {

				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < rsmd.getColumnCount(); i++) {
					// Keys here come from getColumnName, while the unpaged variant uses
					// getColumnLabel; drivers may report different names for an aliased column.
					String colNm = rsmd.getColumnName(i + 1);
					// 当字段类型为CLOB或NCLOB，进行额外处理
					if (rsmd.getColumnType(i + 1) == Types.CLOB
							|| rsmd.getColumnType(i + 1) == Types.NCLOB) {
						if (resultset.getClob(i + 1) != null) {
							Reader r = resultset.getClob(i + 1)
									.getCharacterStream();
							char[] buf = new char[1024];
							int length;
							StringBuffer sb = new StringBuffer();
							try {
								length = r.read(buf);
								while (length != -1) {
									char[] target = new char[length];
									System.arraycopy(buf, 0, target, 0, length);
									sb.append(target);
									length = r.read(buf);
								}
							} catch (IOException e) {
								logger.error("try read clob error",e);
							}
							row.put(colNm, sb.toString());
						} else {
							row.put(colNm, "");
						}
					} else {
						// 其他字段类型
						row.put(colNm, resultset.getObject(i + 1));
					}
				}
				rst.add(row);

			}

			// 统计原查询的总记录数
			String countSql = 
				new StringBuilder(" select count(*) from( ")
				.append(sqlQuery)
				.append(" ) tbl")
				.toString();
			
			
			// The count wraps the original query as a derived table aliased tbl and reuses the
			// original arguments without paging. It runs only after all rows are read, because in
			// auto-commit mode queryForInt picks up this same open connection and closes it in its
			// finally. The outer closeAll then finds the connection already closed.
			int count = this.queryForInt(countSql, args);
			ps.setTotalCount(count);
			return rst;

		} catch (SQLException e) {

			logger.error("try queryForList occur error", e);
			throw new DBAccessException("try queryForList occur error", e);

		} finally {
			this.closeAll(null, null, pstmt, conn);
		}

	}

	/**
	 * Binds arguments by 1-based position according to their runtime type; null and unlisted types
	 * such as Long fall through to setObject.
	 */
	protected void setSqlParameter(PreparedStatement pstmt, Object... args)
			throws SQLException {
		if (args.length > 0)
			for (int i = 0; i < args.length; i++) {
				// Any java.util.Date, including subclasses, is bound as a SQL DATE through a
				// java.sql.Date built from its millisecond value.
				if(args[i] instanceof java.util.Date){
					pstmt.setDate(i+1, new java.sql.Date(((java.util.Date)args[i]).getTime()));
				}else if (args[i] instanceof Integer || args[i] instanceof Double || args[i] instanceof Float) {
					// Integer, Double and Float all go through setDouble via their string form, so
					// Float 1.1f binds as 1.1 rather than the widened 1.100000023841858, and
					// Integer 5 binds as 5.0.
					pstmt.setDouble(i+1, Double.parseDouble(String.valueOf(args[i])));
				}else if(args[i] instanceof String){
					pstmt.setString(i+1, (String)args[i]);
				}else{
					pstmt.setObject(i+1, args[i]);
				}
			}
	}
	
}
