/*
 * Logs that the flow is starting and returns 1. Its validator accepts every input, so this step
 * never stops a flow and changes no data.
 */
package com.solvodor.iwap.biz.actions;

import com.solvodor.iwap.biz.flow.BaseBizAction;
import com.solvodor.iwap.biz.flow.BizActionException;
import com.solvodor.iwap.databus.DTBHelper;

import org.apache.log4j.Logger;

public class BeginAction extends BaseBizAction {
	private static Logger logger = Logger.getLogger(BeginAction.class);

	@Override
	public int actionExecute(DTBHelper dtbHelper) throws BizActionException {
		logger.info("流程初始化!");
		return 1;
	}
	
	@Override
	public boolean validator(DTBHelper dbHelper) {
		return true;
	}

}
