/*
 * Runs SQL against Oracle with the same inherited connection and parameter helpers as the MySQL
 * class, converting each row to a DataObject. Column names come from getColumnName and are
 * lower-cased, so callers read values by lower-case name. When AutoCommit is true, each call opens
 * a connection into conn and passes it to closeAll at the end. Paged executeQuery wraps the query
 * in a ROWNUM subquery. getPageSql offers a template with $start$ and $limit$ placeholders for
 * callers that bind the bounds themselves.
 */
package com.solvodor.iwap.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @ClassName: DBAccessOracle
 * @Description: 封装对于ORACLE数据库的操作
 */

public class DBAccessOracle extends BaseDBAccessBean {

    private final Log logger = LogFactory.getLog(this.getClass());

    /**
     * 根据查询SQL返回结果集
     *
     * @param sqlQuery src="java.lang.String"
     * @return List<DataObject>
     * @throws DBAccessException
     */
    public List<DataObject> executeQuery(String sqlQuery, Object... args)
            throws DBAccessException {

        List<DataObject> returnList = new ArrayList<DataObject>();
        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet resultset = null;
        // No constructor here sets AutoCommit, so whether a call opens its own connection depends
        // on the value inherited from BaseDBAccessBean.
        if (AutoCommit)
            conn = createConnection();
        logger.info("sqlQuery-" + sqlQuery);
        try {
            if (args.length > 0) {
                // With any args, getPrepStatement fills the ? markers in order; otherwise the text
                // runs as a plain Statement.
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
                    // This uses getColumnName rather than getColumnLabel and lower-cases it.
                    // Oracle reports unquoted names in upper case, so selecting USER_ID is read
                    // back under user_id.
                    String key = resultsetmetadata.getColumnName(i);
                    String value = resultset.getString(i);
                    // SQL NULL is stored as an empty string under both the position and the name.
                    if (value == null)
                        value = "";
                    dataMap.setValue(i - 1, value);
                    dataMap.setValue(key.toLowerCase(), value);
                }
                returnList.add(dataMap);
            }
        } catch (SQLException e) {
            logger.error("try executeQuery occur error", e);
            throw new DBAccessException("try executeQuery occur error", e);
        } finally {
            closeAll(resultset, stmt, pstmt, conn);
        }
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
        // ROWNUM starts at 1 in the inner select, so rowno above start and up to start plus the
        // maximum selects rows start+1 to start+maximum; start 10 and maximum 10 give rows 11 to
        // 20. The outer select also returns rowno as the first column, so position 0 of each row
        // holds the row number and the query's own columns begin at position 1.
        sqlQuery = "select * from (select rownum rowno,a.* from (" + sqlQuery
                + ") a) tmpTable where tmpTable.rowno >"
                + ps.getStartIndex() + " and tmpTable.rowno<="
                + (ps.getMaxCountEachQuery() + ps.getStartIndex());
        logger.info("sqlQuery-" + sqlQuery);
        int curRecord = 0;
        int startindex = 0;
        // startindex is fixed at 0, so only the first getCountOnEachPage rows of the window are
        // copied; the rest are only counted.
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
                if (curRecord >= startindex && curRecord < stopindex) {
                    DataObject dataMap = new DataObjectImpl();
                    for (int i = 1; i <= col; i++) {
                        String key = resultsetmetadata.getColumnName(i);
                        System.out.println("key---"  + key.toLowerCase());
                        String value = resultset.getString(i);
                        if (value == null)
                            value = "";
                        dataMap.setValue(i - 1, value);
                        dataMap.setValue(key.toLowerCase(), value);

                    }
                    returnList.add(dataMap);
                }
                curRecord++;
            }
            // The total is rows seen plus the offset: 7 rows read with start 10 gives 17, never
            // more than start plus the maximum.
            ps.setTotalCount(curRecord + ps.getStartIndex());
        } catch (SQLException e) {
            logger.error("try executeQuery occur error", e);
            // Built without the SQLException, so getSQLErrorCode on this exception returns 0.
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

        // Runs the unpaged query and keeps only the first row, or returns null when there is none.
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
            if (args.length > 0) {
                pstmt = getPrepStatement(conn, sqlUpdate, args);
                // The result is the JDBC update count for the statement.
                resultFlag = pstmt.executeUpdate();
            } else {
                stmt = conn.createStatement();
                resultFlag = stmt.executeUpdate(sqlUpdate);
            }
        } catch (SQLException e) {
            logger.error("try executeUpdate occur error", e);
            throw new DBAccessException("try executeUpdate occur error", e);

        } catch (Exception e) {
            // Non-SQL failures are wrapped as well, so callers see only DBAccessException.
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

        // Here $limit$ is compared with row_num as an inclusive upper row number, not a count, so
        // a caller must bind start plus page size: start 20 and 30 yield rows 21 to 30. Each
        // result row also carries an extra row_num column.
        return new StringBuilder("select * from (select tbl.*,rownum row_num from (").append(sql)
                .append(") tbl) tbl1 where row_num>$start$ and row_num<=$limit$").toString();
    }


}
