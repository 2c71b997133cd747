/*
 * Runs SQL against MySQL through the JDBC helpers inherited from BaseDBAccessBean and turns rows
 * into DataObject or Map values. While AutoCommit is true, which the constructor sets, each public
 * operation opens a connection into the shared conn field and passes it to closeAll when done, so
 * each call stands alone. With AutoCommit false, calls reuse whatever conn already holds.
 * Statements bind parameters when args are given and run plain text otherwise. Paging either
 * appends a LIMIT clause (executeQuery with PaginationSupport) or fills the $start$ and $limit$
 * placeholders from getPageSql (queryForList), and both write a total back into the
 * PaginationSupport.
 */
package com.solvodor.iwap.persistence;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @ClassName: DBAccessMySql.java
 * @Description: 封装对于MySql数据库的操作
 */

public class DBAccessMySql extends BaseDBAccessBean {

    private final Log logger = LogFactory.getLog(this.getClass());

    /**
     * With AutoCommit true, each call opens its own connection. Code that wants several statements
     * on one connection must turn the flag off first.
     */
    public DBAccessMySql() {
        this.AutoCommit = true;
    }

    /**
     * @return Connection
     */
    public Connection getConnection() {
        // Returns the field as it stands. After an AutoCommit call, that is the connection the
        // call opened and passed to closeAll.
        return conn;
    }

    /**
     * 根据查询SQL返回结果集
     *
     * @param sqlQuery src="java.lang.String"
     * @return List<DataObject>
     * @throws DBAccessException
     */
    public List<DataObject> executeQuery(String sqlQuery, Object... args)
            throws DBAccessException {
        long begintime = System.currentTimeMillis();
        logger.info("begintime is " + begintime);
        List<DataObject> returnList = new ArrayList<DataObject>();
        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet resultset = null;
        // createConnection runs outside the try, so an exception from it reaches the caller
        // without passing through the catch or closeAll.
        if (AutoCommit)
            conn = createConnection();
        logger.info("sqlQuery-" + sqlQuery);
        try {
            // With any args, a PreparedStatement is used and getPrepStatement fills its ? markers
            // in order. With none, the SQL text runs as given.
            if (args.length > 0) {
                pstmt = getPrepStatement(conn, sqlQuery, args);
                resultset = pstmt.executeQuery();
            } else {
                stmt = conn.createStatement();
                resultset = stmt.executeQuery(sqlQuery);
            }
            ResultSetMetaData resultsetmetadata = resultset.getMetaData();
            int col = resultsetmetadata.getColumnCount();
            while (resultset.next()) {
                DataObject dataMap = new DataObjectImpl();
                for (int i = 1; i <= col; i++) {
                    // Each value is stored twice, by zero-based position and by column label, and
                    // SQL NULL becomes an empty string. For select id, name returning (7, NULL),
                    // the row holds 7 under 0 and id, and an empty string under 1 and name. Two
                    // columns with the same label keep both positions, but only the later value
                    // under the name.
                    String key = resultsetmetadata.getColumnLabel(i);
                    String value = resultset.getString(i);
                    if (value == null)
                        value = "";
                    dataMap.setValue(i - 1, value);
                    dataMap.setValue(key, value);
                }
                returnList.add(dataMap);
            }
        } catch (SQLException e) {
            logger.error("try executeQuery occur error", e);
            throw new DBAccessException("try executeQuery occur error", e);
        } finally {
            closeAll(resultset, stmt, pstmt, conn);
        }
        long endtime = System.currentTimeMillis();
        logger.info("endtime is " + endtime);
        return returnList;

    }

