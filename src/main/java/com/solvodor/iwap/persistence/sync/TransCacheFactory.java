/*
 * Keeps the sys_tx_conf rows in memory, grouped by tx_cd. Each row becomes a map of nine column
 * values, and rows that share a code sit in one list in query order. The map is static, so every
 * caller of getCache reads the same data.
 */
package com.solvodor.iwap.persistence.sync;

import com.solvodor.iwap.persistence.DBAccessBean;
import com.solvodor.iwap.persistence.DBAccessPool;
import com.solvodor.iwap.persistence.DataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 系统交易缓存
 * 
 */

public class TransCacheFactory {
	private static TransCacheFactory transCache = null;
	private static Map<String, List<Map<String, String>>> cache = new HashMap<String, List<Map<String, String>>>();

	private TransCacheFactory() {

	}

	/**
	 * Lazily builds the singleton and loads the whole sys_tx_conf table once; a load that fails is
	 * tried again on the next call. Later table changes are not seen until the class is reloaded.
	 */
	public static synchronized TransCacheFactory getTransCache() {
		if (transCache == null) {
			initCache();
			transCache = new TransCacheFactory();
		}
		return transCache;
	}

	/**
	 * Does nothing; loading happens only in getTransCache.
	 */
	public void init() {
	}

	private static void initCache() {
		DBAccessPool.createDbBean();
		DBAccessBean dbBean = DBAccessPool.getDbBean();

		// 此处只加载，前台业务只根据交易代码就能查到对应的业务信息
		cache.clear();
		// Each row's tx_cd becomes the cache key.
		List<DataObject> list = dbBean.executeQuery("SELECT * FROM sys_tx_conf");

		Iterator<DataObject> it = list.iterator();
		List<Map<String, String>> tmp = null;
		while (it.hasNext()) {
			DataObject row = it.next();
			String key = row.getValue("tx_cd");
			Map<String, String> map = new HashMap<String, String>();
			map.put("tx_nm", row.getValue("tx_nm"));
			map.put("flow_num", row.getValue("flow_num"));
			map.put("param_opcode", row.getValue("param_opcode"));
			map.put("op_code", row.getValue("op_code"));
			map.put("login_flag", row.getValue("login_flag"));
			map.put("token_flag", row.getValue("token_flag"));
			map.put("log_flag", row.getValue("log_flag"));
			map.put("disest_flag", row.getValue("disest_flag"));
			map.put("disest_clazz", row.getValue("disest_clazz"));
			// Two rows with the same tx_cd end up as two maps in one list. Putting the same list
			// back again changes nothing.
			tmp = cache.get(key);
			if (tmp == null) {
				tmp = new ArrayList<Map<String, String>>();
			}
			tmp.add(map);
			cache.put(key, tmp);
		}
		// Releases the bean created at the start of initCache.
		DBAccessPool.releaseDbBean();
	}

	public List<Map<String, String>> getCache(String txCode) {
		// Returns the shared cached list itself, or null when the code has no rows.
		return cache.get(txCode);
	}

}
