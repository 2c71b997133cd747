/*
 * Builds a one-time registry that maps action type names to implementation class names, read from
 * an XML file, and answers lookups from it. init reads the type and class attributes of every
 * "action" element into actionDefMap, and getActionClazz then looks a type up there. Lookups made
 * before init, or for a type that was never defined, return null.
 */
package com.solvodor.iwap.biz;

import com.solvodor.iwap.web.WebContextUtil;
import com.solvodor.iwap.web.WebEnv;
import com.solvodor.ofpiwap.common.xml.XmlCommonBeans;
import com.solvodor.ofpiwap.common.xml.XmlParse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 系统初始化加载 Action 的定义
 */
public class ActionDefinition {
    private final Log logger = LogFactory.getLog(getClass());
    private static ActionDefinition actionDef = null;
    private String actionDefFile;

    /**
     * Creates the single shared instance on first use. The method is synchronized, so threads
     * racing on the first call all receive the same object.
     */
    public static synchronized ActionDefinition getInstance() {
        if (actionDef == null) {
            actionDef = new ActionDefinition();
        }
        return actionDef;
    }

    private Map<String, String> actionDefMap = new HashMap<String, String>();

    private ActionDefinition() {

    }

    /**
     * 初始化 Action 定义文件，将所定义的action填充到 actionDefMap 这个集合中
     * @param actionDefFile Action 定义文件
     * @throws Exception
     */
    public void init(String actionDefFile) throws Exception {
        logger.info("初始化Action定义");
        XmlParse xmlReader = new XmlParse();
        // When WebEnv.webappPath is set, the name is resolved as a file under the web application
        // root. Otherwise it is opened as a resource stream, and the actionDefFile field is never
        // assigned, so getActionDefFile returns null in that mode.
        if (WebEnv.webappPath != null) {
            // 如果是web启动方式
            this.actionDefFile = WebEnv.webappPath + actionDefFile;
            xmlReader.init(new File(this.actionDefFile));
        } else {
            // 如果是独立启动方式
            xmlReader.init(WebContextUtil.getResourceAsStream(actionDefFile));
        }
        List<XmlCommonBeans> xmlbeans = xmlReader.getXmlBean("action");
        for (int i = 0; i < xmlbeans.size(); i++) {
            XmlCommonBeans xmlbean = xmlbeans.get(i);
            String type = xmlbean.getAttrValue("type");
            String clazz = xmlbean.getAttrValue("class");
            // A repeated type overwrites its earlier entry, so the last definition in file order
            // wins.
            this.actionDefMap.put(type, clazz);
        }
        logger.info("Action定义初始化完毕!");
    }

    public String getActionClazz(String type) {
        return this.actionDefMap.get(type);
    }

    public String getActionDefFile() {
        return actionDefFile;
    }
}
