/*
 * Reads ConfigItem elements from an XML stream into ConfigItem objects with their parameters, then
 * sets each one up by reflection in document order. A "static" item assigns its class's declared
 * fields from parameters matched by field name. A "single" item gets an object from a no-argument
 * factory method and calls its initial method with all parameter values; other types are skipped.
 * getConfigManager returns the one eagerly built instance, and failures are logged or printed, not
 * thrown.
 */
package com.solvodor.ofpiwap.common.config;

import com.solvodor.ofpiwap.common.xml.XmlCommonBeans;
import com.solvodor.ofpiwap.common.xml.XmlParse;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigManager {

	private final Log logger = LogFactory.getLog(getClass());

	private List<ConfigItem> configList = new ArrayList<ConfigItem>();

	private Map<String, ConfigItem> configItems = new HashMap<String, ConfigItem>();

	private static ConfigManager configManager = new ConfigManager();

	private XmlParse xmlReader = new XmlParse();

	private ConfigManager() {
	}

	public static ConfigManager getConfigManager() {
		return configManager;
	}
	/**
	 * Opens the named file and delegates; failures are only printed.
	 */
	public void init(String configfile) {
		try {
			init(new FileInputStream(configfile));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void init(InputStream is) {

		try {
			xmlReader.init(is);
			List<XmlCommonBeans> beans = xmlReader.getXmlBean("ConfigItem");
			System.out.println("取得初始化类");
			for (int i = 0; i < beans.size(); i++) {
				XmlCommonBeans xmlBean = beans.get(i);
				ConfigItem item = new ConfigItem();
				item.setName(xmlBean.getAttrValue("name"));
				item.setType(xmlBean.getAttrValue("type"));
				item.setClassName(xmlBean.getAttrValue("class"));
				item.setDescription(xmlBean.getAttrValue("description"));
				item.setFactoryMethod(xmlBean.getAttrValue("factoryMethod"));
				item.setInitialMethod(xmlBean.getAttrValue("initialMethod"));

				List<XmlCommonBeans> paras = xmlBean.getBeanChilds();

				for (int x = 0; x < paras.size(); x++) {
					XmlCommonBeans para = paras.get(x);
					// An array parameter collects its children's text into a String[] that is
					// stored under "arrayParam" and passed as one argument.
					if ("array".equalsIgnoreCase(para.getAttrValue("paraType"))) {
						List<XmlCommonBeans> arrayParam = para.getBeanChilds();
						String[] arrayStr = new String[arrayParam.size()];
						for (int j = 0; j < arrayParam.size(); j++) {
							arrayStr[j] = arrayParam.get(j).getNodeValue();
						}
						item.getParameters().put("arrayParam", arrayStr);
						item.getParams().add(arrayStr);
					} else {
						// Otherwise the first child is the parameter name and the second is its
						// value; only the value becomes an argument.
						XmlCommonBeans paraName = para.getBeanChild(0);
						XmlCommonBeans paraValue = para.getBeanChild(1);
						item.getParameters().put(paraName.getNodeValue(),
								paraValue.getNodeValue());
						item.getParams().add(paraValue.getNodeValue());
					}
				}
				// configList grows across init calls, so each later call runs every item
				// registered so far again.
				configList.add(item);
				configItems.put(item.getName(), item);
			}
			System.out.println("开始初始化......");
			logger.info("开始初始化......");
			initConfigItem();
			System.out.println("初始化完毕");
			logger.info("初始化完毕");
		} catch (Exception e) {
			logger.error("初始化异常", e);
		}

	}

	private void initConfigItem() throws Exception {
		for (int i = 0; i < configList.size(); i++) {
			ConfigItem item = configList.get(i);
			System.out.println("初始化" + item.getName() + "-" + item.getDescription());
			if (item.getType().equalsIgnoreCase("static")) {
				Field[] fields = Class.forName(item.getClassName())
						.getDeclaredFields();
				for (int j = 0; j < fields.length; j++) {
					Field field = fields[j];
					// A field with no matching parameter is set to null, and the null target means
					// only static fields can be assigned.
					field.set(null, item.getParameters().get(field.getName()));
				}
			} else if (item.getType().equalsIgnoreCase("single")) {
				Class ownerClass = Class.forName(item.getClassName());
				Method factoryMethod = ownerClass.getDeclaredMethod(item
						.getFactoryMethod());
				// Passing the class as the target suits a static factory, since invoke ignores the
				// target for static methods.
				Object ownerObj = factoryMethod.invoke(ownerClass);
				item.setOwnObj(ownerObj);
				// One argument for each parameter, in document order, even when names repeat.
				int paraCount = item.getParams().size();
				Class[] paraType = new Class[paraCount];
				Object[] paras = item.getParams().toArray();
				for (int j = 0; j < paraCount; j++) {
					// Argument types are the values' runtime classes, so two string values need an
					// initial method taking (String, String), and an array parameter needs
					// String[].
					paraType[j] = paras[j].getClass();
				}
				Method initMethod = ownerClass.getMethod(item
						.getInitialMethod(), paraType);
				initMethod.invoke(ownerObj, paras);
			}
		}
	}

	public Map<String, ConfigItem> getConfigItems() {
		return configItems;
	}

}
