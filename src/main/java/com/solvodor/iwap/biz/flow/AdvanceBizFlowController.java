/*
 * Runs a flow as a graph. It runs one entry action, then follows its FlowConnections depth-first,
 * running conditional targets only when their condition evaluates true. The entry action comes
 * from the bus "actionId" value, or "start" by default. When the servlet init parameter
 * "allowJump" is enabled, the requested actionId is honored only if the transaction code matches
 * the session's "_preTxcode" or is listed in "_subTxcode". doBeforeFlow adds a random txSeqNo when
 * none exists. doAfterFlow commits or rolls back a manual-commit connection by the result flag and
 * then closes it.
 */
package com.solvodor.iwap.biz.flow;

import com.solvodor.iwap.biz.BizFlowManager;
import com.solvodor.iwap.biz.util.Condition;
import com.solvodor.iwap.common.util.StringUtil;
import com.solvodor.iwap.core.ParseInfo;
import com.solvodor.iwap.core.ReplaceParseVariable;
import com.solvodor.iwap.databus.DTBHelper;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * 按动作间的连接关系（而非步骤顺序）调度业务流程的控制器
 */
public class AdvanceBizFlowController extends AbsBizFlowController {

	/**
	 * Any value other than "false" enables jumps; if the parameter is missing, jumps stay
	 * disabled.
	 */
	private static final String FLOW_CTRL = "allowJump";
	private static Logger logger = Logger
			.getLogger(AdvanceBizFlowController.class);

	@Override
	public void doBeforeFlow(BizFlowContext bfContext) throws BizFlowException {
		logger.info("doBeforFlow......!");
		// An existing txSeqNo is kept, so a value set earlier in the request is not replaced.
		if (bfContext.getDtbHelper().getResultContext().getData("txSeqNo") == null) {
			bfContext.getDtbHelper().setRstData("txSeqNo", UUID.randomUUID());
		}
	}

	@Override
	public void flowRun(BizFlowContext bfContext) throws BizFlowException {
		// Uses the same before, run and after order and the same failure handling as the parent
		// flowRun.
		this.doBeforeFlow(bfContext);
		try {
			flowRun_p(bfContext);
		} catch (RuntimeException e) {
			// 流程异常即失败，doAfterFlow不提交事务
			bfContext.getDtbHelper().getResultContext().setResultFlag(0);
			throw e;
		} finally {
			this.doAfterFlow(bfContext);
		}
	}

	private void flowRun_p(BizFlowContext bfContext) throws BizFlowException {
		BizFlowDescriptor flowDesc = bfContext.getBizFlowDesc();
		boolean flowFlag = false;
		Object txcodeObj = null;
		List subTxInfo = null;
		// With no session, flowFlag stays false and the requested actionId is always honored.
		if (bfContext.getSession() != null) {
			String flowCtrl = bfContext.getSession().getServletContext()
					.getInitParameter(FLOW_CTRL);
			flowFlag = (flowCtrl == null ? false : !"false".equals(flowCtrl));
			txcodeObj = bfContext.getSession().getAttribute("_preTxcode");
			subTxInfo = (List) bfContext.getSession().getAttribute("_subTxcode");
		}
		/*
		 * 当存在session且允许跳转操作，且当前交易不为入口交易 最可能的情况是上一交易为查询类交易，点查询后，直接点击确认按钮提交
		 * 此时，不必（也不可能）从action的初始步骤开始执行
		 */
		DTBHelper dtb = bfContext.getDtbHelper();
		// "_txcode" names another bus element, and that element holds the actual transaction code.
		String txcodeNm = dtb.getStringValue("_txcode");
		String txcode = dtb.getStringValue(txcodeNm);
		String actionId = "";
		// With jumps enabled, for example "_preTxcode" = "A" and txcode "B" not in "_subTxcode",
		// the sub-transaction list is cleared and the flow starts at "start".
		if (flowFlag) {
			if (txcode.equals(txcodeObj)) {
				try {
					actionId = StringUtil.isBlank(dtb.getStringValue("actionId")) ? "start"
							: dtb.getStringValue("actionId");
				} catch (Exception e) {
					actionId = "start";
				}
			} else if (subTxInfo != null && subTxInfo.contains(txcode)) {
				try {
					actionId = StringUtil.isBlank(dtb.getStringValue("actionId")) ? "start"
							: dtb.getStringValue("actionId");
				} catch (Exception e) {
					actionId = "start";
				}
			} else {
				bfContext.getSession().removeAttribute("_subTxcode");
				actionId = "start";
			}
		} else {
			try {
				actionId = StringUtil.isBlank(dtb.getStringValue("actionId")) ? "start"
						: dtb.getStringValue("actionId");
			} catch (Exception e) {
				actionId = "start";
			}
		}
		logger.info("bizFlow execute:" + flowDesc.getBizFlowName() + "-action:"
				+ actionId);
		// An id with no registered action raises BizActionException; the wrapping flowRun clears
		// the flag and rethrows it.
		BaseBizAction action = flowDesc.getBizAction(actionId);
		if (action == null) {
			throw new BizActionException(actionId + " not found in " + txcode
					+ " defined file");
		}
		if (action.validator(dtb)) {
			// Puts the session and request on the bus for actions to use, unless values are
			// already there.
			if (dtb.getObjectValue("_session") == null)
				dtb.setObjectValue("_session", bfContext.getSession());
			if (dtb.getObjectValue("_request") == null)
				dtb.setObjectValue("_request", bfContext.getRequest());
			int flag = action.actionProcess(dtb);
			dtb.getResultContext().setResultFlag(flag);
		}
		// Connections are followed even when the validator rejected the entry action.
		List<FlowConnection> conns = flowDesc.getActionConnection(actionId);
		executeConnection(conns, dtb, flowDesc);

		if ("session".equalsIgnoreCase(dtb.getRstScope())
				&& dtb.getRstParamNm() != null) {
			bfContext.getSession().setAttribute(dtb.getRstParamNm(),
					dtb.getResultContext().getRetData());
		}
		if ("request".equalsIgnoreCase(dtb.getRstScope())
				&& dtb.getRstParamNm() != null) {
			bfContext.getRequest().setAttribute(dtb.getRstParamNm(),
					dtb.getResultContext().getRetData());
		}
		// Sub-transaction codes do not replace "_preTxcode", so later requests are still compared
		// with the entry transaction.
		if (bfContext.getSession() != null
				&& (subTxInfo == null || !subTxInfo.contains(txcode)))
			bfContext.getSession().setAttribute("_preTxcode", txcode);

	}