    /**
     * 带有分页功能的根据查询SQL返回结果集
     *
     * @param sqlQuery src="java.lang.String"
     * @param ps       src="PaginationSupport"
     * @return List<DataObject>
     * @throws DBAccessException
     */
    public List<DataObject> executeQuery(String sqlQuery, PaginationSupport ps, Object... args)
            throws DBAccessException {
        long begintime = System.currentTimeMillis();
        logger.info("begintime is " + begintime);
        List<DataObject> returnList = new ArrayList<DataObject>();
        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet resultset = null;
        if (AutoCommit)
            conn = createConnection();
        // MySQL reads LIMIT a,b as offset a and at most b rows, so b here is start plus the
        // per-query maximum, and setMaxRows below caps the read at the maximum. With start 10 and
        // maximum 10, the clause is LIMIT 10,20, and at most 10 rows come back: rows 11 to 20 of
        // the full result.
        sqlQuery = sqlQuery + " LIMIT " + ps.getStartIndex() + ","
                + (ps.getMaxCountEachQuery() + ps.getStartIndex());
        logger.info("sqlQuery-" + sqlQuery);
        int curRecord = 0;
        // curRecord counts rows of this window, not of the full result. startindex is fixed at 0,
        // so the page kept is the first getCountOnEachPage rows of the window.
        int startindex = 0;
        int stopindex = startindex + ps.getCountOnEachPage();
        try {

            if (args.length > 0) {
                pstmt = getPrepStatement(conn, sqlQuery, args);
                pstmt.setMaxRows(ps.getMaxCountEachQuery());
                resultset = pstmt.executeQuery();
            } else {
                stmt = conn.createStatement();
                stmt.setMaxRows(ps.getMaxCountEachQuery());
                resultset = stmt.executeQuery(sqlQuery);
            }
            ResultSetMetaData resultsetmetadata = resultset.getMetaData();
            int col = resultsetmetadata.getColumnCount();
            while (resultset.next()) {
                // With 7 rows returned and 5 per page, rows 0 to 4 are copied and rows 5 and 6 are
                // only counted.
                if (curRecord >= startindex && curRecord < stopindex) {
                    DataObject dataMap = new DataObjectImpl();
                    for (int i = 1; i <= col; i++) {
                        String key = resultsetmetadata.getColumnLabel(i);
                        String value = resultset.getString(i);
                        if (value == null)
                            value = "";
                        dataMap.setValue(i - 1, value);
                        dataMap.setValue(key, value);

                    }
                    returnList.add(dataMap);
                }
                curRecord++;
            }
            // The total is rows seen plus the offset, so it never exceeds start plus the per-query
            // maximum. In the example above it becomes 17.
            ps.setTotalCount(curRecord + ps.getStartIndex());
        } catch (SQLException e) {
            logger.error("try executeQuery occur error", e);
            // This exception is built without the SQLException, so its getSQLErrorCode returns 0
            // and the driver detail appears only in the log.
            throw new DBAccessException("try executeQuery occur error");
        } finally {
            closeAll(resultset, stmt, pstmt, conn);
        }
        long endtime = System.currentTimeMillis();
        logger.info("endtime is " + endtime);
        return returnList;
    }

