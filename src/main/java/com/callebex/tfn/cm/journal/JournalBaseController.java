/*
 * Sets up the shared cashier edit controller for journals: save and delete use the journal server
 * commands, and isBankStats returns false.
 */
package com.callebex.tfn.cm.journal;

@SuppressWarnings("serial")
public class JournalBaseController extends CnglEditController
{

	@Override
	protected String getSaveCommand()
	{
		return "CM:保存出纳日记账";
	}

	@Override
	protected String getDeleteCommand()
	{
		return "CM:删除出纳日记账";
	}

	@Override
	protected boolean isBankStats()
	{
		return false;
	}
}
