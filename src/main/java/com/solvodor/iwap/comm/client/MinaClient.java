package com.solvodor.iwap.comm.client;

import com.solvodor.iwap.comm.CommClient;
import com.solvodor.iwap.comm.SendMessageBase;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.prefixedstring.PrefixedStringCodecFactory;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * socket连接
 * 
 */
public class MinaClient extends IoHandlerAdapter implements CommClient {
	
	
	//通讯方对象
	private NioSocketConnector _connector;
	/**
	 * Session, reply, address and port belong to this client, so concurrent exchanges, each on its
	 * own client, keep apart.
	 */
	private IoSession _session;
	
	//默认返回报文
	private String _message = "";
	//默认等待时间
	private static int _timeout = 10;
	
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static Logger log = Logger.getLogger(MinaClient.class);
	
	// The last "ip|port" given; a client made with no parameter (SendMessageBase) uses it too.
	private static String _commParm = "";
	private String _ip = "";
	private int _port = 0; 
	
	public MinaClient(String commParm) {
        _commParm = commParm; 
    }

	@Override
	public void closeSend() {
		
	}

	@Override
	public String commExecute(String message) {
		// Each exchange waits for its own reply.
		_message = "";
		// init parses the address and opens a new session before each send.
		init();
		if (_session != null) {
			_session.write(message);
			//最长等待10分钟
			long iDateTime = new Date().getTime() + 600000;			
			while (_message.equals("")) {
				if (new Date().getTime() >= iDateTime) {
					break;
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					log.error("响应超时!");
					disConnectHost();
					return "";
				}
			}
		}
		disConnectHost();						
		// Returns the reply this client's handler stored; it stays empty if nothing arrived in
		// time.
		return _message;		
	}

	@Override
	public void connectHost() {
		// A malformed parameter leaves no address to connect to.
		_ip = "";
		_port = 0;
		if (!_commParm.equals("")) {
			// The parameter format is "ip|port"; the port part must parse as an int or parsing
			// throws.
			String[] _commParm_arr = _commParm.split("\\|");
			if (_commParm_arr.length == 2) {
				_ip = _commParm_arr[0];
				_port = Integer.parseInt(_commParm_arr[1]);
				 
			} else {
				 log.info(df.format(new Date()) + "请求地址和端口格式不正确!");
			}
	   } else {
				log.info(df.format(new Date()) + "请求地址或者端口不正确!");
		}				
	}

	@Override
	public void disConnectHost() {
		if (_session != null) {
			_session.close(true);
			_session.getService().dispose();
		}
	}

	@Override
	public SendMessageBase getSend() {
		return new SendMessageBase(this.getClass().getName());
	}

	@Override
	public void init() {		
		connectHost();
		// Connects this client, whose handler receives the reply.
		connect();
	} 
	
	// For SendMessageBase: commExecute connects through init.
	public MinaClient() {
	}

	private void connect() {
		_session = null;
		try {
			_connector = new NioSocketConnector(); // 创建接入器
			_connector.setHandler(this);
			_connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new PrefixedStringCodecFactory(Charset.forName("UTF-8"))));
			SocketSessionConfig cfg = _connector.getSessionConfig();
			cfg.setUseReadOperation(true);
			// Blocks until the connect attempt ends, using the address set by connectHost.
			_session = _connector.connect(new InetSocketAddress(_ip, _port))
					.awaitUninterruptibly().getSession();			
			}catch (Exception ex){
				log.error(df.format(new Date()) + "客户端链接异常..." + ex.getMessage());				
				_connector.dispose();//关闭客户端连接						
			}
		log.info(df.format(new Date()) + "客户端启动!");
	}
	
	public void messageReceived(IoSession iosession, Object message)throws Exception {
		System.out.println("客户端收到消息" + message.toString());
		// Stores the reply in the field that commExecute is polling.
		_message = message.toString();
	}		
	
	public void sessionClosed(IoSession session) throws Exception {
		System.out.println("会话关闭");
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		System.out.println("会话异常");
		super.exceptionCaught(session, cause);
		disConnectHost();
	}

	@Override
	public void messageSent(IoSession iosession, Object obj) throws Exception {
		System.out.println("客户端息发送" + obj.toString());
		super.messageSent(iosession, obj);
	}

	@Override
	public void sessionCreated(IoSession iosession) throws Exception {
		System.out.println("会话创建");
		super.sessionCreated(iosession);
	}
	
	
	@Override
	public void sessionIdle(IoSession iosession, IdleStatus idlestatus) throws Exception {
		System.out.println("会话休眠");
		super.sessionIdle(iosession, idlestatus);
	}
	
	@Override
	public void sessionOpened(IoSession iosession) throws Exception {
		System.out.println("会话打开");
		super.sessionOpened(iosession);
	}

}
