/*
 * Wraps one Ehcache CacheManager behind a lazily created shared instance, so callers can create
 * named caches and read or write string values by key. init must be called with a config resource
 * before any other method, since the manager field stays null until then. Lookups on a missing
 * cache or key log a warning and return null.
 */
package com.solvodor.iwap.cache;

import com.solvodor.iwap.web.WebContextUtil;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheService {

	private final Log  logger  =  LogFactory.getLog(getClass());

	private static CacheService cacheService;

	private CacheManager cacheManager;


	public static CacheService getCacheService() {
		// Locking on the class makes the null check and creation one step, so concurrent first
		// callers get the same instance.
		synchronized (CacheService.class) {
			if (cacheService == null) {
				cacheService = new CacheService();
				
			}

			return cacheService;
		}

	}

	public void init(String cacheConfigFile) {
		this.cacheManager = CacheManager.create(WebContextUtil
				.getResourceAsStream(cacheConfigFile));
	}

	public CacheManager getCacheManager() {
		return this.cacheManager;
	}

	public Cache getCache(String name) {
		return this.cacheManager.getCache(name);
	}

	public void createCache(String name) {
		
		logger.debug("开始创建缓存[" + name + "]");
		
		// An existing cache is kept as it is, so a second call only logs a warning.
		if (this.cacheManager.cacheExists(name)) {
			logger.warn("缓存[" + name + "]" + "已存在无需创建");

		} else {
		
			this.cacheManager.addCache(name);
		}
	
		logger.debug("创建缓存[" +name+"]"+"成功！");
		
	}

	public Object getCacheData(String cacheName, String key) {
		
		Object rst = null;
		Cache cache = this.getCache(cacheName);
		if(cache != null) {
			Element e = cache.get(key);
			if(e != null) {
				rst = e.getObjectValue();
			}
			else {
				logger.warn("缓存[" + cacheName + "]" + "不存在["+key+"]信息");
			}
		}
		else {
			logger.warn("缓存中不存在缓存["+cacheName+"]"+"使用缓存之前请先创建");
		}
		
		return rst;
		
	}

	public void setCacheData(String cacheName, String key, String value) {
		
		Cache cache = this.getCache(cacheName);
		if(cache != null) {
			// Values are stored as String here, while getCacheData hands them back as Object.
			Element e = new Element(key, value);
			cache.put(e);
		}
		else {
			logger.warn("缓存中不存在缓存["+cacheName+"]"+"使用缓存之前请先创建");
		}
	}

}
