/*
 * Drives the servlet over real HTTP and checks page, AJAX and JSON answers. The cases cover
 * validation, missing or unknown codes, login-gated transactions with the session carried in a
 * cookie, and the flow-control limit. Passing the same one-element cookie array to successive
 * calls carries a session between them, and null sends none. The flow-control test holds the only
 * place with a half-sent request on a raw socket, then checks that a second request is turned away
 * while other mappings still answer.
 */
package com.solvodor.iwap.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvodor.iwap.web.WebApp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Page, AJAX and JSON transactions and the FlowControl filter, over HTTP through MainServlet.
 */
public class ProcessorTest {

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	private static JSONObject json(String path, String[] cookie) throws Exception {
		return new JSONObject(WebApp.get(path, cookie));
	}

	@Test
	public void pageTransactionShowsRowsPageFieldsAndDictionaries() throws Exception {
		// %25a%25 decodes to %a%, a LIKE pattern, and two accounts match it.
		String page = WebApp.get("/page.do?transcode=AcctQuery&acctName=%25a%25&start=0&limit=10", null);
		assertTrue(page, page.contains("<h1>IWAP: accounts of %a%</h1>"));
		assertTrue(page, page.contains("<span id=\"total\">2</span>"));
		assertTrue(page, page.contains("<tr><td>6222000000000001</td><td>Zhang San</td><td>Savings</td><td>1200.50</td></tr>"));
		assertTrue(page, page.contains("<td>6222000000000003</td>"));

		// the condition's other branch
		page = WebApp.get("/page.do?transcode=AcctQuery&acctName=nobody&start=0&limit=10", null);
		// A name that matches nothing takes the other branch of the condition.
		assertTrue(page, page.contains("No account matches nobody."));

		page = WebApp.get("/page.do?transcode=AcctDetail&acctId=6222000000000002", null);
		assertTrue(page, page.contains("<span id=\"acctName\">Li Si</span>"));
		// The balance is shown with two decimals.
		assertTrue(page, page.contains("<span id=\"balance\">88.00</span>"));
	}

	@Test
	public void invalidInputShowsTheValidationErrorPage() throws Exception {
		// An empty name and a non-integer limit are both reported on one page, so validation
		// collects every error before showing it.
		String page = WebApp.get("/page.do?transcode=AcctQuery&acctName=&start=0&limit=x", null);
		assertTrue(page, page.contains("<li>户名 不能为空</li>"));
		assertTrue(page, page.contains("<li>每页记录数 必须为整数</li>"));
	}

	@Test
	public void emptyOrUnknownTransactionCodeShowsTheErrorPage() throws Exception {
		String page = WebApp.get("/iwap.do?transcode=", null);
		// An empty code gives S99999 and the empty-code message.
		assertTrue(page, page.contains("<span id=\"errorCode\">S99999</span>"));
		assertTrue(page, page.contains("交易码为空"));
		page = WebApp.get("/iwap.do?transcode=Nope", null);
		assertTrue(page, page.contains("交易Nope不存在"));
		// the JSON answer that names the code is declared as JSON; a URL with no processor is 404
		HttpURLConnection json = (HttpURLConnection) new URL(WebApp.url("/json.do?transcode=Nope")).openConnection();
		// Only the content type is checked here; the body is not read.
		assertTrue(json.getContentType(), json.getContentType().startsWith("application/json"));
		assertEquals(404, ((HttpURLConnection) new URL(WebApp.url("/nothing.do")).openConnection()).getResponseCode());
	}

