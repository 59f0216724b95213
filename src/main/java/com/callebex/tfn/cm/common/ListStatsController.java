/*
 * Configures the shared CnglBaseController for the bank statement list. It supplies statement
 * commands, pages and title, the statsid sequence column and three add, edit and delete
 * permissions.
 */
package com.callebex.tfn.cm.common;

import com.callebex.auth.client.enginer.AuthConstant;

public class ListStatsController extends CnglBaseController {

	protected String getQueryCommand() {
		return "CM:查询银行对账单";
	}

	protected String getDeleteCommand() {
		return "CM:删除银行对账单";
	}

	public String getJournaltype() {
		return "2";
	}

	protected boolean isInit() {
		return false;
	}

	/**
	 * Returns false, where neither journal list overrides this method.
	 */
	protected boolean isJournal() {
		return false;
	}

	protected String getJournalAddPagename() {
		return "出纳管理.对账单表格";
	}

	protected String getJournalEditPagename() {
		return "出纳管理.对账单卡片";
	}

	protected String getJournalSeq() {
		// Statement rows use statsid where both journal lists use journalid.
		return "statsid";
	}

	protected void onInitAuthmap() {
		methodauthmap.put("新增数据", AuthConstant.button_cm_statslist_add);
		methodauthmap.put("编辑数据", AuthConstant.button_cm_statslist_edit);
		methodauthmap.put("删除数据", AuthConstant.button_cm_statslist_del);
	}

	protected String getTitle() {
		return "银行对账单";
	}
}
