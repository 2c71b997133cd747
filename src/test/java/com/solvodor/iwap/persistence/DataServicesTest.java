/*
 * Checks the services that sit on the database. These are the sequence generator with its per-type
 * prefixes and date resets, the thread-based writers for tokens and transaction logs, the
 * transaction cache, the dictionaries reloaded from sys_dict, application parameters, and named
 * in-memory caches. Each test seeds or clears the rows it reads. Where it changes shared state,
 * such as a dictionary entry, it undoes the change in a finally block.
 */
package com.solvodor.iwap.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvodor.iwap.cache.CacheService;
import com.solvodor.iwap.common.sequence.SequenceService;
import com.solvodor.iwap.common.util.DateUtil;
import com.solvodor.iwap.databus.ApplicationContext;
import com.solvodor.iwap.persistence.sync.LoggerDB;
import com.solvodor.iwap.persistence.sync.TokenDBOper;
import com.solvodor.iwap.persistence.sync.TransCacheFactory;
import com.solvodor.iwap.web.WebApp;
import com.solvodor.ofpiwap.common.DataMapDictionary;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sequences, background writers, caches, dictionaries and parameters over MariaDB.
 */
public class DataServicesTest {

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	@Test
	public void sequenceServiceNumbersEachTypeAndRestartsADailyRowFromAnotherDayAtOne() throws Exception {
		DBAccessBean db = DBAccessBeanFactory.getDBAccessBean();
		// The table is emptied so type counters start from nothing. The seeded type-4 row is dated
		// 2000-01-01 with value 42, which tests the daily restart.
		db.executeUpdate("delete from eb_sys_sequence");
		db.executeUpdate("insert into eb_sys_sequence values ('4', 42, '2000', '01', '01')");
		SequenceService service = SequenceService.getServiceInstance();
		String today = DateUtil.getCurrentDate();
		// Type 1 is "P" plus eight digits, and it continues across calls.
		assertEquals("P00000001", service.getSequence("1"));
		assertEquals("P00000002", service.getSequence("1"));
		// Yearly numbers carry "Y" and the year; monthly numbers carry "M" and the year and month.
		// Each starts at 0001.
		assertEquals("Y" + today.substring(0, 4) + "0001", service.getSequence("2"));
		assertEquals("M" + today.substring(0, 6) + "0001", service.getSequence("3"));

		// The stored row is from another day and holds 42, yet today's first number is 0001. Later
		// calls go on from there.
		assertEquals("D" + today + "0001Z", service.getSequence("4"));
		assertEquals("D" + today + "0002Z", service.getSequence("4"));
		assertEquals("D" + today + "0003Z", service.getSequence("4"));
	}

	/**
	 * The join waits at most ten seconds. If the thread is still running, the assertions read the
	 * table anyway.
	 */
	private static void runThread(Thread thread) throws Exception {
		thread.start();
		thread.join(10000);
	}

	@Test
	public void backgroundWritersLeaveTheirRows() throws Exception {
		Map<String, String> token = new HashMap<String, String>();
		token.put("usrId", "admin");
		// nanoTime keeps the session id and transaction code distinct between runs, so each query
		// finds only this run's row.
		token.put("sessionId", "S-" + System.nanoTime());
		token.put("tokenId", "first");
		runThread(new TokenDBOper(token));
		token.put("tokenId", "second");
		runThread(new TokenDBOper(token));
		DBAccessBean db = DBAccessBeanFactory.getDBAccessBean();
		// Both writes used the same session, and the row read back holds the second token.
		assertEquals("second", db.executeSingleQuery("select NONCE from cli_nonce where JSESSIONID = ?", token.get("sessionId")).getValue("NONCE"));

		Map<String, String> log = new HashMap<String, String>();
		String txCode = "TX" + System.nanoTime();
		log.put("txCode", txCode);
		log.put("userId", "admin");
		log.put("txFlag", "0");
		log.put("remark", "done");
		log.put("reqTime", "120000");
		runThread(new LoggerDB(log));
		assertEquals("done", db.executeSingleQuery("select TX_RMK from SYS_TX_INFO where TX_CD = ?", txCode).getValue("TX_RMK"));
	}

	@Test
	public void transCacheAnswersByTransactionCode() {
		assertEquals("Account query", TransCacheFactory.getTransCache().getCache("AcctQuery").get(0).get("tx_nm"));
		// An unknown code gives null, not an empty list.
		assertNull(TransCacheFactory.getTransCache().getCache("Nope"));
	}

	@Test
	public void dictionariesAndParametersComeFromTheFileAndTheDatabase() throws Exception {
		DataMapDictionary dic = DataMapDictionary.getInstance();
		assertEquals("Female", dic.getDataMap("sex").get("F"));
		assertEquals("Current", dic.getDataMapList("acctType").get(1).getValue("value"));
		DBAccessBean db = DBAccessBeanFactory.getDBAccessBean();
		db.executeUpdate("insert into sys_dict values ('9', 'Loan')");
		try {
			// This reloads the dictionary from the database so the new key is seen. The finally
			// block deletes the row and reloads again, so the cached dictionary does not keep
			// "Loan" for other tests.
			dic.initDataMap("acctType");
			assertEquals("Loan", dic.getDataMap("acctType").get("9"));
		} finally {
			db.executeUpdate("delete from sys_dict where dict_key = '9'");
			dic.initDataMap("acctType");
		}

		// This re-reads the parameter file before the values are checked.
		ApplicationContext.getInstance().init("WEB-INF/config/appparam.xml");
		assertEquals("IWAP", ApplicationContext.getInstance().getObject("appName"));
		assertEquals("95500", ApplicationContext.getInstance().getObject("serviceTel"));
	}

	@Test
	public void cacheServiceKeepsDataInNamedCaches() {
		CacheService cache = CacheService.getCacheService();
		cache.createCache("test");
		// Creating an existing cache a second time does not throw.
		cache.createCache("test");
		cache.setCacheData("test", "k", "v");
		assertEquals("v", cache.getCacheData("test", "k"));
		assertNull(cache.getCacheData("test", "missing"));
		// A cache that was never created gives null rather than an error.
		assertNull(cache.getCacheData("noCache", "k"));
	}
}
