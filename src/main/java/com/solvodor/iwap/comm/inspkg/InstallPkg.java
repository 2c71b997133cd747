/*
 * Picks the packer for a transaction and runs it. Pack derives a layout file name from the bus's
 * tran_code, refuses any name that resolves outside the message folder, and parses the file with
 * CommonClass.parseToMap. It pulls out the reqconfigs and request lists and hands both to the
 * packer named by the first config row holding "type". main is a standalone run that loads a log4j
 * configuration from disk, fills a data bus with sample values and prints the packed result.
 */
package com.solvodor.iwap.comm.inspkg;

import com.solvodor.iwap.comm.common.CommonClass;
import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.iwap.databus.DataTransferBus;
import com.solvodor.iwap.web.WebEnv;
import com.solvodor.ofpiwap.common.exception.BizException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.dom4j.DocumentException;

public class InstallPkg {
		private static Logger log = Logger.getLogger(InstallPkg.class);
		
		
		public static String Pack(DTBHelper dtb){
			List list = new ArrayList();
			try {
				 String baseDir = WebEnv.webappPath+"/WEB-INF/config/message/";
				 String pkgPath = baseDir+dtb.getStringValue("tran_code")+"pkg.xml";
				 // Canonical paths catch tran_code values such as "../x" that would climb out of
				 // baseDir.
				 if (!isInsideFolder(new File(baseDir), new File(pkgPath))) {
					 log.error("message pack error! invalid tran_code: "+dtb.getStringValue("tran_code"));
					 throw new BizException("pack_err_00001","message pack error!");
				 }
				 list = CommonClass.parseToMap(pkgPath);
				 List config = new ArrayList();
				 List request = new ArrayList();
				 // If several root children carry the same key the last one wins; a file lacking
				 // either list leaves that list empty.
				 for (int i = 0; i < list.size(); i++) {
					Map row = (Map) list.get(i);
					if (row.containsKey("reqconfigs")) {
						config=(List) row.get("reqconfigs");
					}
					if (row.containsKey("request")) {
						request = (List) row.get("request");
					}
				 }	
				// If no entry has "type", cfg is the last entry, no packer matches and null is
				// returned.
				Map cfg = null;
				for (int j = 0; j < config.size(); j ++) {		
					cfg = (Map)config.get(j);		
					if (cfg.containsKey("type")){
						break;
					}
				}
				// A type other than fixlen, split or xml, or an empty config list, makes Pack
				// return null rather than throw.
				if (null != cfg){
					if("fixlen".equals(cfg.get("type")))
					{
						Pkg flp =new FixLenPkg();
						return flp.pack(request, config, dtb);
					}
					else if("split".equals(cfg.get("type")))
					{
						Pkg sp =new SplitPkg();
						return sp.pack(request, config, dtb);
					}
					else if("xml".equals(cfg.get("type")))
					{
						Pkg xp =new XmlPkg();
						return xp.pack(request, config, dtb);
					}
					
				}
				return null;
				
			} catch (DocumentException e) {
				log.error("message pack error!",e);
				throw new BizException("pack_err_00001","message pack error!");
			} catch (IOException e) {
				log.error("message pack error!",e);
				throw new BizException("pack_err_00001","message pack error!");
			}
			
		}

		/**
		 * The trailing separator keeps a sibling folder whose name merely starts with the base
		 * name, such as message2, from passing.
		 */
		private static boolean isInsideFolder(File base, File file) throws IOException {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		}

		public static void main(String[] args){

			try {
				System.out.println("从Servlet参数读取log4j的配置文件");
				// A missing log4j file only prints a stack trace, and the sample run continues.
				InputStream is = new FileInputStream("/Users/appuser/app/iwap-webprocessor/WebRoot/WEB-INF/config/log4j.properties");
				Properties props = new Properties();
				props.load(is);
				PropertyConfigurator.configure(props);
			} catch (IOException e) {
				e.printStackTrace();
			}		
			Map<String, Object> map = new HashMap<String, Object>();
		map.put("fbjd", "2");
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
		DTBHelper help = new DTBHelper(dtb);
		// Pack reads tran_code to choose the layout file; the other values feed the request
		// fields.
		help.setStringValue("tran_code", "CI0352");
		help.setStringValue("cust_no", "1234321");
		help.setStringValue("cust_name", "张三");
		System.out.println(Pack(help));
		}

		
}
