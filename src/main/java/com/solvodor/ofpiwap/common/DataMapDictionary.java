/*
 * Loads named lookup dictionaries from the DataMap elements of an XML file and keeps each in two
 * forms: a TreeMap sorted by key, and a list of DataObjects with "key" and "value" entries in load
 * order. A DataMap with a sql attribute is filled from that query's rows, using its first child's
 * key and value attributes as column names; otherwise each child supplies a key and a value
 * directly. One shared instance comes from getInstance. init must run before initDataMap, which
 * rebuilds a single dictionary from the parsed elements that init kept.
 */
package com.solvodor.ofpiwap.common;

import com.solvodor.iwap.persistence.DBAccessBean;
import com.solvodor.iwap.persistence.DBAccessBeanFactory;
import com.solvodor.iwap.persistence.DataObject;
import com.solvodor.iwap.persistence.DataObjectImpl;
import com.solvodor.iwap.web.WebContextUtil;
import com.solvodor.iwap.web.WebEnv;
import com.solvodor.ofpiwap.common.xml.XmlCommonBeans;
import com.solvodor.ofpiwap.common.xml.XmlParse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataMapDictionary{
	/**
	 * Maps each dictionary name to its sorted key/value map; getDataMap returns null for an
	 * unknown name.
	 */
	private Map<String,TreeMap> mapDic = new HashMap<String,TreeMap>();	
	private Map<String,List<DataObject>> listDic = new HashMap<String,List<DataObject>>();

	/**
	 * Parsed DataMap elements, kept so initDataMap can re-run a query without rereading the file;
	 * null until init runs.
	 */
	private List<XmlCommonBeans> dataMaps;
	
	public void init(String filename) throws Exception {
		XmlParse xmlReader = new XmlParse();
		
		// With a known webapp path, the file name is appended to it as a path; otherwise the file
		// is read as a resource stream.
		if (WebEnv.webappPath != null) {
			xmlReader
					.init(new File(WebEnv.webappPath + filename));
		} else {
			xmlReader.init(WebContextUtil
					.getResourceAsStream(filename));
		}
		List<XmlCommonBeans> xmlbeans = xmlReader.getXmlBean("DataMap");
		DBAccessBean db = DBAccessBeanFactory.getDBAccessBean();

		for (int i = 0; i < xmlbeans.size(); i++) {
			TreeMap tempMap = new TreeMap();
			List<DataObject> dicList = new ArrayList<DataObject>();
			
			XmlCommonBeans xmlbean = xmlbeans.get(i);

			if (xmlbean.getAttrValue("sql") != null) {
				List items = xmlbean.getBeanChilds();
				XmlCommonBeans item = (XmlCommonBeans) items.get(0);

				String sqlstr = xmlbean.getAttrValue("sql");
				List<DataObject> dataObjects = db
						.executeQuery(sqlstr);
				String keyfield = item.getAttrValue("key");
				String valuefield = item.getAttrValue("value");
				for (DataObject dataObject : dataObjects) {
					// In the TreeMap a repeated key keeps the last value, while the list keeps
					// every row.
					tempMap.put(dataObject.getValue(keyfield),
							dataObject.getValue(valuefield));
					DataObject dataobj = new DataObjectImpl();
					dataobj.setValue("key", dataObject.getValue(keyfield));
					dataobj.setValue("value", dataObject.getValue(valuefield));
					dicList.add(dataobj);
				}

			} else {
				List items = xmlbean.getBeanChilds();

				for (int j = 0; j < items.size(); j++) {
					XmlCommonBeans item = (XmlCommonBeans) items.get(j);

					tempMap.put(item.getAttrValue("key"), item
							.getAttrValue("value"));
					DataObject dataobj = new DataObjectImpl();
					dataobj.setValue("key", item.getAttrValue("key"));
					dataobj.setValue("value", item.getAttrValue("value"));
					dicList.add(dataobj);
				}
			}
			// A second DataMap with the same name replaces the first in both maps.
			mapDic.put(xmlbean.getAttrValue("name"), tempMap);
			listDic.put(xmlbean.getAttrValue("name"), dicList);
		}
		dataMaps = xmlbeans;		
	}
	
	public void initDataMap(String name) throws Exception{
		DBAccessBean db = DBAccessBeanFactory.getDBAccessBean();
		for (int i = 0; i < dataMaps.size(); i++) {
			TreeMap tempMap = new TreeMap();
			List<DataObject> dicList = new ArrayList<DataObject>();			
			XmlCommonBeans xmlbean = dataMaps.get(i);
			// Every element with a matching name is rebuilt, so with duplicate names the last one
			// wins; an unknown name changes nothing.
			if(xmlbean.getAttrValue("name").equals(name)){
				if (xmlbean.getAttrValue("sql") != null) {
					List items = xmlbean.getBeanChilds();
					XmlCommonBeans item = (XmlCommonBeans) items.get(0);

					String sqlstr = xmlbean.getAttrValue("sql");
					List<DataObject> dataObjects = db
							.executeQuery(sqlstr);
					String keyfield = item.getAttrValue("key");
					String valuefield = item.getAttrValue("value");
					for (DataObject dataObject : dataObjects) {
						tempMap.put(dataObject.getValue(keyfield),dataObject.getValue(valuefield));
						DataObject dataobj = new DataObjectImpl();
						dataobj.setValue("key", dataObject.getValue(keyfield));
						dataobj.setValue("value", dataObject.getValue(valuefield));
						dicList.add(dataobj);
					}

				} else {
					List items = xmlbean.getBeanChilds();

					for (int j = 0; j < items.size(); j++) {
						XmlCommonBeans item = (XmlCommonBeans) items.get(j);

						tempMap.put(item.getAttrValue("key"), item.getAttrValue("value"));
						DataObject dataobj = new DataObjectImpl();
						dataobj.setValue("key", item.getAttrValue("key"));
						dataobj.setValue("value", item.getAttrValue("value"));
						dicList.add(dataobj);
					}
				}
				mapDic.remove(xmlbean.getAttrValue("name"));
				mapDic.put(xmlbean.getAttrValue("name"), tempMap);
				listDic.remove(xmlbean.getAttrValue("name"));
				listDic.put(xmlbean.getAttrValue("name"), dicList);
			}
		}
	}
	
	private static DataMapDictionary dataMapDictionary;
    private DataMapDictionary(){
    	
    }
	/**
	 * Creates the shared instance lazily on the first call and returns the same one afterwards.
	 */
	public static DataMapDictionary getInstance(){
		if(dataMapDictionary==null){
			dataMapDictionary = new DataMapDictionary();
		}
		return dataMapDictionary;
	}
	
	public Map getDataMap(String name) {
		return mapDic.get(name);
	}

	public List<DataObject> getDataMapList(String name) {
		// Returns the ordered key/value list for a name, or null when none was loaded.
		return listDic.get(name);
	}
	
	public List<XmlCommonBeans> getDataMaps(){
		return dataMaps;
	}

}
