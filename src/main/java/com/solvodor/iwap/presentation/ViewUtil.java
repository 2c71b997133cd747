/*
 * Resolves which view definition the presentation handlers render. getView finds the business flow
 * by transaction code, taken from the transcode request parameter or from the bus, then uses the
 * view name the bus carries. With no view name, a failed result yields the shared static error
 * view; otherwise the flow's first view key is chosen and written back to the bus.
 * getValidateErrorView returns the flow's ValidateErrorView, building a default one and caching it
 * in the flow's map on first use.
 */
package com.solvodor.iwap.presentation;

import com.solvodor.iwap.biz.BizFlowManager;
import com.solvodor.iwap.biz.flow.BizFlowDescriptor;
import com.solvodor.iwap.processor.ProcessContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 展现视图属性辅助类.
 * 
 */
public class ViewUtil {

	private final Log logger = LogFactory.getLog(this.getClass());
	/**
	 * Built once with an empty field list, so handlers given it publish only result and dictionary
	 * data.
	 */
	private static ViewDefiniens errorViewDef;

	static {
		errorViewDef = new ViewDefiniens();
		errorViewDef.setName("ErrorView");
		errorViewDef.setUrl("error/error.jsp");
		List<PageField> pageFieldList = new ArrayList<PageField>();
		errorViewDef.setPageFields(pageFieldList);
	}

	public ViewUtil() {
	}

	public static ViewDefiniens getView(ProcessContext context) throws Exception {
		String transCode = context.getRequestParameter("transcode");
		// A JSON body on the IWAP path carries the code on the bus, in the field named by _txcode.
		if (transCode == null) {
			transCode = context.getDTBHelper().getStringValue(context.getDTBHelper().getStringValue("_txcode"));
		}
		BizFlowDescriptor bizFlowDes = BizFlowManager.getBizFlowManager()
				.getBizFlowByTxcode(transCode);
		String viewName = context.getDTBHelper().getViewName();
		if (viewName == null) {
			if (context.getDTBHelper().getResultFlag() <= 0) {
				return getErrorView(context);
			} else {
				// Takes whichever key the map's iterator yields first. An empty map makes next
				// throw NoSuchElementException.
				Iterator<String> iterator = bizFlowDes.getViewDefiniensMap().keySet().iterator();
				viewName = iterator.next();
				// Stored back so later reads of the view name on this bus see the same choice.
				context.getDTBHelper().setViewName(viewName);
			}
		}
		ViewDefiniens view = bizFlowDes.getViewDefiniensMap().get(viewName);
		return view;
	}

	public static ViewDefiniens getValidateErrorView(ProcessContext context) throws Exception {
		String transCode = context.getRequestParameter("transcode");
		BizFlowDescriptor bizFlowDes = BizFlowManager.getBizFlowManager()
				.getBizFlowByTxcode(transCode);
		Iterator<String> iterator = bizFlowDes.getViewDefiniensMap().keySet().iterator();

		ViewDefiniens viewDef = bizFlowDes.getViewDefiniensMap().get("ValidateErrorView");
		if (viewDef == null) {
			// The default view lists validation items as a collection keyed from each item's
			// message, plus a result map.
			List pageFields = new ArrayList<PageField>();
			PageField pageField1 = new PageField();
			pageField1.setField("ValidateResultItems");
			pageField1.setName("ValidateResultItems");
			pageField1.setType("DATACOLLECTION");
			PageElement pageElement = new PageElement();
			pageElement.setField("message");
			pageElement.setName("key");
			List pageElements = new ArrayList<PageElement>();
			pageElements.add(pageElement);
			pageField1.setElements(pageElements);
			pageFields.add(pageField1);

			PageField pageField2 = new PageField();
			pageField2.setField("ValidateResultMap");
			pageField2.setName("ValidateResultMap");
			pageField2.setType("MAP");
			pageFields.add(pageField2);

			viewDef = new ViewDefiniens();
			viewDef.setName("ValidateErrorView");
			viewDef.setUrl("error/validateError.jsp");
			viewDef.setPageFields(pageFields);

			// Caching in the flow's map means later calls return this same instance.
			bizFlowDes.getViewDefiniensMap().put("ValidateErrorView", viewDef);
		}
		return viewDef;
	}


	public static ViewDefiniens getErrorView(ProcessContext context) throws Exception {
		return errorViewDef;
	}
}
