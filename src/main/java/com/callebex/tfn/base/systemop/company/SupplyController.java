/*
 * Supplies company type "1" to CompanyController.
 */
package com.callebex.tfn.base.systemop.company;

public class SupplyController extends CompanyController {
	protected String getCommpanyType(){
		return "1";
	};

	/**
	 * 初始化页面后查询全部记录。
	 */
	  public int doInitialPage() {
		    super.doInitialPage();
		    String wheres="1=1";
		    execQuery(wheres,comp);
		    return 0;
		  }
}
