/*
 * Runs a business flow's actions in their configured list order over one shared DTBHelper, with
 * the before and after hooks supplied by a subclass. flowRun calls doBeforeFlow, then the private
 * step loop, then doAfterFlow in a finally block, so a subclass can release resources even when a
 * step throws. The loop can resume at a step named by the bus element "actionId" and may add an
 * implicit BeginAction or EndAction. When the first JdbcAction has autoCommit "false", the loop
 * opens one transaction for the whole flow and ends it by the final result flag. A step's result
 * can also be stored as a session or request attribute.
 */
package com.solvodor.iwap.biz.flow;

import com.solvodor.iwap.biz.BizFlowManager;
import com.solvodor.iwap.biz.actions.BeginAction;
import com.solvodor.iwap.biz.actions.EndAction;
import com.solvodor.iwap.biz.actions.JdbcAction;
import com.solvodor.iwap.biz.util.Condition;
import com.solvodor.iwap.core.ParseInfo;
import com.solvodor.iwap.core.ReplaceParseVariable;
import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.iwap.databus.DataElement;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 抽象的业务处理流程控制器
 * 开发人员在配置文件中需配置业务处理流程控制器
 * 完成与业务处理无关的一组操作流程
 * 如开启、后置处理等流程框架
 */
public abstract class AbsBizFlowController implements BizFlowController {
	
	//日志记录器
	private final Log logger = LogFactory.getLog(getClass());

	@Override
	public abstract void doBeforeFlow(BizFlowContext bfContext)
			throws BizFlowException;

	@Override
	public void flowRun(BizFlowContext bfContext)
			throws BizFlowException {
		// doBeforeFlow runs outside the try block, so if it throws, neither the steps nor
		// doAfterFlow run.
		this.doBeforeFlow(bfContext);
		try {
			flowRun_p(bfContext);
		} catch (RuntimeException e) {
			// 流程异常即失败，doAfterFlow不提交事务
			bfContext.getDtbHelper().getResultContext().setResultFlag(0);
			// The flag is cleared before the rethrow, so doAfterFlow in the finally block sees a
			// failed flow.
			throw e;
		} finally {
			this.doAfterFlow(bfContext);
		}

	}
	
	/**
	 * flowRun_p
	 * 完成交易调度；
	 * @param bfContext
	 * @throws BizFlowException
	 */
	
