/*
 * Runs the change-history table for one fixed-asset card. onBindChangedRecord stores the card id
 * and reloads the table. Later commands act on the selected row: one opens the department dialog
 * for that change, and another opens the voucher page for it. onInitController must run first,
 * because every handler reads comp.
 */
package com.callebex.tfn.fa.changed;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import org.apache.log4j.Category;

public class ChangedRecordController extends SmartBaseController {
	/**only for logger*/
	Category logger = Category.getInstance(ChangedRecordController.class);
	
	Tablecomp comp = null;
	protected void onInitController(String compments)
	{
		// With a limit of 1, split returns the whole string as its only element. For example,
		// "a#b" gives ["a#b"], so comps[0] is the full compments value.
		String[] comps = compments.split("#", 1);
		comp = (Tablecomp)compmgr.getComp(comps[0]);		
	}
	
	public int doInitialPage()
	{
		comp.getTable().setSortable(false);
		
		return super.doInitialPage();
	}
	protected void onInitAuthmap()
	{
	}
	
	public void onInitMethodcmdmap()
	{
		// Maps each command label to the name of its handler method in this class.
		methodcmdmap.put(CMD_DEPT, "onUseDept");
		methodcmdmap.put(CMD_REFRESH, "onRefreshRecord");
		methodcmdmap.put(CMD_VOUCHER, "onVoucher");
	}
	
	private static String CMD_DEPT = "使用部门";
	private static String CMD_REFRESH = "刷新记录";
	private static String CMD_VOUCHER = "查看凭证";
	
	/**
	 * Stays empty until a card is bound, and onRefreshRecord filters on it.
	 */
	String cardid = "";
	public void setCardid(String cardid)
	{
		this.cardid = cardid;
	}
	
	public void onBindChangedRecord(String cardid)
	{
		// A null or empty id leaves the current table and cardid unchanged.
		if(cardid == null || cardid.length() == 0)
		{
			return;
		}
		else
		{
			setCardid(cardid);
			onRefreshRecord();
		}
		
	}
	
	public void onUseDept()
	{
		int row = comp.getRow();
		if(row < 0)
		{
			return;
		}
		String changeid = comp.getDbmodel().getItemValue(row,"changeid");
		if(changeid == null || changeid.length() == 0)
		{
			return;
		}
		else
		{
			// Each call queries the department view again for the selected changeid. If the query
			// fails, the error is logged and shown, and no dialog opens.
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_fa_changed_dept_v");
			rsh.addparam("changeid", changeid);
			DBTableModel dm = null;
			try {
				dm = rsh.select();
			} catch (Exception e) {
				logger.error(e);
				ErrorManager.showError(e.toString());
				return;
			}
			ChangedDeptDlg dlg = new ChangedDeptDlg(dm);
			dlg.pack();
			dlg.setVisible(true);
			return;
		}
	}
	
	protected String getChangedDeleteCommand()
	{
		return "FA:删除变动卡片";
	}
	
	public void onRefreshRecord()
	{
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_fa_changed");
		rsh.addparam("cardid", cardid);
		// Keeps only rows whose changeflag, with null counted as 0, is not 0. Rows are sorted by
		// changenum ascending.
		rsh.addparam("nvl(changeflag,0)", "<>", "0", RemoteSelectHelper.NUMBER);
		rsh.orderAsc("changenum");
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
		}
		// Old rows are cleared before binding so that a previously bound card's records do not
		// remain.
		comp.getDbmodel().clearAll();
		comp.getDbmodel().bindMemds(dm);
		comp.dataChanged();
	}
	
	public void onVoucher()
	{
		int row = comp.getRow();
		if(row < 0)
		{
			return;
		}
		// The row needs both a non-empty voucherflag and a non-empty voucherid, and each missing
		// value gets its own message.
		String voucherflag = comp.getDbmodel().getItemValue(row,"voucherflag");
		if(voucherflag == null || voucherflag.length() == 0)
		{
			ErrorManager.showError("该变动没有生成凭证!");
			return;
		}
		else
		{
			String voucherid = comp.getDbmodel().getItemValue(row,"voucherid");
			if(voucherid == null || voucherid.length() == 0)
			{
				ErrorManager.showError("没有找到对应的凭证!");
				return;
			}
			else
			{
				// Opens the single-voucher page. It then takes that page's voucher read component
				// from its component manager and loads the voucher by id.
				SplitpagerunJpane runpage = RunFreepageHelper.onRun("1","CWCL","PZCK","总账.查看单页凭证");
				VoucherReadComp readcomp = (VoucherReadComp)runpage.getSplitpane().getCompmanager().getComp("总账.凭证查看元件");
				readcomp.setSingleVoucher(voucherid);
				return;
			}
		}
	}
}
