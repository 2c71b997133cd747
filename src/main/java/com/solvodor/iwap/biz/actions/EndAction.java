/*
 * Logs that the flow has finished and returns 1. Its validator accepts every input, so this
 * closing step never stops a flow and changes no data.
 */
package com.solvodor.iwap.biz.actions;

import com.solvodor.iwap.biz.flow.BaseBizAction;
import com.solvodor.iwap.biz.flow.BizActionException;
import com.solvodor.iwap.databus.DTBHelper;

import org.apache.log4j.Logger;

public class EndAction extends BaseBizAction {
	private static Logger logger = Logger.getLogger(EndAction.class);

	@Override
	public int actionExecute(DTBHelper dtbHelper) throws BizActionException {
		logger.info("流程执行结束，释放流程资源!");
		return 1;
	}
	
	@Override
	public boolean validator(DTBHelper dbHelper) {
		return true;
	}

}
