/*
 * Supplies company type "2" to CompanyController, and after the inherited page setup queries every
 * record with the always-true filter "1=1".
 */
package com.callebex.tfn.base.systemop.company;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

public class CustomController extends CompanyController{
	protected String getCommpanyType(){
		return "2";
	};
	public  String getHovOtherWheres(ISppaneComponent wherescomp,String colname){
		 return super.getHovOtherWheres(wherescomp,colname);
	}
	@Override
	public int doInitialPage() {
		super.doInitialPage();
		 String wheres="1=1";
		    execQuery(wheres,comp);
		return 0;
	}
}
