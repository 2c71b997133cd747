/*
 * Publishes the current view's page fields as request attributes for a JSP to read. merge resolves
 * the view through ViewUtil. For each page field it reads from the bus helper by field name and
 * sets an attribute named after the page field, shaped by the field's type: string, indexed list,
 * map, data collection, single data object or raw object. It can also copy a field's object into
 * the session, exposes error details on failure, and publishes every data dictionary both as a
 * list and as a lookup map. When no view is found, nothing is set.
 */
package com.solvodor.iwap.presentation;

import com.solvodor.iwap.databus.ObjectNotFoundException;
import com.solvodor.iwap.persistence.DataObject;
import com.solvodor.iwap.processor.ProcessContext;
import com.solvodor.ofpiwap.common.DataMapDictionary;
import com.solvodor.ofpiwap.common.xml.XmlCommonBeans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JspPresentationHandler extends BasePresentationHandler {

	private final Log logger = LogFactory.getLog(this.getClass());

	@Override
	public void merge(ProcessContext context) throws Exception {
		merge_p(context);
	}

	private void merge_p(ProcessContext context) throws Exception {
		ViewDefiniens view = ViewUtil.getView(context);
		if (view != null) {
			// 将模型输出到request对象中
			List<PageField> pageFields = view.getPageFields();
			for (PageField pagefield : pageFields) {
				// 如果是普通字符串
				if (pagefield.getType().equals("STRING")) {
					List<PageElement> elements = pagefield.getElements();
					for (PageElement element : elements) {
						try {
							// Several elements share the page field's attribute name, so the last
							// value found wins. Missing values are skipped.
							context.getRequest().setAttribute(
									pagefield.getName(),
									context.getDTBHelper().getStringValue(
											element.getField()));
							System.out.println(pagefield.getName() + " "
									+ context.getDTBHelper().getStringValue(
											element.getField()));
						} catch (ObjectNotFoundException e) {

						}

					}
				}

				if (pagefield.getType().equals("LIST")) {
					List<PageElement> elements = pagefield.getElements();
					List newList = new ArrayList();
					int size = 0;
					try {
						// The row count comes from the first element's values. Any failure,
						// including an empty element list, leaves zero rows and an empty list
						// attribute.
						size = context.getDTBHelper().getAllStringValue(
								elements.get(0).getField()).size();
					} catch (Exception e) {

					}
					// Row i maps each element name to that element's i-th value. For example,
					// three values in the first field give three maps.
					for (int i = 0; i < size; i++) {
						Map<String, String> map = new HashMap<String, String>();
						for (PageElement element : elements) {
							try {
								map.put(element.getName(), context
										.getDTBHelper().getStringValue(
												element.getField(), i));
							} catch (ObjectNotFoundException e) {

							}
						}
						newList.add(map);
					}
					context.getRequest()
							.setAttribute(pagefield.getName(), newList);
				}
				// 如果是MAP
				if (pagefield.getType().equals("MAP")) {
					try {
						System.out.println("--" + pagefield.getName());
						context.getRequest().setAttribute(
								pagefield.getName(),
								context.getDTBHelper().getMapValue(
										pagefield.getField()));
					} catch (ObjectNotFoundException e) {

					}
				}
				// 如果是数据列表
				if (pagefield.getType().equals("DATACOLLECTION")) {
					try {
						List<DataObject> list = context.getDTBHelper()
								.getListValue(pagefield.getField());
						List<PageElement> elements = pagefield.getElements();
						// With elements, each DataObject becomes a map of element name to raw
						// field value, with no dictionary translation. Without elements, the
						// original list is set unchanged.
						if (elements.size() != 0) {
							List newList = new ArrayList();
							for (int i = 0; i < list.size(); i++) {
								DataObject dataMap = list.get(i);
								Map<String, String> map = new HashMap<String, String>();
								for (PageElement element : elements) {
									map.put(element.getName(),
											dataMap.getValue(element.getField()));
								}
								newList.add(map);
							}
							context.getRequest().setAttribute(
									pagefield.getName(), newList);
						} else {
							context.getRequest().setAttribute(
									pagefield.getName(), list);
						}
					} catch (ObjectNotFoundException e) {

					}
				}
				// 如果是数据
				if (pagefield.getType().equals("DATAOBJECT")) {
					try {
						DataObject dataObj = (DataObject) context
								.getDTBHelper()
								.getObjectValue(pagefield.getField());
						List<PageElement> elements = pagefield.getElements();
						// With elements, the attribute is one map of element name to value.
						// Without elements, it is the DataObject itself.
						if (elements.size() != 0) {
							Map<String, String> map = new HashMap<String, String>();
							for (PageElement element : elements) {
								map.put(element.getName(),
										dataObj.getValue(element.getField()));
							}
							context.getRequest().setAttribute(
									pagefield.getName(), map);
						} else {
							context.getRequest().setAttribute(
									pagefield.getName(), dataObj);
						}
					} catch (ObjectNotFoundException e) {

					}
				}
				// 如果是Object
				if (pagefield.getType().equals("OBJECT")) {
					try {
						// Sets whatever the bus holds for the field, with no reshaping.
						context.getRequest().setAttribute(
								pagefield.getName(),
								context.getDTBHelper().getObjectValue(
										pagefield.getField()));
					} catch (ObjectNotFoundException e) {
					}
				}
				// 如果要更新SESSION
				if (pagefield.getUpdateSession() != null
						&& pagefield.getUpdateSession().trim().length() > 0) {
					// This runs for any type. If the object lookup throws, the exception is not
					// caught here and propagates out of merge.
					context.getSession().setAttribute(
							pagefield.getUpdateSession(),
							context.getDTBHelper().getObjectValue(
									pagefield.getField()));
					System.out
							.println("set session attribute "
									+ pagefield.getUpdateSession()
									+ "-"
									+ context.getDTBHelper().getObjectValue(
											pagefield.getField()));
				}
			}
			// 错误信息输出
			if (context.getDTBHelper().getResultFlag() <= 0) {
				// Only failure (a flag of zero or below) sets attributes here. Success adds
				// nothing.
				context.getRequest().setAttribute("_ErrorCode",
						context.getDTBHelper().getErrorCode());
				context.getRequest().setAttribute("_ErrorMessage",
						context.getDTBHelper().getErrorMessage());
			} 

			// 将数据字典输出到前台
			List<XmlCommonBeans> dataMaps = DataMapDictionary.getInstance()
					.getDataMaps();
			for (int i = 0; i < dataMaps.size(); i++) {
				XmlCommonBeans xmlbean = dataMaps.get(i);
				List<DataObject> dataObjects = DataMapDictionary.getInstance()
						.getDataMapList(xmlbean.getAttrValue("name"));
				List newList = new ArrayList();
				// Each dictionary is published twice: DIC_ plus its name as a list of key/value
				// maps, and _DIC_ plus its name as a key-to-value map. A repeated key keeps every
				// entry in the list but only the last value in the map.
				Map newMap = new HashMap();
				for (DataObject dataObject : dataObjects) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("key", dataObject.getValue("key"));
					map.put("value", dataObject.getValue("value"));
					newList.add(map);
					newMap.put(dataObject.getValue("key"),
							dataObject.getValue("value"));
				}
				context.getRequest().setAttribute(
						"DIC_" + xmlbean.getAttrValue("name"), newList);
				context.getRequest().setAttribute(
						"_DIC_" + xmlbean.getAttrValue("name"), newMap);
			}
		}
	}

}
