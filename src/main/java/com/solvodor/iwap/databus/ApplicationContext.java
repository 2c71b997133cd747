/*
 * Keeps one process-wide table of named parameters, loaded from an XML file's "parameter" nodes
 * either as literal node text or as rows returned by a SQL query. getInstance creates the single
 * instance lazily, and init rebuilds the table from a file. Entries are stored in a list, with a
 * name-to-index map and an index-to-name map kept beside it. Lookups by name go through the name
 * map to the list. DataTransferBus reads this instance as its last lookup scope.
 */
package com.solvodor.iwap.databus;

import com.solvodor.iwap.persistence.DBAccessBean;
import com.solvodor.iwap.persistence.DBAccessBeanFactory;
import com.solvodor.iwap.web.WebContextUtil;
import com.solvodor.iwap.web.WebEnv;
import com.solvodor.ofpiwap.common.xml.XmlCommonBeans;
import com.solvodor.ofpiwap.common.xml.XmlParse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 应用级参数容器（单例），参数从配置文件或数据库加载
 */
public class ApplicationContext {
	private static Log logger = LogFactory.getLog(ApplicationContext.class);
	/**
	 * Name to position in objects; keyMap holds the reverse, position to name.
	 */
	private static Map elementMap;
	private static Map keyMap;
	private static List objects;
	private static ApplicationContext appCtx = null;

	/**
	 * The fields are static, so building the instance also resets the shared collections.
	 */
	private ApplicationContext() {
		elementMap = Collections.synchronizedMap(new HashMap());
		keyMap = Collections.synchronizedMap(new HashMap());
		objects = Collections.synchronizedList(new ArrayList());
	}

	/**
	 * 获取单例实例
	 *
	 * @return ApplicationContext
	 */
	public static synchronized ApplicationContext getInstance() {
		if (appCtx == null) {
			appCtx = new ApplicationContext();
		}
		return appCtx;
	}

	/**
	 * 根据配置文件加载参数
	 *
	 * @param fileName
	 *            String
	 */
	public synchronized void init(String fileName) {
		// All three collections are replaced before loading, so a repeated call drops every
		// earlier parameter instead of merging.
		elementMap = Collections.synchronizedMap(new HashMap());
		keyMap = Collections.synchronizedMap(new HashMap());
		objects = Collections.synchronizedList(new ArrayList());
		XmlParse xmlReader = new XmlParse();
		try {
			if (WebEnv.webappPath != null) {
				// fileName is appended to the web app path exactly as given; when no path is set,
				// it is read as a resource instead.
				xmlReader.init(new File(WebEnv.webappPath + fileName));
			} else {
				xmlReader.init(WebContextUtil.getResourceAsStream(fileName));
			}
			List<XmlCommonBeans> xmlbeans= xmlReader.getXmlBean("parameter");
			DBAccessBean db = DBAccessBeanFactory.getDBAccessBean();
			for(int i=0;i<xmlbeans.size();i++){
				XmlCommonBeans xmlbean=xmlbeans.get(i);
				// A parameter with a sql attribute yields one entry per row: "key" names the
				// column that supplies the entry name and "value" names the column that supplies
				// the object. For example, key="ID" and value="NAME" with rows
				// {ID=1,NAME=a},{ID=2,NAME=b} add "1"→a and "2"→b.
				if(xmlbean.getAttrValue("sql")!=null){
					String sqlstr=xmlbean.getAttrValue("sql");
					String key=xmlbean.getAttrValue("key");
					String value=xmlbean.getAttrValue("value");
					List<Map<String, Object>> list=db.queryForList(sqlstr);
					for(Map row :list){
						// String.valueOf turns a null key column into the name "null".
						addObject(String.valueOf(row.get(key)), row.get(value));
					}		
				}else{
					String key=xmlbean.getAttrValue("name");
					String value=xmlbean.getNodeValue();
					addObject(key, value);
				}
			}
		} catch (Exception e) {
			// Any failure stops the loop, including a blank name rejected by addObject. Entries
			// added before the failure stay loaded.
			logger.error("init ApplicationContext error!", e);
		}
	}

	/**
	 * 增加对象
	 *
	 * @param name
	 *            对象名称
	 * @param obj
	 *            对象
	 * @throws InvalidParameterException
	 *             当参数中名称null或空字串时产生
	 */
	private static void addObject(String name, Object obj) throws InvalidParameterException {
		if (name == null || (name.trim().length() == 0)) {
			logger.error("DataContext.addObject Error:Object name is null or empty string!");
			throw new InvalidParameterException("DataContext.addObject Error:Object name is null or empty string!");
		} else {
			// The list size before the add becomes the new index in both maps. A repeated name is
			// pointed at the newest index, while the older object stays in the list and is still
			// counted by getSize.
			elementMap.put(name, new Integer(objects.size()));
			keyMap.put(new Integer(objects.size()), name);
			objects.add(obj);
		}
	}

	/**
	 * 根据名称从容器中读取对象
	 *
	 * @param name
	 * @return
	 */
	public Object getObject(String name) {
		Integer key = (Integer) elementMap.get(name);
		if (key != null) {
			return objects.get(key.intValue());
		} else {
			return null;
		}
	}

	/**
	 * 判断一个对象是否已经存在
	 *
	 * @param name
	 *            String
	 * @return boolean
	 */
	public boolean isObjectExist(String name) {
		try {
			// An entry stored with a null value reports as absent.
			return getObject(name) != null;
		} catch (ObjectNotFoundException e) {
			return false;
		}
	}

	/**
	 * 当前容器中存放的对象总数
	 *
	 * @return 容器中存放的对象总数
	 */
	public int getSize() {
		return objects.size();
	}
}
