/*
 * Rewrites an expression so script evaluation sees values instead of variable names. With ${name}
 * markers only those are replaced; otherwise parseBareNames treats every run of letters,
 * underscores and dots as a name, shielding Math.xxx calls first. Values come from the bus
 * element's first value, else a result-context property, and are escaped.
 */
package com.solvodor.iwap.core;

import com.solvodor.iwap.biz.util.ScriptCondition;
import com.solvodor.iwap.databus.DataTransferBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

/**
 * 获取变量
 * 
 * 
 */
public class ReplaceParseVariable implements IParseVariable {
	private static Logger log = Logger.getLogger(ReplaceParseVariable.class);

	private DataTransferBus dtb;

	public ReplaceParseVariable(DataTransferBus dtb) {
		this.dtb = dtb;
	}

	/**
	 * 解析变量,含${}时替换${变量名},否则交给parse2处理
	 */
	public ParseInfo parse(String str, String replace) {
		ParseInfo rst = new ParseInfo();
		String targetStr = str;
		if (targetStr.indexOf("${") != -1) {
			
			// Each match runs from ${ to the first }; the substring drops two leading and one
			// trailing character, so ${a.b} gives a.b.
			Pattern p = Pattern.compile("\\$\\{[^}]+}");
			Matcher m = p.matcher(targetStr);
			while (m.find()) {
				for (int i = 0; i <= m.groupCount(); i++) {
					String varName = m.group(i);
					// 去掉前后${}符，取得变量名
					if (varName.length() >= 3) {
						varName = varName.substring(2, varName.length() - 1);

						String varValue = null;
						if (dtb.getElement(varName) != null)
							varValue = String.valueOf(dtb.getElement(varName)
									.getAllValues().get(0));
						// An absent or empty bus value falls back to the result context's bean
						// property; a failed lookup logs a warning and substitutes an empty
						// string.
						if (varValue == null || "".equals(varValue)) {
							try {

								varValue = BeanUtils.getProperty(dtb
										.getResultContext(), varName);
							} catch (Exception e) {
								log.warn("变量:" + varName + "在变量池中未发现!");
								varValue = "";
							}
						}
						if (varValue == null)
							varValue = "";
						// The name is quoted and the escaped value passed through
						// quoteReplacement, so regex characters in either are taken literally;
						// every occurrence of the same marker is replaced at once.
						targetStr = targetStr.replaceAll("\\$\\{" + Pattern.quote(varName)
								+ "}", Matcher.quoteReplacement(escape(varValue)));
					}
				}
			}
			rst.setTargetStr(targetStr);
			return rst;
		} else {
			return parseBareNames(str, replace);
		}
	}

	/**
	 * 解析变量
	 */
	public ParseInfo parseBareNames(String str, String replace) {
		ParseInfo rst = new ParseInfo();
		String targetStr = str;
		// 用正则表达式找出数学函数,先以$序号占位,避免被当作变量替换
		Pattern p1 = Pattern.compile("Math\\.[A-Za-z]+");
		Matcher m1 = p1.matcher(str);
		List<String> list = new ArrayList<String>();

		int idx = 0;
		// Each Math function is swapped for $0, $1 and so on in order; the name pattern below
		// excludes $ and digits, so these placeholders are not read as variables.
		while (m1.find()) {
			for (int i = 0; i <= m1.groupCount(); i++) {
				String mathFun = m1.group(i);
				list.add(mathFun);
				targetStr = targetStr.replaceFirst(mathFun, "\\$" + idx);
				idx++;
			}
		}

		// Matches letters, underscores and dots, so a.b.c is one name and numeric literals stay
		// untouched.
		Pattern p = Pattern.compile("[_A-Z_a-z_\\._A-Z_a-z_]+");
		Matcher m = p.matcher(targetStr);
		// 每个变量只在其出现处替换，不影响包含其名称的其他变量或已替换的值
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			for (int i = 0; i <= m.groupCount(); i++) {
				String varName = m.group(i);
				String varValue = null;
				if (dtb.getElement(varName) != null) {
					varValue = String.valueOf(dtb.getElement(varName)
							.getAllValues().get(0));
				}
				
				// Lookup order is bus value, then result-context property; a property lookup that
				// throws yields the literal $0$, and a null property yields ''.
				if (varValue == null || "".equals(varValue)) {
					try {
						varValue = escape(BeanUtils.getProperty(dtb.getResultContext(), varName));
					} catch (Exception e) {
						log.warn("变量:" + varName + "在变量池中未发现!");
						varValue = "$0$";
					}
				} else {
					varValue = escape(varValue);
				}
				if (varValue == null)
					varValue = "''";
				m.appendReplacement(sb, Matcher.quoteReplacement(varValue));
			}
		}
		m.appendTail(sb);
		targetStr = sb.toString();

		// 还原数学函数
		for (int i = 0; i < list.size(); i++) {
			targetStr = targetStr.replaceAll("\\$" + i, list.get(i));
		}

		rst.setTargetStr(targetStr);
		return rst;
	}

	/**
	 * 变量值中字母、数字、'.'、'_'、'-'以外的字符写成\\uXXXX，值在脚本中只作数据，在引号内仍是原文
	 */
	private static String escape(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (c < 128 && Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-')
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	/**
	 * Demonstration that evaluates a Math expression and a ${} expression against sample data and
	 * prints the rewritten strings and results.
	 */
	public static void main(String[] args) {
		String str = "Math.PI*(Math.cos(Math.abs(-1))+2)>2";

		String str1 = "(abcd.fgd.dadsa+fbjd)>0||(dsadj+dhfff)>3&&(abcde+efg)>4";
		Pattern p = Pattern.compile("Math\\.[A-Za-z]+");
		Matcher m = p.matcher(str1);
		while (m.find()) {
			for (int i = 0; i <= m.groupCount(); i++) {
				String varName = m.group(i);
				System.out.println(varName);
			}
		}

		System.out.println("$0*($1($2(-1))+2)>2".replaceAll("\\$0", "'\\$0\\$'"));

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fbjd_adf", "2");
		map.put("dsadj", "3");
		map.put("dhfff", "1");
		map.put("abcde", "3");
		map.put("efg", "2");

		Map map1 = new HashMap();
		Map map2 = new HashMap();
		map2.put("dadsa", "1");

		map1.put("fgd", map2);
		map.put("abcd", map1);

		DataTransferBus dtb = new DataTransferBus();
		dtb.getResultContext().addData(map);

		ReplaceParseVariable r = new ReplaceParseVariable(dtb);
		ScriptCondition c = new ScriptCondition();

		System.out.println(c.eval(r.parse(str, "").getTargetStr()));

		ParseInfo info = r
				.parse(
						"(${abcd.fgd.dadsa}+${fbjd_adfr})>0||(${dsadj}+${dhfff})>3&&(${fbjd_adf}+${efg})>4",
						"");
		ScriptCondition c1 = new ScriptCondition();
		System.out.println(info.getTargetStr());
		System.out.println(c1.eval(info.getTargetStr()));
	}

}
