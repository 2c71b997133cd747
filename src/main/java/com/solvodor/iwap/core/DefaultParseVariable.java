/*
 * Turns a string with $name$ markers into a parameterised form: each marker becomes the given
 * placeholder, and the values from the data transfer bus are collected in order of appearance.
 */
package com.solvodor.iwap.core;

import com.solvodor.iwap.databus.DataTransferBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取变量
 * 
 * 
 */
public class DefaultParseVariable implements IParseVariable {

	private DataTransferBus dtb;

	public DefaultParseVariable(DataTransferBus dtb) {
		this.dtb = dtb;
	}

	/**
	 * 解析变量
	 */
	public ParseInfo parse(String str, String place) {
		ParseInfo parse = new ParseInfo();

		List<String> param = new ArrayList<String>();

		// The matcher keeps scanning the original string while str is rewritten, so a name used
		// twice adds its value twice even though the first replaceAll already replaced both; an
		// absent or empty bus value is added as "".
		Pattern p = Pattern.compile("\\$[\\w]+\\$");
		Matcher m = p.matcher(str);
		while (m.find()) {
			for (int i = 0; i <= m.groupCount(); i++) {
				String varName = m.group(i);

				// 去掉前后$符，取得变量名
				if (varName.length() >= 3) {
					varName = varName.substring(1, varName.length() - 1);

					String varValue = null;
					if (dtb.getElement(varName) != null)
						varValue = String.valueOf(dtb.getElement(varName)
								.getAllValues().get(0));
					if (varValue == null || "".equals(varValue))
						varValue = "";

					param.add(varValue);
					str = str.replaceAll("\\$" + varName + "\\$", place);

				}
			}
		}

		parse.setParam(param);
		parse.setTargetStr(str);

		return parse;
	}

}
