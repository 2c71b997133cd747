/*
 * Unit checks for CommonUtil's number and date tests, a parse-and-print round trip through
 * XmlParse and XmlBeanWriter, DataContext add and remove, and DataTransferBus lookups by dotted
 * name across request data, result data and the session.
 */
package com.solvodor.ofpiwap.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvodor.iwap.databus.DataContext;
import com.solvodor.iwap.databus.DataTransferBus;
import com.solvodor.iwap.databus.SessionContext;
import com.solvodor.ofpiwap.common.xml.XmlBeanWriter;
import com.solvodor.ofpiwap.common.xml.XmlCommonBeans;
import com.solvodor.ofpiwap.common.xml.XmlParse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CommonHelpersTest {

	@Test
	public void numberAndDateChecks() {
		// Leading zeros are accepted.
		assertTrue(CommonUtil.isInteger("0123"));
		assertFalse(CommonUtil.isInteger("12a"));
		assertTrue(CommonUtil.isDate("2026-12-12"));
		// Month 13 is rejected, so the date is checked for validity and not just its pattern; a
		// slash separator is rejected too.
		assertFalse(CommonUtil.isDate("2026-13-12"));
		assertFalse(CommonUtil.isDate("2026/12/12"));
		// 2.346 rounds to 2.35, compared with a delta of 0.
		assertEquals(2.35, CommonUtil.keep2DigitPrecision(2.346), 0);
	}

	@Test
	public void beanTreeReadByXmlParseIsPrintedBack() throws Exception {
		XmlParse parse = new XmlParse();
		parse.init(new ByteArrayInputStream("<root><item id=\"1\">one<sub>two</sub></item></root>".getBytes(StandardCharsets.UTF_8)));
		// getXmlBean returns every element with that name; the first is taken.
		XmlCommonBeans item = parse.getXmlBean("item").get(0);
		assertEquals("1", item.getAttrValue("id"));
		// Child 0 is the sub element, so the text "one" is not counted among the bean children.
		assertEquals("two", item.getBeanChild(0).getNodeValue());

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// With a null second argument createXml prints to System.out, which is captured here with
		// autoflush on and restored in finally.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			XmlBeanWriter.createXml(item, null);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains("<item id=\"1\">one<sub>two</sub></item>"));
	}

	@Test
	public void dataContextAddsAndRemovesByName() {
		DataContext ctx = new DataContext();
		ctx.addObject("a", "1");
		ctx.addObject("b", "2");
		ctx.addObject("c", "3");
		// remove returns true the first time and false once the name is gone, leaving two entries.
		assertTrue(ctx.removeObject("b"));
		assertFalse(ctx.isObjectExist("b"));
		assertEquals("3", ctx.getObject("c"));
		assertFalse(ctx.removeObject("b"));
		assertEquals(2, ctx.getSize());
	}

	@Test
	public void busLooksUpResultDataSessionAndApplicationWithDottedNames() {
		DataTransferBus dtb = new DataTransferBus();
		Map<String, Object> inner = new HashMap<String, Object>();
		inner.put("city", "Beijing");
		// The dotted name walks nested maps: "addr.home.city" goes to addr, then home, then
		// "Beijing".
		dtb.addElement("addr", Collections.singletonMap("home", inner));
		dtb.addElement("name", "request value");
		SessionContext session = new SessionContext();
		session.addObject("_OperID", "admin");
		dtb.setSessionCtx(session);
		assertEquals("Beijing", dtb.getElement("addr.home.city").getAllValues().get(0));
		// A partial path returns the inner map itself.
		assertEquals(inner, dtb.getElement("addr.home").getAllValues().get(0));
		assertEquals("request value", dtb.getElement("name").getAllValues().get(0));
		// several values under one name are all found
		dtb.addElement("tag", "a");
		dtb.addElement("tag", "b");
		// Two values added under one name are both returned, in the order they were added.
		assertEquals(Arrays.asList("a", "b"), dtb.getElement("tag").getAllValues());
		dtb.getResultContext().addData("name", "result value");
		// Once the result context holds "name", it takes precedence over the request value.
		assertEquals("result value", dtb.getElement("name").getAllValues().get(0));
		// A name not found on the bus is looked up in the session context.
		assertEquals("admin", dtb.getElement("_OperID").getAllValues().get(0));
		// An unknown name gives null, not an empty element.
		assertNull(dtb.getElement("nowhere"));
	}
}