	@Test
	public void mobileAjaxLoginThenDataWithTheSessionCookie() throws Exception {
		// A new, empty cookie slot has no session, so the login check refuses with S90000.
		assertEquals("S90000", json("/ajax.do?transcode=AcctList&start=0&limit=10", new String[1]).getString("_ErrorCode"));
		assertEquals("S99999", json("/ajax.do?transcode=", null).getString("_ErrorCode"));
		JSONObject invalid = json("/ajax.do?transcode=MLoginView&operId=&password=x", null);
		// Validation errors are keyed by field name in ValidateResultMap.
		assertEquals("ValidateError", invalid.getString("_ErrorCode"));
		assertEquals("操作员 不能为空", invalid.getJSONObject("ValidateResultMap").getString("operId"));
		// A wrong password ends the flow with _Result -1.
		assertEquals("-1", json("/ajax.do?transcode=MLoginView&operId=admin&password=wrong", null).getString("_Result"));

		String[] cookie = new String[1];
		JSONObject login = json("/ajax.do?transcode=MLoginView&operId=admin&password=admin123", cookie);
		assertEquals("0", login.getString("_Result"));
		assertEquals("Administrator", login.getString("operName"));

		JSONObject list = json("/ajax.do?transcode=AcctList&start=1&limit=2", cookie);
		assertEquals("0", list.getString("_Result"));
		// The total counts all three accounts even though the page starts at 1 and holds at most
		// 2.
		assertEquals("3", list.getString("total"));
		// the session's _OperID reaches the flow as a SESSION input
		assertEquals("admin", list.getString("operId"));
		JSONObject row = list.getJSONArray("rows").getJSONObject(0);
		// The id is 0 although start is 1, so ids number rows within the page.
		assertEquals(0, row.getInt("id"));
		assertEquals("[\"6222000000000002\",\"Li Si\",\"Current\",\"2024/03/12\"]", row.getJSONArray("cell").toString());
	}

	@Test
	public void jsonLoginCopiesTheSessionOperatorIntoTheBus() throws Exception {
		// json.do also refuses without a login.
		assertEquals("S90000", json("/json.do?transcode=AcctList", null).getString("_ErrorCode"));
		assertEquals("S99999", json("/json.do?transcode=", null).getString("_ErrorCode"));
		String[] cookie = new String[1];
		assertEquals("0", json("/json.do?transcode=LoginView&operId=admin&password=admin123", cookie).getString("_Result"));
		JSONObject list = json("/json.do?transcode=AcctList&start=0&limit=1", cookie);
		assertEquals("Administrator", list.getString("operName"));
		assertEquals(1, list.getJSONArray("rows").length());
	}

	@Test
	public void flowControlAnswersBusyPastTheLimit() throws Exception {
		URL url = new URL(WebApp.url("/iwapjson.do"));
		// A raw socket allows the body to be sent in parts. Content-Length announces the whole
		// body but only ten bytes go out, so the server keeps waiting on this request. The body is
		// ASCII, so its character length equals its byte length.
		try (Socket slow = new Socket(url.getHost(), url.getPort())) {
			// a request whose body is still arriving holds the only place
			OutputStream out = slow.getOutputStream();
			String body = "{\"transcode\":\"AcctList\",\"start\":\"0\",\"limit\":\"1\"}\n";
			out.write(("POST /iwapjson.do HTTP/1.1\r\nHost: localhost\r\nContent-Type: application/json\r\nConnection: close\r\n"
					+ "Content-Length: " + body.length() + "\r\n\r\n" + body.substring(0, 10)).getBytes(StandardCharsets.UTF_8));
			out.flush();
			JSONObject busy = null;
			// Polls up to 50 times, 100 ms apart, until an answer carries "flag". If none does,
			// busy stays null, and the next line throws and fails the test.
			for (int i = 0; i < 50 && busy == null; i++) {
				Thread.sleep(100);
				JSONObject answer = json("/iwapjson.do?transcode=AcctList&start=0&limit=1", null);
				busy = answer.has("flag") ? answer : null;
			}
			assertEquals("服务器忙，请稍后再试！", busy.getString("msg"));
			// other mappings pass meanwhile
			assertEquals("S99999", json("/ajax.do?transcode=", null).getString("_ErrorCode"));

			// The rest of the body completes the held request, which then runs normally.
			out.write(body.substring(10).getBytes(StandardCharsets.UTF_8));
			out.flush();
			InputStream in = slow.getInputStream();
			// The request asked for Connection: close, so the read ends when the server closes the
			// socket.
			String reply = new String(WebApp.readAll(in), StandardCharsets.UTF_8);
			assertTrue(reply, reply.contains("\"_Result\":\"0\""));
		}
		// Once the held request is done its place is free, and a new request succeeds.
		assertEquals("0", json("/iwapjson.do?transcode=AcctList&start=0&limit=1", null).getString("_Result"));
	}
}