	private void executeConnection(List<FlowConnection> conns, DTBHelper dtb,
			BizFlowDescriptor flowDesc) {
		// An action with no connections ends its branch
		if (conns == null || dtb.getRstScope() != null && !"".equals(dtb.getRstScope()))
			return;
		// Each unconditional target runs, and then its own connections are followed recursively
		// before the next sibling. A result scope set anywhere stops any branch at its next call.
		for (int i = 0; i < conns.size(); i++) {
			FlowConnection conn = conns.get(i);
			String condition = conn.getCondition();
			if (StringUtil.isBlank(condition)) {
				String actionId = conn.getTo();
				logger.info("bizFlow execute:" + flowDesc.getBizFlowName()
						+ "-action:" + actionId);
				BaseBizAction action = flowDesc.getBizAction(actionId);
				// action在actionProcess方法中完成输入输出格式化
				if (action.validator(dtb)) {
					int flag = action.actionProcess(dtb);
					dtb.getResultContext().setResultFlag(flag);
				}
				List<FlowConnection> subConns = flowDesc
						.getActionConnection(actionId);
				executeConnection(subConns, dtb, flowDesc);
			} else {
				Condition cond = BizFlowManager.getBizFlowManager()
						.createCondition();
				ReplaceParseVariable replace = new ReplaceParseVariable(
						dtb.getDataTransferBus());
				ParseInfo parse = replace.parse(condition, "");
				String calc = parse.getTargetStr();
				logger.info(condition + "判断条件:[" + calc + "]是否成立!");
				// A conditional target runs without its validator, and its own connections are not
				// followed.
				if (cond.eval(calc)) {
					String actionId = conn.getTo();
					logger.info("bizFlow execute:" + flowDesc.getBizFlowName()
							+ "-action:" + actionId);
					BaseBizAction action = flowDesc.getBizAction(actionId);
					int flag = action.actionProcess(dtb);
					dtb.getResultContext().setResultFlag(flag);
				}
			}
		}

	}

	@Override
	public void doAfterFlow(BizFlowContext bfContext) throws BizFlowException {
		logger.info("doAfterFlow......!释放请求资源");
		DTBHelper dtbHelper = bfContext.getDtbHelper();
		// Set once commit or rollback succeeds, so a failure only on close does not mark the
		// transaction as failed.
		boolean committed = false;
		try {
			if (dtbHelper.getConnection() != null
					&& !dtbHelper.getConnection().isClosed()) {

				if (!dtbHelper.getConnection().getAutoCommit()) {
					// 流程成功则提交，否则回滚
					if (dtbHelper.getResultFlag() > 0)
						dtbHelper.getConnection().commit();
					else
						dtbHelper.getConnection().rollback();
					dtbHelper.getConnection().setAutoCommit(true);
				}
				committed = true;
				dtbHelper.getConnection().close();
			}
		} catch (SQLException e) {
			// 如果访问数据库出现问题，或就该连接不可用了，关闭并丢弃该连接；未能提交时交易失败。
			if (dtbHelper.getConnection() != null) {
				try {
					dtbHelper.getConnection().close();
				} catch (SQLException e1) {
				}
				// The broken connection is dropped so that nothing later reuses it.
				dtbHelper.setConnection(null);
			}
			logger.error("释放数据库连接失败!", e);
			// The result flag and error code "9004" are set only when the commit step never
			// completed.
			if (!committed) {
				dtbHelper.getResultContext().setResultFlag(0);
				dtbHelper.getResultContext().setErrorCode("9004");
				dtbHelper.getResultContext().setErrorMessage("提交流程事务失败!");
			}

		}
	}

}
