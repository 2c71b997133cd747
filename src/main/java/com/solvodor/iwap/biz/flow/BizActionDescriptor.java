/*
 * Holds one step of a business flow as four plain strings (id, type, condition and result), read
 * and written only through getters and setters that do no checking.
 */
package com.solvodor.iwap.biz.flow;

/**
 * 业务流程中一个步骤的描述
 */
public class BizActionDescriptor {

	private String id;

	private String type;

	private String condition;

	private String result;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
