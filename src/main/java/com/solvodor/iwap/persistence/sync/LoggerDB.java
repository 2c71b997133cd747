/*
 * Writes one transaction record to SYS_TX_INFO from a worker thread. Values come from the
 * parameter map, and the ID comes from SequenceHelper under the key "sys_tx_dtl".
 */
package com.solvodor.iwap.persistence.sync;

import com.solvodor.iwap.persistence.DBAccessBean;
import com.solvodor.iwap.persistence.DBAccessPool;
import com.solvodor.iwap.persistence.SequenceHelper;

import java.sql.Date;
import java.sql.Time;
import java.util.Map;

import org.apache.log4j.Logger;

public class LoggerDB extends AbsDBOper {
	private static Logger log = Logger.getLogger(LoggerDB.class);
	/**
	 * Values are bound in column order. userId goes to ACCT_ID, TX_DT gets the current date and
	 * RESP_TM gets the current time.
	 */
	private String sql = "insert into SYS_TX_INFO(TX_ID,TX_CD,TX_RMK,TX_DT,TX_FLAG,"
			+ "ACCT_ID,REQ_TM,RESP_TM)values(?,?,?,?,?,?,?,?)";

	public LoggerDB(Map param) {
		super(param);
	}

	/**
	 * 写日志
	 */
	public void execute() {
		// Any failure, including ID generation, is logged and swallowed. process still releases
		// the connection afterwards.
		try {
			String id = SequenceHelper.generate("sys_tx_dtl");
			String txCode = (String) getParam().get("txCode");
			String reqTime = (String) getParam().get("reqTime");
			String userId = (String) getParam().get("userId");
			String txFlag = (String) getParam().get("txFlag");
			String msg = (String) getParam().get("remark");
			// This returns the bean that process created before calling execute.
			DBAccessBean dbBean = DBAccessPool.getDbBean();
			dbBean.executeUpdate(sql, new Object[] { id, txCode,msg,
					new Date(System.currentTimeMillis()), txFlag, userId,
					reqTime, new Time(System.currentTimeMillis()) });
		} catch (Exception e) {
			log.error("增加交易流水失败!", e);
		}
	}
}
