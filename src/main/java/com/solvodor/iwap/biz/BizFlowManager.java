/*
 * Loads transaction flow definitions from XML and hands out flow controllers and condition
 * evaluators. init reads the transaction list, records each transaction code's flow file name in
 * transFileList, and parses each flow at once into a BizFlowDescriptor cached in bizFlowDesMap.
 * getBizFlowByTxcode parses again on demand when no descriptor is cached. A flow file takes one of
 * two layouts: an "actions" first child plus "connections" sections, or a flat list of actions.
 * Both layouts create action objects by reflection, resolving a "type" attribute through
 * ActionDefinition, and both then read the input fields and views. Controllers are cached in
 * static fields and shared by every caller.
 */
package com.solvodor.iwap.biz;

import com.solvodor.iwap.biz.flow.AbsBizFlowController;
import com.solvodor.iwap.biz.flow.AdvanceBizFlowController;
import com.solvodor.iwap.biz.flow.BaseBizAction;
import com.solvodor.iwap.biz.flow.BaseBizFlowController;
import com.solvodor.iwap.biz.flow.BizAction;
import com.solvodor.iwap.biz.flow.BizActionDescriptor;
import com.solvodor.iwap.biz.flow.BizFlowController;
import com.solvodor.iwap.biz.flow.BizFlowDescriptor;
import com.solvodor.iwap.biz.flow.FlowConnection;
import com.solvodor.iwap.biz.util.Condition;
import com.solvodor.iwap.biz.util.ScriptCondition;
import com.solvodor.iwap.databus.DataFieldDefiniens;
import com.solvodor.iwap.presentation.PageElement;
import com.solvodor.iwap.presentation.PageField;
import com.solvodor.iwap.presentation.ViewDefiniens;
import com.solvodor.iwap.web.WebContextUtil;
import com.solvodor.iwap.web.WebEnv;
import com.solvodor.ofpiwap.common.xml.XmlCommonBeans;
import com.solvodor.ofpiwap.common.xml.XmlParse;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 系统初始化加载交易动作定义文件
 */
public class BizFlowManager {
    private final Log logger = LogFactory.getLog(getClass());
    /**
     * Maps a transaction code to its flow file name, relative to WEB-INF/config/trans/. It is
     * filled only by init, and getBizFlowByTxcode treats any code missing here as unknown.
     */
    private Map<String, String> transFileList = new Hashtable<String, String>();
    /**
     * Holds the parsed flows, keyed by transaction code. Hashtable makes each single get or put
     * synchronized.
     */
    private Map<String, BizFlowDescriptor> bizFlowDesMap = new Hashtable<String, BizFlowDescriptor>();
    private String transListFileName;

    private static BizFlowManager bfManager = null;
    /**
     * Once created, the same controller is returned by both createBizFlowController overloads.
     * Changing ctrlClazz afterwards has no effect on an instance that already exists.
     */
    private static AbsBizFlowController bfcontroller = null;
    private static AbsBizFlowController advanceBfcontroller = null;
    /**
     * Unlike the controllers, this field is overwritten on every createCondition call rather than
     * reused.
     */
    private static Condition condition = null;

    // 交易流程控制器配置
    private String ctrlClazz = "com.solvodor.iwap.biz.flow.BaseBizFlowController";
    private String conditionClazz = "com.solvodor.iwap.biz.util.ScriptCondition";
    /**
     * Only setCtrlClazz sets this flag. While it is false, createBizFlowController(txcode) picks a
     * controller from the flow's actions and ignores ctrlClazz.
     */
    private boolean isCustomCtrl = false;//自定义流程控制器标识

    public String getCtrlClazz() {
        return ctrlClazz;
    }

    /**
     * 若指定了交易流控制器则使用此控制器;
     * <li>
     * 若未指定，则默认按照交易的Action个数来判定使用普通交易流控制器还是高级交易器控制器
     * </li>
     * 
     * @param ctrlClazz
     *            指定控制器
     */
    public void setCtrlClazz(String ctrlClazz) {
        // Any call switches to custom mode, even one that passes the default class name.
        this.isCustomCtrl = true;
        this.ctrlClazz = ctrlClazz;
    }

    public void setConditionClazz(String conditionClazz) {
        this.conditionClazz = conditionClazz;
    }

