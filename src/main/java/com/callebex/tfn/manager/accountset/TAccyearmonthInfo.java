/*
 * Pairs an accounting year and month as strings, both null until set through the constructor or
 * the setters.
 */
package com.callebex.tfn.manager.accountset;

public class TAccyearmonthInfo {
	String accyear;
	String accmonth;
	
	public TAccyearmonthInfo(){
		
	}
	
	public TAccyearmonthInfo(String accyear, String accmonth) {
		super();
		this.accyear = accyear;
		this.accmonth = accmonth;
	}
	
	public void setAccyear(String accyear) {
		this.accyear = accyear;
	}
	public void setAccmonth(String accmonth) {
		this.accmonth = accmonth;
	}
	public String getAccyear() {
		return accyear;
	}
	public String getAccmonth() {
		return accmonth;
	}
	
}
