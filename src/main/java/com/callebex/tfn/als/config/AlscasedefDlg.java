/*
 * Modal dialog that creates or edits one analysis-case row and saves it to the server before
 * closing. createContentPanel builds the pane and registers a change listener. When an alsid was
 * given, it also loads that row from the t_als_case_def_v view through onBindData. onOk validates
 * the form and marks row 0 as new or modified depending on whether it has an alsid, then sends it
 * through doSavecase. The dialog closes only when doSavecase returns 0. A row whose sysflag is "1"
 * has its name, type, year-start side and report fields made read-only.
 */
package com.callebex.tfn.als.config;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;

import org.apache.log4j.Category;

public class AlscasedefDlg extends StandardOKCancelDialog {
	Category logger = Category.getInstance(AlscasedefDlg.class);

	private static final long serialVersionUID = 1L;

	AlscasePane pane = null;

	String alsid = null;

	/**
	 * Set when loading an existing case throws; onOk then shows the error and returns without
	 * saving.
	 */
	private boolean loadfailed = false;

	public AlscasedefDlg(String alsid) {
		super(TPMainframe.tpframe, "分析方案", true);
		this.alsid = alsid;
	}

	@Override
	public JComponent createBannerPanel() {
		return null;
	}

	@Override
	public JComponent createContentPanel() {
		pane = new AlscasePane();
		// Forwards form edits to onItemvaluechanged; onBindData also calls that method directly
		// for the loaded value.
		pane.addDesignableformChangeListener(new AlscaseHander());
		onBindData();

		return pane;
	}

	class AlscasePane extends DesignablePanel {
		private static final long serialVersionUID = 1L;

		public AlscasePane() {
			super("alscasedefpane", new PaneFormsaveHandler("alscasedefpane"));
			initFromDbmodelNew();
		}

		@Override
		protected DBTableModel createDbmodel() {
			return genAlscaseDbmodel();
		}
	}

	class AlscaseHander implements DesignableformChanged {

		@Override
		public void valueChanged(String colname, String value) {
			onItemvaluechanged(colname, value);
		}

	}

	protected void onItemvaluechanged(String colname, String value) {
		// Only locks fields, and only on "1"; a later value other than "1" does not unlock fields
		// already made read-only.
		if (colname.equals("sysflag") && value.equals("1")) {
			pane.getDbmodel().getDBColumnDisplayInfo("alsname").setReadonly(true);
			pane.getDbmodel().getDBColumnDisplayInfo("anaflag").setReadonly(true);
			pane.getDbmodel().getDBColumnDisplayInfo("ytdflag").setReadonly(true);
			pane.getDbmodel().getDBColumnDisplayInfo("reportid").setReadonly(true);
			pane.getDbmodel().getDBColumnDisplayInfo("reportname").setReadonly(true);
		}
	}

	@Override
	public void pack() {
		super.pack();
		// Centers after pack so the position uses the final 500x300 size from getPreferredSize.
		localCenter();
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(500, 300);
	}

	private DBTableModel genAlscaseDbmodel() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("alsid", "number", "分析ID");
		// alsid is the primary key, with new values drawn from sequence t_als_case_budget_seq.
		col.setIspk(true);
		col.setSeqname("t_als_case_budget_seq");
		infos.add(col);

		col = new DBColumnDisplayInfo("alsname", "varchar", "分析名");
		infos.add(col);

		col = new DBColumnDisplayInfo("sysflag", "number", "缺省发布");
		col.setEditcomptype("checkbox");
		// Read-only checkbox, so sysflag normally comes only from a loaded row.
		col.setReadonly(true);
		infos.add(col);

		col = new DBColumnDisplayInfo("anaflag", "number", "分析类型");
		col.setEditcomptype("combobox");
		// onOk treats "2" specially: only that type may leave ytdflag empty.
		col.addComboxBoxItem("1", "资产负债表分析");
		col.addComboxBoxItem("2", "利润表分析");
		col.addComboxBoxItem("3", "自定义分析");
		infos.add(col);

		col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
		infos.add(col);

