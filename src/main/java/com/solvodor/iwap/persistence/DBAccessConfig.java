/*
 * Loads data source definitions from an XML document into a shared DBAccessConfig instance.
 * init(String) either resolves the name against WebEnv.webappPath and opens it as a file, or asks
 * WebContextUtil.getResourceAsStream for it, and then hands the stream to init(InputStream).
 * init(InputStream) builds one DBSourceDef per DBSource element, keeps each definition in a map
 * keyed by id, and holds the one flagged as default separately for getDefaultSourceDef. init must
 * run before getDefaultSourceDef returns anything but null. The main method follows that order: it
 * loads the file first and then creates the thread's DBAccessBean.
 */
package com.solvodor.iwap.persistence;

import com.solvodor.iwap.web.WebContextUtil;
import com.solvodor.iwap.web.WebEnv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * @ClassName: DBAccessConfig
 * @Description: 读取加载数据配置文件
 */

public class DBAccessConfig {

    private final Log logger = LogFactory.getLog(this.getClass());

    /**
     * Keyed by the id attribute. A later DBSource with the same id replaces the earlier entry, and
     * entries from repeated init calls accumulate here.
     */
    private Map<String, DBSourceDef> sourceMap = new HashMap<String, DBSourceDef>();
    /**
     * Stays null until a DBSource with isDefault equal to yes (in any case) is read. If several
     * are marked this way, the last one read wins.
     */
    private DBSourceDef defaultSourceDef;

    /**
     * Created when the class loads; getDBAccessConfig hands out this instance, so callers share
     * one set of definitions.
     */
    private static DBAccessConfig config = new DBAccessConfig();

    public static DBAccessConfig getDBAccessConfig() {
        return config;
    }

    /**
     * 获取默认数据源定义
     */
    public DBSourceDef getDefaultSourceDef() {
        return defaultSourceDef;
    }

    /**
     * 初始化数据源配置文件
     */
    public void init(String fileName) {
        logger.info("dbsource file is " + fileName);
        // The two strings are simply concatenated, so the name must already carry any separator
        // needed after webappPath, e.g. "/app" plus "/WEB-INF/config/dbsource.xml".
        if (WebEnv.webappPath != null) {
            fileName = WebEnv.webappPath + fileName;
            try {
                init(new FileInputStream(new File(fileName)));
            } catch (FileNotFoundException e) {
                // A missing file is only logged. No exception reaches the caller, and any
                // definitions loaded earlier stay as they were.
                logger.error("文件" + fileName + "不存在!", e);
            }
        } else {
            init(WebContextUtil.getResourceAsStream(fileName));
        }
    }

    /**
     * 初始化配置文件
     *
     * @param is InputStream
     */
    public void init(InputStream is) {
        try {
            SAXReader xmlReader = new SAXReader();
            // 禁止解析外部实体
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = xmlReader.read(is);

            // Only direct children of the root named DBSource are read; other elements are
            // skipped.
            Iterator<Element> nodeList = doc.getRootElement().elementIterator(
                    "DBSource");
            while (nodeList.hasNext()) {
                Element node = nodeList.next();
                DBSourceDef sourceDef = new DBSourceDef();
                // id, isJndi, isDefault, jdbcUrl and dbClass must all be present. attribute
                // returns null for a missing one, and the resulting exception lands in the catch
                // below and ends the loop. Definitions added before that point stay in the map.
                String isJndi = node.attribute("isJndi").getStringValue();
                String id = node.attribute("id").getStringValue();
                String isDefault = node.attribute("isDefault").getStringValue();
                // BeanUtils.setProperty converts each string attribute to the type of the matching
                // DBSourceDef property by reflection.
                BeanUtils.setProperty(sourceDef, "id", id);
                BeanUtils.setProperty(sourceDef, "isJndi", isJndi);
                BeanUtils.setProperty(sourceDef, "jdbcUrl", node.attribute(
                        "jdbcUrl").getStringValue());
                BeanUtils.setProperty(sourceDef, "dbClass", node.attribute(
                        "dbClass").getStringValue());
                BeanUtils.setProperty(sourceDef, "isDefault", isDefault);
                // Any isJndi value other than yes (ignoring case), including no, also requires
                // dbPassword, dbUser and driverClassName. JNDI sources skip all three.
                if (!isJndi.equalsIgnoreCase("yes")) {
                    BeanUtils.setProperty(sourceDef, "dbPassword", node
                            .attribute("dbPassword").getStringValue());
                    BeanUtils.setProperty(sourceDef, "dbUser", node.attribute(
                            "dbUser").getStringValue());
                    BeanUtils.setProperty(sourceDef, "driverClassName", node
                            .attribute("driverClassName").getStringValue());
                }
                if (isDefault.equalsIgnoreCase("yes")) {
                    defaultSourceDef = sourceDef;
                }
                sourceMap.put(id, sourceDef);
            }
        } catch (Exception e) {
            // Every failure, including a parse error or a missing attribute, is printed and logged
            // but not rethrown. Callers therefore cannot tell from init whether loading succeeded.
            e.printStackTrace();
            logger.error("初始化DBAccessConfig失败", e);
        }
    }

    /**
     * Manual check: loads definitions from a fixed file, binds a DBAccessBean to the current
     * thread, runs a query on sys_account and prints each row's first column.
     */
    public static void main(String[] args) throws Exception {
        PropertyConfigurator.configure("/Users/devuser/app/iwap-webprocessor/WebRoot/WEB-INF/config/log4j.properties");

        getDBAccessConfig().init(new FileInputStream("/Users/devuser/app/iwap-webprocessor/WebRoot/WEB-INF/config/dbsource.xml"));
        // createDbBean binds a bean to this thread; without it getDbBean would return null.
        DBAccessPool.createDbBean();

        DBAccessBean dbBean = DBAccessPool.getDbBean();

        List<DataObject> rst = new ArrayList();

        PaginationSupport page = new PaginationSupport(1, 5, 2);

        page.setMaxCountEachQuery(10);

        rst = dbBean.executeQuery("select * from sys_account");

        System.out.println(rst);

        for (int i = 0; i < rst.size(); i++) {
            // Index 0 is the first column, because DataObject positions start at zero.
            System.out.println(rst.get(i).getValue(0));
        }

        System.out.println(page.getTotalCount());

        String[] batchSql = new String[4];
        List<List<Object>> rows = new ArrayList<List<Object>>();
        for (int i = 0; i < 2; i++) {
            List<Object> row = new ArrayList<Object>();
            row.add("20151012" + i);
            row.add("test" + i);
            row.add(new Timestamp(System.currentTimeMillis()));
            rows.add(row);
            batchSql[i] = "insert into report_info(report_id,reprot_name,upload_time)values(?,?,?)";
        }
        for (int i = 0; i < 2; i++) {
            List<Object> row = new ArrayList<Object>();
            row.add("zhansan" + i);
            row.add("127.0.0.1");
            row.add(new Timestamp(System.currentTimeMillis()));
            row.add("123");

            rows.add(row);
            batchSql[i + 2] = "insert into login_log(loginName,loginIp,loginFailTime,loginOneDay)values(?,?,?,?)";
        }
    }
}
