/*
 * Stores a token for a session in cli_nonce. The token, user ID and session ID come from the map
 * keys tokenId, usrId and sessionId.
 */
package com.solvodor.iwap.persistence.sync;

import com.solvodor.iwap.persistence.DBAccessBean;
import com.solvodor.iwap.persistence.DBAccessPool;
import com.solvodor.iwap.persistence.DataObject;

import java.util.List;
import java.util.Map;

public class TokenDBOper extends AbsDBOper {

	public TokenDBOper(Map param) {
		super(param);
	}

	/**
	 * 写TOKEN到数据库
	 */
	public void execute() {
		String token = (String) getParam().get("tokenId");
		String usrId = (String) getParam().get("usrId");
		String sessionId = (String) getParam().get("sessionId");
		DBAccessBean dbBean = DBAccessPool.getDbBean();
		List<DataObject> list=dbBean.executeQuery("select * from cli_nonce where JSESSIONID=?", sessionId);
		// An empty result for the session inserts a new row with user, session and token.
		// Otherwise only NONCE is updated on every row with that JSESSIONID.
		if(list.size()==0)
			dbBean.executeUpdate("insert into cli_nonce(USR_ID,JSESSIONID,NONCE)values(?,?,?)", usrId,sessionId,token);
		else 
			dbBean.executeUpdate("update cli_nonce set NONCE=? where JSESSIONID=?", token, sessionId);
	}
}
