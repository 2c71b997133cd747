/*
 * Rewrites the field values of a result's list rows for display, using the per-field rules that
 * OutputFormatFactory has cached. format merges the "public" rules with those of the current
 * transaction code, then walks every row: a field with a ref is replaced by its dictionary label,
 * a "number" field is read as epoch milliseconds and printed with a date pattern, and a "String"
 * field is reparsed from a source date pattern into a target one. The changed rows are then put
 * back into the result data under "rows".
 */
package com.solvodor.iwap.biz.util;

import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.ofpiwap.common.DataMapDictionary;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 输出格式化类
 *
 */
public class OutputFormat implements IFormat {
	private final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Field rules for the call in progress, keyed by row field name.
	 */
	private HashMap<String, FormatItem> configMap = new HashMap<String, FormatItem>();

	/**
	 * 格式化数据
	 */
	@Override
	public void format(DTBHelper dtbHelper, String path) {
		//初始化configMap
		String txcodeNm = dtbHelper.getStringValue("_txcode");
		// _txcode holds the name of the data bus field; the transaction code itself is read from
		// that field.
		String txcode = dtbHelper.getStringValue(txcodeNm);
		Object total = dtbHelper.getResultContext().getRetData().get("total");
		// Results without a total entry are returned unformatted.
		if(total == null) {
			return;
		}
		if(OutputFormatFactory.getInstance().getFormatMap().containsKey("public")) {
			// A copy, so the transaction's items put below do not reach the cached public items.
			configMap = new HashMap<String, FormatItem>(OutputFormatFactory.getInstance().getFormatMap().get("public").getFormatitems());
		}
		if(OutputFormatFactory.getInstance().getFormatMap().containsKey(txcode)) {
			// Added after the public items, so a transaction item replaces a public item with the
			// same key.
			configMap.putAll(OutputFormatFactory.getInstance().getFormatMap().get(txcode).getFormatitems());
		}
		//列表数据
		@SuppressWarnings({ "unchecked", "rawtypes" })
		List<HashMap> rows = (ArrayList<HashMap>) dtbHelper.getResultContext().getRetData().get("rows");
		//转换map类型begin
		for(HashMap row: rows) {
			//循环处理单条记录
			for(Iterator iterator = row.keySet().iterator();iterator.hasNext();) {
				Object key = iterator.next();
				if(configMap.containsKey(key)) {
					FormatItem item = configMap.get(key);
					// A non-empty ref selects a dictionary and the raw value's string form is
					// looked up in it; with no match the raw value stays, and in both cases no
					// date rule is applied to the field.
					if(!"".equals(item.getRef())) {
						Map dataMap = DataMapDictionary.getInstance().getDataMap(configMap.get(key).getRef());
						Object value = row.get(key) == null ? null : dataMap.get(row.get(key).toString());
						if(value!=null)
							row.put(key, value);
						continue;
					}
					try {
						if("number".equals(item.getType())) {
							// The value is cast to String and read as epoch milliseconds, e.g. "0"
							// with pattern yyyy-MM-dd gives 1970-01-01 in a UTC default time zone.
							Date d = new Date(Long.parseLong((String)row.get(key)));
							SimpleDateFormat formatDate = new SimpleDateFormat(item.getPattern());
							Object value = formatDate.format(d);
							row.put(key, value);
						} else if("String".equals(item.getType())) {
							Object value;
							//format pattern: 源格式|目标格式
							String[] patterns=item.getPattern().split("\\|");
							// The pattern must hold exactly one | separator, such as
							// yyyyMMdd|yyyy-MM-dd, which reads text in the first form and writes
							// it in the second; any other shape leaves the field unchanged.
							if(patterns.length != 2) {
								continue;
							}
							SimpleDateFormat formatDate = new SimpleDateFormat(patterns[0]);
							SimpleDateFormat formatDate1 = new SimpleDateFormat(patterns[1]);
							//是Timestamp类型，需要子一个转换
							if((row.get(key) instanceof Timestamp)) {
								// A Timestamp is printed straight in the target format.
								value = formatDate1.format(new Date(((Timestamp) row.get(key)).getTime()));
								row.put(key, value);
							}
							//不是空
							else if((!(row.get(key) instanceof java.sql.Date)) &&
								row.get(key) != null	&&
								!"".equals(row.get(key).toString().trim())) {
								//格式化
								value = formatDate1.format(formatDate.parse((String)row.get(key)));
								// java.sql.Date values, nulls and blank strings are left as they
								// are; text that fails to parse is logged at info level and kept.
								row.put(key, value);
							}
						} else if("date".equals(item.getType())) {
						}
					} catch (ParseException e) {
						this.logger.info(e.getMessage());
					}
				}
			}
		}
		// Puts the rewritten list into the result data under rows.
		dtbHelper.setRstData("rows", rows);
	}
}
