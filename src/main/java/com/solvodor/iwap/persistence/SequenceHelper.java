/*
 * Builds formatted IDs for each key from the SYS_NO table, taking one block of numbers per
 * database visit. The first call for a key, or any call once its block is used up, reads the row
 * through an updatable result set under SERIALIZABLE isolation. That call moves NEXT_ID forward by
 * CACHE_SIZE in the database and stores the block in the static cache. Later calls count up
 * NEXT_ID and down CACHE_SIZE in memory until CACHE_SIZE reaches zero, and a missing row is
 * inserted with defaults. Each ID is the prefix padded with zeros, then the number, then the
 * postfix, with $name$ placeholders replaced by date values.
 */
package com.solvodor.iwap.persistence;

import com.solvodor.iwap.common.util.DateUtil;
import com.solvodor.iwap.common.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class SequenceHelper {
	private static Logger log = Logger.getLogger(SequenceHelper.class);
	private static String seqSql = "select NO_ID,NEXT_ID,NO_LENGTH,PREFIX,POSTFIX,CACHE_SIZE from SYS_NO"
			+ " where no_id=?";
	private static String insertSeqSql = "insert into SYS_NO(no_id,no_name,no_length,next_id,"
			+ "year_reset,month_reset,day_reset,cache_size) values(?,?,20,101,'0','0','0',100)";
	/**
	 * Used when the CACHE_SIZE column is blank and for rows inserted here. It matches the 100 in
	 * insertSeqSql.
	 */
	private static int defaultCacheSize = 100;
	/**
	 * Holds one string map per key, with NO_LENGTH, NEXT_ID (the last number handed out), PREFIX,
	 * POSTFIX and CACHE_SIZE (the numbers still left in the block). It is only touched inside the
	 * synchronized generate.
	 */
	private static Map<String, Map<String, String>> cache = new HashMap<String, Map<String, String>>();
	private static Map<String, String> variable = new HashMap<String, String>();

	public synchronized static String generate(String colNm) {
		Map<String, String> map;
		int length;
		String prefix = "";
		String postfix = "";
		long nextId = 0;
		String nextIdStr = "";
		String cacheSize = "";
		String id = "";
		// Trace with NEXT_ID 101 and CACHE_SIZE 100: the database call returns 101, writes 201
		// back and caches 99 left. This path then hands out 102 to 200, and at zero the next call
		// reads 201.
		if (cache.containsKey(colNm)
				&& Integer.parseInt(cache.get(colNm).get("CACHE_SIZE")) > 0) {
			map = cache.get(colNm);
			length = Integer.parseInt(map.get("NO_LENGTH"));
			nextIdStr = String.valueOf(Long.parseLong(map.get("NEXT_ID")) + 1);
			prefix = map.get("PREFIX");
			postfix = map.get("POSTFIX");
			cacheSize = String.valueOf(Integer.parseInt(map.get("CACHE_SIZE"))
					- 1);
			map.put("NEXT_ID", nextIdStr);
			map.put("CACHE_SIZE", cacheSize);
			prefix = transVariable(prefix);
			postfix = transVariable(postfix);
			// The pad width is NO_LENGTH minus the postfix and number lengths after placeholders
			// are replaced. For example, length 20, an empty postfix and number 101 give 17.
			id = StringUtil.rightPad(prefix, length - postfix.length()
					- nextIdStr.length(), "0");
			id += nextIdStr + postfix;
		} else {
			// The bean is prepared only for the insert of a missing row. The SELECT and the
			// NEXT_ID update use their own connection from DataSourceFactory.
			DBAccessPool.createDbBean();
			DBAccessBean dbBean = DBAccessPool.getDbBean();
			PreparedStatement pstm = null;
			ResultSet rs = null;
			Connection conn = null;
			try {
				conn = DataSourceFactory.getDataSource().getConnection();
				// The row is read and its NEXT_ID written back through the same result set via
				// updateRow, under the strictest isolation level.
				conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
				pstm = conn.prepareStatement(seqSql, ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_UPDATABLE);
				pstm.setString(1, colNm);
				rs = pstm.executeQuery();

				map = new HashMap<String, String>();
				if (rs.next()) {
					length = rs.getInt("NO_LENGTH");
					nextIdStr = rs.getString("NEXT_ID");
					prefix = StringUtil.trimNull(rs.getString("PREFIX"));
					postfix = StringUtil.trimNull(rs.getString("POSTFIX"));
					cacheSize = StringUtil.trimNull(rs.getString("CACHE_SIZE"));
					if (StringUtil.isBlank(cacheSize)) {
						cacheSize = String.valueOf(defaultCacheSize);
					}
					if (StringUtil.isBlank(nextIdStr)) {
						// With a blank NEXT_ID and a CACHE_SIZE of 100, this call hands out 1 and
						// stores 101 + 100 = 201.
						nextId = Long.parseLong(cacheSize) + 1;
						nextIdStr = "1";
					} else {
						nextId = Long.parseLong(nextIdStr);
						// A NEXT_ID of 1 or less restarts at 1, and the database then gets 2 +
						// CACHE_SIZE.
						if(nextId<=1){
							nextId = 2;
							nextIdStr = "1";
						}
					}
					rs.updateLong("NEXT_ID", nextId + Long.parseLong(cacheSize));
					rs.updateRow();
				} else {
					// The new row starts with NEXT_ID 101 and CACHE_SIZE 100, while this call
					// hands out 1 and caches 99 more. The next database read therefore starts at
					// 101.
					log.warn("数据库未设置[" + colNm + "]先执行插入语句:[" + insertSeqSql
							+ "]!");
					dbBean.executeUpdate(insertSeqSql, new Object[] { colNm,
							colNm });
					length = 20;
					cacheSize = String.valueOf(defaultCacheSize);
					nextIdStr = "1";
				}
				map.put("NO_LENGTH", String.valueOf(length));
				map.put("NEXT_ID", nextIdStr);
				map.put("PREFIX", prefix);
				map.put("POSTFIX", postfix);
				// The count is one less than the block because this call has already used one
				// number.
				map.put("CACHE_SIZE",
						String.valueOf(Integer.parseInt(cacheSize) - 1));
				cache.put(colNm, map);
				prefix = transVariable(prefix);
				postfix = transVariable(postfix);
				id = StringUtil.rightPad(prefix, length - postfix.length()
						- nextIdStr.length(), "0");
				id += nextIdStr + postfix;
			} catch (SQLException e) {
				log.error("generate [" + colNm + "] Sequence execute error!", e);
				throw new DBAccessException("generate [" + colNm + "] Sequence execute error!", e);
			} finally {
				// Each resource is closed in its own try, so a failure closing one still lets the
				// rest close. Close errors are only logged.
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException e) {
						rs = null;
						log.error("generate [" + colNm
								+ "] Sequence close rs error!", e);
					}
				}
				if (pstm != null) {
					try {
						pstm.close();
					} catch (SQLException e) {
						pstm = null;
						log.error("generate [" + colNm
								+ "] Sequence close pstm error!", e);
					}
				}
				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException e) {
						conn = null;
						log.error("generate [" + colNm
								+ "] Sequence close conn error!", e);
					}
				}
			}
		}
		return id;
	}

	/**
	 * 转换变量
	 * 
	 * @param src
	 *            (如:$currentDay$$currentYear$)
	 * @return
	 */
	private static String transVariable(String src) {
		variable.put("currentDay", DateUtil.getCurrentDate());
		variable.put("currentYear", DateUtil.getCurrentDate("yyyy"));
		variable.put("currentMonth", DateUtil.getCurrentDate("yyyyMM"));
		Pattern p = Pattern.compile("\\$[\\w]+\\$");
		Matcher m = p.matcher(src);
		while (m.find()) {
			// The pattern has no capture groups, so groupCount is 0 and only group(0), the whole
			// $name$ token, is handled.
			for (int i = 0; i <= m.groupCount(); i++) {
				String varName = m.group(i);
				if (varName.length() < 3)
					continue;
				varName = varName.substring(1, varName.length() - 1);

				String varValue = null;
				if (variable.get(varName) != null) {
					varValue = variable.get(varName);
				}
				if (varValue == null || "".equals(varValue)) {
					varValue = "";
				}
				// replaceAll swaps every copy of the token at once, so
				// "$currentYear$-$currentYear$" becomes "yyyy-yyyy" with the year filled in.
				src = src.replaceAll("\\$" + varName + "\\$", varValue);
			}
		}
		return src;
	}
}
