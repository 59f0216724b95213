package com.callebex.tfn.rpt.client.report.functionDlg;

/**
 * toString returns name, so a combo box shows the name while the value travels in vlaue.
 */
class Bean{
	String name="";
	String vlaue="";
	public Bean(String name,String value) {
		this.name = name;
		this.vlaue = value;
	}
	public String toString() {
		return name;
 	}
}
