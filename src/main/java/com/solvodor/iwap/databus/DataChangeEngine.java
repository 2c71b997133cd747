/*
 * Copies HTTP input into a ProcessContext's DTB as directed by a flow descriptor's field
 * definitions, then validates it. inputChange hands off to inputChange_p, which walks the
 * definitions in order. REQUEST fields are copied according to their type, and SESSION fields come
 * from the session attribute of the same name. After the copy, checkFields runs the named
 * validators over the raw request values. Any failure is thrown as a ValidateException that
 * carries the collected results. The descriptor comes from the one-argument constructor, and
 * inputChange needs it.
 */
package com.solvodor.iwap.databus;

import com.solvodor.iwap.biz.flow.BizFlowDescriptor;
import com.solvodor.iwap.databus.validator.ValidateException;
import com.solvodor.iwap.databus.validator.ValidateResult;
import com.solvodor.iwap.databus.validator.ValidatorFactory;
import com.solvodor.iwap.exception.BaseNestedRuntimeException;
import com.solvodor.iwap.persistence.DataObject;
import com.solvodor.iwap.persistence.DataObjectImpl;
import com.solvodor.iwap.processor.ProcessContext;

import java.util.Enumeration;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 对于HTTP请求中的输入数据进行描述定义转换.
 * 
 * 
 */
public class DataChangeEngine {

	private final Log logger = LogFactory.getLog( getClass() );

	private final static String _request = "REQUEST";
	private final static String _session = "SESSION";

	private final static String _sessionName = "EBANKSESSION";
	private BizFlowDescriptor bizFlowDes;

	/**
	 * 输入数据
	 * 
	 * @param context
	 *            ProcessContext
	 * @throws ValidateException
	 *             验证错误
	 * @throws Exception
	 */
	public void inputChange(ProcessContext context) throws ValidateException, Exception {

		inputChange_p(context);

	}

	/**
	 * 输出数据
	 * 
	 * @param context
	 *            ProcessContext
	 * @throws Exception
	 */
	public void outputChange(ProcessContext context) throws Exception {
		this.bizFlowDes.getInputDataFieldDefiniens();

	}

	public DataChangeEngine(BizFlowDescriptor bizFlowDes) {
		this.bizFlowDes = bizFlowDes;
	}

	public DataChangeEngine() {

	}

	/**
	 * Only REQUEST fields that have a validator list are checked. Each submitted value of such a
	 * field goes through each validator, and every failure is recorded in errorMessages,
	 * resultItems and resultMap. A later failure on the same field overwrites that field's
	 * resultMap entry.
	 */
	private ValidateResult checkFields(ProcessContext context,
			List<DataFieldDefiniens> inputDefiniens) throws Exception {

		ValidateResult result = new ValidateResult();
		for (int i = 0; i < inputDefiniens.size(); i++) {
			DataFieldDefiniens definiens = inputDefiniens.get(i);
			if (definiens.getSource().equals(_request)) {
				List<String> validators = definiens.getValidators();
				if (validators != null) {
					for (String validatorName : validators) {
						String[] values = context.getRequest()
								.getParameterValues(definiens.getName());
						// A missing parameter matters only for fields with validators. It aborts
						// the whole check with a runtime exception rather than a ValidateResult.
						if (values == null) {
							throw new BaseNestedRuntimeException("输入要素不完整");
						}

						for (String value : values) {
							boolean resultFlag = ValidatorFactory.getValidator(
									validatorName).validate(value);
							if (resultFlag == false) {
								result.resultFlag = resultFlag;
								// Message example: description "Amount" with error code "E01"
								// gives " Amount E01" here, and "Amount E01" in resultItems and
								// resultMap.
								result.errorMessages.add(" "
										+ definiens.getDescription() + " "
										+ ValidatorFactory.getValidatorConfig(
												validatorName).getErrorCode());

								// Each failure becomes a key/message pair, keyed by the request
								// parameter name.
								DataObject dataObject = new DataObjectImpl();
								dataObject.setValue("key", definiens.getName());
								dataObject
										.setValue(
												"message",
												definiens.getDescription()
														+ " "
														+ ValidatorFactory
																.getValidatorConfig(
																		validatorName)
																.getErrorCode());
								result.resultItems.add(dataObject);

								result.resultMap.put(definiens.getName(),
										definiens.getDescription()
												+ " "
												+ ValidatorFactory
														.getValidatorConfig(
																validatorName)
														.getErrorCode());
							}

						}

					}

				}
			}
		}
		return result;
	}

	/**
	 * 将输入参数放入DTB并进行校验
	 * 
	 * @param context
	 * @throws ValidateException
	 *             验证错误
	 * @throws Exception
	 */
	private void inputChange_p(ProcessContext context)
			throws ValidateException, Exception {
		List<DataFieldDefiniens> inputDefiniens = this.bizFlowDes
				.getInputDataFieldDefiniens();
		// Without definitions nothing is copied and no validation runs.
		if (inputDefiniens == null)
			return;
		for (DataFieldDefiniens inputDefinien : inputDefiniens) {
			if (inputDefinien.getSource().equals(_request)) {
				// 单个值或多个值为表单数据，do it
				if (inputDefinien.getType().equals("SINGLE")
						|| inputDefinien.getType().equals("MULTI")) {
					// Each submitted value is appended under the field id, so a MULTI field's DTB
					// element lists the values in request order. Any exception while reading or
					// storing them is ignored and may leave the field unset.
					String[] values = context.getRequestParameters(inputDefinien
							.getName());
					try {
						for (String value : values) {
							context.getDTBHelper().setStringValue(
									inputDefinien.getFieldId(), value);
						}
					} catch (Exception e) {

					}

				}
				// 动态表单，简单地把所有表单域的值都放入DTB
				if (inputDefinien.getType().equals("DYNAMIC")) {
					// Every request parameter is stored under its own name, not under the field
					// id. Values are appended to any elements that earlier fields already filled.
					Enumeration enumeration = context.getRequest()
							.getParameterNames();
					while (enumeration.hasMoreElements()) {
						String key = (String) enumeration.nextElement();
						String[] values = context.getRequest()
								.getParameterValues(key);
						for (int i = 0; i < values.length; i++) {
							context.getDTBHelper().setStringValue(key,
									values[i]);
						}

					}
				}
				//文件表单
				if (inputDefinien.getType().equals("FILE")){
					Object doc = context.getDocument(inputDefinien.getName());
					context.getDTBHelper().setObjectValue(inputDefinien.getFieldId(), doc);
				}

			} else if (inputDefinien.getSource().equals(_session)) {
				// The value is copied only when the session attribute is present, so a missing
				// attribute leaves no element.
				Object obj = context.getSession().getAttribute(
						inputDefinien.getName());
				if (obj != null) {
					context.getDTBHelper().setObjectValue(
							inputDefinien.getFieldId(), obj);
				}
			}
		}
		// Validation runs after the copy, so data copied before a failure stays in the DTB.
		ValidateResult result = checkFields(context, inputDefiniens);
		if (result.resultFlag == false) {
			throw new ValidateException(result);
		}
	}
}
