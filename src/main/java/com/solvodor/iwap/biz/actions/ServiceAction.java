/*
 * Delegates to another BaseBizAction named by the clazz property. That class is loaded and
 * instantiated on each call, its validator is checked, and its actionProcess result is returned.
 * Any exception becomes error 9002, sets result flag 0 and returns 0.
 */
package com.solvodor.iwap.biz.actions;

import com.solvodor.iwap.biz.flow.BaseBizAction;
import com.solvodor.iwap.biz.flow.BizActionException;
import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.iwap.persistence.DBAccessPool;

import org.apache.log4j.Logger;

/**
 * 能够配置直接的BaseBizAction的子类，处理业务
 *
 */
public class ServiceAction extends BaseBizAction {
	private String clazz;
	private static Logger log = Logger.getLogger(ServiceAction.class);

	@Override
	public int actionExecute(DTBHelper dtbHelper) throws BizActionException {
		try {
			// A new instance is made on every run through the no-argument constructor, so it
			// shares no state or properties with this action.
			BaseBizAction bizAction = (BaseBizAction)Class.forName(clazz).newInstance();
			// 判断该实现类是否实现TransactionBizAction
			if(bizAction instanceof TransactionBizAction){
				// Transactional delegates get a DB bean created here before their own
				// actionProcess runs.
				DBAccessPool.createDbBean();
			}
			if (!bizAction.validator(dtbHelper)) {
				// A failed delegate validation returns 0 without setting an error here.
				return 0;
			}
			return bizAction.actionProcess(dtbHelper);
		} catch (Exception e) {
			log.error("执行Action:"+clazz+"失败!", e);
			dtbHelper.setError("9002", "执行Action:"+clazz+"失败!");
			dtbHelper.getResultContext().setResultFlag(0);
			return 0;
		}
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	@Override
	public boolean validator(DTBHelper dbHelper) {
		if (clazz == null || "".equals(clazz)) {
			// A missing clazz yields error 9001 with result flag 0.
			dbHelper.setError("9001", "未设置:clazz属性!");
			dbHelper.getResultContext().setResultFlag(0);
			return false;
		}
		return true;
	}

}
