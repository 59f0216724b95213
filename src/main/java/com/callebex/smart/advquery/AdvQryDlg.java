/*
 * Sets up the advanced-query dialog on the main frame and takes the components to query from its
 * controller.
 */
package com.callebex.smart.advquery;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.smart.advquery.AdvQryBaseDlg;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import org.apache.log4j.Category;

public class AdvQryDlg extends AdvQryBaseDlg{
	Category logger = Category.getInstance(AdvQryDlg.class);
	
	public AdvQryDlg(SmartBaseController controller, String optype) {
		super(TPMainframe.tpframe, controller,optype);
	}

	/**
	 * Type "1" casts the controller to STEditmodeController for one component, "2" to
	 * MDEditmodeController for mcomp and dcomp; any other type shows an error and returns -1.
	 */
	protected int initQuerycond() {
		if(optype.equals("1")){
			mcomp = ((STEditmodeController)controller).getComp();
		}else if(optype.equals("2")){
			mcomp = ((MDEditmodeController)controller).getMComp();
			dcomp = ((MDEditmodeController)controller).getDComp();
		}else{
			ErrorManager.showError("提示:不支持此种功能类型的高级查询!");
			return -1;
		}
		return 0;
	}
}
