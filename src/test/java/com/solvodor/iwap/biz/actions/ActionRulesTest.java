package com.solvodor.iwap.biz.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solvodor.iwap.biz.flow.AdvanceBizFlowController;
import com.solvodor.iwap.biz.flow.BizFlowContext;
import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.iwap.databus.DataTransferBus;
import com.solvodor.iwap.web.WebApp;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The error paths of the actions that flows are built of.
 */
public class ActionRulesTest {

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	private static DTBHelper helper() {
		return new DTBHelper(new DataTransferBus());
	}

	@Test
	public void emptySqlFailsWith09999() {
		DTBHelper dtb = helper();
		assertFalse(new JdbcAction().validator(dtb));
		assertEquals("09999", dtb.getErrorCode());
	}

	@Test
	public void unknownSubTransactionFailsUnderItsCode() {
		DTBHelper dtb = helper();
		SubFlowAction action = new SubFlowAction();
		action.setTxcode("Nope");
		assertEquals(-1, action.actionProcess(dtb));
		assertEquals("Nope", dtb.getErrorCode());
	}

	@Test
	public void serviceActionNeedsAClassAndRunsIt() {
		DTBHelper dtb = helper();
		ServiceAction action = new ServiceAction();
		assertFalse(action.validator(dtb));
		assertEquals("9001", dtb.getErrorCode());

		action.setClazz("com.solvodor.iwap.biz.actions.NoSuchAction");
		assertEquals(0, action.actionProcess(dtb));
		assertEquals("9002", dtb.getErrorCode());

		action.setClazz(BeginAction.class.getName());
		assertEquals(1, action.actionProcess(helper()));
	}

	@Test
	public void connectedFlowKeepsTheRequestSequenceNumber() {
		DTBHelper dtb = helper();
		dtb.setRstData("txSeqNo", "from-the-log");
		new AdvanceBizFlowController().doBeforeFlow(new BizFlowContext(dtb, null));
		assertEquals("from-the-log", dtb.getResultContext().getData("txSeqNo"));

		DTBHelper fresh = helper();
		new AdvanceBizFlowController().doBeforeFlow(new BizFlowContext(fresh, null));
		assertEquals(36, String.valueOf(fresh.getResultContext().getData("txSeqNo")).length());
	}
}
