/*
 * Packs requests and unpacks replies by transaction code, using a data bus built fresh for each
 * case whose tran_code picks the message definition. Packing returns a string; unpacking writes
 * fields into the bus's result context, not into its input values. The cases cover fixed-length,
 * tagged split, XML and offset forms, and the CommonClass helpers for zero padding, byte counting
 * and field parsing. One test points the static WebEnv.webappPath at test resources and restores
 * it in a finally block, so later tests still read the default definitions.
 */
package com.solvodor.iwap.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvodor.iwap.comm.common.CommonClass;
import com.solvodor.iwap.comm.inspkg.InstallPkg;
import com.solvodor.iwap.comm.inspkg.XmlPkg;
import com.solvodor.iwap.comm.respkg.ResolvePkg;
import com.solvodor.iwap.comm.respkg.ResolveSplitPkg;
import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.iwap.databus.DataTransferBus;
import com.solvodor.iwap.web.WebApp;
import com.solvodor.iwap.web.WebEnv;
import com.solvodor.ofpiwap.common.exception.BizException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Packing and unpacking by the message definitions in WEB-INF/config/message, and the helpers
 * they rest on.
 */
public class PacketTest {

	/**
	 * Runs once before any test, so the web app path and the message definitions under it are in
	 * place for every pack and unpack below.
	 */
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	/**
	 * Reads the arguments two at a time as a name and then its value. An odd count throws
	 * ArrayIndexOutOfBoundsException when it reaches the last name.
	 */
	private static DTBHelper bus(String... nameValues) {
		DTBHelper dtb = new DTBHelper(new DataTransferBus());
		for (int i = 0; i < nameValues.length; i += 2) {
			dtb.setStringValue(nameValues[i], nameValues[i + 1]);
		}
		return dtb;
	}

	/**
	 * Returns the BizException message, or null when the reply unpacks cleanly. Any other
	 * exception propagates and fails the calling test.
	 */
	private static String unpackError(String tranCode, String reply) {
		try {
			ResolvePkg.UnPack(reply, bus("tran_code", tranCode));
		} catch (BizException e) {
			return e.getMessage();
		}
		return null;
	}

	@Test
	public void packsFixedLengthSplitAndXmlRequests() {
		assertEquals("", InstallPkg.Pack(bus("tran_code", "CI0001", "cust_name", "ab")));
		// Fields follow the code in definition order, and each one ends in "|".
		assertEquals("0012CI0002|A7|Bx|", InstallPkg.Pack(bus("tran_code", "CI0002", "cust_no", "7", "cust_name", "x")));
		// markup in a value is escaped, and the prefix counts UTF-8 bytes
		String xml = "<?xml version='1.0' encoding='UTF-8'?><head><code>CI0003</code></head><body><cust_no>张&lt;9&gt;</cust_no></body>";
		// The expected value is an eight-digit zero-padded byte count followed by the XML. "张"
		// takes three bytes in UTF-8, so the prefix is larger than the character count.
		assertEquals(CommonClass.LenAddZ(xml.getBytes(StandardCharsets.UTF_8).length, "8") + xml, InstallPkg.Pack(bus("tran_code", "CI0003", "cust_no", "张<9>")));
		// a value too long for its two-digit length packs nothing
		assertEquals("", InstallPkg.Pack(bus("tran_code", "CI0001", "cust_no", String.format("%0100d", 1))));
		// a missing required field fails the XML pack
		try {
			// The one request entry maps element "code" to bus name "tran_code". The bus is empty,
			// so the required check fails and names the element.
			new XmlPkg().pack(Arrays.asList(Collections.singletonMap("code$1", "tran_code")), Arrays.asList(), bus());
			fail();
		} catch (BizException e) {
			assertEquals("code为必输项，不能为空", e.getMessage());
		}
		try {
			// A code that holds a relative path segment makes packing fail with the generic pack
			// error.
			InstallPkg.Pack(bus("tran_code", "../translist"));
			fail();
		} catch (BizException e) {
			assertEquals("message pack error!", e.getMessage());
		}
	}

