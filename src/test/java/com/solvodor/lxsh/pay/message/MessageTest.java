/*
 * keys() creates two key pairs by pointing RsaKeyPairManage's one static root path first at
 * alice's temp directory and then at bob's. Because the manager reads and writes under whichever
 * root is current, the order of setRootpath calls decides which party's keys are read. The tests
 * then pair two Message objects, each with its own private key and the other party's public key,
 * and check round trips and refusals.
 */
package com.solvodor.lxsh.pay.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.solvodor.ofpiwap.common.exception.BizException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two parties, each with its own RSA pair kept by RsaKeyPairManage, exchange signed and
 * encrypted messages.
 */
public class MessageTest {

	/**
	 * Set once in keys() and shared by every test.
	 */
	private static String alicePrivate, alicePublic, bobPrivate, bobPublic;

	@BeforeClass
	public static void keys() throws Exception {
		File alice = Files.createTempDirectory("alice").toFile();
		RsaKeyPairManage.setRootpath(alice.getPath());
		RsaKeyPairManage.initializeThemselves();
		alicePrivate = RsaKeyPairManage.getPrivatekey();
		alicePublic = RsaKeyPairManage.getPublickey();

		// Initializing under a second root must produce a different pair; this is checked against
		// alice's key below.
		RsaKeyPairManage.setRootpath(Files.createTempDirectory("bob").toFile().getPath());
		RsaKeyPairManage.initializeThemselves();
		bobPrivate = RsaKeyPairManage.getPrivatekey();
		bobPublic = RsaKeyPairManage.getPublickey();
		// A peer's public key can be stored under a name, read back, and deleted, after which the
		// lookup gives null.
		RsaKeyPairManage.addpublickey("alice", alicePublic);
		assertEquals(alicePublic, RsaKeyPairManage.getpublickey("alice"));
		RsaKeyPairManage.delpublickey("alice");
		assertEquals(null, RsaKeyPairManage.getpublickey("alice"));

		// the keys written to WEB-INF/config/rsakeypair.properties are read back
		RsaKeyPairManage.setRootpath(alice.getPath());
		// This holds only if getPrivatekey reads from the current root instead of keeping bob's
		// key.
		assertEquals(alicePrivate, RsaKeyPairManage.getPrivatekey());
		assertNotEquals(alicePrivate, bobPrivate);
	}

	/**
	 * Each party gets its own private key and the peer's public key, so two objects built with
	 * swapped keys can read each other's messages.
	 */
	private static <T extends Message> T party(T message, String ownPrivate, String peerPublic) {
		message.setPrivateKey(ownPrivate);
		message.setPublicKey(peerPublic);
		return message;
	}

	@Test
	public void xmlAndJsonTravelSignedAndEncryptedWithAesAndDes() throws Exception {
		// text with spaces and attributes arrives as sent, and no payload reaches the log
		String xml = "<message><header><txcode>T1</txcode></header><body><amount cur=\"CNY\">12.50</amount><name>张 三</name></body></message>";
		final List<String> logged = new ArrayList<String>();
		// The appender records the rendered text of every root-logger event during the round
		// trips.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) { logged.add(event.getRenderedMessage()); }
			public void close() {}
			public boolean requiresLayout() { return false; }
		};
		Logger.getRootLogger().addAppender(appender);
		String json = "{\"header\":{\"txcode\":\"T1\"},\"body\":{\"amount\":\"12.50\"}}";
		for (Message[] pair : new Message[][] {
				{ party(new MessageAES(), alicePrivate, bobPublic), party(new MessageAES(), bobPrivate, alicePublic) },
				{ party(new MessageDES(), alicePrivate, bobPublic), party(new MessageDES(), bobPrivate, alicePublic) } }) {
			assertEquals(xml, pair[1].decryptxml(pair[0].encryptxml(xml)));
			// Both JSON texts are parsed before comparing, so changes in key order or whitespace
			// do not fail the test.
			assertEquals(com.alibaba.fastjson.JSON.parse(json), com.alibaba.fastjson.JSON.parse(pair[1].decryptjson(pair[0].encryptjson(json))));
		}
		Logger.getRootLogger().removeAppender(appender);
		// The amount must not appear in any logged message.
		assertFalse(logged.toString().contains("12.50"));
	}

	/**
	 * Decryption must throw BizException with this message; a normal return reaches fail(), and
	 * any other exception type escapes and fails the test.
	 */
	private static void assertRefused(Message receiver, String cryptograph, boolean xml) throws Exception {
		try {
			if (xml) {
				receiver.decryptxml(cryptograph);
			} else {
				receiver.decryptjson(cryptograph);
			}
			fail();
		} catch (BizException e) {
			assertEquals("报文完整性校验失败", e.getMessage());
		}
	}

	@Test
	public void tamperedOrWronglySignedMessagesAreRefused() throws Exception {
		MessageAES sender = party(new MessageAES(), alicePrivate, bobPublic);
		MessageAES receiver = party(new MessageAES(), bobPrivate, alicePublic);
		// decrypt gives the signed inner text; the amount is then changed and re-encrypted with
		// plain encrypt, so the old signature no longer matches the content.
		String signed = receiver.decrypt(sender.encryptxml("<message><header><t>1</t></header><body><amount>10</amount></body></message>"));
		assertRefused(receiver, sender.encrypt(signed.replace("<amount>10</amount>", "<amount>99</amount>")), true);

		// The impostor signs with bob's private key, but the receiver verifies with alice's public
		// key.
		MessageAES impostor = party(new MessageAES(), bobPrivate, bobPublic);
		assertRefused(receiver, impostor.encryptxml("<message><header><t>1</t></header></message>"), true);
		assertRefused(receiver, impostor.encryptjson("{\"header\":{\"t\":\"1\"}}"), false);
	}
}
