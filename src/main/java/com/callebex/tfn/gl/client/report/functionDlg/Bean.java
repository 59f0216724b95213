package com.callebex.tfn.gl.client.report.functionDlg;

/**
 * toString returns name, so a list or combo shows name, not value.
 */
class Bean{
	String name="";
	String value="";
	
	public Bean(String name,String value) {
		super();
		this.name=name;
		this.value=value;
	}

	public String toString(){
		return name;
	}
}
