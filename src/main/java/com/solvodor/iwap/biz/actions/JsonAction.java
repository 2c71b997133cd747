/*
 * Marks the result as successful and tells the result context which scope and parameter name to
 * return it under, without touching the data itself. The scope is paramType, which defaults to
 * "result". When paramType is null or empty, validator throws instead of returning false.
 */
package com.solvodor.iwap.biz.actions;

import com.solvodor.iwap.biz.flow.BaseBizAction;
import com.solvodor.iwap.biz.flow.BizActionException;
import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.iwap.databus.ResultContext;

import org.apache.log4j.Logger;

public class JsonAction extends BaseBizAction {
	private static Logger logger = Logger.getLogger(JsonAction.class);
	/**
	 * The scope name passed to setRetScope.
	 */
	private String paramType="result";
	private String paraName;

	@Override
	public int actionExecute(DTBHelper dtbHelper) throws BizActionException {
		ResultContext retCtx=dtbHelper.getDataTransferBus().getResultContext();
		retCtx.setResultFlag(1);
		retCtx.setRetScope(paramType);
		retCtx.setParaName(paraName);
		return 1;
	}

	public String getParamType() {
		return paramType;
	}

	public void setParamType(String paramType) {
		this.paramType = paramType;
	}

	public String getParaName() {
		return paraName;
	}

	public void setParaName(String paraName) {
		this.paraName = paraName;
	}

	@Override
	public boolean validator(DTBHelper dbHelper) {
		if(paramType==null||"".endsWith(paramType)){
			logger.error("paramType not allowBlank!plaese modify trans config action and setting paramType attribute");
			// Since validator declares no checked exception, BizActionException is unchecked here
			// and aborts the step instead of yielding false.
			throw new BizActionException("paramType not allowBlank!plaese modify trans config action and setting paramType attribute");
		}
		return true;
	}

}
