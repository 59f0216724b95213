/*
 * Grid controller for goods and stock cost settings that stamps each newly added row with the
 * current operator's account set before the base add handling runs.
 */
package com.callebex.tfn.sk.skgoodscost;

import com.callebex.np.auth.TUserinfo;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

/** 商品、库存成本核算确定*/
public class GoodsCostController extends STEditmodeController {

	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		int row = comp.getRow();
		// With no current row, it returns -1 and the base handling is skipped.
		if(row<0){
			return -1;
		}
		
		comp.getDbmodel().setItemValue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		
		return super.onAddedAfter(eventcomp, event);
	}
	
	

}
