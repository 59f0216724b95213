/*
 * Holds the shared state of an undoable edit as plain fields with getters and setters: name,
 * description, old and new value, design flag and report. Setters check nothing and store the
 * reference they are given.
 */
package com.callebex.tfn.gl.client.report.editor.operation;

import com.callebex.tfn.gl.client.report.model.Report;

/**
 * 撤销/重做操作的公共部分：名称、描述、旧值、新值、是否设计模式和所属报表。
 * 子类只实现 redo 和 undo。
 */
public abstract class BaseOperation implements OperationIF {
	protected String name;
	protected String desc;
	/**
	 * oldvalue and newvalue are typed Object, so whoever reads them must cast back to whatever
	 * type was stored.
	 */
	protected Object oldvalue;
	protected Object newvalue;
	protected boolean design;
	protected Report report;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Object getOldvalue() {
		return oldvalue;
	}

	public void setOldvalue(Object oldvalue) {
		this.oldvalue = oldvalue;
	}

	public Object getNewvalue() {
		return newvalue;
	}

	public void setNewvalue(Object newvalue) {
		this.newvalue = newvalue;
	}

	public boolean isDesign() {
		return design;
	}

	public void setDesign(boolean design) {
		this.design = design;
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}
}
