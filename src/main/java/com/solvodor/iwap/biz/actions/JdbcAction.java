/*
 * Runs one configured SQL statement on a connection from DataSourceFactory, with values from the
 * data transfer bus bound as placeholders. A statement starting with delete, update or insert
 * returns its update count. Any other statement is run as a query: its rows become string maps
 * stored under "rows" in the result data, and a "total" count is added when isBatchQuery is "yes".
 * When the default source's driver class contains "Oracle", the limit element is first rewritten
 * to start plus limit. SQL errors are logged and yield -1, and the statement and connection are
 * closed in the finally block.
 */
package com.solvodor.iwap.biz.actions;

import com.solvodor.iwap.biz.flow.BaseBizAction;
import com.solvodor.iwap.biz.flow.BizActionException;
import com.solvodor.iwap.core.DefaultParseVariable;
import com.solvodor.iwap.core.ParseInfo;
import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.iwap.databus.DataElement;
import com.solvodor.iwap.databus.DataTransferBus;
import com.solvodor.iwap.persistence.DBAccessBeanFactory;
import com.solvodor.iwap.persistence.DBAccessConfig;
import com.solvodor.iwap.persistence.DataObjectImpl;
import com.solvodor.iwap.persistence.DataSourceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class JdbcAction extends BaseBizAction {
	private Logger logger=Logger.getLogger(JdbcAction.class);
	/**
	 * Statement text that DefaultParseVariable turns into ? placeholders; validator rejects it
	 * when it is null or empty.
	 */
	private String sqlStr;
	/**
	 * Only "yes", in any case, turns on the paged SQL and the total count. Only "no" lets a single
	 * row be returned unwrapped.
	 */
	private String isBatchQuery;
	private String autoCommit="true";
	
	@Override
	public int actionExecute(DTBHelper dtbHelper) throws BizActionException {
		List<Map<String,String>>rows=new ArrayList<Map<String,String>>();
		Connection conn=null;
		try {
			conn=DataSourceFactory.getDataSource().getConnection();
		} catch (SQLException e1) {
			// Unlike later SQL errors, a failed connection is thrown as BizActionException rather
			// than returned as -1.
			throw new BizActionException("获取数据库连接失败!");
		}
		String sql=null;
		PreparedStatement pstm=null;
		try {
			//处理oracle分页语句
			if(dtbHelper.getDataTransferBus().getElement("limit")!=null){
				// For example, start 20 and limit 10 store 30 as the new limit value at index 0. A
				// start element must be present whenever limit is.
				if(DBAccessConfig.getDBAccessConfig().getDefaultSourceDef().getDbClass().indexOf("Oracle")!=-1){
					DataTransferBus dtb=dtbHelper.getDataTransferBus();
					DataElement de=dtb.getElement("limit");
					String limit=String.valueOf(de.getAllValues().get(0));
					String start=String.valueOf(dtb.getElement("start").getAllValues().get(0));
					int limitNum=Integer.parseInt(limit)+Integer.parseInt(start);
					dtb.addElement("limit", Integer.valueOf(limitNum), 0);
				}
			}
			DefaultParseVariable parse=new DefaultParseVariable(dtbHelper.getDataTransferBus());
			// A statement that begins with delete, update or insert, in any case, is run as an
			// update.
			String head=sqlStr.trim().toLowerCase();
			boolean isUpdate=head.startsWith("delete")||head.startsWith("update")||head.startsWith("insert");
			String paramSql=sqlStr;
			if(!isUpdate){
				if(isBatchQuery!=null&&isBatchQuery.equalsIgnoreCase("yes")){
					// Batch queries run the statement returned by getPageSql; updates always keep
					// the raw text.
					paramSql=DBAccessBeanFactory.getDBAccessBean().getPageSql(sqlStr);
				}
			}
			// The parsed result gives the SQL with ? in place of variables plus their values in
			// order, and the loop below binds them by position.
			ParseInfo parseInfo=parse.parse(paramSql, "?");
			sql=parseInfo.getTargetStr();
			List<String> params=parseInfo.getParam();
			logger.info("执行sql语句:"+sql+"参数:"+params);
			pstm=conn.prepareStatement(sql);
			for(int i=0;i<params.size();i++){
				// Every parameter is bound as a string; JDBC parameter indexes start at 1.
				pstm.setString(i+1, params.get(i));
			}
			if(isUpdate){
				// The update returns before retData is touched.
				return pstm.executeUpdate();
			}else{
				Map ret=new HashMap();
				ResultSet rs=pstm.executeQuery();
				ResultSetMetaData rsmd=pstm.getMetaData();
				List<String> cols=new ArrayList<String>();
				// Column labels are read once from the metadata, so SQL aliases become the keys of
				// every row map.
				for(int i=0;i<rsmd.getColumnCount();i++){
					cols.add(rsmd.getColumnLabel(i+1));
				}
				while(rs.next()){
					Map<String,String> row=new DataObjectImpl();
					for(int j=0;j<cols.size();j++){
						row.put(cols.get(j), rs.getString(cols.get(j)));
					}
					rows.add(row);
				}
				rs.close();
				if(isBatchQuery!=null&&isBatchQuery.equalsIgnoreCase("yes")){
					// The count wraps the unpaged sqlStr, parsed again so its own parameters are
					// bound. For example, a page of 10 rows may report a total of 250.
					ParseInfo parseCntInfo=parse.parse(sqlStr, "?");
					logger.info("执行统计sql：select count(*) from("+parseCntInfo.getTargetStr()+") tbl");
					PreparedStatement pstm1=conn.prepareStatement("select count(*) from("+parseCntInfo.getTargetStr()+") tbl");
					for(int i=0;i<parseCntInfo.getParam().size();i++){
						pstm1.setString(i+1, parseCntInfo.getParam().get(i));
					}
					ResultSet rs1=pstm1.executeQuery();
					int count=0;
					// Only the last row's value is kept; count stays 0 if the count query returns
					// no row.
					while(rs1.next()){
						count=rs1.getInt(1);
					}
					rs1.close();
					pstm1.close();
					ret.put("total", count);
				}
				// The single row is returned as a map, not a list, only when isBatchQuery is "no"
				// and exactly one row came back.
				if(isBatchQuery==null||!isBatchQuery.equalsIgnoreCase("no")||rows.size()!=1){
					ret.put("rows", rows);
				}else{
					ret.put("rows", rows.get(0));
				}
				// Result data is cleared first, so keys from earlier steps, such as an old total,
				// do not survive.
				dtbHelper.getResultContext().getRetData().clear();
				dtbHelper.getResultContext().getRetData().putAll(ret);
				pstm.close();
				// Returns the number of rows read, which for a batch query is the page size, not
				// the total.
				return rows.size();
			}
		} catch (SQLException e) {
			logger.error("执行sql语句:"+sql+"出错",e);
			// The SQL error is logged with the statement text and reported as -1 instead of being
			// thrown.
			return -1;
		}finally{
			// The statement and connection are closed on every path; a failure on close is
			// swallowed.
			if(pstm!=null){
				try {
					pstm.close();
				} catch (SQLException e) {
					pstm=null;
				}
			}
			if(conn!=null){
				try {
					conn.close();
				} catch (SQLException e) {
					conn=null;
				}
			}
		}
	}

	public String getSqlStr() {
		return sqlStr;
	}

	public void setSqlStr(String sqlStr) {
		this.sqlStr = sqlStr;
	}

	public String getIsBatchQuery() {
		return isBatchQuery;
	}

	public void setIsBatchQuery(String isBatchQuery) {
		this.isBatchQuery = isBatchQuery;
	}

	public String getAutoCommit() {
		return autoCommit;
	}

	public void setAutoCommit(String autoCommit) {
		this.autoCommit = autoCommit;
	}

	@Override
	public boolean validator(DTBHelper dbHelper) {
		// A missing statement sets result flag 0 and error code 09999, and the check returns
		// false.
		if(sqlStr==null||"".equals(sqlStr)){
			dbHelper.getDataTransferBus().getResultContext().setResultFlag(0);
			dbHelper.getDataTransferBus().getResultContext().setErrorCode("09999");
			dbHelper.getDataTransferBus().getResultContext().setErrorMessage("sql语句为空!");
			return false;
		}
		return true;
	}
}
