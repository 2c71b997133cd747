/*
 * Default controller. Before each run it stores a new random UUID as txSeqNo, replacing any
 * earlier value. After the flow, it commits a manual-commit connection if the result flag is
 * positive and rolls it back otherwise, then restores auto-commit and closes the connection. On a
 * SQLException it closes and drops the connection.
 */
package com.solvodor.iwap.biz.flow;

import com.solvodor.iwap.databus.DTBHelper;

import java.sql.SQLException;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 缺省的业务处理流程控制器 也是业务处理流程的抽象实现
 */
public class BaseBizFlowController extends AbsBizFlowController {
	
	//日志记录器
	private final Log logger = LogFactory.getLog(getClass());
	
	@Override
	public void doBeforeFlow(BizFlowContext bfContext) throws BizFlowException {
		logger.info("doBeforFlow......!");
		bfContext.getDtbHelper().setRstData("txSeqNo", UUID.randomUUID());
	}
	
	@Override
	public void doAfterFlow(BizFlowContext bfContext) throws BizFlowException {
		logger.info("doAfterFlow......!释放请求资源");
		DTBHelper dtbHelper = bfContext.getDtbHelper();
		boolean committed = false;
		try {
			if(dtbHelper.getConnection() != null && ! dtbHelper.getConnection().isClosed()){
							
				if( ! dtbHelper.getConnection().getAutoCommit() ){
					// 流程成功则提交，否则回滚
					if (dtbHelper.getResultFlag() > 0)
						dtbHelper.getConnection().commit();
					else
						dtbHelper.getConnection().rollback();
					dtbHelper.getConnection().setAutoCommit(true);
				}
				// Reached only after commit or rollback, so a close failure does not fail the
				// transaction.
				committed = true;
				dtbHelper.getConnection().close();
			}
		} catch (SQLException e) {
			// 如果访问数据库出现问题，或就该连接不可用了，关闭并丢弃该连接；未能提交时交易失败。
			if(dtbHelper.getConnection() != null){
				try {
					dtbHelper.getConnection().close();
				} catch (SQLException e1) {
				}
				dtbHelper.setConnection(null);
			}
			logger.error("释放数据库连接失败!", e);
			if (!committed) {
				dtbHelper.getResultContext().setResultFlag(0);
				dtbHelper.getResultContext().setErrorCode("9004");
				dtbHelper.getResultContext().setErrorMessage("提交流程事务失败!");
			}
			
		}
	}
}
