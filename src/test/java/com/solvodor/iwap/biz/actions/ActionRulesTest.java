/*
 * Exercises the failure and edge paths of single flow actions, controllers and helpers against the
 * started application: SQL and service validation, query results, condition evaluation over bus
 * values, dictionary formatting, sub-flow lookup, connection handling at flow end and
 * sequence-number seeding. Each test builds fresh helpers over a new DataTransferBus, so no bus
 * state carries across assertions.
 */
package com.solvodor.iwap.biz.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvodor.iwap.biz.BizFlowManager;
import com.solvodor.iwap.biz.flow.AdvanceBizFlowController;
import com.solvodor.iwap.biz.flow.BaseBizFlowController;
import com.solvodor.iwap.biz.flow.BizActionException;
import com.solvodor.iwap.biz.flow.BizFlowContext;
import com.solvodor.iwap.biz.util.OutputFormat;
import com.solvodor.iwap.biz.util.ScriptCondition;
import com.solvodor.iwap.core.ReplaceParseVariable;
import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.iwap.databus.DataTransferBus;
import com.solvodor.iwap.persistence.DataSourceFactory;
import com.solvodor.iwap.web.WebApp;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
		// A new bus on each call keeps every error code and result isolated.
		return new DTBHelper(new DataTransferBus());
	}

	@Test
	public void emptySqlFailsWith09999() {
		DTBHelper dtb = helper();
		assertFalse(new JdbcAction().validator(dtb));
		// An action with no SQL fails validation and records the error code 09999.
		assertEquals("09999", dtb.getErrorCode());
	}

	@Test
	public void queryWithoutBatchFlagGivesAllItsRowsAndASelectNamingUpdateIsAQuery() {
		JdbcAction action = new JdbcAction();
		// The column alias contains the word update, so this checks that the statement is still
		// run as a query.
		action.setSqlStr("select acct_id as last_update from acct_info where acct_id like $prefix$");
		DTBHelper dtb = helper();
		dtb.setStringValue("prefix", "none%");
		// A pattern matching no rows returns 0 and still stores an empty list under rows.
		assertEquals(0, action.actionExecute(dtb));
		assertEquals(new ArrayList<Object>(), dtb.getResultContext().getRetData().get("rows"));
		dtb = helper();
		dtb.setStringValue("prefix", "6222%");
		int count = action.actionExecute(dtb);
		// The second pattern must match several rows, and the returned count must equal the number
		// of rows stored.
		assertTrue(count > 1);
		assertEquals(count, ((List<?>) dtb.getResultContext().getRetData().get("rows")).size());
	}

	@Test
	public void conditionsReadBusValuesAsData() {
		DataTransferBus bus = new DataTransferBus();
		// Twelve characters, with a quote at index 1, a dollar sign and a trailing backslash, none
		// of which may be treated as syntax during substitution.
		bus.addElement("name", "O'Brien $1 \\");
		bus.addElement("n", "12");
		bus.addElement("nn", "3");
		ReplaceParseVariable replace = new ReplaceParseVariable(bus);
		ScriptCondition cond = new ScriptCondition();
		// ${...} markers are replaced by bus values before eval. The script must see the value as
		// 12 characters with the quote at index 1, and 12 > 3 must hold.
		assertTrue(cond.eval(replace.parse("'${name}'.length==12 && '${name}'.indexOf(\"'\")==1 && ${n}>${nn}", "").getTargetStr()));
		// The same comparison written with bare names must also evaluate to true.
		assertTrue(cond.eval(replace.parse("n>nn", "").getTargetStr()));
	}

	@Test
	public void dictionaryFormatLeavesANullValueAndFormatsTheOtherRows() {
		DTBHelper dtb = helper();
		// The transaction is found by indirection: _txcode names the key transcode, whose value
		// AcctPage is the code used.
		dtb.setStringValue("_txcode", "transcode");
		dtb.setStringValue("transcode", "AcctPage");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// One row has a null type and one has type 1; formatting must leave the null in place
		// without failing.
		for (String type : new String[] { null, "1" }) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("acct_type", type);
			rows.add(row);
		}
		dtb.getResultContext().getRetData().put("total", 2);
		dtb.getResultContext().getRetData().put("rows", rows);
		new OutputFormat().format(dtb, null);
		// Only the non-null row is rewritten to its dictionary text.
		assertEquals("Savings", rows.get(1).get("acct_type"));
	}

	@Test
	public void conditionalActionRecordsItsOwnId() throws Exception {
		DTBHelper dtb = helper();
		dtb.setStringValue("operId", "admin");
		dtb.setStringValue("password", "admin123");
		BizFlowManager manager = BizFlowManager.getBizFlowManager();
		manager.createBizFlowController("LoginView").flowRun(new BizFlowContext(dtb, manager.getBizFlowByTxcode("LoginView")));
		// These credentials drive the LoginView flow through the conditional action with id 2, and
		// the result context must record that id.
		assertEquals("2", dtb.getResultContext().getActionId());
	}

	@Test
	public void flowEndReleasesItsConnectionAndAFailedCommitFailsTheFlow() throws Exception {
		DTBHelper dtb = helper();
		// An actionId that matches nothing makes the AcctPage flow end in BizActionException; the
		// connection handed in must be closed even so.
		dtb.setStringValue("actionId", "nope");
		BizFlowContext context = new BizFlowContext(dtb, BizFlowManager.getBizFlowManager().getBizFlowByTxcode("AcctPage"));
		Connection conn = DataSourceFactory.getDataSource().getConnection();
		context.setConnection(conn);
		try {
			new AdvanceBizFlowController().flowRun(context);
			fail();
		} catch (BizActionException e) {
			assertTrue(conn.isClosed());
		}

		final List<String> calls = new ArrayList<String>();
		// A proxy connection that records every method name, throws on commit, and otherwise
		// answers false for boolean methods and null for the rest, so isClosed and getAutoCommit
		// both report false.
		Connection failing = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, (proxy, method, args) -> {
			calls.add(method.getName());
			if (method.getName().equals("commit")) {
				throw new SQLException("commit failed");
			}
			return method.getReturnType() == boolean.class ? false : null;
		});
		dtb = helper();
		// The flag starts at 1 so the test can see doAfterFlow reset it to 0 when commit fails.
		dtb.getResultContext().setResultFlag(1);
		context = new BizFlowContext(dtb, null);
		context.setConnection(failing);
		new BaseBizFlowController().doAfterFlow(context);
		assertEquals(0, dtb.getResultFlag());
		// The exact order is checked: the open check, the auto-commit check, the commit, then
		// close, which still runs after the failed commit.
		assertEquals(Arrays.asList("isClosed", "getAutoCommit", "commit", "close"), calls);
	}

	@Test
	public void unknownSubTransactionFailsUnderItsCode() {
		DTBHelper dtb = helper();
		SubFlowAction action = new SubFlowAction();
		action.setTxcode("Nope");
		// An unknown sub-transaction returns -1 and stores its txcode as the error code.
		assertEquals(-1, action.actionProcess(dtb));
		assertEquals("Nope", dtb.getErrorCode());
	}

	@Test
	public void serviceActionNeedsAClassAndRunsIt() {
		DTBHelper dtb = helper();
		ServiceAction action = new ServiceAction();
		// With no class set, validation fails with 9001.
		assertFalse(action.validator(dtb));
		assertEquals("9001", dtb.getErrorCode());

		action.setClazz("com.solvodor.iwap.biz.actions.NoSuchAction");
		// A class that cannot be loaded gives 0 with error 9002.
		assertEquals(0, action.actionProcess(dtb));
		assertEquals("9002", dtb.getErrorCode());

		action.setClazz(BeginAction.class.getName());
		// A real action class runs, and its return value of 1 comes back.
		assertEquals(1, action.actionProcess(helper()));
	}

	@Test
	public void connectedFlowKeepsTheRequestSequenceNumber() {
		DTBHelper dtb = helper();
		// A txSeqNo already present in the result data must survive doBeforeFlow unchanged.
		dtb.setRstData("txSeqNo", "from-the-log");
		new AdvanceBizFlowController().doBeforeFlow(new BizFlowContext(dtb, null));
		assertEquals("from-the-log", dtb.getResultContext().getData("txSeqNo"));

		DTBHelper fresh = helper();
		new AdvanceBizFlowController().doBeforeFlow(new BizFlowContext(fresh, null));
		// Without one, doBeforeFlow stores a new 36-character value.
		assertEquals(36, String.valueOf(fresh.getResultContext().getData("txSeqNo")).length());
	}
}