    /**
     * 初始化交易列表文件，将交易代码对应的交易动作配置文件名置入到 transFileList 集合中
     * @param translistFile 交易列表文件
     * @throws Exception
     */
    public void init(String translistFile) throws Exception {
        XmlParse xmlReader = new XmlParse();
        if (WebEnv.webappPath != null) {
            transListFileName = WebEnv.webappPath
                    + translistFile;
            xmlReader.init(new File(transListFileName));
        } else {
            xmlReader.init(WebContextUtil.getResourceAsStream(translistFile));
        }
        List<XmlCommonBeans> xmlbeans = xmlReader.getXmlBean("TransInterface");
        for (int i = 0; i < xmlbeans.size(); i++) {
            XmlCommonBeans xmlbean = xmlbeans.get(i);
            String name = xmlbean.getAttrValue("name");//交易代码
            String file = xmlbean.getAttrValue("transFile");//交易文件名
            this.transFileList.put(name, file);
            // A failing transaction is logged and skipped, so init goes on to the next one. Its
            // code stays in transFileList, so a later getBizFlowByTxcode parses it again whenever
            // no descriptor was stored.
            try {
                logger.info("初始化交易:[" + name + "]");
                initBizFlow(name);
            } catch (Exception e) {
                logger.error("初始化交易:[" + name + "]失败", e);
            }
        }
    }

    /**
     * 获取已解析的交易流描述集合
     * @return 解析后的结果
     */
    public Map<String, BizFlowDescriptor> getBizFlowDesMap() {
        return this.bizFlowDesMap;
    }

    public String getTransListFileName() {
        return transListFileName;
    }

    /**
     * 从bizFlowDesMap中取出与交易代码对应的交易流，未加载时先加载
     * @param txcode 交易代码
     * @return 交易流
     * @throws Exception
     */
    public BizFlowDescriptor getBizFlowByTxcode(String txcode) throws Exception {

        // A code not listed in the transaction list returns null without any file being read.
        if (transFileList.get(txcode) == null) {
            return null;
        }

        BizFlowDescriptor flowdes = bizFlowDesMap.get(txcode);

        // Lazy path: the flow file is parsed only when no descriptor is cached yet.
        if (flowdes == null) {
            initBizFlow(txcode);//初始化交易流程
            flowdes = bizFlowDesMap.get(txcode);
        }
        return flowdes;
    }

    /**
     * 由工厂产生新的BizFlowController实例
     * @return 返回交易流控制器
     */
    public synchronized BizFlowController createBizFlowController() {
        // This overload always tries ctrlClazz, whatever isCustomCtrl says, and falls back to
        // BaseBizFlowController on any reflection failure. If the txcode overload has already
        // stored a controller, that instance is returned unchanged.
        if (bfcontroller == null) {
            try {
                bfcontroller = (AbsBizFlowController) Class.forName(ctrlClazz)
                        .newInstance();
            } catch (Exception e) {
                logger.warn("指定流程控制器加载失败！启动默认流程控制器："
                        + BaseBizFlowController.class, e);
                bfcontroller = new BaseBizFlowController();
            }
        }
        return bfcontroller;
    }

    /**
     * 由工厂根据交易code产生新的BizFlowController实例 交易流控制器的选择规则：
     * <ol>
     * <li>若指定了交易流控制器，则所有的交易都按指定的交易流控制器执行；</li>
     * <li>若没有指定，则根据交易流程文件中定义的Action的个数来判定：</li>
     * <ol>
     * <li>如果Action个数为0，则按照高级交易流程控制器执行；</li>
     * <li>否则，按照平台的简单交易流程控制器执行；</li>
     * </ol>
     * </ol>
     * @param txcode 交易代码（根据配置选择对应的交易流控制器）
     * @return 返回交易流控制器，出错时返回null
     */
    public synchronized BizFlowController createBizFlowController(String txcode) {

        // Custom mode ignores txcode and the flow content entirely, building and caching the
        // configured class just as the no-argument overload does.
        if (this.isCustomCtrl) {
            // 根据配置的交易流控制器执行
            if (bfcontroller == null) {
                try {
                    bfcontroller = (AbsBizFlowController) Class.forName(
                            ctrlClazz).newInstance();
                } catch (Exception e) {
                    logger.warn("指定流程控制器加载失败！启动默认流程控制器："
                            + BaseBizFlowController.class, e);
                    bfcontroller = new BaseBizFlowController();
                }
            }
            return bfcontroller;
        } else {
            // 根据交易流程来判断使用高级交易流控制器或者简单交易流控制器
            try {
                BizFlowDescriptor flowDesc = this.getBizFlowByTxcode(txcode);
                // If the txcode is unknown, getBizFlowByTxcode returns null and this line throws.
                // The catch below logs it and returns null. A null or empty action list
                // selects the advanced controller, and a non-empty one selects the base
                // controller.
                if (flowDesc.getActions() == null
                        || flowDesc.getActions().size() == 0) {
                    // 使用高级交易流控制器
                    if (advanceBfcontroller == null) {
                        // Created only once and then shared by every transaction whose flow has no
                        // actions list or an empty one.
                        advanceBfcontroller = new AdvanceBizFlowController();
                    }
                    return advanceBfcontroller;
                } else {
                    // 对于含有业务Action的交易流程，则使用平台基本的交易流控制器
                    if (bfcontroller == null) {
                        // This instance is stored in the same static field the no-argument
                        // overload returns, so later calls to that overload get a
                        // BaseBizFlowController too.
                        bfcontroller = new BaseBizFlowController();
                        return bfcontroller;
                    } else {
                        return bfcontroller;
                    }
                }
            } catch (Exception e) {
                logger.error("创建交易流程控制器失败！[" + txcode + "]", e);
                return null;
            }
        }
    }

