package com.solvodor.iwap.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvodor.iwap.web.WebApp;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The IWAP path over HTTP: LogInterceptor, IwapJsonRequestHandler, IWAPTransManager and the
 * connected flows under AdvanceBizFlowController.
 */
public class IwapPathTest {

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	/**
	 * A one-element array carries the session cookie from call to call; null runs without a
	 * session.
	 */
	private static JSONObject json(String path, String[] cookie) throws Exception {
		return new JSONObject(WebApp.get(path, cookie));
	}

	private static JSONObject post(String body, String[] cookie) throws Exception {
		return new JSONObject(WebApp.request("/iwapjson.do", "application/json", body.getBytes(StandardCharsets.UTF_8), cookie));
	}

	private static String acctName(String acctId) throws Exception {
		try (Connection conn = DriverManager.getConnection(WebApp.JDBC_URL, "root", "");
				ResultSet rs = conn.createStatement().executeQuery("select acct_name from acct_info where acct_id = '" + acctId + "'")) {
			// Gives null when the account has no row.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void jsonBodyRunsTheConnectedFlowOnBothBranches() throws Exception {
		String body = "{\"transcode\":\"AcctOpen\",\"acct\":{\"acctId\":\"6222000000000101\",\"acctName\":\"%s\"}}";
		// The first call for this id inserts; the second, below, takes the other branch and
		// updates the name.
		JSONObject opened = post(String.format(body, "Zhao Liu"), null);
		assertEquals("0", opened.getString("_Result"));
		assertEquals("6222000000000101", opened.getString("acctId"));
		assertEquals("Zhao Liu", acctName("6222000000000101"));

		// a charset in the content type, and a body over several lines
		assertEquals("0", new JSONObject(WebApp.request("/iwapjson.do", "application/json; charset=UTF-8",
				String.format(body, "Zhao Qi").replace(",", ",\n").getBytes(StandardCharsets.UTF_8), null)).getString("_Result"));
		assertEquals("Zhao Qi", acctName("6222000000000101"));
	}

	@Test
	public void pagedQueryIsFormattedAndCarriesSessionAndApplicationValues() throws Exception {
		String[] cookie = new String[1];
		// The login puts operId into the session, where AcctPage reads it.
		json("/ajax.do?transcode=MLoginView&operId=admin&password=admin123", cookie);
		JSONObject page = json("/iwapjson.do?transcode=AcctPage&start=1&limit=1", cookie);
		assertEquals("0", page.getString("_Result"));
		assertEquals("admin", page.getString("operId"));
		// appName and bankName come from the application parameters, not the request.
		assertEquals("IWAP", page.getString("appName"));
		assertEquals("IWAP Bank", page.getString("bankName"));
		JSONArray rows = page.getJSONArray("rows");
		assertEquals(1, rows.length());
		// acct_type through the dictionary, open_date from one pattern to another, open_time from epoch
		assertEquals("[\"6222000000000002\",\"Li Si\",\"Current\",\"2024/03/12\",\"2024/03/12\"]",
				rows.getJSONObject(0).getJSONArray("cell").toString());
		// Other tests add accounts, so only a lower bound holds.
		assertTrue(Integer.parseInt(page.getString("total")) >= 3);

		// the transaction's own format items stay its own: AcctList still shows the raw type through its dicItem
		JSONObject list = json("/iwapjson.do?transcode=AcctList&start=1&limit=1", null);
		assertEquals("Current", list.getJSONArray("rows").getJSONObject(0).getJSONArray("cell").getString(2));
	}

	@Test
	public void unknownOrEmptyCodeIsRefusedBeforeTheFlow() throws Exception {
		JSONObject unknown = json("/iwapjson.do?transcode=Nope", null);
		assertEquals("-1", unknown.getString("_Result"));
		assertEquals("SYS_ERR_9006", unknown.getString("_ErrorCode"));
		// An empty code in a JSON body is refused the same way as an unknown one.
		assertEquals("SYS_ERR_9006", post("{\"transcode\":\"\"}", null).getString("_ErrorCode"));
	}

	@Test
	public void allowJumpResumesAtTheActionOfTheSameTransaction() throws Exception {
		String[] cookie = new String[1];
		assertEquals("0", json("/iwapjson.do?transcode=AcctOpen&acctId=6222000000000201&acctName=A", cookie).getString("_Result"));
		// same transaction again in this session: starts at upd, which finds no such account
		JSONObject jumped = json("/iwapjson.do?transcode=AcctOpen&acctId=6222000000000202&acctName=B&actionId=upd", cookie);
		assertEquals("-1", jumped.getString("_Result"));
		// A failure inside the flow carries no _ErrorCode, unlike a refusal before it.
		assertFalse(jumped.toString(), jumped.has("_ErrorCode"));
		assertEquals(null, acctName("6222000000000202"));
		// a new session starts at start whatever actionId says
		assertEquals("0", json("/iwapjson.do?transcode=AcctOpen&acctId=6222000000000202&acctName=B&actionId=upd", null).getString("_Result"));
		assertEquals("B", acctName("6222000000000202"));
	}

	@Test
	public void subFlowServiceAndViewActionsAnswerAsJsonAndAsPages() throws Exception {
		// start=0 with limit=2 gives exactly two rows.
		JSONObject sub = json("/iwapjson.do?transcode=AcctSub&start=0&limit=2", null);
		assertEquals(2, sub.getJSONArray("rows").length());

		String[] cookie = new String[1];
		assertEquals("Savings", json("/iwapjson.do?transcode=DictQuery&dictNm=acctType", cookie).getString("first"));
		// the view action kept the result in the session; the page reads it there
		String page = WebApp.get("/iwap.do?transcode=DictQuery&dictNm=sex", cookie);
		assertTrue(page, page.contains("<li>M: Male</li>"));

		// the json action put the result into the request for the page
		page = WebApp.get("/iwap.do?transcode=AcctPage&start=0&limit=2", null);
		assertTrue(page, page.contains("<title>IWAP - IWAP Bank</title>"));
		assertTrue(page, page.contains("<tr><td>6222000000000001</td><td>Zhang San</td><td>Savings</td><td>2024/01/05</td></tr>"));
		// An empty total span would mean the page found no count in the request.
		assertFalse(page, page.contains("<span id=\"total\"></span>"));
	}

	@Test
	public void connectionsOpenedForTransactionsAreReleased() throws Exception {
		// more requests than the pool holds connections
		for (int i = 0; i < 40; i++) {
			// Were each request to keep its connection, later calls would fail once the pool ran
			// dry.
			assertEquals("Savings", json("/iwapjson.do?transcode=DictQuery&dictNm=acctType", null).getString("first"));
		}
	}
}
