/*
 * Edit controller for factory records. It stamps the new row with the current operator, date and
 * account set, and requires factorycode and factoryname. It also rejects a duplicate factorycode
 * before the base save checks run.
 */
package com.callebex.tfn.base.factory;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smart.controller.TFEditmodeController;
import com.callebex.tfn.base.tfnhelper.CheckRepeatHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

/**
 * <p>
 * Title:FactoryController
 * </p>
 * 
 */
public class FactoryController extends TFEditmodeController {

	@Override
	public int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine action) {
		// The operator fields are written into the current row before the superclass handler runs.
		// The method returns 0 whatever the superclass returns.
		int row = this.tcomp.getRow();
		this.tcomp.getDbmodel().setItemValue(row, "inputmanid", TUserinfo.getCurrentoperator().getOperatorid());
		this.tcomp.getDbmodel().setItemValue(row, "operatorname", TUserinfo.getCurrentoperator().getOperatorname());
		this.tcomp.getDbmodel().setItemValue(row, "credate", TUserinfo.getCurrentoperator().getOperatedate());
		this.tcomp.getDbmodel().setItemValue(row, "accountsetid", this.tcomp.getAccountsetid());
		super.onAddedAfter(eventcomp, action);
		return 0;
	}

	/**
	 * 确定表中非空列
	 */
	@Override
	protected String getNotemptyColumn() {
		// Column names are given as one comma-separated string.
		return "factorycode,factoryname";
	}

	/**
	 * 数据检查
	 */
	@Override
	protected int onCheckSaveDbmodel(DBTableModel dbmodel) {
		// factorycode is checked for duplicates in t_busi_factory, with factoryid as the key
		// column. A negative result aborts the save before the superclass checks.
		int t = CheckRepeatHelper.checkRepeat(dbmodel, "t_busi_factory", "factorycode", "factoryid", "");
		if (t < 0) {
			return t;
		}
		return super.onCheckSaveDbmodel(dbmodel);
	}
}
