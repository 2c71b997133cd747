/*
 * Tests small security helpers in isolation: how CheckNumber makes, compares and reads files, how
 * CertificateHandler reads a client certificate out of a request, and how BizException looks up
 * its message by code. The certificate test wraps a dynamic-proxy request in a ProcessContext, so
 * no servlet container is needed.
 */
package com.solvodor.iwap.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvodor.iwap.processor.ProcessContext;
import com.solvodor.ofpiwap.common.exception.BizException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class SecurityHelpersTest {

	@Test
	public void checkNumbersAreFiveLowerCaseAlphanumerics() {
		String code = CheckNumber.create();
		// The generated code is the failure message, so a mismatch shows the value that was
		// produced.
		assertTrue(code, code.matches("[0-9a-z]{5}"));
		assertTrue(CheckNumber.check(code, code));
		// A null second argument counts as a mismatch and does not throw.
		assertFalse(CheckNumber.check(code, null));
	}

	@Test
	public void filesAreReadAsBytesAndMissingOnesGiveNull() throws Exception {
		// The path is relative to the working directory, so the test must run from the project
		// root, as Maven runs it.
		byte[] expected = Files.readAllBytes(Paths.get("pom.xml"));
		assertArrayEquals(expected, CheckNumber.file2byte("pom.xml"));
		assertArrayEquals(expected, CheckNumber.file2byteByStream(new FileInputStream("pom.xml")));
		// A missing file gives null instead of an IOException.
		assertNull(CheckNumber.file2byte("no-such-file"));
	}

	/**
	 * The proxy returns the given object for any getAttribute call, whatever the attribute name,
	 * and null for every other method; a method with a primitive return type would throw
	 * NullPointerException if CertificateHandler called it.
	 */
	private static ProcessContext requestWith(Object certificates) throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(SecurityHelpersTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> "getAttribute".equals(method.getName()) ? certificates : null);
		return new ProcessContext(request, null);
	}

	@Test
	public void clientCertificateGivesSubjectAndExpiry() throws Exception {
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(Paths.get("src/test/resources/client-cert.pem"))));
		// The certificates go in as an array, the same shape a servlet container uses for client
		// certificates.
		CertficateInfo info = CertificateHandler.getCertficateInfo(requestWith(new X509Certificate[] { cert }));
		// The DN is rendered in the order shown, organisation first, as it comes from the
		// certificate's subject.
		assertEquals("O=Test, CN=IWAP Test", info.DN);
		assertEquals(cert.getNotAfter(), info.afterDate);
		// With no certificate attribute the handler returns null.
		assertNull(CertificateHandler.getCertficateInfo(requestWith(null)));
	}

	@Test
	public void bizExceptionTakesItsMessageFromTheErrorFile() {
		assertEquals("参数转换错误", new BizException("ERR99998").getMessage());
		// An unknown code becomes its own message.
		assertEquals("NO_SUCH_CODE", new BizException("NO_SUCH_CODE").getMessage());
	}
}
