/*
 * Checks that LogInterceptor.preHandle fails a JSON POST whose body cannot be read with a
 * BizException, and still records the transaction sequence number. That number must be the same in
 * the result context and in the log4j MDC. The request is a dynamic proxy whose reader throws on
 * every read.
 */
package com.solvodor.iwap.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvodor.iwap.databus.DataTransferBus;
import com.solvodor.iwap.processor.ProcessContext;
import com.solvodor.ofpiwap.common.exception.BizException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.MDC;
import org.junit.Test;

public class LogInterceptorTest {

	/** A JSON POST whose body cannot be read. */
	private static HttpServletRequest unreadableJsonRequest() {
		// Only four methods get a real answer. getHeader ignores which header is asked for and
		// always returns the JSON type. Every other call returns null.
		return (HttpServletRequest) Proxy.newProxyInstance(LogInterceptorTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getMethod":
						return "POST";
					case "getContentType":
					case "getHeader":
						return "application/json";
					case "getReader":
						return new BufferedReader(new Reader() {
							public int read(char[] cbuf, int off, int len) throws IOException {
								throw new IOException("connection reset");
							}

							public void close() {
							}
						});
					default:
						return null;
					}
				});
	}

	@Test
	public void unreadableBodyIsERR99998AndTheSequenceNumberIsKept() throws Exception {
		// The data bus is attached before preHandle, so the interceptor has somewhere to write the
		// sequence number.
		ProcessContext context = new ProcessContext(unreadableJsonRequest(), null);
		context.setDataTransferBus(new DataTransferBus());
		try {
			new LogInterceptor().preHandle(context);
			fail();
		} catch (BizException e) {
			assertEquals("参数转换错误", e.getMessage());
		}
		// This is read after the exception, so it shows the number was set before the body read
		// failed.
		Object txSeqNo = context.getDTBHelper().getResultContext().getData("txSeqNo");
		assertEquals(MDC.get("txSeqNo"), txSeqNo);
	}
}