	@Test
	public void unpacksFixedLengthPositionOffsetSplitAndXmlReplies() {
		DTBHelper dtb = bus("tran_code", "CI0001");
		// Results are read from the result context, which is separate from the values the bus was
		// built with.
		ResolvePkg.UnPack("000000420020260101" + "0000" + "0042", dtb);
		assertEquals("0000", dtb.getResultContext().getData("ret_code"));
		assertEquals("0042", dtb.getResultContext().getData("req_len"));

		dtb = bus("tran_code", "CI0002");
		// The prefix 0009 is the length of "A3abcB2xy". After it, each field is a tag letter, a
		// one-digit length and the value: A3abc gives cust_no "abc", and B2xy gives cust_name
		// "xy".
		ResolvePkg.UnPack("0009A3abcB2xy", dtb);
		assertEquals("abc", dtb.getResultContext().getData("cust_no"));
		assertEquals("xy", dtb.getResultContext().getData("cust_name"));

		dtb = bus("tran_code", "CI0003");
		// The nested element y is stored under its own name, so the path through x does not
		// qualify the key.
		ResolvePkg.UnPack("00000040<r><ret_code>0000</ret_code><x><y>1</y></x></r>", dtb);
		assertEquals("0000", dtb.getResultContext().getData("ret_code"));
		assertEquals("1", dtb.getResultContext().getData("y"));

		// webappPath is static and shared with other tests. The finally block puts it back even
		// when an assertion fails.
		String webapp = WebEnv.webappPath;
		WebEnv.webappPath = "src/test/resources/webapp/";
		try {
			dtb = bus("tran_code", "CT0001");
			ResolvePkg.UnPack("99xabcz", dtb);
			assertEquals("abc", dtb.getResultContext().getData("code"));
			assertEquals("非法报文配置", unpackError("CT0002", "{}"));
		} finally {
			WebEnv.webappPath = webapp;
		}
	}

	@Test
	public void splitReplyFieldsComeInOrder() {
		DTBHelper dtb = bus("tran_code", "S");
		// The value list is matched to the field list in order. The second list sets a
		// four-character length prefix and "|" as the separator, so "a|bb|" yields "a" and then
		// "bb".
		ResolveSplitPkg.unpack("0010a|bb|", Arrays.asList(
				Collections.singletonMap("first", "1"), Collections.singletonMap("second", "2")),
				Arrays.asList(Collections.singletonMap("lenth", "4"), Collections.singletonMap("split", "|")), dtb);
		assertEquals("a", dtb.getResultContext().getData("first"));
		assertEquals("bb", dtb.getResultContext().getData("second"));
	}

	@Test
	public void helpersPadSplitAndCountGbkBytes() throws Exception {
		// The width is passed as a string. As the next line shows, an empty width falls back to
		// eight digits.
		assertEquals("005", CommonClass.LenAddZ(5, "3"));
		assertEquals("00000012", CommonClass.LenAddZ(12, ""));
		assertEquals("07", CommonClass.LenAddZ2(7));
		assertEquals("xxx", CommonClass.Add0("3|x"));
		// Non-numeric input gives 0 instead of throwing.
		assertEquals(0, CommonClass.ConvertNum("x"));
		assertEquals(2, CommonClass.trimGBK("张a".getBytes("GBK"), 3));

		// Each entry is a three-digit key, a two-digit length and the value. For key 001 the
		// length is 04 and the value is "张三", two characters, so the length counts bytes rather
		// than characters.
		Map map = CommonClass.ResolvePkg("00104张三00202xy");
		assertEquals("张三", map.get("001"));
		assertEquals("xy", map.get("002"));

		String loaded = CommonClass.LoadXml(WebEnv.webappPath + "WEB-INF/config/message/CI0001pkg.xml");
		assertTrue(loaded, loaded.contains("#request:cust_no|cust_name$101|102#"));
		// Names before "$" pair with tags after it. Only n1 has a value, so the result is tag 101,
		// length 02 and "ab". The absent n2 adds nothing.
		assertEquals("10102ab", CommonClass.InstallRequestPkg("n1|n2$101|102", Collections.singletonMap("n1", "ab")));
	}
}
