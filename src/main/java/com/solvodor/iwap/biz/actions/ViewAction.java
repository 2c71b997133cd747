/*
 * Marks the result as successful and records the view page to render plus the scope and parameter
 * name under which the result is exposed. It neither reads nor changes the result data itself.
 * Validation always passes, so a null page is passed on as is.
 */
package com.solvodor.iwap.biz.actions;

import com.solvodor.iwap.biz.flow.BaseBizAction;
import com.solvodor.iwap.biz.flow.BizActionException;
import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.iwap.databus.ResultContext;

public class ViewAction extends BaseBizAction {
	/**
	 * The scope passed to setRetScope; it defaults to result, the same default JsonAction uses.
	 */
	private String paramType="result";
	private String page;
	private String paraName;

	@Override
	public int actionExecute(DTBHelper dtbHelper) throws BizActionException {
		ResultContext retCtx=dtbHelper.getDataTransferBus().getResultContext();
		retCtx.setResultFlag(1);
		retCtx.setViewName(page);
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

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getParaName() {
		return paraName;
	}

	public void setParaName(String paraName) {
		this.paraName = paraName;
	}

	@Override
	public boolean validator(DTBHelper dbHelper) {
		return true;
	}
}
