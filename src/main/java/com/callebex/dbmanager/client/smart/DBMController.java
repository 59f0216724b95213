/*
 * Drives a master-detail editor of table definitions. The query component's table name becomes a
 * prefix filter on sys_table_cn, and the result fills the master component. Detail rows are
 * ordered by column_id and renumbered before each save. onInitController must run before the other
 * methods, because they all use the components it looks up. A menu command opens
 * SelectTableOrViewDlg, which does its own server call.
 */
package com.callebex.dbmanager.client.smart;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.QuerycondComp;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import org.apache.log4j.Category;

public class DBMController extends MDEditmodeController {
	/**
	 * Holds the log4j category that doQuery writes failed selects to.
	 */
	Category logger = Category.getInstance(DBMController.class);
	/**
	 * The query-condition component, set in onInitController. doQuery reads the table-name filter
	 * from its row 0.
	 */
	protected QuerycondComp qcomp = null;

	@Override
	public void onInitController(String compnames) {
		// The string is split into master, detail and query component names, in that order. The
		// limit of 3 keeps any further '#' in the last part, so "m#d#q#x" gives the query name
		// "q#x". It needs at least two '#' separators, or comps[2] is out of range.
		String comps[] = compnames.split("#", 3);

		mcomp = compmgr.getComp(comps[0]);
		dcomp = compmgr.getComp(comps[1]);
		((Compbase) mcomp).setController(this);
		((Compbase) dcomp).setController(this);

		// Master rows are keyed by their tablename column.
		masterpkcolumn = "tablename";

		qcomp = (QuerycondComp) compmgr.getComp(comps[2]);
		((Compbase) qcomp).setController(this);
	}

	@Override
	public int doInitialPage() {
		((Tablecomp) dcomp).getTable().setSortable(false);
		return super.doInitialPage();
	}

	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		// Ends any open edit first, so a value still being typed is in the model when row 0 is
		// read.
		qcomp.stopEdit();

		String tablename = qcomp.getDbmodel().getItemValue(0, "tablename");
		RemoteSelectHelper rmts = new RemoteSelectHelper("sys_table_cn");
		// An empty field adds no condition. Otherwise the trimmed text becomes a prefix match, so
		// "AB " gives the pattern "AB%".
		if (tablename.length() > 0) {
			tablename = tablename.trim();
			rmts.addparam("tablename", "like", tablename + "%", RemoteSelectHelper.VARCHAR);
		}
		DBTableModel dm = null;
		try {
			// A failed select is logged and reported to the user.
			dm = rmts.select();
		} catch (Exception e) {
			logger.error(e);
			CMessageDialog.infoMessage("错误", "查询失败: " + e.getMessage());
			return;
		}

		// The old master rows are cleared before the new result is bound. dataChanged then
		// refreshes the view, and the first row is selected only when at least one came back.
		mcomp.getDbmodel().clearAll();
		mcomp.getDbmodel().bindMemds(dm);
		mcomp.dataChanged();
		if (mcomp.getDbmodel().getRowCount() > 0) {
			mcomp.setRow(0);
		}

	}

	@Override
	protected String getDetailOrderColumn() {
		// Detail rows are ordered by column_id, the same column onCheckSaveDbmodel renumbers.
		return "column_id";
	}

	@Override
	protected int onCheckSaveDbmodel(DBTableModel masterdbmodel,
			DBTableModel detaildbmodel) {
		// Before the superclass checks run, detail rows are numbered by position from "1" up.
		// Three rows left after deleting the middle one of four get 1, 2 and 3, so the numbers
		// have no gaps.
		for (int row = 0; row < detaildbmodel.getRowCount(); row++) {
			detaildbmodel.setItemValue(row, "column_id", (row + 1) + "");
		}
		return super.onCheckSaveDbmodel(masterdbmodel, detaildbmodel);
	}

	/**
	 * The same text is the command key in methodcmdmap and the title of the dialog that
	 * tableGenRecord opens.
	 */
	private static String DBM_YBSCJL = "由表或视图生成";

	public void onInitMethodcmdmap() {
		// The command name maps to the method name tableGenRecord.
		methodcmdmap.put(DBM_YBSCJL, "tableGenRecord");
	}

	public void tableGenRecord() {
		// The dialog is modal with no owner frame, so setVisible does not return until it closes.
		// Its OK handler has already sent the server request by then.
		SelectTableOrViewDlg dlg = new SelectTableOrViewDlg(null, DBM_YBSCJL,
				true);
		dlg.pack();
		dlg.setVisible(true);

		// On cancel, or on any close without OK, the method returns with no message.
		if (!dlg.isOk())
			return;

		CMessageDialog.infoMessage("提示", "处理完成");
	}

	public boolean isAuthCheck() {
		// This controller turns off the authorization check by returning false.
		return false;
	}
}