	private void flowRun_p(BizFlowContext bfContext)throws BizFlowException{
		// Stays true until the first JdbcAction with autoCommit "false" turns it off, and it is
		// never turned back on, so the flow starts at most one transaction.
		boolean isAutoCommit = true;
		BizFlowDescriptor bizFlowDes = bfContext.getBizFlowDesc();
		DTBHelper dtb = bfContext.getDtbHelper();
		// A present "actionId" element means the flow resumes at that step; if reading its string
		// value throws, the flow starts from the first step.
		DataElement  actionId = dtb.getDataTransferBus().getElement("actionId");
		String stepId = null;
		if(actionId!=null ){
			try{
				stepId=dtb.getStringValue("actionId");
			}catch(Exception e){
				stepId = null;
			}
		}
		logger.info("bizFlow execute:"+bizFlowDes.getBizFlowName());
		List<BaseBizAction> actions = bizFlowDes.getActions();
		List<BizActionDescriptor> actionsDesc = bizFlowDes.getBizActionDesc();
		// The implicit BeginAction runs only on a fresh start and only when the first descriptor
		// is not of type "begin". get(0) throws on an empty descriptor list.
		if(stepId==null && !actionsDesc.get(0).getType().equals("begin")){
			BeginAction beginAction = new BeginAction();
			beginAction.actionProcess(dtb);
		}
		
		boolean started = false;
		// The loop uses the same index i for actions and actionsDesc, so the two lists must stay
		// aligned, one descriptor per action.
		for(int i=0;i<actions.size();i++){
			BizActionDescriptor actionDesc =  actionsDesc.get(i);
			// Steps are skipped until a descriptor id equals stepId. For example, with ids s1..s4
			// and stepId "s3", s1 and s2 are skipped and s3 and s4 run; if no id matches, no step
			// runs.
			if(stepId!=null && started == false){
				if(actionDesc.getId().equals(stepId) ){
					started = true;
				}else{
					continue;
				}
			}
			// A step runs while the last flag is positive or no error message is set; "view" and
			// "json" steps run even after a failure, so a result can still be rendered.
			if ( dtb.getResultFlag() > 0 || dtb.getResultContext().getErrorMessage()== null || "view".equals(actionDesc.getType()) || "json".equals(actionDesc.getType())){
				BaseBizAction action = actions.get(i);
				// A step rejected by its validator is skipped, and the previous result flag is
				// kept.
				if ( ! action.validator(dtb) ) continue;
				//此处判断业务处理类型，
				//如果该Action封装的是数据库操作且不自动提交，则关闭连接的自动提交，
				//由流程整体提交事务。
				if(action instanceof JdbcAction){
					JdbcAction jdbc = (JdbcAction)action;
					if( "false".equalsIgnoreCase(jdbc.getAutoCommit()) && isAutoCommit ){
						isAutoCommit = false;
						try {
							logger.info("启动流程事务!");
							if(dtb.getConnection() != null && ! dtb.getConnection().isClosed()){
								dtb.getConnection().setAutoCommit(false);
							}
						} catch (SQLException e) {
							logger.error("启动流程事务失败!",e) ;
							dtb.getResultContext().setResultFlag(0);
							dtb.getResultContext().setErrorCode("9003");
							dtb.getResultContext().setErrorMessage("交易前置条件不成立,启动流程整体事务失败!");
							// Returning here skips result publishing, commit and the EndAction;
							// the finally block in flowRun still calls doAfterFlow.
							return;
						} 
					}
				}
				
				logger.info("start execute:"+bizFlowDes.getBizFlowName()+"-"+actionDesc.getType()+"-"+i);
				if (actionDesc.getCondition() == null || "".equals(actionDesc.getCondition())){
					int flag = action.actionProcess(dtb);
					// The recorded actionId is the loop index as a string, not the descriptor id.
					dtb.getResultContext().setActionId(String.valueOf(i));
					dtb.getResultContext().setResultFlag(flag);
					// As soon as a step sets a result scope, no later step runs.
					if ( dtb.getRstScope() != null && ! "".equals(dtb.getRstScope())) break;
				}else{
					String condition = actionsDesc.get(i).getCondition();
					String resultValue = actionsDesc.get(i).getResult();
					Condition cond = BizFlowManager.getBizFlowManager().createCondition();
					ReplaceParseVariable replace = new ReplaceParseVariable(dtb.getDataTransferBus());
					ParseInfo parse = replace.parse(condition, "") ;
					String calc = parse.getTargetStr();
					if ( resultValue != null && ! "".equals(resultValue))
						calc = "("+calc+")"+"=="+resultValue;
					logger.info(condition+"判断条件:["+calc+"]是否成立!");
					if (cond.eval(calc)){
						int flag = action.actionProcess(dtb);
						dtb.getResultContext().setActionId(String.valueOf(i));
						dtb.getResultContext().setResultFlag(flag);
						if ( dtb.getRstScope() != null && ! "".equals(dtb.getRstScope())) break;
					}
				}
			}
		}
		
		if("session".equalsIgnoreCase(dtb.getRstScope()) && dtb.getRstParamNm() != null ){
			bfContext.getSession().setAttribute(dtb.getRstParamNm(), dtb.getResultContext().getRetData());
		}
		if("request".equalsIgnoreCase(dtb.getRstScope()) && dtb.getRstParamNm() != null ){
			bfContext.getRequest().setAttribute(dtb.getRstParamNm(), dtb.getResultContext().getRetData());
		}
		// Only a transaction opened by this loop is ended here; a connection that was already in
		// manual-commit mode is left to doAfterFlow.
		if(! isAutoCommit ){
			logger.info("关闭数据库连接及流程整体事务!");
			try{
				if(dtb.getConnection() != null && ! dtb.getConnection().isClosed() && ! dtb.getConnection().getAutoCommit()){
					// 流程成功则提交，否则回滚
					if (dtb.getResultFlag() > 0)
						dtb.getConnection().commit();
					else
						dtb.getConnection().rollback();
					// Auto-commit is restored, so doAfterFlow treats the connection as already
					// committed.
					dtb.getConnection().setAutoCommit(true);
				}
			}catch(SQLException e){
				logger.error("关闭数据库连接及流程整体事务失败!", e);
				dtb.getResultContext().setResultFlag(0);
				dtb.getResultContext().setErrorCode("9004");
				dtb.getResultContext().setErrorMessage("提交流程整体事务失败!");
			}
		}
		
		// Compares the last descriptor's id with the actionId recorded above, which is an index
		// string such as "4" for the fifth step. The EndAction runs only on a match and when that
		// last descriptor is not of type "end".
		if(actionsDesc.get(actionsDesc.size()-1).getId().equals(dtb.getResultContext().getActionId()) 
				&& !actionsDesc.get(actionsDesc.size()-1).getType().equals("end")){
			EndAction endAction = new EndAction();
			endAction.actionProcess(dtb);
		}
	}
	
	@Override
	public abstract void doAfterFlow(BizFlowContext bfContext)
			throws BizFlowException;

}
