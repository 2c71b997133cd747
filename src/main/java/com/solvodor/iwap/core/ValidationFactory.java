/*
 * Loads validator classes from an XML file into one static list, which IWAPTransManager instances
 * read, ordered by each entry's index attribute.
 */
package com.solvodor.iwap.core;

import com.solvodor.iwap.web.WebContextUtil;
import com.solvodor.iwap.web.WebEnv;
import com.solvodor.ofpiwap.common.xml.XmlCommonBeans;
import com.solvodor.ofpiwap.common.xml.XmlParse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidationFactory {
    //log
    private static final Log logger = LogFactory.getLog(ValidationFactory.class);
    //验证器
    private static List<Validation> validations = new ArrayList<Validation>();
    //验证工厂
    private static ValidationFactory validatorFactory;

    /**
     * 构造函数
     */
    private ValidationFactory() {
    }

    /**
     * 根据配置文件加载验证器
     * 
     * @throws Exception
     */
    public static void init(String filename) throws Exception {
        XmlParse xmlReader = new XmlParse();
        // With a known webapp path the file name is resolved against it on disk; otherwise it is
        // read as a resource.
        if (WebEnv.webappPath != null) {
            xmlReader.init(new File(WebEnv.webappPath + filename));
        } else {
            xmlReader.init(WebContextUtil.getResourceAsStream(filename));
        }

        // 获得验证类的XmlBeans
        List<XmlCommonBeans> xmlbeans = xmlReader.getXmlBean("validator");
        // 循环所有的ValidatorBean
        for (XmlCommonBeans xmlbean : xmlbeans) {
            int index = Integer.parseInt(xmlbean.getAttrValue("index"));
            // 获取验证类类名
            String clazz = xmlbean.getAttrValue("class");
            // 生成验证类实例
            logger.info("加载校验...." + clazz);
            // Each class needs an accessible no-argument constructor and must implement
            // Validation, or the call or cast throws and init stops.
            Validation v = (Validation) Class.forName(clazz).newInstance();

            // An index beyond the current size appends: with two loaded, index 5 lands at position
            // 2, while index 0 inserts at the front and shifts the rest; a negative index throws.
            // Calling init again adds to the same list.
            if (index > validations.size())
                validations.add(v);
            else
                validations.add(index, v);
        }
    }

    public static ValidationFactory getValidationFactory() {
        if (validatorFactory == null)
            validatorFactory = new ValidationFactory();
        return validatorFactory;
    }

    /**
     * 获取验证方法集合。
     *
     * @return List
     */
    public static List<Validation> getValidator() {
        return validations;
    }
    
}
