package com.callebex.tfn.gl.client.report.functionDlg;

/**
 * toString returns name, so a list or combo shows name while vlaue holds the value.
 */
class Bean{
	String name="";
	String vlaue="";
	
	public Bean(String name,String value) {
		super();
		this.name=name;
		this.vlaue=value;
	}

	public String toString(){
		return name;
	}
}
