/*
 * Plain holder for one sequence definition: an id, a name, an int length and string type, prefix,
 * postfix and class name, filled and read through setters and getters that do no validation.
 */
package com.solvodor.iwap.common.sequence;

/**
 * eb_sys_sequencedef 中一个序号的定义
 */
public class SequenceDef {

	private String id;

	private String name;

	/**
	 * A primitive int, so it reads 0 until setLength runs, while every String field reads null
	 * until set.
	 */
	private int length;

	private String type;

	private String prefix;

	private String postfix;

	private String classname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPostfix() {
		return postfix;
	}

	public void setPostfix(String postfix) {
		this.postfix = postfix;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}
}