    /**
     * 由工厂产生新的Condition实例
     * @return 条件表达式实例
     */
    public synchronized Condition createCondition() {
        try {
            // A new instance is built on each call. If the configured class cannot be loaded, cast
            // or instantiated, a ScriptCondition is returned instead.
            condition = (Condition) Class.forName(conditionClazz).newInstance();
        } catch (Exception e) {
            logger.warn("加载指定条件表达式失败！[" + conditionClazz + "]启动默认条件表达式："
                    + ScriptCondition.class, e);
            condition = new ScriptCondition();
        }
        return condition;
    }

    /**
     * Creates the single manager on first call and returns the same object after that.
     */
    public static BizFlowManager getBizFlowManager() {
        if (bfManager == null) {
            bfManager = new BizFlowManager();
        }
        return bfManager;
    }

    private BizFlowManager() {
    }

    /**
     * Both modes read from WEB-INF/config/trans/ plus the transaction's file name. Web mode reads
     * from the file system under webappPath, and standalone mode opens a resource path that begins
     * with a slash.
     */
    private void initBizFlow(String txcode) throws Exception {
        XmlParse xmlReader = new XmlParse();
        if (WebEnv.webappPath != null) {
            xmlReader.init(new File(WebEnv.webappPath
                    + "WEB-INF/config/trans/" + transFileList.get(txcode)));
        } else {
            xmlReader.init(WebContextUtil.getResourceAsStream("/WEB-INF/config/trans/"
                            + transFileList.get(txcode)));
        }

        // 获取actionflow这个xmlbeans对象
        XmlCommonBeans actionFlowXmlBean = xmlReader
                .getXmlBean("actionflow").get(0);

        // The layout is chosen by the name of the first child of the first actionflow element. If
        // it is "actions", the flow is parsed with connections; otherwise every child of
        // actionflow is treated as an action.
        if ("actions".equals(actionFlowXmlBean.getBeanChild(0).getName())) {
            // 解析交易
            BizFlowDescriptor flowDesc = new BizFlowDescriptor();
            this.parseAction(actionFlowXmlBean, flowDesc, txcode);
            this.parseConnections(actionFlowXmlBean, flowDesc);
            this.bizFlowDesMap.put(txcode, flowDesc);
        } else {
            // 解析旧的交易
            oldFlowParse(actionFlowXmlBean, txcode);
        }
        // Runs for both layouts and reads from the whole document, not only from actionflow.
        parseInputsAndViews(xmlReader, this.bizFlowDesMap.get(txcode));
    }

