package com.solvodor.iwap.comm.action;

import com.solvodor.iwap.biz.flow.BaseBizAction;
import com.solvodor.iwap.biz.flow.BizActionException;
import com.solvodor.iwap.comm.CommClient;
import com.solvodor.iwap.comm.MessageFactory;
import com.solvodor.iwap.databus.DTBHelper;

import org.apache.log4j.Logger;

/**
 * 第三方渠道通讯类
 * 继承BaseBizAction，通过MessageFactory获取通讯连接
 *                  
 */
public abstract class CommAction extends BaseBizAction{
		
	private static Logger log = Logger.getLogger(CommAction.class);
	
	private String poolName;	
	 
	public abstract String pack(DTBHelper dtb);
	public abstract void unPack(String resv,DTBHelper dtb);
	
	/**
	 * The order is fixed: pack, connect, send, unpack, then disconnect. An unknown poolName gives
	 * a null client and fails at connectHost. Disconnect runs even when send or unpack throws.
	 * The result is always 1.
	 */
	public int actionExecute(DTBHelper dtb) throws BizActionException {
		String msg = pack(dtb);		
		MessageFactory mf = MessageFactory.getInstance();
		CommClient commClient = mf.getConnection(poolName);
		commClient.connectHost();
		try {
			String rvc = commClient.commExecute(msg);
			unPack(rvc, dtb);
		} finally {
			commClient.disConnectHost();
		}
		return 1;
	}
	public String getPoolName() {
		return poolName;
	}
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}
	
}
