/*
 * Event carrying the selection before and after the selected report switches. Because publish
 * hands the same instance to every listener, a listener that calls a setter changes what later
 * listeners see.
 */
package com.callebex.tfn.rpt.client.report.nreport.event;

import com.callebex.tfn.rpt.client.report.model.SelectedInfo;

/**
 * 选中报表发生切换时触发
 * 
 */
public class SelectInfoChangedEvent implements ReportEvent {

	SelectedInfo old;
	SelectedInfo newvalue;
	
	
	public SelectInfoChangedEvent(SelectedInfo old, SelectedInfo newvalue) {
		super();
		this.old = old;
		this.newvalue = newvalue;
	}
	public SelectedInfo getOld() {
		return old;
	}
	public void setOld(SelectedInfo old) {
		this.old = old;
	}
	public SelectedInfo getNewvalue() {
		return newvalue;
	}
	public void setNewvalue(SelectedInfo newvalue) {
		this.newvalue = newvalue;
	}
	
	

}
