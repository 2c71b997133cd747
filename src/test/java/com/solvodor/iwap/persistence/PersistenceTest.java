/*
 * Checks the data access beans against MariaDB through the factory's configured source. The checks
 * cover queries, updates, batches, paging, transaction commit and rollback, the Oracle bean's key
 * casing and rownum paging, the pooled DBCP source, and block-reserving number generation. One
 * scratch table is created per class and shared. The first test uses ids below 10 and filters on
 * that, while the transaction test uses ids 11 and 12, so their rows stay apart whatever order
 * JUnit picks.
 */
package com.solvodor.iwap.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvodor.iwap.common.util.DateUtil;
import com.solvodor.iwap.web.WebApp;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database classes against MariaDB, configured from dbsource.xml as the application is.
 */
public class PersistenceTest {

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		DBAccessBean db = DBAccessBeanFactory.getDBAccessBean();
		// The table is dropped first, so leftover rows from an earlier run cannot change the
		// counts.
		db.executeUpdate("drop table if exists t_persist");
		db.executeUpdate("create table t_persist (id int primary key, name varchar(20))");
	}

	@Test
	public void mysqlBeanQueriesUpdatesAndPages() {
		DBAccessBean db = DBAccessBeanFactory.getDBAccessBean();
		assertTrue(db instanceof DBAccessMySql);
		assertEquals(1, db.executeUpdate("insert into t_persist values (?, ?)", 1, "one"));
		List<List> rows = Arrays.asList((List) Arrays.asList(2, "two"), Arrays.asList(3, "three"), Arrays.asList(4, "four"));
		assertEquals(3, db.batchUpdate("insert into t_persist values (?, ?)", rows));

		List<DataObject> all = db.executeQuery("select id, name from t_persist where id < 10 order by id");
		assertEquals(4, all.size());
		assertEquals("two", all.get(1).getValue("name"));
		// Column indexes start at 0, so index 1 is the name.
		assertEquals("two", all.get(1).getValue(1));
		assertEquals("three", db.executeQuery("select name as nm from t_persist where id = ?", 3).get(0).getValue("nm"));
		assertEquals("four", db.executeSingleQuery("select name from t_persist where id = ?", 4).getValue("name"));
		assertNull(db.executeSingleQuery("select name from t_persist where id = ?", 9));
		assertEquals(4, db.queryForInt("select count(*) from t_persist where id < 10"));
		assertEquals("one", db.queryForList("select name as nm from t_persist where id < ?", "2").get(0).get("nm"));

		// This page returns ids 2 and 3, so the first argument skips one row and the second is the
		// page size. getTotalCount then reports the unpaged count of 4, not the third argument.
		PaginationSupport page = new PaginationSupport(1, 2, 3);
		List<DataObject> paged = db.executeQuery("select id as n from t_persist where id < 10 order by id", page);
		// executeQuery gives the ids back as strings. queryForList below gives numbers instead.
		assertEquals(Arrays.asList("2", "3"), Arrays.asList(paged.get(0).getValue("n"), paged.get(1).getValue("n")));
		assertEquals(4, page.getTotalCount());

		// With an offset of 2, the page starts at id 3 and holds ids 3 and 4.
		page = new PaginationSupport(2, 2, 2);
		List<Map<String, Object>> list = db.queryForList("select id as n from t_persist where id < ? order by id", page, "10");
		assertEquals(2, list.size());
		assertEquals(3, ((Number) list.get(0).get("n")).intValue());
		assertEquals(4, page.getTotalCount());
	}

	@Test
	public void transactionsAfterAQueryCommitAndRollBack() throws Exception {
		// auto-commit on before any connection only records the mode
		DBAccessBeanFactory.getDBAccessBean().setAutoCommit(true);
		DBAccessBean db = DBAccessBeanFactory.getDBAccessBean();
		// The query opens the connection first, so the switch to manual commit applies to a live
		// connection.
		db.executeQuery("select id from t_persist");
		db.setAutoCommit(false);
		db.executeUpdate("insert into t_persist values (?, ?)", 11, "kept");
		db.executeCommit();
		// the transaction's connection is released with its end
		assertTrue(db.getConnection().isClosed());
		DBAccessBean other = DBAccessBeanFactory.getDBAccessBean();
		// A separate bean sees the committed row, which shows the commit reached the database.
		assertEquals("kept", other.executeSingleQuery("select name from t_persist where id = 11").getValue("name"));

		DBAccessBean undone = DBAccessBeanFactory.getDBAccessBean();
		undone.setAutoCommit(false);
		undone.executeUpdate("insert into t_persist values (?, ?)", 12, "undone");
		undone.executeRollBack();
		assertTrue(undone.getConnection().isClosed());
		// After the rollback the row is absent for another bean.
		assertNull(other.executeSingleQuery("select name from t_persist where id = 12"));
	}

	@Test
	public void oracleBeanGivesLowerCaseKeysAndPagesByRownum() throws Exception {
		DBAccessOracle oracle = new DBAccessOracle();
		// The column is selected in upper case but read with a lower-case key.
		assertEquals("Li Si", oracle.executeQuery("select ACCT_NAME from acct_info where acct_id = ?", "6222000000000002")
				.get(0).getValue("acct_name"));
		// MariaDB in Oracle mode knows rownum, so the paging SQL runs on the bean's own transaction connection
		oracle.setAutoCommit(false);
		// sql_mode is set per session, so only statements on this connection run in Oracle mode.
		// The rollback after the paged query ends that transaction.
		oracle.getConnection().createStatement().execute("SET SESSION sql_mode = 'ORACLE'");
		// An offset of 1 and a page size of 2 give the second and third matching ids. The total is
		// the three unpaged matches.
		PaginationSupport page = new PaginationSupport(1, 2, 2);
		List<DataObject> rows = oracle.executeQuery("select acct_id from acct_info where acct_id like '6222%' order by acct_id", page);
		oracle.executeRollBack();
		assertEquals("6222000000000002", rows.get(0).getValue("acct_id"));
		assertEquals(2, rows.size());
		assertEquals(3, page.getTotalCount());
	}

	@Test
	public void dataSourceIsPooledFromDbsource() throws Exception {
		// The cast holds only while the factory builds a DBCP BasicDataSource. Its URL must be the
		// default source's URL.
		BasicDataSource ds = (BasicDataSource) DataSourceFactory.getDataSource();
		assertEquals(DBAccessConfig.getDBAccessConfig().getDefaultSourceDef().getJdbcUrl(), ds.getUrl());
		try (Connection conn = ds.getConnection()) {
			assertTrue(conn.isValid(2));
		}
	}

	@Test
	public void sequenceHelperReservesBlocksAndFillsPrefixAndPostfix() {
		String name = "seq" + System.nanoTime();
		// A new name starts at 1, padded to twenty digits. NEXT_ID then reads 101, so the first
		// call reserved a block of 100.
		assertEquals("00000000000000000001", SequenceHelper.generate(name));
		assertEquals("00000000000000000002", SequenceHelper.generate(name));
		assertEquals(101, DBAccessBeanFactory.getDBAccessBean().queryForInt("select NEXT_ID from SYS_NO where NO_ID = ?", name));

		String year = DateUtil.getCurrentDate("yyyy");
		DBAccessBean db = DBAccessBeanFactory.getDBAccessBean();
		db.executeUpdate("delete from SYS_NO where NO_ID = 'yearly'");
		// NO_LENGTH covers the whole id. Four year digits and the postfix X leave seven digits, so
		// 5 becomes "0000005".
		db.executeUpdate("insert into SYS_NO(NO_ID, NO_LENGTH, NEXT_ID, PREFIX, POSTFIX, CACHE_SIZE) values ('yearly', 12, 5, '$currentYear$', 'X', 2)");
		assertEquals(year + "000000" + "5X", SequenceHelper.generate("yearly"));
		// Reserving a block of two moves NEXT_ID from 5 to 7. Ids 5 and 6 are then served without
		// touching the table.
		assertEquals(7, db.queryForInt("select NEXT_ID from SYS_NO where NO_ID = 'yearly'"));
		assertEquals(year + "000000" + "6X", SequenceHelper.generate("yearly"));
		// the block of two is used up: the next id reserves a new one
		assertEquals(year + "000000" + "7X", SequenceHelper.generate("yearly"));
		// The second block moves NEXT_ID from 7 to 9.
		assertEquals(9, db.queryForInt("select NEXT_ID from SYS_NO where NO_ID = 'yearly'"));
	}
}
