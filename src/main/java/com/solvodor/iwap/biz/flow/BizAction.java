package com.solvodor.iwap.biz.flow;

import com.solvodor.iwap.databus.DTBHelper;

/**
 * 
 * BizAction 定义一个业务流程的某个业务步骤。
 * 业务流程由一个或多个BizAction 步骤组成。
 *
 */
public interface BizAction {

	/**
	 * 
	 * actionExecute定义了BizAction的处理操作
	 * 该方法就是业务步骤实现的处理方法,由该方法完成某个BizAction的进行业务处理。
	 * 
	 * @param dbHelper DataTransferBus处理辅助类，为BizAction处理提供必要的操作参数和操作资源。
	 * 
	 * @return 0:该BizAction执行失败；大于0:BizAction执行成功。
	 */
	public int actionExecute(DTBHelper dbHelper);

}
