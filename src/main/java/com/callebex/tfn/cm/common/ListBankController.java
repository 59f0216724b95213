/*
 * Configures the shared CnglBaseController for the bank journal list. It supplies the server
 * commands, page names, sequence column and title, and it maps button method names to bank-list
 * permissions.
 */
package com.callebex.tfn.cm.common;

import com.callebex.auth.client.enginer.AuthConstant;

public class ListBankController extends CnglBaseController {

	protected String getQueryCommand() {
		return "CM:查询出纳日记账";
	}

	protected String getDeleteCommand() {
		return "CM:删除出纳日记账";
	}

	public String getJournaltype() {
		// Journal type "2", the same value ImpVoucherDlg uses to limit accounts to acctype 2.
		return "2";
	}

	protected boolean isInit() {
		return false;
	}

	protected String getJournalAddPagename() {
		return "出纳管理.日记账表格";
	}

	/**
	 * Seven buttons, each keyed by its method name, map to their own bank-list permission
	 * constants.
	 */
	protected void onInitAuthmap() {
		methodauthmap.put("新增数据", AuthConstant.button_cm_banklist_add);
		methodauthmap.put("编辑数据", AuthConstant.button_cm_banklist_edit);
		methodauthmap.put("删除数据", AuthConstant.button_cm_banklist_del);
		methodauthmap.put("引入凭证", AuthConstant.button_cm_banklist_impvou);
		methodauthmap.put("回退引入", AuthConstant.button_cm_banklist_outvou);
		methodauthmap.put("生成凭证", AuthConstant.button_cm_banklist_genvou);
		methodauthmap.put("删除凭证", AuthConstant.button_cm_banklist_delvou);
	}

	protected String getJournalEditPagename() {
		return "出纳管理.日记账卡片";
	}

	protected String getJournalSeq() {
		return "journalid";
	}

	protected String getTitle() {
		return "银行日记账";
	}
}