    /**
     * 读取交易的输入要素(inputs/field)及视图(views/view/pageField/pageElement)，视图保持文件中的顺序
     */
    private void parseInputsAndViews(XmlParse xmlReader, BizFlowDescriptor flowDesc)
            throws Exception {
        // Input fields from every "inputs" element are gathered into one list, in file order.
        List<DataFieldDefiniens> inputs = new ArrayList<DataFieldDefiniens>();
        for (XmlCommonBeans inputsBean : xmlReader.getXmlBean("inputs")) {
            for (XmlCommonBeans field : inputsBean.getBeanChilds()) {
                DataFieldDefiniens definiens = new DataFieldDefiniens();
                // BeanUtils.populate copies the XML attributes onto bean properties with matching
                // names, converting the text values to the property types.
                BeanUtils.populate(definiens, field.getBeanAttrs());
                String validators = field.getAttrValue("validator");
                // A validator attribute such as "a , b" becomes the list [a, b], because the regex
                // splits on commas together with any whitespace around them. A missing or blank
                // attribute gives null, not an empty list.
                definiens.setValidators(validators == null || validators.trim().length() == 0
                        ? null : Arrays.asList(validators.trim().split("\\s*,\\s*")));
                inputs.add(definiens);
            }
        }
        flowDesc.setInputDataFieldDefiniens(inputs);
        // LinkedHashMap keeps views in file order. A repeated view name replaces the earlier view
        // but keeps the position where that name first appeared.
        Map<String, ViewDefiniens> views = new LinkedHashMap<String, ViewDefiniens>();
        for (XmlCommonBeans viewsBean : xmlReader.getXmlBean("views")) {
            for (XmlCommonBeans viewBean : viewsBean.getBeanChilds()) {
                ViewDefiniens view = new ViewDefiniens();
                view.setName(viewBean.getAttrValue("name"));
                view.setUrl(viewBean.getAttrValue("url"));
                List<PageField> pageFields = new ArrayList<PageField>();
                // Each child of a view is read as a page field and each of its children as a page
                // element. The element names are not checked.
                for (XmlCommonBeans fieldBean : viewBean.getBeanChilds()) {
                    PageField pageField = new PageField();
                    BeanUtils.populate(pageField, fieldBean.getBeanAttrs());
                    for (XmlCommonBeans elementBean : fieldBean.getBeanChilds()) {
                        PageElement element = new PageElement();
                        BeanUtils.populate(element, elementBean.getBeanAttrs());
                        pageField.getElements().add(element);
                    }
                    pageFields.add(pageField);
                }
                view.setPageFields(pageFields);
                views.put(view.getName(), view);
            }
        }
        flowDesc.setViewDefiniensMap(views);
    }

    /**
     * 获得所有Action连线
     * @param actionFlow 整个ActionFlow
     * @param flowDesc 交易流描述
     */
    private void parseConnections(XmlCommonBeans actionFlow,
            BizFlowDescriptor flowDesc) {
        // Every child named "connections" is scanned, so several such sections all contribute to
        // the flow.
        for (int i = 0; i < actionFlow.getBeanChilds().size(); i++) {
            if ("connections".equals(actionFlow
                    .getBeanChilds().get(i).getName())) {
                for (XmlCommonBeans actionXmlbean : actionFlow
                        .getBeanChilds().get(i).getBeanChilds()) {
                    FlowConnection conn = new FlowConnection();
                    conn.setId(actionXmlbean.getAttrValue("id"));
                    conn.setFrom(actionXmlbean.getAttrValue("from"));
                    conn.setTo(actionXmlbean.getAttrValue("to"));
                    // A connection's condition is the text of its first child element. A
                    // connection with no children is left with no condition.
                    if (actionXmlbean.getBeanChilds().size() > 0) {
                        conn
                                .setCondition(actionXmlbean
                                        .getBeanChilds().get(0).getNodeValue());
                    }
                    // Each connection is registered under its "from" action id.
                    flowDesc
                            .addConnection(actionXmlbean.getAttrValue("from"),
                                    conn);
                }
            }
        }
    }

