/*
 * Reads message layouts from XML files and builds or splits the tagged packets they describe.
 * parseToMap turns a layout file into nested lists of one-entry maps, which the packers in this
 * package read. LoadXml flattens a file into "head:names$values" records. InstallRequestPkg takes
 * a "names$codes" string and writes a body of type+length+content segments, and ResolvePkg splits
 * such a body back into a map keyed by type. Lengths are GBK byte counts, so trimGBK converts them
 * to character offsets, and the LenAddZ helpers left-pad numbers with zeros.
 */
package com.solvodor.iwap.comm.common;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class CommonClass {

  /**
   * Returns the root's children as one-entry maps; a parse failure or unreadable file surfaces as
   * DocumentException. E.g. <root><request><cust_no isLosing="1">A</cust_no></request></root>
   * yields [{request=[{cust_no$1=A}]}].
   */
  public static List parseToMap(String path) throws DocumentException {
	  
	  File f = new File(path);
	  SAXReader reader = new SAXReader();

	    Document doc = reader.read(f);
	  Element root = doc.getRootElement();

		List list = new ArrayList();
		elementToMap(root, list);

		return list;
	 }

	 /**
	  * Appends one map per child of ele to result, recursing into children that have child
	  * elements so the list mirrors the tree. The else branch is reached only when the element
	  * first passed in, the root, holds only text.
	  */
	 private static void elementToMap(Element ele, List result) {
		String name = ele.getName();
		if (!ele.isTextOnly()) {
			List list = ele.elements();
			Element child = null;
			for (int i = 0; i < list.size(); i++) {
				child = (Element) list.get(i);
				Map row = new HashMap();
				String id = "";
				// id is non-empty only when the child has an isLosing attribute; the packers split
				// keys on "$" and treat a two-part key as a field that must have a value.
				if (child.attribute("isLosing") != null) {
					id = child.attribute("isLosing").toString();
				}
				if (child.isTextOnly()) {
					if (id.equals("")) {
						// Leaf text is kept untrimmed, unlike the trimmed text of a text-only
						// root.
						row.put(child.getName(), child.getText());
					} else {
						row.put(child.getName() + "$" + 1 , child.getText());
					}
					result.add(row);
				} else {
					List temp = new ArrayList();
					row.put(child.getName(), temp);
					elementToMap(child, temp);
					result.add(row);
				}

			}
		} else {
			Map row = new HashMap();
			row.put(name, ele.getTextTrim());
			result.add(row);
		}
	}
	 
	 /**
	  * Produces head:names$values per record, joined by "#", e.g. <r><a><x>1</x><y>2</y></a></r>
	  * gives "a:x|y$1|2". A record with no children, or a root with no records, makes a substring
	  * call fail, and like any other error this ends in null.
	  */
	 public static String LoadXml(String path) {
	        String xml_info = "";
	        try {
	            File f = new File(path);
	            SAXReader xmlReader = new SAXReader();
	            Document xmlDoc = xmlReader.read(f);
	            Element e_root = xmlDoc.getRootElement();
	            for (Iterator elements = e_root.elementIterator(); elements.hasNext();) {
	                String xml_value = "";
	                String xml_name = "";
	                Element recordEle = (Element) elements.next();
	                String xml_head = recordEle.getName();
	                for (Iterator iters = recordEle.elementIterator(); iters.hasNext();) {
	                    Element itemEle = (Element) iters.next();
	                    //将值串联
	                    xml_value = xml_value + itemEle.getText() + "|";
	                    xml_name = xml_name + itemEle.getName() + "|";
	                }
	                xml_value = xml_value.substring(0, xml_value.length() - 1);
	                xml_name = xml_name.substring(0, xml_name.length() - 1);
	                xml_info = xml_info + xml_head + ":" + xml_name + "$" + xml_value + "#";
	            }
	            xml_info = xml_info.substring(0, xml_info.length() - 1);
	            return xml_info;
	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        }

	    }

	//解析并返回接到的包体
	public static Map ResolvePkg(String response_str) throws UnsupportedEncodingException{
		// Segments with the same type code overwrite one another, and HashMap keeps no segment
		// order.
		Map map=new HashMap();
		//递归调用
		DealWithPkgStr(response_str,map);
		return map;
		
	}
	/**
	 * 按“3位类型+2位长度+内容”逐段拆包，结果放入map
	 */
	public static void DealWithPkgStr(String pkg_str, Map map) throws UnsupportedEncodingException {
		//获得类型
		String pkg_id=pkg_str.substring(0, 3);
		//获得长度
		String pkg_len=pkg_str.substring(3, 5);
		// s is the segment's end as a byte offset: 3 type bytes, 2 length bytes, then the length
		// value in GBK bytes; trimGBK turns it into a character offset for substring. E.g.
		// "00105ABCDE00202XY" yields 001=ABCDE, then recursion on the rest yields 002=XY; with two
		// double-byte characters and length 04, s=9 bytes maps to 7 characters.
		int s=Integer.parseInt(pkg_len)+3+2;
		int num=trimGBK(pkg_str.getBytes("GBK"),s);
		String pkg_details= pkg_str.substring(5, num);
		map.put(pkg_id, pkg_details );
		//截取剩下来的
		String iPkg_str= pkg_str.substring(num,pkg_str.length());
		// Recursion runs once per segment and stops on an empty remainder; a non-numeric length
		// field throws NumberFormatException.
		if(!iPkg_str.equals("")){
			DealWithPkgStr(iPkg_str,map);
		}	
	}
	
	/**
	 * Counts the characters spanned by the first n bytes of a GBK encoding, with n no larger than
	 * buf.length. A negative byte with no pending lead opens a double-byte character, and the next
	 * byte, whatever its sign, closes it and counts once. A lead byte left at position n-1 is not
	 * counted.
	 */
	public static int trimGBK(byte[] buf, int n) {
		int num = 0;
		boolean bChineseFirstHalf = false;
		for (int i = 0; i < n; i++) {
			if (buf[i] < 0 && !bChineseFirstHalf) {
				bChineseFirstHalf = true;
			} else {
				num++;
				bChineseFirstHalf = false;
			}
		}
		return num;
	}
	
	/**
	 * 长度补0至8位
	 */
	public static String LenAddZ8(int num) {
		// Numbers already eight or more digits long come back unchanged; 123 gives "00000123".
		String iNum="";
        String iLen = String.valueOf(num);
        if(iLen.length()<8){//如果长度小于8，需要在前面补0
            for(int i=iLen.length();i<8;i++){
                iNum+="0";
            }         
        }
        return iNum+num;
    }
	/** 
	 * 对数字进行补0操作
	 */
	public static String LenAddZ(int num,String n) {
        String iNum="";
        String iLen = String.valueOf(num);
        try{
	        // An empty width falls back to 8; a non-numeric or null width is caught and gives "".
	        // E.g. LenAddZ(42,"6") is "000042".
	        int iN = n.equals("")?8:Integer.parseInt(n);
	        if(iLen.length()<iN){//如果长度小于iN，需要在前面补0
	            for(int i=iLen.length();i<iN;i++){
	                iNum+="0";
		        }     

        }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        return iNum+num;
    }
	/** 
	 * 对字符串补内容操作
	 * iBlank 0|0  
	 */
	public static String Add0(String iBlank) {
        if(iBlank!=null){
        	// Expects "count|text" and repeats text count times, so "3|0" gives "000". Any other
        	// part count gives "", and split drops trailing empties, so "3|" gives "" too. A
        	// non-numeric count throws NumberFormatException to the caller.
        	String[] iBlank_arr = iBlank.split("\\|");
        	 String result_str="";
	        	if(iBlank_arr.length==2){
	        		for(int i=0;i<Integer.parseInt(iBlank_arr[0]);i++){
	        			result_str+=iBlank_arr[1];
	        		}
	        		return result_str;
	        	}else{
	        		return "";
	        	}
        }else{
        	return "";
        }
       
    }
	/**
	 * 长度补0；长度域只有两位，超过99则抛出异常
	 */
	public static String LenAddZ2(int num) {
		String iNum="";
        String iLen = String.valueOf(num);
        // The field is two characters wide: 5 becomes "05", and 100 or more throws
        // IllegalArgumentException, which FixLenPkg catches and turns into an empty result.
        if(iLen.length()>2){
            throw new IllegalArgumentException("长度超过两位: "+num);
        }
        if(iLen.length()<2){//如果长度小于2，需要在前面补0
            for(int i=iLen.length();i<2;i++){
                iNum+="0";
            }         
        }
        return iNum+num;
    }
	/**
	 * 将字符串转换成数字
	 */
	public static int ConvertNum(String num) {
        try {
          // Any parse failure, null included, gives 0.
          return Integer.parseInt(num);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }
	 
	/**
	 *安装请求包体 ；
	 */
	public static String InstallRequestPkg(String xml_str, Map map) throws UnsupportedEncodingException {
		// xml_str is "names$codes" with "|" inside each half. For every name found as a key of map
		// it appends the code, the value's GBK byte length as two digits, and the value, the
		// layout DealWithPkgStr reads back. E.g. "cust_no$001" with cust_no=12345 gives
		// "0010512345"; names absent from map are skipped.
		if(!xml_str.equals("")){
			String request_pkg_str="";
			String[] xml_arr = xml_str.split("\\$");
			
				if(xml_arr.length==2){
					String[] xml_name = xml_arr[0].split("\\|");
					String[] xml_value = xml_arr[1].split("\\|");
					
					for(int i=0;i<xml_name.length;i++){
						Iterator s = map.entrySet().iterator();
						while (s.hasNext()) {
							Map.Entry e = (Map.Entry) s.next();
							//若key值一样时开始安装
							if(e.getKey().toString().equals(xml_name[i])){
								request_pkg_str=request_pkg_str+xml_value[i]+LenAddZ2(map.get(xml_name[i]).toString().getBytes("GBK").length)+""+map.get(xml_name[i]);
							}
						}
					
					}
					return request_pkg_str;			
				}else{
					return "";
				}
		}else{
			return "";
		}
    }

}
