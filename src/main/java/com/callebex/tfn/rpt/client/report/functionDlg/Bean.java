package com.callebex.tfn.rpt.client.report.functionDlg;

/**
 * toString returns name, so a combo box shows the name and not the value.
 */
class Bean{
	String name="";
	String value="";
	public Bean(String name,String value) {
		this.name = name;
		this.value = value;
	}
	public String toString() {
		return name;
 	}
}
