/*
 * Configures the shared CnglBaseController for the cash journal list. It uses the same query and
 * delete commands, pages and sequence column as the bank list, with journal type "1" and its own
 * permissions. It also hides the verififlag column before the base page setup runs.
 */
package com.callebex.tfn.cm.common;

import com.callebex.auth.client.enginer.AuthConstant;

public class ListCashController extends CnglBaseController {

	protected boolean isInit() {
		return false;
	}

	public String getJournaltype() {
		// Type "1" marks the cash journal; in ImpVoucherDlg it limits accounts to acctype 1.
		return "1";
	}

	protected String getQueryCommand() {
		return "CM:查询出纳日记账";
	}

	protected String getDeleteCommand() {
		return "CM:删除出纳日记账";
	}

	protected String getJournalAddPagename() {
		return "出纳管理.日记账表格";
	}

	protected String getJournalEditPagename() {
		return "出纳管理.日记账卡片";
	}

	protected String getJournalSeq() {
		return "journalid";
	}

	/**
	 * Eight entries: the bank list's seven plus "自动生成", which only this list maps.
	 */
	protected void onInitAuthmap() {
		methodauthmap.put("新增数据", AuthConstant.button_cm_cashlist_add);
		methodauthmap.put("编辑数据", AuthConstant.button_cm_cashlist_edit);
		methodauthmap.put("删除数据", AuthConstant.button_cm_cashlist_del);
		methodauthmap.put("引入凭证", AuthConstant.button_cm_cashlist_impvou);
		methodauthmap.put("生成凭证", AuthConstant.button_cm_cashlist_genvou);
		methodauthmap.put("删除凭证", AuthConstant.button_cm_cashlist_delvou);
		methodauthmap.put("回退引入", AuthConstant.button_cm_cashlist_outvou);
		methodauthmap.put("自动生成", AuthConstant.button_cm_cashlist_genbank);
	}
	
	public int doInitialPage() {
		// The column is removed from the table view before super.doInitialPage, so the base setup
		// already runs without it.
		tcomp.getTable().removeColumn("verififlag");
		return super.doInitialPage();
	}

	protected String getTitle() {
		return "现金日记账";
	}
}
