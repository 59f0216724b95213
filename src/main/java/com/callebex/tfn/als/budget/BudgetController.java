/*
 * Drives the budget screen, where a query component (qcomp) sets a year and month range plus an
 * analysis flag, and a table component (tcomp) shows and edits the budget rows. doInitialPage
 * fills the month combos from the current account set and defaults both ends of the range to the
 * operator's period. doQuery validates the range and loads rows from the server, and doSave sends
 * the edited table back. The copy command opens BudgetDlg, which performs the copy request itself.
 */
package com.callebex.tfn.als.budget;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.QTEditmodeController;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccountsetManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import org.apache.log4j.Category;

public class BudgetController extends QTEditmodeController {
	Category logger=Category.getInstance(BudgetController.class);
	private static String CMDCOPYAMOUNT = "复制预算";
	public void onInitMethodcmdmap()
	{
		// The command text is mapped to the method name "onCopy", and the same key is tied to a
		// permission in onInitAuthmap.
		methodcmdmap.put(CMDCOPYAMOUNT, "onCopy");
	}
	public void onInitAuthmap()
	{
		methodauthmap.put(CMDCOPYAMOUNT, AuthConstant.button_als_copy_amount);
	}
	@Override
	public int doInitialPage() {
		tcomp.getTable().setSortable(false);
		TAccountsetInfo info=TAccountsetManager.getInstance().getCurrentAccountsetInfo();
		String monthcnt = info.getMonthcnt();
		DBColumnDisplayInfo col=null;
		DBColumnDisplayInfo col1=null;
		col=qcomp.getDbmodel().getDBColumnDisplayInfo("accmonth");
		col1=qcomp.getDbmodel().getDBColumnDisplayInfo("accmonth2");
		// Month choices run from 1 to the account set's month count; a count of "12" gives items
		// "1" to "12" in both month combos, and a value that is not a number makes parseInt throw.
		for (int i = 1; i <= Integer.parseInt(monthcnt); i++) {
			col.addComboxBoxItem(i+"", i+"");
			col1.addComboxBoxItem(i+"", i+"");
		}
		qcomp.dataChanged();
		//设置查询条件
		qcomp.getDbmodel().setItemValue(0, "accyear", TUserinfo.getCurrentoperator().getAccyear());
		qcomp.getDbmodel().setItemValue(0, "accmonth", TUserinfo.getCurrentoperator().getAccmonth());
		qcomp.getDbmodel().setItemValue(0, "accyear2", TUserinfo.getCurrentoperator().getAccyear());
		qcomp.getDbmodel().setItemValue(0, "accmonth2", TUserinfo.getCurrentoperator().getAccmonth());
		
		String[] cols={"accyear","accmonth","itemname","anaflag"};
		for(int row = 0; row < cols.length; row++)
		{
			// These identifying columns are read-only in the result table, so only the remaining
			// columns can be edited.
			tcomp.getDbmodel().getDBColumnDisplayInfo(cols[row]).setReadonly(true);
		}
		qcomp.dataChanged();
		return super.doInitialPage();
	}

	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		if (eventcomp.equals(qcomp)) {
			return onItemChanged(row, colname,value);
		} else {
			return super.onItemchangedAfter(eventcomp, row, colname, value);
		}
	}
	private int onItemChanged(int row,String colname,String value)
	{
		if (colname.equals("accmonth")) {
			// Changing the start month copies it into the end month, so the range stays a single
			// period until the end month is set separately.
			qcomp.getDbmodel().setItemValue(0, "accmonth2", value);
		}
		return 0;
	}

	@Override
	protected void onKeycmdHandler(String cmd)
	{
		if (cmd.equals("保存预算")) //$NON-NLS-1$
		{
			// The save command is handled here alone; only other commands are passed to the base
			// handler.
			doSave();
		}
		else
		{
		  super.onKeycmdHandler(cmd);
		}
	}

	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event)
	{
		qcomp.stopEdit();
		int r=onQueryCheck();
		if (r!=0) {
			return;
		}
		doQueryData();
	}
	protected void doQueryData() {
		DataCommand dc=new DataCommand();
		dc.setDbmodel(qcomp.getDbmodel());
		ParamCommand pc = new ParamCommand();
		// The server receives the query conditions together with the table and view names of the
		// result component.
		pc.addParam("tablename", tcomp.getTablename());
		pc.addParam("viewname", tcomp.getViewname());
		ClientRequest req=new ClientRequest("ALS:查询预算");
		req.addCommand(dc);
		req.addCommand(pc);
		ServerResponse resp=null;

		try{
			resp=SendHelper.sendRequest(req);
		}catch(Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}

		String cmd=resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		DataCommand dcx=(DataCommand)resp.commandAt(1);
		DBTableModel dm=dcx.getDbmodel();
		tcomp.getDbmodel().clearAll();
		tcomp.getDbmodel().bindMemds(dm);
		tcomp.dataChanged();
		// Moves the selection to the first row of the newly bound data.
		tcomp.setRow(0);
	}

	@Override
	public int doSave()
	{
		// The result of doSaveData is discarded, so the caller always gets 0 even when the save
		// failed.
		doSaveData();
		return 0;
	}
	protected int doSaveData()
	{
		tcomp.stopEdit();
		// Modified rows only decide whether to send; the request then carries the full table
		// model.
		if (tcomp.getDbmodel().getModifiedData().getRowCount()==0) {
			return 0;
		}
		DataCommand dc=new DataCommand();
		dc.setDbmodel(tcomp.getDbmodel());

		ClientRequest req=new ClientRequest("ALS:保存预算");
		req.addCommand(dc);
		
		ServerResponse resp=null;
		try{
			resp=SendHelper.sendRequest(req);
		}catch(Exception e)
		{
			logger.error(e);
			ErrorManager.showError(e.toString());
			return -1;
		}

		String cmd=resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return -1;
		}
		tcomp.dataChanged();
		return 0;
	}
	public void onCopy()
	{
		BudgetDlg dlg=new BudgetDlg(null,"报表预算复制",true);
		dlg.pack();
		// The dialog is modal, so this call returns only when it closes; the copy itself is sent
		// by the dialog's OK handler, and this screen is not queried again.
		dlg.setVisible(true);
		if (!dlg.isOk()) {
			return;
		}
	}
	protected int onQueryCheck()
	{
		// All five conditions are read from row 0; the first empty one shows its message and stops
		// the query with -1.
		String accyear=qcomp.getDbmodel().getItemValue(0, "accyear");
		String accmonth=qcomp.getDbmodel().getItemValue(0, "accmonth");
		String accyear2=qcomp.getDbmodel().getItemValue(0, "accyear2");
		String accmonth2=qcomp.getDbmodel().getItemValue(0, "accmonth2");
		String anaflag=qcomp.getDbmodel().getItemValue(0, "anaflag");
		if (accyear==null || accyear.length()==0) {
			ErrorManager.showError("开始年不能为空！");
			return -1;
		}
		if (accmonth==null || accmonth.length()==0) {
			ErrorManager.showError("开始期间不能为空！");
			return -1;
		}
		if (accyear2==null || accyear2.length()==0) {
			ErrorManager.showError("结束年不能为空！");
			return -1;
		}
		if (accmonth2==null || accmonth2.length()==0) {
			ErrorManager.showError("结束期间不能为空！");
			return -1;
		}
		if (anaflag==null || anaflag.length()==0) {
			ErrorManager.showError("分析标记不能为空！");
			return -1;
		}
		return 0;
	}
}
