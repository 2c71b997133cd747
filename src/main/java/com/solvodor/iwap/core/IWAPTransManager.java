/*
 * Runs one transaction request. The constructor can copy servlet session attributes into the bus,
 * validation() runs the configured validators, and doProcess() looks up the flow for the
 * transaction code and executes it. Failures are written into the bus's result context rather than
 * thrown. Any open database connection held by the request helper is closed afterwards.
 */
package com.solvodor.iwap.core;

import com.solvodor.iwap.biz.BizFlowManager;
import com.solvodor.iwap.biz.flow.BizFlowContext;
import com.solvodor.iwap.biz.flow.BizFlowDescriptor;
import com.solvodor.iwap.databus.ResultContext;
import com.solvodor.iwap.databus.SessionContext;
import com.solvodor.iwap.persistence.DataSourceFactory;
import com.solvodor.iwap.processor.ProcessContext;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 处理三层服务的交易管理器
 */
public class IWAPTransManager {
	private static Logger log = Logger.getLogger(IWAPTransManager.class);

	private ProcessContext context;

	/**
	 * This is the shared static list from ValidationFactory, so validators loaded by its init are
	 * seen here in their configured order.
	 */
	private List<Validation> validation = ValidationFactory.getValidator();

	private static final String DBCONN = "dbConnection";

	private static final String SESSIONCTX = "sessionContext";

	public IWAPTransManager(ProcessContext context) {
		this.context = context;

		// 根据配置初始化SessionContext
		String sessionFlag = context.getSession().getServletContext()
				.getInitParameter(SESSIONCTX);
		// Only the exact init parameter value "true" enables copying; each session attribute is
		// added under its own name.
		if ("true".equals(sessionFlag)) {
			SessionContext ctx = new SessionContext();
			Enumeration e = context.getSession().getAttributeNames();
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				ctx.addObject(name, context.getSession().getAttribute(name));
			}

			context.getDTBHelper().getDataTransferBus().setSessionCtx(ctx);
		}
	}

	public Map doProcess() {

		Map rst = new HashMap();

		// _txcode holds the name of the request field, not the code itself; the second lookup
		// takes the first value of that field.
		String txcd = context.getDTBHelper().getStringValue("_txcode");

		String txCode = (String) context.getDataTransferBus().getElement(txcd)
				.getAllValues().get(0);

		try {
			BizFlowDescriptor flowDesc;
			try {
				// 交易执行
				flowDesc = BizFlowManager.getBizFlowManager()
						.getBizFlowByTxcode(txCode);

				if (flowDesc == null) {
					log.error("调用交易失败!找不到交易描述文件！");
					ResultContext rstCtx = context.getDataTransferBus()
							.getResultContext();
					rstCtx.setResultFlag(0);
					rstCtx.setErrorMessage("找不到交易描述文件!");
					rstCtx.setErrorCode(txCode);
					// Returns null here, while the other paths return an empty map, after marking
					// the result failed with the code as error code.
					return null;
				}
				// 创建每个交易的业务上下文
				BizFlowContext context = new BizFlowContext(
						this.context.getDTBHelper(), flowDesc);
				String sessionFlag = this.context.getSession()
						.getServletContext().getInitParameter(DBCONN);
				if ("true".equals(sessionFlag)) {
					context.setConnection(DataSourceFactory.getDataSource()
							.getConnection());
				}
				context.setRequest(this.context.getRequest());
				context.setSession(this.context.getSession());

				BizFlowManager.getBizFlowManager()
						.createBizFlowController(txCode).flowRun(context);
			} catch (RuntimeException e) {
				log.error("调用交易失败!", e);
				ResultContext rstCtx = this.context.getDataTransferBus()
						.getResultContext();
				rstCtx.setResultFlag(0);
				rstCtx.setErrorMessage(e.getMessage());
				rstCtx.setErrorCode(txCode);
			} catch (Exception e) {
				log.error("调用交易失败!", e);
				ResultContext rstCtx = this.context.getDataTransferBus()
						.getResultContext();
				rstCtx.setResultFlag(0);
				rstCtx.setErrorMessage(e.getMessage());
				rstCtx.setErrorCode(txCode);
			}
		} finally {
			try {
				if (context.getDTBHelper().getConnection() != null
						&& !context.getDTBHelper().getConnection().isClosed())
					context.getDTBHelper().getConnection().close();
			} catch (Exception e) {
				// If checking or closing fails, the helper's connection reference is dropped
				// instead of rethrowing.
				context.getDTBHelper().setConnection(null);
			}
		}

		return rst;
	}

	/**
	 * 执行校验
	 * 
	 * @return
	 */
	public boolean validation() {
		// Validators run in list order and the first false stops the loop; with no validators the
		// result stays true.
		boolean flag = true;

		for (int i = 0; i < validation.size(); i++) {
			flag = validation.get(i).validation(context.getDTBHelper());
			if (!flag)
				break;
		}

		return flag;
	}
}
