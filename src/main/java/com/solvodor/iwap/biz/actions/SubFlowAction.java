/*
 * Runs another business flow, looked up by txcode, as a step inside the current one, sharing the
 * same DTBHelper. The session and request held on the helper under _session and _request are
 * copied onto the new flow context. The txcode is then recorded in the session list _subTxcode.
 * The step returns 1 after flowRun, or -1 with an error keyed by txcode when the flow is unknown
 * or anything throws.
 */
package com.solvodor.iwap.biz.actions;

import com.solvodor.iwap.biz.BizFlowManager;
import com.solvodor.iwap.biz.flow.BaseBizAction;
import com.solvodor.iwap.biz.flow.BizActionException;
import com.solvodor.iwap.biz.flow.BizFlowContext;
import com.solvodor.iwap.biz.flow.BizFlowDescriptor;
import com.solvodor.iwap.common.util.StringUtil;
import com.solvodor.iwap.databus.DTBHelper;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class SubFlowAction extends BaseBizAction {
	private static Logger log=Logger.getLogger(SubFlowAction.class);
	private String txcode;
	
	@Override
	public int actionExecute(DTBHelper dtbHelper) throws BizActionException {
		try{
			BizFlowDescriptor flowDesc=BizFlowManager.getBizFlowManager().getBizFlowByTxcode(txcode);
			if(flowDesc==null){
				log.error("调用交易失败!找不到交易描述文件！");
				// The error code here is the txcode itself, not a fixed code.
				dtbHelper.setError(txcode, "找不到交易描述文件!");
				return -1;
			}
			BizFlowContext context=new BizFlowContext(dtbHelper,flowDesc);
			if(dtbHelper.getObjectValue("_session")!=null){
				context.setSession((HttpSession)dtbHelper.getObjectValue("_session"));
			}
			if(dtbHelper.getObjectValue("_request")!=null){
				context.setRequest((HttpServletRequest)dtbHelper.getObjectValue("_request"));
			}
			// 缓存会话环境中的子交易
			if (context.getSession() != null) {
				// Each txcode is added only if it is not already present. For example, running A,
				// B, then A again leaves [A, B].
				if(context.getSession().getAttribute("_subTxcode")!=null){
					List list = (List) context.getSession().getAttribute("_subTxcode");
					if(!list.contains(txcode)){
						list.add(txcode);
					}
				}else{
					List list = new ArrayList();
					list.add(txcode);
					context.getSession().setAttribute("_subTxcode", list);					
				}
			}
			// The controller's outcome is not read; 1 is returned once flowRun returns.
			BizFlowManager.getBizFlowManager().createBizFlowController(txcode).flowRun(context);
			return 1;
		} catch (RuntimeException e) {
			log.error("调用交易失败!", e);
			dtbHelper.setError(txcode, e.getMessage());
			return -1;
		} catch (Exception e) {
			log.error("调用交易失败!", e);
			dtbHelper.setError(txcode, e.getMessage());
			return -1;
		}
	}
	
	@Override
	public boolean validator(DTBHelper dbHelper) {
		// A blank txcode fails with sys_err_action_001; otherwise the base class validator
		// decides.
		if (StringUtil.isBlank(txcode)) {
			dbHelper.setError("sys_err_action_001", "txcode not setting");
			return false;
		}
		return super.validator(dbHelper);
	}

	public String getTxcode() {
		return txcode;
	}

	public void setTxcode(String txcode) {
		this.txcode = txcode;
	}
}
