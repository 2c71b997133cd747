package com.solvodor.iwap.biz.flow;

import com.solvodor.iwap.biz.util.IFormat;
import com.solvodor.iwap.databus.DTBHelper;

import org.apache.log4j.Logger;

/**
 * 
 * BaseBizAction为所有业务流程步骤的基类。
 * 为每个业务流程步骤完成具体的业务操作功能。
 * 业务流程员要为BaseBizAction子类提供DataTransferBus对象作为业务操作所需的所有参数。
 * 完成相应的业务处理后要将处理结果保存在  DataTransferBus中。
 *
 */
public abstract class BaseBizAction implements BizAction {

	private static Logger log = Logger.getLogger(BaseBizAction.class);
	private String inputFile;
	private String outputFile;
	//输入、输出格式化处理类
	private String inputClazz = "com.solvodor.iwap.biz.util.InputFormat";
	/**
	 * Both formatter class names are loaded by name on every call, so a replacement set here must
	 * implement IFormat and have a public no-arg constructor.
	 */
	private String outPutClazz = "com.solvodor.iwap.biz.util.OutputFormat";

	/**
	 * 业务操作前的校验，
	 * 返回false时流程不执行该步骤
	 */
	public boolean validator(DTBHelper dbHelper){
		// Default lets every step run; subclasses override this to skip the step.
		return true;
	}

	/**
	 * 
	 * actionProcess方法是action步骤业务处理实际入口,在该方法中完成输入格式化、业务处理及输出格式化。
	 * 
	 * @param dbHelper
	 *            DataTransferBus操作对象,会话资源均由DataTransferBus统一提供
	 * 
	 * @return 处理结果0,表示失败; int>0,表示处理成功;
	 * 
	 */
	public int actionProcess(DTBHelper dbHelper) {
		int flag = 0;
		//1)  对业务输入项进行格式化
		if ( this.inputFile != null && ! "".equals(this.inputFile)){
			// Input formatting runs only when inputFile is non-null and non-empty.
			try{
				IFormat format = (IFormat)Class.forName(inputClazz).newInstance();
				format.format(dbHelper, this.inputFile);
			}catch(Exception e){
				// A formatting failure is only logged; actionExecute still runs.
				log.error("输入格式化失败!", e);
			}
		}
		//2)  实际的业务操作在子类中完成
        flag	= this.actionExecute(dbHelper);
        //3)  对业务输出项进行格式化
        try{
			// Reached only if actionExecute returned normally, and runs even when outputFile is
			// null.
			IFormat format = (IFormat)Class.forName(outPutClazz).newInstance();
			format.format(dbHelper, this.outputFile);
		}catch(Exception e){
			log.error("输出格式化失败!", e);
		}
        // The result comes from actionExecute alone; an output formatting failure does not change
        // it.
        return flag;

	}

	/**
	 * 步骤对应的业务处理执行方法
	 * 该方法为抽象方法，由具体子类实现具体的业务操作逻辑
	 * 
	 * @param dbHelper
	 *            DataTransferBus对象, 提供业务操作所需的所有资源
	 * @return 处理结果0,表示失败; int>0,表示处理成功;
	 * 
	 * @throws BizActionException
	 */

	public abstract int actionExecute(DTBHelper dbHelper)
			throws BizActionException;

	/**
	 * @return the inputFile
	 */
	public String getInputFile() {
		return inputFile;
	}

	/**
	 * @param inputFile
	 *            the inputFile to set
	 */
	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}

	/**
	 * @return the outputFile
	 */
	public String getOutputFile() {
		return outputFile;
	}

	/**
	 * @param outputFile
	 *            the outputFile to set
	 */
	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	/**
	 * @return the inputClazz
	 */
	public String getInputClazz() {
		return inputClazz;
	}

	/**
	 * @param inputClazz the inputClazz to set
	 */
	public void setInputClazz(String inputClazz) {
		this.inputClazz = inputClazz;
	}

	/**
	 * @return the outPutClazz
	 */
	public String getOutPutClazz() {
		return outPutClazz;
	}

	/**
	 * @param outPutClazz the outPutClazz to set
	 */
	public void setOutPutClazz(String outPutClazz) {
		this.outPutClazz = outPutClazz;
	}

}
