package com.callebex.tpexp.tpclient.method;

/**
 * One named parameter of a method. The value is the text the page file gives for it.
 */
public class CompmethodParam {
	protected String name;
	protected String value = "";
	protected String desc = "";

	public CompmethodParam(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
