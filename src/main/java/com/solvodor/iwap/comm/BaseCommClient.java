/*
 * Socket channel built on MINA. init creates a connector that sends and reads length-prefixed
 * UTF-8 strings. connectHost opens a session to the host and port shared by every instance.
 * commExecute writes a message on that session, and disConnectHost closes the session and its
 * connector. init must run before connectHost.
 */
package com.solvodor.iwap.comm;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.prefixedstring.PrefixedStringCodecFactory;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * @description:通讯实现类父类，定义公共接口
 *                  
 */
public class BaseCommClient implements CommClient{

	/**
	 * One connector and session per client instance; the host and port below are shared by every
	 * instance.
	 */
	private NioSocketConnector _connector;
	private IoSession _session;
	private static String _ip = "127.0.0.1";
	private static int _port = 9988;
	
	@Override
	public void init() {
		_connector = new NioSocketConnector(); // 创建接入器
		// Each string goes out with a length prefix and is read back by the same rule, so the peer
		// must frame its messages the same way.
		_connector.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new PrefixedStringCodecFactory(Charset
						.forName("UTF-8"))));
		SocketSessionConfig cfg = _connector.getSessionConfig();
		cfg.setReadBufferSize(4096);//缓存大小4K
		cfg.setUseReadOperation(true);
		System.out.println("连接成功");
	}

	@Override
	public void connectHost() {
		_session = _connector.connect(new InetSocketAddress(_ip, _port))
				.awaitUninterruptibly().getSession();
	}

	@Override
	public void disConnectHost() {
		if (_session != null) {
			_session.close(true);
			// Disposing the service shuts down the connector itself, so connecting again needs a
			// fresh init.
			_session.getService().dispose();
		}
	}

	@Override
	public String commExecute(String Message) {
		_session.write(Message);
		return null;
	}

	@Override
	public void closeSend() {
		
	}

	@Override
	public SendMessageBase getSend() {
		// SendMessageBase will build a new instance of this runtime class from its name; it does
		// not reuse this one.
		return new SendMessageBase(this.getClass().getName());
	}
}
