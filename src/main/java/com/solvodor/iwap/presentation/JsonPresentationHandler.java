/*
 * Builds one JSON object from the current view's page fields and leaves it on the data bus under
 * _JSON. merge resolves the view through ViewUtil. For each page field it reads values from the
 * bus helper by field name and writes them under the page field's or element's name, shaped by the
 * field's type. It then adds a result status, publishes data dictionaries as request attributes,
 * and stores the object. When no view is found, nothing is stored.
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
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonPresentationHandler extends BasePresentationHandler {

	private final Log logger = LogFactory.getLog(this.getClass());

	@Override
	public void merge(ProcessContext context) throws Exception {
		merge_p(context);
	}

	private void merge_p(ProcessContext context) throws Exception {
		ViewDefiniens view = ViewUtil.getView(context);
		if (view == null)
			System.out.println("view is null");
		JSONObject jsonObj = new JSONObject();
		if (view != null) {
			// 将模型输出到JSON对象中
			List<PageField> pageFields = view.getPageFields();
			for (PageField pagefield : pageFields) {
				// 如果是普通字符串
				if (pagefield.getType().equals("STRING")) {
					List<PageElement> elements = pagefield.getElements();
					for (PageElement element : elements) {
						try {
							// Every element writes under the same page field name, so with several
							// elements the last value found wins. Values missing on the bus are
							// skipped. In org.json, putting a null value removes the key.
							jsonObj.put(pagefield.getName(), context
									.getDTBHelper().getStringValue(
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
						// The row count comes from the first element's value list. Any failure,
						// including an empty element list, leaves it at zero and yields an empty
						// list.
						size = context.getDTBHelper().getAllStringValue(
								elements.get(0).getField()).size();
					} catch (Exception e) {

					}
					// Row i maps each element name to that element's i-th value. For example, two
					// elements whose first field holds three values give three maps of two entries
					// each.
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
					jsonObj.put(pagefield.getName(), newList);
				}
				// 如果是MAP
				if (pagefield.getType().equals("MAP")) {
					try {
						jsonObj.put(pagefield.getName(), context.getDTBHelper()
								.getMapValue(pagefield.getField()));
					} catch (ObjectNotFoundException e) {

					}
				}
				// 如果是数据列表
				if (pagefield.getType().equals("DATACOLLECTION")) {
					try {
						List<DataObject> list = context.getDTBHelper()
								.getListValue(pagefield.getField());
						List<PageElement> elements = pagefield.getElements();
						JSONArray jsonArray = new JSONArray();
						// With no elements, nothing is added to the JSON for this field.
						if (elements.size() != 0) {
							List newList = new ArrayList();
							// Each row becomes an object with "id" set to the row index and "cell"
							// set to the values in element order. For example, two rows give ids 0
							// and 1.
							for (int i = 0; i < list.size(); i++) {
								JSONObject jsonObjTmp = new JSONObject();
								DataObject dataMap = list.get(i);
								jsonObjTmp.put("id", i);
								JSONArray jsonArrayTmp = new JSONArray();
								for (PageElement element : elements) {
									String dicItemName = element.getDicItem();
									Map dicMap = DataMapDictionary.getInstance().getDataMap(dicItemName);
									// When the element names a dictionary that exists, the cell
									// holds that dictionary's entry for the raw value. A raw value
									// with no entry makes the lookup return null.
									if (dicItemName!=null && dicMap!=null)
										jsonArrayTmp.put(dicMap.get(dataMap.getValue(element.getField())));
									else 
										jsonArrayTmp.put(dataMap.getValue(element.getField()));
								}
								jsonObjTmp.put("cell", jsonArrayTmp);
								jsonArray.put(jsonObjTmp);
							}
							jsonObj.put(pagefield.getName(), jsonArray);
						} else {
							System.out.println("elements size is 0");
						}
					} catch (ObjectNotFoundException e) {
						e.printStackTrace();
					}
				}

				// 如果是数据
				if (pagefield.getType().equals("DATAOBJECT")) {
					try {
						DataObject dataObj = (DataObject) context
								.getDTBHelper()
								.getObjectValue(pagefield.getField());
						List<PageElement> elements = pagefield.getElements();
						if (elements.size() != 0) {
							// Element values go straight into the top-level object under the
							// element names, not nested under the page field name. They can
							// therefore overwrite keys written by other fields.
							for (PageElement element : elements) {
								jsonObj.put(element.getName(),
										dataObj.getValue(element.getField()));
							}
						} else {
							// Without elements, the whole object goes to a request attribute and
							// does not appear in the JSON.
							context.getRequest().setAttribute(
									pagefield.getName(), dataObj);
						}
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
				// A result flag of zero or below counts as failure: "-1" plus the bus error code
				// and message. Otherwise the status is "0" plus _SuccessMsg read from the bus.
				jsonObj.put("_Result", "-1");
				jsonObj.put("_ErrorCode", context
						.getDTBHelper().getErrorCode());
				jsonObj.put("_ErrorMessage", context
						.getDTBHelper().getErrorMessage());
			} else {
				jsonObj.put("_Result", "0");
				jsonObj.put("_SuccessMsg", context
						.getDTBHelper().getStringValue("_SuccessMsg"));
			}

			// 将数据字典输出到前台
			List<XmlCommonBeans> dataMaps = DataMapDictionary.getInstance()
					.getDataMaps();
			// Each dictionary becomes a request attribute named DIC_ plus its name, holding a list
			// of key/value maps. Dictionaries are not added to the JSON.
			for (int i = 0; i < dataMaps.size(); i++) {
				XmlCommonBeans xmlbean = dataMaps.get(i);
				List<DataObject> dataObjects = DataMapDictionary.getInstance()
						.getDataMapList(xmlbean.getAttrValue("name"));
				List newList = new ArrayList();
				for (DataObject dataObject : dataObjects) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("key", dataObject.getValue("key"));
					map.put("value", dataObject.getValue("value"));
					newList.add(map);
				}
				context.getRequest().setAttribute(
						"DIC_" + xmlbean.getAttrValue("name"), newList);
			}
			// Stored last, so the object already holds every field and the result status.
			context.getDTBHelper().setObjectValue("_JSON", jsonObj);
		}
	}

}
