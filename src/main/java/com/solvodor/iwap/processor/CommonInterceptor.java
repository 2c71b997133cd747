/*
 * Guards page requests and prepares their view. preHandle checks the transcode parameter and that
 * a business flow exists for it. On failure it writes the error code and message as request
 * attributes and leaves a dispatcher to error/error.jsp under _RequestDispatcher, which
 * BaseProcessor then forwards to. postHandle publishes every data dictionary as request attributes
 * and forwards to the JSP of the view selected during processing.
 */
package com.solvodor.iwap.processor;

import com.solvodor.iwap.biz.BizFlowManager;
import com.solvodor.iwap.biz.flow.BizFlowDescriptor;
import com.solvodor.iwap.persistence.DataObject;
import com.solvodor.iwap.presentation.ViewDefiniens;
import com.solvodor.iwap.web.WebEnv;
import com.solvodor.ofpiwap.common.DataMapDictionary;
import com.solvodor.ofpiwap.common.xml.XmlCommonBeans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonInterceptor extends BaseProcessorInterceptor {
	
	private final Log logger =LogFactory.getLog(getClass());
	
	@Override
	public void preHandle(ProcessContext processContext) throws Exception {
		String transCode = processContext.getRequestParameter("transcode");
		logger.info("call transaction ["+transCode+"]");
		if(transCode==null || transCode.trim().length()==0) {
			//写入错误信息到request
			processContext.getRequest().setAttribute("_ErrorCode", "S99999");
			processContext.getRequest().setAttribute("_ErrorMessage", "交易码为空");
			RequestDispatcher rd = processContext.getRequest().getRequestDispatcher(WebEnv.viewPath+"error/error.jsp");
			processContext.getDTBHelper().setObjectValue("_RequestDispatcher", rd);
			return;
		}
		BizFlowDescriptor bizFlowDes = BizFlowManager.getBizFlowManager().getBizFlowByTxcode(transCode);
		// For an unknown transaction the error is also recorded on the data bus, which the
		// blank-code case does not do.
		if(bizFlowDes==null) {						
			//写入错误信息到request
			processContext.getDTBHelper().setError("S99999", "交易"+transCode+"不存在");
			processContext.getRequest().setAttribute("_ErrorCode", "S99999");
			processContext.getRequest().setAttribute("_ErrorMessage", "交易"+transCode+"不存在");
			RequestDispatcher rd = processContext.getRequest().getRequestDispatcher(WebEnv.viewPath+"error/error.jsp");
			processContext.getDTBHelper().setObjectValue("_RequestDispatcher", rd);
			
			return;
		}
	}

	@Override
	public void postHandle(ProcessContext processContext) throws Exception {
		// For a dictionary named, say, SEX with the row (M, Male), it exposes DIC_SEX as an
		// ordered list of {key, value} maps and _DIC_SEX as a map from key to value. A repeated
		// key appears twice in the list but keeps only its last value in the map.
		List<XmlCommonBeans> dataMaps = DataMapDictionary.getInstance().getDataMaps();
		for(int i=0;i<dataMaps.size();i++) {
			XmlCommonBeans xmlbean = dataMaps.get(i);
			List<DataObject> dataObjects = DataMapDictionary.getInstance().getDataMapList(xmlbean.getAttrValue("name"));
			List newList = new ArrayList();
			Map newMap = new HashMap();
			for(DataObject dataObject:dataObjects) {
				Map<String,String> map = new HashMap<String,String>();
				map.put("key", dataObject.getValue("key"));
				map.put("value", dataObject.getValue("value"));
				newList.add(map);
				newMap.put(dataObject.getValue("key"), dataObject.getValue("value"));
			}
			processContext.getRequest().setAttribute("DIC_"+xmlbean.getAttrValue("name"), newList);
			processContext.getRequest().setAttribute("_DIC_"+xmlbean.getAttrValue("name"), newMap);
		}
		
		// The view name stored on the data bus during processing selects the flow's view
		// definition. Its URL is resolved under WebEnv.viewPath and the request is forwarded
		// there.
		String transCode = processContext.getRequestParameter("transcode");
		BizFlowDescriptor bizFlowDes = BizFlowManager.getBizFlowManager().getBizFlowByTxcode(transCode);
		ViewDefiniens view = bizFlowDes.getViewDefiniensMap().get(processContext.getDTBHelper().getViewName());
		RequestDispatcher rd = processContext.getRequest().getRequestDispatcher(WebEnv.viewPath+view.getUrl());
		rd.forward(processContext.getRequest(), processContext.getResponse());
		
	}

}