    /**
     * 返回单条结果的SQL的执行结果
     *
     * @param sqlQuery src="java.lang.String"
     * @return DataObject
     * @throws DBAccessException
     */
    public DataObject executeSingleQuery(String sqlQuery, Object... args) throws DBAccessException {

        // Runs the unpaged query in full and keeps the first row. null means no rows matched; any
        // further rows are read and dropped.
        List<DataObject> list = this.executeQuery(sqlQuery, args);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 执行更新类的SQL语句
     *
     * @param sqlUpdate src="java.lang.String"
     * @return int 影响记录的数量
     * @throws DBAccessException
     */
    public int executeUpdate(String sqlUpdate, Object... args) throws DBAccessException {

        long begintime = System.currentTimeMillis();
        logger.info("begintime is " + begintime);
        int resultFlag = 0;
        Statement stmt = null;
        PreparedStatement pstmt = null;
        if (AutoCommit)
            conn = createConnection();
        logger.info("sqlUpdate-" + sqlUpdate);
        try {
            // The result is the JDBC update count for the statement.
            if (args.length > 0) {
                pstmt = getPrepStatement(conn, sqlUpdate, args);
                resultFlag = pstmt.executeUpdate();
            } else {
                stmt = conn.createStatement();
                resultFlag = stmt.executeUpdate(sqlUpdate);
            }
        } catch (SQLException e) {
            logger.error("try executeUpdate occur error", e);
            throw new DBAccessException("try executeUpdate occur error", e);

        } catch (Exception e) {
            // Non-SQL failures are wrapped as well, so callers see only DBAccessException from
            // this block.
            logger.error("try executeUpdate occur error", e);
            throw new DBAccessException("try executeUpdate occur error", e);
        } finally {
            closeAll(null, stmt, pstmt, conn);
        }
        long endtime = System.currentTimeMillis();
        logger.info("endtime is " + endtime);
        return resultFlag;

    }

    @Override
    public String getPageSql(String sql) {
        // The derived table needs the _tbl alias in MySQL. $start$ and $limit$ become the offset
        // and row count, and queryForList replaces them with ? markers, so the caller's own ?
        // markers come first in the text.
        return "select * from (" + sql + ") _tbl limit $start$,$limit$";

    }

    /**
     * Prints the paging template with only $start$ swapped, to show the replacement.
     */
    public static void main(String[] args) {

        DBAccessMySql mySql = new DBAccessMySql();
        String sql = mySql.getPageSql("select * from user");
        System.out.println(sql.replaceAll("\\$start\\$", "?"));
    }

    public List<Map<String, Object>> queryForList(String sqlQuery, PaginationSupport ps, Object... args)
            throws DBAccessException {

        List<Map<String, Object>> rst = new ArrayList<Map<String, Object>>();
        PreparedStatement pstmt = null;
        ResultSet resultset = null;
        if (AutoCommit)
            conn = createConnection();

        try {

            // Bound as offset and row count: with start 20 and 10 per page, limit 20,10 returns
            // rows 21 to 30 of the query.
            int idx = ps.getStartIndex();
            int limit = ps.getCountOnEachPage();

            String paginSql = this.getPageSql(sqlQuery);

            paginSql = paginSql.replaceAll("\\$start\\$", "?");
            paginSql = paginSql.replaceAll("\\$limit\\$", "?");
            pstmt = conn.prepareStatement(paginSql);

            // The caller's args keep their positions and the two paging values go last, matching
            // the order of ? markers after replacement. For example, args ("a") with start 20 and
            // page size 10 give params ["a", 20, 10].
            Object[] params = new Object[args.length + 2];
            System.arraycopy(args, 0, params, 0, args.length);
            params[params.length - 2] = idx;
            params[params.length - 1] = limit;

            this.setSqlParameter(pstmt, params);

            resultset = pstmt.executeQuery();
            ResultSetMetaData rsmd = resultset.getMetaData();
            while (resultset.next()) {
                // A HashMap keyed by label, so column order is not kept, and a repeated label
                // keeps only the last column's value.
                Map<String, Object> row = new HashMap<String, Object>();
                for (int i = 0; i < rsmd.getColumnCount(); i++) {
                    String colNm = rsmd.getColumnLabel(i + 1);

                    // CLOB and NCLOB columns are read fully into a String in 1024-character
                    // chunks. A null CLOB becomes an empty string, and an IOException mid-read is
                    // logged while the text read so far is kept.
                    if (rsmd.getColumnType(i + 1) == Types.CLOB || rsmd.getColumnType(i + 1) == Types.NCLOB) {
                        if (resultset.getClob(i + 1) != null) {
                            Reader r = resultset.getClob(i + 1).getCharacterStream();
                            char[] buf = new char[1024];
                            StringBuffer sb = new StringBuffer();
                            try {
                                int length = r.read(buf);
                                while (length != -1) {
                                    char[] target = new char[length];
                                    System.arraycopy(buf, 0, target, 0, length);
                                    sb.append(target);
                                    length = r.read(buf);
                                }
                            } catch (IOException e) {
                                logger.error("try read clob error", e);
                            }
                            row.put(colNm, sb.toString());
                        } else {
                            row.put(colNm, "");
                        }
                    } else {
                        // Other types keep the driver's Java object, so unlike executeQuery, SQL
                        // NULL stays null here.
                        row.put(colNm, resultset.getObject(i + 1));

                    }
                }
                rst.add(row);
            }

            // The total counts the unpaged query with the same args, so it is the full match
            // count, independent of the page.
            String countSql = new StringBuilder(" select count(*) from( ").append(sqlQuery).append(" ) tbl").toString();

            int count = this.queryForInt(countSql, args);
            ps.setTotalCount(count);
            return rst;
        } catch (SQLException e) {
            logger.error("try queryForList occur error", e);
            throw new DBAccessException("try queryForList occur error", e);
        } finally {
            closeAll(null, null, pstmt, conn);
        }
    }

}
