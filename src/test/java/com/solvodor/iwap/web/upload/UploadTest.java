/*
 * Sends multipart uploads through the running web application and checks the stored files, the
 * echoed fields, the rendered page and the refusal of oversized files. post builds each body with
 * multipart and sends it with a fresh cookie array, so every upload runs in its own session. The
 * last test drives MultiPartRequestListener directly, with a proxy request and a map-backed proxy
 * session.
 */
package com.solvodor.iwap.web.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvodor.iwap.web.WebApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class UploadTest {

	/**
	 * The boundary must match the one post puts in the Content-Type header and must not appear in
	 * any part's content.
	 */
	private static final String BOUNDARY = "----iwapBoundary";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	/** name=value pairs become fields; name=file:content parts become files named after the colon. */
	private static byte[] multipart(String[][] parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String[] part : parts) {
			// A third element adds a filename and a text/plain type, which turns the part into a
			// file; for example {"first","alpha","a.txt"} becomes a file a.txt containing "alpha",
			// while two-element parts stay plain fields.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\""
					+ (part.length > 2 ? "; filename=\"" + part[2] + "\"\r\nContent-Type: text/plain" : "") + "\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			out.write(part[1].getBytes(StandardCharsets.UTF_8));
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The closing delimiter is the boundary followed by "--".
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	private static String post(String path, String[][] parts) throws Exception {
		return WebApp.request(path, "multipart/form-data; boundary=" + BOUNDARY, multipart(parts), new String[1]);
	}

	@Test
	public void iwapUploadStoresTheFilesAndPutsFieldsAndPathsOnTheBus() throws Exception {
		JSONObject answer = new JSONObject(post("/iwapjson.do", new String[][] { { "transcode", "UploadFiles" },
				{ "title", "Statements" }, { "note", "two files" }, { "first", "alpha", "a.txt" }, { "second", "beta", "b" } }));
		// "_Result" of "0" marks success, and the plain fields come back on the JSON answer.
		assertEquals("0", answer.getString("_Result"));
		assertEquals("Statements", answer.getString("title"));
		assertEquals("two files", answer.getString("note"));
		String files = answer.getString("files");
		assertTrue(files, files.contains("target/upload/a.txt"));
		// The file "b" has no extension; the regex needs a comma or ']' right after it, so a
		// longer name starting with "b" would not match.
		assertTrue(files, files.matches(".*target/upload/b[,\\]].*"));
		assertEquals("alpha", new String(Files.readAllBytes(new File("target/upload/a.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("beta", new String(Files.readAllBytes(new File("target/upload/b").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void fileInputGetsItsDocumentAndTheReadIsRecordedInTheSession() throws Exception {
		// 30000 ASCII characters encode to 30000 UTF-8 bytes, which is the length the page must
		// report.
		char[] content = new char[30000];
		Arrays.fill(content, 'x');
		String page = post("/page.do", new String[][] { { "transcode", "FileUpload" }, { "note", "big" },
				{ "doc", new String(content), "report.tar.gz" } });
		assertTrue(page, page.contains("<span id=\"note\">big</span>"));
		// The name is split at its last dot, so "report.tar.gz" gives "report.tar" and "gz".
		assertTrue(page, page.contains("<span id=\"fileName\">report.tar</span> . <span id=\"extension\">gz</span>"));
		assertTrue(page, page.contains("<span id=\"length\">30000</span>"));
		assertTrue(page, page.contains("<span id=\"status\">report.tar.gz 2"));
	}

	@Test
	public void fileOverTheSizeLimitIsRefused() throws Exception {
		// The content is one character over UploadConfig.fileSize, so one byte over the limit is
		// enough to refuse the file.
		char[] content = new char[Integer.parseInt(UploadConfig.fileSize) + 1];
		Arrays.fill(content, 'x');
		String answer = post("/iwapjson.do", new String[][] { { "transcode", "UploadFiles" }, { "big", new String(content), "too-big.bin" } });
		// A refused upload gives no JSON result, and nothing is left under that name in the temp
		// path.
		assertFalse(answer, answer.contains("_Result"));
		assertFalse(new File(UploadConfig.tempPath, "too-big.bin").exists());
	}

	@Test
	public void listenerReportsOncePerTenKilobytesAndIgnoresMinusOne() {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		// setAttribute stores into the map, getAttribute reads from it, and every other method
		// returns null.
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpSession.class }, (proxy, method, args) -> {
					if (method.getName().equals("setAttribute")) {
						return attributes.put((String) args[0], args[1]);
					}
					return method.getName().equals("getAttribute") ? attributes.get(args[0]) : null;
				});
		// getSession returns the fake session; every other method returns 50000, which the
		// listener takes as the total size.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getSession") ? session : Integer.valueOf(50000));
		MultiPartRequestListener listener = new MultiPartRequestListener(request);
		listener.init();
		listener.setCurrentUploadFileName("a.bin");
		// 5000 bytes are below the 10000 step, so nothing is published to the session yet.
		listener.updateStatus(5000);
		assertNull(attributes.get("_RequestStatus"));
		listener.updateStatus(6000);
		// The status object is kept and read again after later updates; the checks at 350 pass
		// only because the listener updates this same instance.
		MultiPartRequestStatus status = (MultiPartRequestStatus) attributes.get("_RequestStatus");
		assertEquals(11000, status.getUploadSize());
		assertEquals(50000, status.getTotalSize());
		assertEquals("a.bin", status.getFileName());
		// -1 is ignored rather than added, so the running total is not reduced.
		listener.updateStatus(-1);
		listener.updateStatus(9000);
		// The 9000 bytes bring the count to 20000, only 9000 past the last report at 11000, so the
		// published size stays the same.
		assertEquals(11000, status.getUploadSize());
		listener.setCurrentUploadFileName("b.bin");
		listener.updateStatus(1000);
		// Another 1000 bytes make 21000, 10000 past the last report, so the status is updated with
		// the new file name.
		assertEquals(21000, status.getUploadSize());
		assertEquals("b.bin", status.getFileName());
	}
}
