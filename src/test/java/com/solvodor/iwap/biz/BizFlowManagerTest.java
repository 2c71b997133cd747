/*
 * Calls WebApp.start once, then loads the AcctQuery and MLoginView definitions through the flow
 * manager. It checks that inputs, validators, views, page fields and session updates reach the
 * descriptor as configured. Every expected value comes from the shipped configuration, so changing
 * that configuration means updating these assertions.
 */
package com.solvodor.iwap.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvodor.iwap.biz.flow.BizFlowDescriptor;
import com.solvodor.iwap.databus.DataFieldDefiniens;
import com.solvodor.iwap.presentation.PageField;
import com.solvodor.iwap.presentation.ViewDefiniens;
import com.solvodor.iwap.web.WebApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class BizFlowManagerTest {

	@BeforeClass
	public static void start() throws Exception {
		// Runs once for the whole class, before any test.
		WebApp.start();
	}

	@Test
	public void transactionFileInputsAndViewsReachTheDescriptor() throws Exception {
		BizFlowDescriptor desc = BizFlowManager.getBizFlowManager().getBizFlowByTxcode("AcctQuery");

		List<DataFieldDefiniens> inputs = desc.getInputDataFieldDefiniens();
		// The input list keeps configuration order, so index 0 must be acctName.
		assertEquals(3, inputs.size());
		DataFieldDefiniens acctName = inputs.get(0);
		assertEquals("acctName", acctName.getFieldId());
		assertEquals("REQUEST", acctName.getSource());
		assertEquals("SINGLE", acctName.getType());
		assertEquals(Arrays.asList("notnull"), acctName.getValidators());
		// An input with no validators configured yields null, not an empty list.
		assertNull(inputs.get(1).getValidators());

		// file order is kept: the first view is the default one
		assertEquals(Arrays.asList("AcctListView", "EmptyView"), new ArrayList<String>(desc.getViewDefiniensMap().keySet()).subList(0, 2));
		ViewDefiniens view = desc.getViewDefiniensMap().get("AcctListView");
		assertEquals("acct/acctList.jsp", view.getUrl());
		PageField rows = (PageField) view.getPageFields().get(0);
		assertEquals("DATACOLLECTION", rows.getType());
		// The first page field of the view is a collection whose first element maps to the acct_id
		// column.
		assertEquals("acct_id", rows.getElements().get(0).getField());
		// The fourth page field has no child elements, and the list comes back empty rather than
		// null.
		assertTrue(((PageField) view.getPageFields().get(3)).getElements().isEmpty());

		PageField operId = (PageField) BizFlowManager.getBizFlowManager().getBizFlowByTxcode("MLoginView")
				.getViewDefiniensMap().get("MLoginView").getPageFields().get(0);
		// A page field can name a session key to update from its value.
		assertEquals("_OperID", operId.getUpdateSession());
	}
}
