/*
 * Sets up the shared cashier edit controller for bank statements: save and delete use the
 * statement server commands, and isBankStats returns true.
 */
package com.callebex.tfn.cm.journal;

@SuppressWarnings("serial")
public class StatsBaseController extends CnglEditController
{

	@Override
	protected String getSaveCommand() {
		return "CM:保存银行对账单";
	}

	@Override
	protected String getDeleteCommand() {
		return "CM:删除银行对账单";
	}

	@Override
	protected boolean isBankStats() {
		return true;
	}

}
