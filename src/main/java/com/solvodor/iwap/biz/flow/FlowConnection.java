/*
 * Holds one link between flow steps as plain strings: its id, the from and to step ids and an
 * optional condition, set and read without any checks.
 */
package com.solvodor.iwap.biz.flow;

/**
 * 业务流程中两个步骤间的连接，condition为空时无条件执行
 */
public class FlowConnection {

	private String id;

	private String from;

	private String to;

	private String condition;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
