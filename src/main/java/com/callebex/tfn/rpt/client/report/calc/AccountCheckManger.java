/*
 * Keeps one lazily created shared instance that holds a list of code strings and a boolean flag;
 * callers add codes with addcode and read the list back through getCodelist.
 */
package com.callebex.tfn.rpt.client.report.calc;

import java.util.ArrayList;
import java.util.List;

/*
 ** 用来保存一批科目的管理器
 */
public class AccountCheckManger {
	public AccountCheckManger(){
		codelist=new ArrayList<String>();
	}
	private static AccountCheckManger instance=null;
	public static AccountCheckManger getInstance(){
		if (instance==null) instance=new AccountCheckManger();
		return instance;
	}
	
	private boolean  checkaccount=false;
	private List<String> codelist=null;
	/**
	 * Returns the field itself, so anything the caller adds or removes is seen by every later
	 * reader.
	 */
	public List<String> getCodelist() {
		return codelist;
	}
	public void addcode(String code){
		codelist.add(code);
	}
	
	
	
	public boolean isCheckaccount() {
		return checkaccount;
	}

	public void setCheckaccount(boolean checkaccount) {
		this.checkaccount = checkaccount;
	}
	
}
