/*
 * End-to-end check: starts the web application once for the class and fetches a page transaction
 * over HTTP, expecting the account holder's name in the rendered page.
 */
package com.solvodor.iwap.web;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainServletTest {

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	@Test
	public void startedApplicationAnswersATransactionThroughMainServlet() throws Exception {
		// A null cookie array sends no session cookie, and any cookie that comes back is dropped.
		String page = WebApp.get("/page.do?transcode=AcctDetail&acctId=6222000000000002", null);
		assertTrue(page, page.contains("<span id=\"acctName\">Li Si</span>"));
	}
}