		col = new DBColumnDisplayInfo("reportid", "number", "报表ID");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("report_id", "reportid");
		map.put("reportname", "reportname");
		new CompHovHelp().SetColHov(col, "reportid", "com.callebex.tfn.als.hov.ReportHov", map, "card");
		infos.add(col);

		col = new DBColumnDisplayInfo("ytdflag", "number", "年初数");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("1", "左侧");
		col.addComboxBoxItem("2", "右侧");
		infos.add(col);

		col = new DBColumnDisplayInfo("reportname", "varchar", "报表名称");
		col.setReadonly(true);
		col.setUpdateable(false);
		infos.add(col);

		return new DBTableModel(infos);
	}

	private void onBindData() {
		// New case: nothing is loaded, the form stays empty and loadfailed stays false.
		if (alsid == null || alsid.length() == 0) {
			return;
		}
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_als_case_def_v");
		rsh.addparam("alsid", alsid);
		DBTableModel casedb = null;
		try {
			casedb = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			loadfailed = true;
			ErrorManager.showError("读取分析方案失败！");
			return;
		}
		// Clearing before binding leaves only the loaded rows, so row 0 is the requested case.
		pane.getDbmodel().clearAll();
		pane.getDbmodel().bindMemds(casedb);
		pane.dbmodel2form();
		// Passes the loaded row's stored sysflag, so only default cases get those fields locked.
		onItemvaluechanged("sysflag", pane.getDbmodel().getItemValue(0, "sysflag"));
		// freshly loaded row: mark as unchanged
		pane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
	}

	@Override
	public void onOk() {
		if (loadfailed) {
			ErrorManager.showError("读取分析方案失败！");
			return;
		}
		// stopEdit ends any open cell editor first, so form2dbmodel also picks up a value still
		// being typed.
		pane.stopEdit();
		pane.form2dbmodel();
		String anaflag = pane.getDbmodel().getItemValue(0, "anaflag");
		// Example: anaflag "1" or "3" also requires ytdflag; "2" skips that check.
		if (anaflag.length() == 0) {
			ErrorManager.showError("分析类型不能为空！");
			return;
		}
		if (!anaflag.equals("2")) {
			String ytdflag = pane.getDbmodel().getItemValue(0, "ytdflag");
			if (ytdflag.length() == 0) {
				ErrorManager.showError("年初数方向不能为空！");
				return;
			}
		}

		String alsname = pane.getDbmodel().getItemValue(0, "alsname");
		if (alsname.length() == 0) {
			ErrorManager.showError("分析名不能为空！");
			return;
		}
		String reportid = pane.getDbmodel().getItemValue(0, "reportid");
		if (reportid.length() == 0) {
			ErrorManager.showError("分析报表不能为空！");
			return;
		}
		// Read from the model and hiding the field: a loaded case carries its id, while a new form
		// has none and gets STATUS_NEW plus the current operator's account set id.
		String alsid = pane.getDbmodel().getItemValue(0, "alsid");
		if (alsid == null || alsid.length() == 0) {
			// new case: insert
			pane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_NEW);
			pane.getDbmodel().setItemValue(0, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		}
		else {
			// existing case: update
			pane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
		}
		// A nonzero result keeps the dialog open; doSavecase has already shown or logged the
		// failure.
		int r = doSavecase();
		if (r != 0) {
			return;
		}
		super.onOk();
	}

	private int doSavecase() {
		// Returns 0 without sending anything when row 0 is unchanged.
		if (pane.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_SAVED) {
			return 0;
		}
		DataCommand dc = new DataCommand();
		dc.setDbmodel(pane.getDbmodel());
		// Sends the whole model in one DataCommand, together with the row status set in onOk.
		ClientRequest req = new ClientRequest("ALS:保存报表分析方案");
		req.addCommand(dc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			// Only logged: resp stays null, so the method returns -1 without a message to the
			// user.
			logger.error(e);
		}
		if (resp == null) {
			return -1;
		}
		String cmd = resp.getCommand();
		// Any reply other than "+OK" is shown to the user as the error text.
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return -1;
		}
		return 0;
	}

}
