/*
 * WebApp.start is synchronized and returns early once a server exists, so several test classes
 * share one server and load the schema only once. The schema is loaded before Jetty starts, so the
 * database is ready before any request. url, request and get all need start to have run first,
 * because url reads the port from the running server.
 */
package com.solvodor.iwap.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: loads the schema into MariaDB and starts src/main/webapp once in Jetty, as
 * mvn jetty:run does; requests go through MainServlet over HTTP.
 */
public class WebApp {

	/**
	 * allowMultiQueries lets the whole schema file run in one execute call.
	 */
	public static final String JDBC_URL = "jdbc:mariadb://127.0.0.1:3306/test?allowMultiQueries=true";

	private static Server server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		loadSchema();
		// Port 0 makes the OS pick a free port, which url reads back from the first connector.
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent loader priority resolves classes from the test classpath first, so the servlet
		// and the tests use the same loaded classes.
		webapp.setParentLoaderPriority(true);
		// Inserting the plus and annotation configurations before JettyWebXmlConfiguration makes
		// Jetty process JNDI environment entries and servlet annotations.
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		// Only apache-jsp jars on the container classpath are scanned, which brings in JSP support
		// without scanning every jar.
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
		server.setHandler(webapp);
		server.start();
	}

	public static void loadSchema() throws Exception {
		String sql = new String(Files.readAllBytes(Paths.get("src/main/resources/sql/schema.sql")), StandardCharsets.UTF_8);
		try (Connection conn = DriverManager.getConnection(JDBC_URL, "root", ""); Statement st = conn.createStatement()) {
			st.execute(sql);
		}
	}

	public static String url(String path) {
		// This throws NullPointerException if start has not run.
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path;
	}

	/** One HTTP exchange; cookie holds the session cookie to send and receives the new one. */
	public static String request(String path, String contentType, byte[] body, String[] cookie) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url(path)).openConnection();
		conn.setReadTimeout(10000);
		// cookie is a one-element in/out array: element 0 is sent if present and is replaced by
		// the cookie the server returns.
		if (cookie != null && cookie[0] != null) {
			conn.setRequestProperty("Cookie", cookie[0]);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
		}
		// Reading a response header sends the request, so the body must be fully written before
		// this line.
		String setCookie = conn.getHeaderField("Set-Cookie");
		if (cookie != null && setCookie != null) {
			// Only the name=value part is kept, for example "JSESSIONID=abc; Path=/" becomes
			// "JSESSIONID=abc".
			cookie[0] = setCookie.split(";")[0];
		}
		// For status 400 and above getInputStream throws, so the error stream is read; it may be
		// null, which gives an empty string.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		return in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
	}

	public static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	public static String get(String path, String[] cookie) throws Exception {
		return request(path, null, null, cookie);
	}
}