    private void parseAction(XmlCommonBeans actionFlow,
            BizFlowDescriptor flowDesc, String txcode) throws Exception {
        // Each action element is built from its class name and its parameter children. The
        // descriptor and the action object are registered under the action's id.
        for (int i = 0; i < actionFlow.getBeanChilds().size(); i++) {
            if ("actions".equals(actionFlow.getBeanChilds()
                    .get(i).getName())) {
                List<BizActionDescriptor> bizActionDescList = new ArrayList<BizActionDescriptor>();
                for (XmlCommonBeans actionXmlbean : actionFlow
                        .getBeanChilds().get(i).getBeanChilds()) {
                    BizActionDescriptor bizActionDesc = new BizActionDescriptor();
                    String actionId = actionXmlbean.getAttrValue("id");
                    bizActionDesc.setId(actionId);
                    bizActionDesc.setResult(actionXmlbean.getAttrValue("result"));
                    // With a "type" attribute, the class name comes from ActionDefinition. An
                    // unregistered type yields null, so Class.forName throws a
                    // NullPointerException and parsing of this transaction stops.
                    String clazzName = "";
                    if (actionXmlbean.getBeanAttrs().containsKey("type")) {
                        bizActionDesc.setType(actionXmlbean.getAttrValue("type"));
                        clazzName = ActionDefinition.getInstance()
                                .getActionClazz(bizActionDesc.getType());
                    } else {
                        bizActionDesc.setType(actionXmlbean
                                .getAttrValue("class"));
                        clazzName = bizActionDesc.getType();
                    }
                    Class action = Class.forName(clazzName);
                    BaseBizAction actionObject = (BaseBizAction) action
                            .newInstance();
                    List<XmlCommonBeans> params = actionXmlbean.getBeanChilds();
                    // Every child of the action element is applied as a property named by its
                    // "name" attribute, with its text as the value, in document order.
                    this.setProp(actionObject, params);
                    bizActionDescList.add(bizActionDesc);
                    flowDesc.addAction(actionId, actionObject);
                }
                flowDesc.setBizActionDesc(bizActionDescList);
                // The flow id comes from the actionflow element's id attribute, and the
                // transaction code is used as the flow name.
                flowDesc.setBizFlowId(actionFlow.getAttrValue("id"));
                flowDesc.setBizFlowName(txcode);
            }
        }
    }

    private void oldFlowParse(XmlCommonBeans actionFlowXmlBean, String txcode)
            throws Exception {
        BizFlowDescriptor bizFlowDesc = new BizFlowDescriptor();
        List<XmlCommonBeans> actionXmlbeans = actionFlowXmlBean.getBeanChilds();
        // A per-action condition attribute is read only in this flat layout; the other layout puts
        // conditions on connections instead.
        if (actionXmlbeans != null) {
            List<BizAction> actionList = new ArrayList<BizAction>();
            List<BizActionDescriptor> bizActionDescList = new ArrayList<BizActionDescriptor>();
            for (XmlCommonBeans actionXmlbean : actionXmlbeans) {
                BizActionDescriptor bizActionDesc = new BizActionDescriptor();
                String actionId = actionXmlbean.getAttrValue("id");
                bizActionDesc.setId(actionId);
                bizActionDesc.setCondition(actionXmlbean
                        .getAttrValue("condition"));
                bizActionDesc.setResult(actionXmlbean.getAttrValue("result"));
                String clazzName = "";
                if (actionXmlbean.getBeanAttrs().containsKey("type")) {
                    bizActionDesc.setType(actionXmlbean.getAttrValue("type"));
                    clazzName = ActionDefinition.getInstance().getActionClazz(
                            bizActionDesc.getType());
                } else {
                    bizActionDesc.setType(actionXmlbean.getAttrValue("class"));
                    clazzName = bizActionDesc.getType();
                }
                Class action = Class.forName(clazzName);
                BaseBizAction actionObject = (BaseBizAction) action
                        .newInstance();
                List<XmlCommonBeans> params = actionXmlbean.getBeanChilds();
                setProp(actionObject, params);
                // Actions are kept in file order in a list passed to setActions, which
                // createBizFlowController(txcode) inspects to choose a controller.
                actionList.add(actionObject);
                bizActionDescList.add(bizActionDesc);
            }
            bizFlowDesc.setBizActionDesc(bizActionDescList);
            bizFlowDesc.setActions(actionList);
            bizFlowDesc.setBizFlowId(actionFlowXmlBean.getAttrValue("id"));
            bizFlowDesc.setBizFlowName(txcode);
        }
        // The descriptor is stored even when actionflow has no child list, leaving it without
        // actions, id or name.
        bizFlowDesMap.put(txcode, bizFlowDesc);
    }

    /**
     * 将参数以 Key-Value 对形式填入到 obj 对应的成员变量中(参数的类型为list，支持有序性)
     * @param obj 待传参数的类的实例
     * @param params 参数列表
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private void setProp(Object obj, List<XmlCommonBeans> params)
            throws IllegalAccessException, InvocationTargetException {
        for (XmlCommonBeans param : params) {
            // BeanUtils.setProperty converts the text value to the type of the target property
            // before setting it.
            BeanUtils.setProperty(obj, param.getAttrValue("name"), param
                    .getNodeValue());
        }
    }
}
