/*
 * Loads validator definitions from an XML file into a static map keyed by name, then hands out
 * configurations and instances by that name. init must run before getValidator or
 * getValidatorConfig, because the map stays null until then. Each init call replaces the whole
 * map. The singleton from getValidatorFactory holds only a logger, since all lookups are static.
 */
package com.solvodor.iwap.databus.validator;

import com.solvodor.iwap.web.WebContextUtil;
import com.solvodor.iwap.web.WebEnv;
import com.solvodor.ofpiwap.common.xml.XmlCommonBeans;
import com.solvodor.ofpiwap.common.xml.XmlParse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 验证器工厂类
 */
public class ValidatorFactory {
	
	private final Log logger = LogFactory.getLog(getClass());
	
	//验证器配置信息
	private static Map<String, ValidatorConfig> validatorConfigs = null;
	private static ValidatorFactory validatorFactory;

	private ValidatorFactory()
	{
	}
	
	public static void init(String filename) throws Exception {

		XmlParse xmlReader = new XmlParse();
		// With no webapp path the file is read as a context resource; otherwise the path is plain
		// string concatenation, so filename must supply any separator that webappPath lacks.
		if (WebEnv.webappPath == null) {
			xmlReader.init(WebContextUtil.getResourceAsStream(filename));
		} else {
			xmlReader.init(new File(WebEnv.webappPath + filename));
		}
		List<XmlCommonBeans> xmlbeans = xmlReader.getXmlBean("validator");

		validatorConfigs=new HashMap<String, ValidatorConfig>();
		for (XmlCommonBeans xmlbean : xmlbeans) {
			ValidatorConfig config=new ValidatorConfig();
			BeanUtils.setProperty(config, "id", xmlbean.getAttrValue("id"));
			System.out.println(config.getId());
			BeanUtils.setProperty(config, "name", xmlbean.getAttrValue("name"));
			System.out.println(config.getName());
			BeanUtils.setProperty(config, "className", xmlbean.getAttrValue("class"));
			System.out.println(config.getClassName());
			BeanUtils.setProperty(config, "description", xmlbean.getAttrValue("description"));
			System.out.println(config.getDescription());
			BeanUtils.setProperty(config, "errorCode", xmlbean.getAttrValue("errorcode"));
			System.out.println(config.getErrorCode());
			// Entries are keyed by the name attribute, so a later element with the same name
			// replaces an earlier one.
			validatorConfigs.put(config.getName(), config);
		}
	}
	
	
	/**
	 * 得到类的实例
	 * 
	 * @return ValidatorFactory
	 */
	public static ValidatorFactory getValidatorFactory(){

		if (validatorFactory == null)
			validatorFactory = new ValidatorFactory();
		return validatorFactory;
	}

	/**
	 * 根据校验器名称来获得校验器实例
	 * @param vname
	 * @return
	 * @throws Exception
	 */
	public static Validator getValidator(String vname) throws Exception {
		// An unknown name yields null from the map and this call throws NullPointerException,
		// whereas getValidatorConfig just returns null.
		return validatorConfigs.get(vname).getInstance();
	}
	
	/**
	 * 根据校验器名称获得校验器配置
	 * @return
	 */
	public static ValidatorConfig getValidatorConfig(String vname){
		return 	validatorConfigs.get(vname);
	}
}
