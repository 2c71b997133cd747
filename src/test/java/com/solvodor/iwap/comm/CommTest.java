/*
 * Calls WebApp.start, brings up two socket peers and one HTTP peer on the local machine, then
 * drives the communication clients against them. The cases are a shipped transaction over the
 * socket pool, concurrent socket exchanges, a raw client write, HTTP posts with cookies and error
 * statuses, a configured service pool, and XML-to-map parsing. The socket peers decode
 * length-prefixed UTF-8 strings and add each message to a shared list, which tests clear before
 * reading it.
 */
package com.solvodor.iwap.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvodor.iwap.comm.client.HttpClient;
import com.solvodor.iwap.comm.client.MinaClient;
import com.solvodor.iwap.comm.common.CommonClass;
import com.solvodor.iwap.web.WebApp;
import com.solvodor.ofpiwap.common.exception.BizException;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.prefixedstring.PrefixedStringCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The socket, HTTP and Tuxedo channels against peers run on this machine.
 */
public class CommTest {

	/** what the socket peers received */
	private static final List<String> received = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		// The peers are started here for the whole run and are never unbound or stopped.
		WebApp.start();
		// SocketPool's peer (configManager.xml): replies with a fixed-length answer carrying the request's length
		socketPeer(9123, true);
		// BaseCommClient's peer
		socketPeer(9988, false);
		// HttpPool's peer: echoes the body, its content type and any cookie; sets a cookie; /fail answers 500
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 9124), 0);
		http.createContext("/", exchange -> {
			// The reply joins the request's content type, its cookie header and its UTF-8 body
			// with '|', so tests read all three from one string; a missing header shows as null.
			String answer = exchange.getRequestHeaders().getFirst("Content-Type") + "|" + exchange.getRequestHeaders().getFirst("Cookie")
					+ "|" + new String(WebApp.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Set-Cookie", "peer=seen; Path=/");
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// The status is chosen from the path before the body is written, and the exact body
			// length is declared.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		http.start();
	}

	private static void socketPeer(int port, final boolean reply) throws Exception {
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		// The codec frames each message with a length prefix, so one messageReceived call sees one
		// whole message.
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new PrefixedStringCodecFactory(Charset.forName("UTF-8"))));
		acceptor.setHandler(new IoHandlerAdapter() {
			public void messageReceived(IoSession session, Object message) {
				received.add(message.toString());
				if (reply) {
					// The reply is a fixed 22-character prefix followed by the request length as
					// four digits; a 3-character message ends in 0003.
					session.write("0000000000" + "20260101" + "0000" + CommonClass.LenAddZ(message.toString().length(), "4"));
				}
			}
		});
		// Binding fails if the port is already taken, which aborts the setup for the whole class.
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
	}

	@Test
	public void shippedTransactionExchangesAFixedLengthPacketOverTheSocketPool() throws Exception {
		received.clear();
		// Runs a configured transaction through the JSON endpoint; the peer's reply must come back
		// parsed into _Result, retCode and reqLen.
		JSONObject answer = new JSONObject(WebApp.get("/iwapjson.do?transcode=CommQuery&tran_code=CI0001&cust_no=123&cust_name=ab", null));
		assertEquals("0", answer.getString("_Result"));
		assertEquals("0000", answer.getString("retCode"));
		String request = received.get(0);
		// reqLen comes back zero-padded, so its leading zeros are stripped before it is compared
		// with the packet length the peer saw.
		assertEquals(String.valueOf(request.length()), answer.getString("reqLen").replaceFirst("^0+", ""));
		// [length 8][fill 00][tran_code][yyyyMMdd][flag] then tag + byte length + value
		assertTrue(request, request.matches("\\d{8}00CI0001\\d{8}1" + "1010312310202ab"));
		// The 8-digit header counts every character after itself; a 40-character packet starts
		// with 00000032.
		assertEquals(request.length() - 8, Integer.parseInt(request.substring(0, 8)));
	}

	@Test
	public void minaClientGetsEachExchangesOwnReplyAndSkipsAMalformedAddress() throws Exception {
		CommClient client = MessageFactory.getInstance().getConnection("SocketPool");
		// Each reply ends with the length of what was sent: one character gives 0001 and three
		// give 0003.
		assertEquals("0000000000" + "20260101" + "0000" + "0001", client.commExecute("a"));
		assertEquals("0000000000" + "20260101" + "0000" + "0003", client.commExecute("abc"));
		// the same peer through SendMessageBase
		assertEquals("0000000000" + "20260101" + "0000" + "0002", client.getSend().send("xy"));
		// Empty input gives an empty reply, and so does a sender built on a class that is not a
		// client.
		assertEquals("", client.getSend().send(""));
		assertEquals("", new SendMessageBase("java.lang.Object").send("x"));

		// two exchanges at once, each on its own client, each get their own reply
		final CommClient other = MessageFactory.getInstance().getConnection("SocketPool");
		final String[] otherReply = new String[1];
		// Runs on a second thread while the main thread sends four characters, so mixed-up replies
		// would show up as a swapped 0004 and 0005.
		Thread thread = new Thread(() -> otherReply[0] = other.commExecute("abcde"));
		thread.start();
		assertEquals("0000000000" + "20260101" + "0000" + "0004", client.commExecute("abcd"));
		thread.join();
		assertEquals("0000000000" + "20260101" + "0000" + "0005", otherReply[0]);

		received.clear();
		// A client built from this single host-and-port string counts as malformed; it returns an
		// empty reply and nothing reaches the peer.
		assertEquals("", new MinaClient("127.0.0.1:9123").commExecute("lost"));
		assertTrue(received.isEmpty());
		// An unknown pool name gives null rather than an exception.
		assertNull(MessageFactory.getInstance().getConnection("NoSuchPool"));
	}

	@Test
	public void baseCommClientWritesToItsPeer() throws Exception {
		received.clear();
		// another client's disconnect leaves this client's session open
		BaseCommClient client = new BaseCommClient();
		client.init();
		client.connectHost();
		BaseCommClient other = new BaseCommClient();
		other.init();
		other.connectHost();
		other.disConnectHost();
		// commExecute returns null here, so delivery is confirmed by polling the shared list, 50
		// times at 100 ms, about five seconds at most.
		assertNull(client.commExecute("hello"));
		for (int i = 0; i < 50 && received.isEmpty(); i++) {
			Thread.sleep(100);
		}
		client.disConnectHost();
		assertEquals("hello", received.get(0));
	}

	@Test
	public void httpPoolPostsStreamsKeepsCookiesAndFailsOnBadStatusOrUrl() throws Exception {
		CommClient stream = MessageFactory.getInstance().getConnection("HttpPool");
		// In this test, connectHost is called before every exchange on the pool client.
		stream.connectHost();
		// the answer has no charset of its own and is read in the configured UTF-8
		assertEquals("text/xml;charset=GBK|null|<a>张三</a>", stream.commExecute("<a>张三</a>"));
		stream.connectHost();
		// The second request carries the cookie the peer set on the first, so cookies last across
		// connectHost calls on one client.
		assertEquals("text/xml;charset=GBK|peer=seen|<b/>", stream.commExecute("<b/>"));
		stream.disConnectHost();

		HttpClient form = new HttpClient();
		form.setUrl("http://127.0.0.1:9124/form");
		form.init();
		form.connectHost();
		// JSON input on a plain client goes out as a form body: each key becomes an encoded
		// name=value pair, and a space becomes +.
		String answer = form.commExecute("{\"name\":\"Li Si\",\"n\":2}");
		assertTrue(answer, answer.startsWith("application/x-www-form-urlencoded"));
		assertTrue(answer, answer.contains("name=Li+Si") && answer.contains("n=2"));

		HttpClient failing = new HttpClient();
		failing.setUrl("http://127.0.0.1:9124/fail");
		failing.init();
		failing.connectHost();
		// A 500 status surfaces as a BizException carrying the generic communication error text.
		assertEquals("报文通讯错误!", bizMessage(() -> failing.commExecute("{}")));

		HttpClient badUrl = new HttpClient();
		badUrl.setUrl("http://bad host/");
		// A URL containing a space fails inside connectHost, before any request is sent, and the
		// parser's message is in the BizException.
		assertTrue(bizMessage(() -> badUrl.connectHost()).contains("Illegal character"));
	}

	/**
	 * Runs the call and returns the BizException message; a normal return fails the test, and any
	 * other exception propagates.
	 */
	private static String bizMessage(Runnable call) {
		try {
			call.run();
		} catch (BizException e) {
			return e.getMessage();
		}
		throw new AssertionError("no BizException");
	}

	@Test
	public void tuxedoPoolCallsTheConfiguredServiceThroughTheNamedFactory() {
		CommClient tuxedo = MessageFactory.getInstance().getConnection("TuxedoPool");
		// a failed call is an error, and a client for another service leaves this one's service
		CommClient other = new com.solvodor.iwap.comm.client.TuxedoClient("NOSUCHSERVICE");
		// A client for an unknown service fails with the communication error, and creating it must
		// not change the service of the pool client.
		assertEquals("报文通讯错误!", bizMessage(() -> other.commExecute("hello")));
		tuxedo.connectHost();
		// The configured service answers with its input in upper case.
		assertEquals("HELLO TUXEDO", tuxedo.commExecute("hello tuxedo"));
	}

	@Test
	public void messageFactoryParsesNestedXmlIntoMaps() throws Exception {
		// Nested elements become nested maps, and leaf text stays a string.
		Map map = MessageFactory.getInstance().parseXmlToMap("<root><a>1</a><b><c>2</c></b></root>");
		assertEquals("1", map.get("a"));
		assertEquals("2", ((Map) map.get("b")).get("c"));
	}
}
