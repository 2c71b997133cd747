/*
 * Holds one transaction code's output formatting setup: the txcode and a map from row field key to
 * its FormatItem, filled by OutputFormatFactory and read by OutputFormat.
 */
package com.solvodor.iwap.biz.util;

import java.util.HashMap;

/**
 * 输出格式化类
 *
 */
public class Format {
	private String txcode;
	private HashMap<String, FormatItem> formatitems = new HashMap<String, FormatItem>();
	
	
	public Format() {
		
	}
	public String getTxcode() {
		return txcode;
	}
	public void setTxcode(String txcode) {
		this.txcode = txcode;
	}
	public HashMap<String, FormatItem> getFormatitems() {
		return formatitems;
	}
	public void setFormatitems(HashMap<String, FormatItem> formatitems) {
		this.formatitems = formatitems;
	}
}
