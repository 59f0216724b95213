/*
 * Runs a tree-plus-table maintenance page. The tree narrows which rows a read-only table shows,
 * and a modal dialog adds or edits one table row at a time. onInitController must bind both
 * components before any other method runs, because every method dereferences them. The dialog's
 * edit pane holds a single row, row 0, which is copied to and from the table's selected row. A
 * save merges that row into the table, checks parent codes and duplicate names and codes against
 * the server, then sends the table's modified rows in one request, while subclasses supply column
 * names, filters and the pane name through the abstract hooks.
 */
package com.callebex.smart.controller;

import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.designpanel.LableIF;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.libraries.TTGeneralLibrary;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.component.TreeComp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public abstract class TTEditmodeController extends SmartBaseController {
	Category logger = Category.getInstance(TTEditmodeController.class);
	/**
	 * Set by onInitController and read by nearly every method here, so they stay null until that
	 * call.
	 */
	protected TreeComp treecomp = null;
	protected Tablecomp tablecomp = null;

	public void onInitController(String compnames) {
		// The argument must be the tree name, a "#", then the table name; with limit 2, any
		// further "#" stays part of the table name.
		String[] comps = compnames.split("#", 2);
		treecomp = (TreeComp) compmgr.getComp(comps[0]);
		tablecomp = (Tablecomp) compmgr.getComp(comps[1]);
		((Compbase) treecomp).setController(this);
		((Compbase) tablecomp).setController(this);
	}

	@Override
	public int doInitialPage() {
		// 表格设置为只读，通过编辑框编辑数据
		tablecomp.getTable().setReadonly(true);

		onRefreshTree();
		return super.doInitialPage();
	}

	/**
	 * Reloads the tree from getTreeDataname, sorted and filtered by account set when
	 * isFilterAccountset is true, then empties the table and reloads it as if no node were
	 * selected.
	 */
	protected void onRefreshTree() {
		// 清空树和表格组件
		treecomp.stopEdit();
		treecomp.getDbmodel().clearAll();
		// 刷新树
		String dataname = getTreeDataname();
		RemoteSelectHelper rsh = new RemoteSelectHelper(dataname);
		if (isFilterAccountset()) {
			rsh.addparam("accountsetid", treecomp.getAccountsetid());
		}
		rsh.orderAsc(getTreeOrderAscColname());
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询失败：" + e.getMessage());
		}
		treecomp.getDbmodel().clearAll();
		treecomp.getDbmodel().bindMemds(dm);
		treecomp.dataChanged();

		// 清空表格组件
		tablecomp.stopEdit();
		tablecomp.getDbmodel().clearAll();
		// 刷新表格数据
		treecomp.getDbmodel().createIndex(new String[] { getTreecodeColname() });
		// Null arguments take the last branch of onQueryTableData, which applies only the
		// subclass's default filter.
		onQueryTableData(null, null);
	}

	/*
	 * 根据树的选择刷新表格数据
	 */
	protected void onQueryTableData(String treeid, String treecode) {
		String dataname = tablecomp.getViewname();
		RemoteSelectHelper rsh = new RemoteSelectHelper(dataname);
		// Three cases: no tree id uses the default filter; an id with a code filters by that node;
		// an id with an empty code is treated as the root and gets a condition that matches
		// nothing.
		if (treeid != null && treeid.length() != 0) {
			if (treecode != null && treecode.length() != 0) {
				int[] fr = treecomp.getDbmodel().searchByindex(
						new String[] { treecode });
				if (fr != null && fr.length != 0) {
					String isleaf = treecomp.getDbmodel().getItemValue(fr[0],
							getLeafColname());
					// A leaf matches rows by relate id, while an inner node matches every row
					// whose relate code starts with its code and a dot; for node "101", the
					// pattern "101.%" takes "101.01" and "101.01.02".
					if (isleaf.equals("1")) {
						rsh.addparam(getRelateidColname(), treeid);
					} else {
						rsh.addparam(getRelatecodeColname(), "like",
								treecode + ".%", RemoteSelectHelper.VARCHAR);
					}
				} else {
					setQueryAllWheres(rsh);// 加载默认的全部数据
				}
			} else {
				rsh.addparam("1", "2");// 选择树的根节点，不加载数据
			}
			// For any non-empty tree id, the default filter is added on top of whatever the branch
			// above chose.
			setQueryAllWheres(rsh); // 加载默认的全部数据
		} else {
			setQueryAllWheres(rsh); // 加载默认的全部数据
		}
		if (isFilterAccountset()) {
			rsh.addparam("accountsetid", tablecomp.getAccountsetid());
		}
		rsh.orderAsc(getTableOrderAscColname());
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询失败：" + e.getMessage());
			// Returning here leaves the table's previous rows in place.
			return;
		}
		tablecomp.getDbmodel().clearAll();
		tablecomp.getDbmodel().bindMemds(dm);
		// Selecting the first row gives doEdit, getAddcode and the prev/next buttons a current row
		// to work from.
		if (tablecomp.getDbmodel().getRowCount() > 0) {
			tablecomp.setRow(0);
		}
		tablecomp.dataChanged();
	}

	@Override
	protected int onTreechangedBefore(ISppaneComponent eventcomp,
			String treecode, String treeid, String treetitle) {
		// Events from other components return 0 without reaching the superclass.
		if (!eventcomp.equals(treecomp)) {
			return 0;
		}
		tablecomp.stopEdit();
		// A non-zero return vetoes the node switch while the table holds unsaved modified rows.
		if (tablecomp.getDbmodel().getModifiedData().getRowCount() > 0) {
			ErrorManager.showError("当前窗口数据未保存，不能切换树节点");
			return -1;
		}
		return super.onTreechangedBefore(eventcomp, treecode, treeid, treetitle);
	}

	@Override
	protected int onTreechangedAfter(ISppaneComponent eventcomp,
			String treecode, String treeid, String treetitle) {
		if (!eventcomp.equals(treecomp)) {
			return 0;
		}
		// The table is reloaded for the new node before the superclass sees the event.
		onQueryTableData(treeid, treecode);
		return super.onTreechangedAfter(eventcomp, treecode, treeid, treetitle);
	}

	/**
	 * Returning false drops the accountsetid condition from the tree, table and duplicate-check
	 * queries.
	 */
	protected boolean isFilterAccountset() {
		return true;
	}

	/**
	 * Column whose value "1" marks a leaf; onQueryTableData reads it, and the save path passes it
	 * to TTGeneralLibrary to recompute.
	 */
	protected String getLeafColname() {
		return "isleaf";
	}

	// 树表名
	protected String getTreeDataname() {
		return treecomp.getTablename();
	}

	// 树排序列名
	protected abstract String getTreeOrderAscColname();

	// 表排序列名
	protected abstract String getTableOrderAscColname();

	protected abstract String getTreecodeColname();

	protected abstract String getRelateidColname();

	protected abstract String getRelatecodeColname();

	protected abstract String getFullnameColname();
	
	/**
	 * The name, id and code columns are what doEditSave checks, ifdupname queries and code
	 * generation increments.
	 */
	protected abstract String getTableNameColname();
	
	protected abstract String getTableIDColname();
	
	protected abstract String getTableCodeColname();
	
	protected abstract String getInfoName();
	
	// 查询条件
	protected abstract void setQueryAllWheres(RemoteSelectHelper rsh);

	/*
	 * 新增节点
	 * @see com.callebex.tpexp.tpclient.smart.controller.SmartBaseController#doAdded(com.callebex.tpexp.tpclient.freepage.ISppaneComponent,
	 *      com.callebex.tpexp.tpclient.component.CompEventDefine)
	 */
	public int doAdded(ISppaneComponent eventcomp, CompEventDefine event) {
		// Only the table's add event opens the dialog; any other component gets -1.
		if (!eventcomp.equals(tablecomp)) {
			return -1;
		}
		// Mode "1" makes createContentPanel prepare a new row and labels the OK button "增加"; the
		// dialog is modal, so setVisible blocks until it closes.
		EditDataDlg dlg = new EditDataDlg("新增数据", "1");// 新增
		dlg.pack();
		dlg.setVisible(true);
		return 0;
	}

	public int doEdit(ISppaneComponent eventcomp, CompEventDefine event) {
		if (!eventcomp.equals(tablecomp)) {
			return -1;
		}
		// With no selected row, no editor opens.
		int row = tablecomp.getRow();
		if (row < 0) {
			return -1;
		}
		EditDataDlg dlg = new EditDataDlg("编辑数据", "2");// 编辑模式
		dlg.pack();
		dlg.setVisible(true);
		// The superclass handler runs only after the modal dialog has closed.
		return super.doEdit(eventcomp, event);
	}

	public void doMouse2Click(ISppaneComponent eventcomp, CompEventDefine event) {
		// 双击单元格触发编辑事件
		if (!eventcomp.equals(tablecomp)) {
			return;
		}
		// Unlike doEdit, no selected row is required here; doEditData leaves the pane unfilled
		// when row is negative.
		EditDataDlg dlg = new EditDataDlg("编辑数据", "2");// 编辑模式
		dlg.pack();
		dlg.setVisible(true);
		super.doMouse2Click(eventcomp, event);
	}

	/**
	 * Modal OK/Cancel dialog over the main frame; editmode "1" adds, "2" edits, and any other
	 * value gets neither setup and the label "确定".
	 */
	class EditDataDlg extends StandardOKCancelDialog {
		private static final long serialVersionUID = 1L;
		String editmode = null;

		public EditDataDlg(String titlename, String editmode) {
			super(TPMainframe.tpframe, titlename, true);
			this.editmode = editmode;
		}

		public JComponent createBannerPanel() {
			return null;
		}

		public JComponent createContentPanel() {
			// 编辑辅助组件
			editpane = new EditPane();
			// Required labels are coloured and subclass setup runs before the row is loaded, so
			// the loaded values go into fully set-up editors.
			onNotemptyText();
			initEditComponent();
			if (editmode.equals("1")) { // 新增模式
				doNewData();
			} else if (editmode.equals("2")) { // 编辑模式
				doEditData();
			}
			return editpane;
		}

		public void onOk() {
			// The form is copied into the model before checking, so the checks see what the user
			// typed. Status 0 after a save keeps a later close from prompting again; a save that
			// stops leaves the form as typed, so a close still asks.
			editpane.stopEdit();
			editpane.form2dbmodel();
			// new data check
			int r = onCheckEditPane();
			if (r != 0) {
				return;
			}
			if (doEditSave(editmode) != 0) {
				return;
			}
			editpane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		}

		/**
		 * doEditCancel returns non-zero when the user declines to discard changes, which keeps the
		 * dialog open; only 0 reaches super.onCancel.
		 */
		public void onCancel() {
			editpane.stopEdit();
			editpane.form2dbmodel();
			int r = doEditCancel();
			if (r != 0) {
				return;
			}
			super.onCancel();
		}

		public String getOkName() {
			if (editmode.equals("1")) {
				return "增加";
			} else if (editmode.equals("2")) {
				return "保存";
			} else {
				return "确定";
			}
		}

		public String getCancelName() {
			return "关闭";
		}

		public ButtonPanel createButtonPanel() {
			ButtonPanel buttonPanel = new ButtonPanel(0);
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));
			AbstractAction okAction = new AbstractAction(getOkName()) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					onOk();
				}
			};
			AbstractAction cancelAction = new AbstractAction(getCancelName()) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					onCancel();
				}
			};
			AbstractAction prevAction = null;
			AbstractAction nextAction = null;
			// Prev and next exist only in edit mode because they step through the table's rows.
			if (editmode.equals("2")) {
				prevAction = new AbstractAction("上一条") {
					private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent e) {
						onPrev();
					}
				};
				nextAction = new AbstractAction("下一条") {
					private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent e) {
						onNext();
					}
				};
				buttonPanel.addButton(new JButton(prevAction));
				buttonPanel.addButton(new JButton(nextAction));
			}
			JButton okButton = new JButton(okAction);
			buttonPanel.addButton(okButton, "AFFIRMATIVE");
			buttonPanel.addButton(new JButton(cancelAction), "CANCEL");
			setDefaultCancelAction(cancelAction);
			setDefaultAction(okAction);
			// Making okButton the root pane's default button lets Enter trigger onOk.
			getRootPane().setDefaultButton(okButton);
			return buttonPanel;
		}

		private void onPrev() {
			doEditPrev();
		}

		private void onNext() {
			doEditNext();
		}

		protected void processWindowEvent(WindowEvent e) {
			// 按下关闭窗口时,根据编辑界面数据是否有修改提示保存
			if (e.getID() == WindowEvent.WINDOW_CLOSING) {
				onCancel();
				return;
			}
			super.processWindowEvent(e);
		}
	}

	/**
	 * Colours the label of each required column blue; names are split on "," without trimming, so
	 * "a, b" looks up " b".
	 */
	protected void onNotemptyText() {
		String notemptycol = getNotemptyColumn();
		if (notemptycol == null || notemptycol.length() == 0) {
			return;
		}
		String[] cols = notemptycol.split(",");
		Compinfo compinfo = null;
		Component editcomp = null;
		for (int i = 0; i < cols.length; i++) {
			compinfo = editpane.getCompinfo(cols[i]);
			editcomp = compinfo.realcomp;
			if (editcomp instanceof LableIF) {
				((LableIF) editcomp).getLabel().setForeground(Color.blue);
			}
		}
	}

	/*
	 * 必填字段列表，形式为col1,col2,col3等
	 */
	protected String getNotemptyColumn() {
		// Null or empty means no required fields, and both onNotemptyText and onCheckEditPane then
		// do nothing.
		return null;
	}

	// 编辑界面初始化时，初始化部分字段属性和参照，如：会计期间等
	protected void initEditComponent() {
	}

	// 编辑界面检查 可以弹出提示信息 0：继续保存 其他：中止保存
	protected int onCheckEditPane() {
		// Scans row 0 of the pane for the first empty required column; with "code,name" and name
		// empty, i ends at 1, that label is shown, its editor is focused and -1 stops the save.
		String notemptycols = getNotemptyColumn();
		if (notemptycols == null || notemptycols.length() == 0) {
			return 0;
		}
		String[] cols = notemptycols.split(",");
		Compinfo compinfo = null;
		Component editcomp = null;
		String value = null;
		int i = 0;
		for (; i < cols.length; i++) {
			value = editpane.getDbmodel().getItemValue(0, cols[i]);
			if (value != null && value.length() > 0) {
				continue;
			}
			break;
		}
		if (i < cols.length) {
			String text = null;
			compinfo = editpane.getCompinfo(cols[i]);
			editcomp = compinfo.realcomp;
			if (editcomp instanceof LableIF) {
				text = ((LableIF) editcomp).getLabel().getText();
			}
			ErrorManager.showError("信息项：" + text + "不能为空");
			editpane.getDbmodel().getEditComp(cols[i]).requestFocusInWindow();
			return -1;
		}
		return 0;
	}

	/*
	 * 保存编辑界面数据，复合数据单据,主要实现： 1、新增保存 2、修改保存
	 */
	protected int doEditSave(String editmode) {
		// 1、清理表格的新增节点和修改状态的数据
		onClearTableData();
		// 2、更新表格数据
		int nr = tablecomp.getRow();// 选择行
		// onClearTableData has just dropped leftover new rows and restored deleted ones; nr starts
		// as the selected row and, in add mode, becomes the appended row.
		if (editmode.equals("1")) {
			// 增加一行到树表
			nr = tablecomp.getRowcount();// 新行索引
			tablecomp.getDbmodel().appendRow();
			tablecomp.getDbmodel().bindDbmodel(editpane.getDbmodel(), 0, nr);
			tablecomp.getDbmodel().setdbStatus(nr, DBTableModel.STATUS_NEW);
			tablecomp.setRow(nr);
		} else {
			// Edit mode copies the pane's row over the selected table row in place.
			tablecomp.getDbmodel().bindDbmodel(editpane.getDbmodel(), 0, nr);
		}
		// 3、数据检查和设置
		// The full names are made before the modified rows are copied, so the name check reads the
		// new ones.
		TTGeneralLibrary.genfullname(tablecomp.getDbmodel(), getTableCodeColname(),
				getTableNameColname(), getFullnameColname(), getLeafColname());
		// When no table row counts as modified, nothing is checked or sent and the save reports
		// success.
		DBTableModel savedm = tablecomp.getModifieddbmodel();
		if (savedm.getRowCount() == 0) {
			return 0;
		}
		for (int m = 0; m < savedm.getRowCount(); m++) {
			String ttname = savedm.getItemValue(m, getTableNameColname());
			String ttid = savedm.getItemValue(m, getTableIDColname());
			String ttcode = savedm.getItemValue(m, getTableCodeColname());
			String fullname = savedm.getItemValue(m, getFullnameColname());
			// Every non-empty dotted code needs its parent in the table: "101.01.02" splits into
			// "101", "01", "02", builds "101.01." and trims it to "101.01".
			if (!ttcode.equals("") && ttcode.length() > 0) {
				if (ttcode.contains(".")) {
					String[] mastercode = ttcode.split("\\.");
					String father = "";
					for (int i = 0; i < mastercode.length - 1; i++) {
						father += mastercode[i] + ".";
					}
					if (father.length() > 0) {
						father = father.substring(0, father.length() - 1);
					}
					int fr = tablecomp.search(getTableCodeColname(), father);
					if (fr < 0) {
						ErrorManager.showError("没有找到"+getInfoName() + ttcode + "的上级"+getInfoName()+"代码" + father);
						// On failure the row is reloaded from the server, which only happens when
						// it already has an accountid.
						resetModifyAccount(nr);
						return -1;
					}
				}
			}
			// The full name, then the code, is checked for duplicates on the server; a hit
			// restores the row and stops the save.
			int flag = ifdupname(fullname, getFullnameColname(), ttid, savedm.getdbStatus(m));
			if (flag == -1) {
				ErrorManager.showError(getInfoName()+"名称" + ttname + "重复，请重新输入！");
				resetModifyAccount(nr);
				return -1;
			}
			flag = ifdupname(ttcode, getTableCodeColname(), ttid, savedm.getdbStatus(m));
			if (flag == -1) {
				ErrorManager.showError(getInfoName()+"编码重复，请重新输入！");
				resetModifyAccount(nr);
				return -1;
			}
		}
		// 4、数据
		if (doSaveTree() != 0) {
			return -1;
		}
		// 5、新增模式置空界面
		if (editmode.equals("1")) {
			// After an add, the pane is reset to one blank row and prepared again by doNewData, so
			// the still-open dialog can take another entry.
			editpane.getDbmodel().clearAll();
			editpane.getDbmodel().appendRow();
			editpane.stopEdit();
			editpane.dbmodel2form();
			editpane.getDbmodel().getEditComp("accountcode").requestFocusInWindow();
			doNewData();
		}
		return 0;
	}

	/**
	 * 还原修改的账户数据 row 树表row索引
	 */
	private void resetModifyAccount(int row) {
		// Does nothing without a row or an accountid; otherwise it overwrites the row with the
		// server's copy from "t_gl_account_v" and marks it saved.
		if (row < 0) {
			return;
		}
		String accountid = tablecomp.getItemvalue(row, "accountid");
		if (accountid == null || accountid.length() == 0) {
			return;
		}
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_account_v");
		rsh.addparam("accountid", accountid);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("查询失败：" + e.getMessage());
			return;
		}
		tablecomp.getDbmodel().bindDbmodel(dm, 0, row);
		tablecomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);

	}

	/**
	 * 判断账户名称是否重复 0 未重复 -1 重复
	 */
	private int ifdupname(String accountname, String colname, String accountid, int status) {
		// Only statuses 1 and 2 are checked; with 2, the row's own id is excluded so an edited row
		// does not clash with its stored copy.
		if (status != 1 && status != 2) {
			return 0;
		}
		RemoteSelectHelper sh = new RemoteSelectHelper(tablecomp.getTablename());
		if (isFilterAccountset()) {
			sh.addparam("accountsetid", tablecomp.getAccountsetid());
		}
		sh.addparam(colname, accountname);
		if (status == 2) { // 修改状态，加accountid条件
			sh.addparam(getTableIDColname(), "<>", accountid, RemoteSelectHelper.NUMBER);
		}
		DBTableModel dm = null;
		try {
			dm = sh.select();
		} catch (Exception e) {
			// A failed query is reported as a duplicate, which stops the save.
			logger.error(e.getMessage());
			return -1;
		}
		if (dm == null || dm.getRowCount() <= 0) {
			return 0;
		}
		return -1;
	}

	/**
	 * 编辑界面取消
	 */
	protected int doEditCancel() {
		// onCheck first turns an edit that changed nothing into saved status, so closing it asks
		// nothing.
		onCheck();
		if (editpane.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
			int r = JOptionPane.showConfirmDialog(null, "当前界面数据未保存，是否继续关闭？", "提示",
					JOptionPane.OK_CANCEL_OPTION);
			if (r != JOptionPane.OK_OPTION) {
				return -1;
			}
		}
		// 1、清理表格的新增的,修改状态的数据
		onClearTableData();
		// 2、排序后定位到当前行
		String code = null;
		// The selected row's code is kept before sorting, so the same record can be selected again
		// after rows move.
		int row = tablecomp.getRow();
		if (row >= 0) {
			code = tablecomp.getItemvalue(row, getTableCodeColname());
		}
		try {
			tablecomp.getDbmodel().sort(getTableCodeColname() + ":asc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		tablecomp.dataChanged();
		if (code != null && code.length() != 0) {
			int fr = tablecomp.getDbmodel().searchColumnvalue(getTableCodeColname(), code);
			// A code no longer in the table leaves the selection as it is, and the dialog still
			// closes.
			if (fr < 0) {
				return 0;
			}
			tablecomp.setRow(fr);
		}
		return 0;
	}

	/**
	 * 修改状态下，检查数据row，编辑界面row是否有修改
	 */
	private void onCheck() {
		// Compares each pane column with the selected table row; for checkbox columns an empty
		// value counts as "0", so empty against "0" is not a change.
		if (editpane.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_MODIFIED) {
			// 修改状态，检查数据是否真正修改
			int row = tablecomp.getRow();
			int count = editpane.getDbmodel().getColumnCount();
			String colname = null;
			String value1 = "";
			String value2 = "";
			boolean ismodify = false;
			for (int c = 0; c < count; c++) {
				colname = editpane.getDbmodel().getDBColumnName(c);
				// 手动还原，检查
				value1 = tablecomp.getDbmodel().getItemValue(row, colname);
				value2 = editpane.getDbmodel().getItemValue(0, colname);
				if (editpane.getDbmodel().getDBColumnDisplayInfo(colname).getEditcomptype().equals(
						"checkbox")) {
					if (value1 == null || value1.length() == 0) {
						value1 = "0";
					}
					if (value2 == null || value2.length() == 0) {
						value2 = "0";
					}
				}
				if (!value1.equals(value2)) {
					ismodify = true;
					break;
				}
			}
			// 未真正修改，设置界面状态
			if (!ismodify) {
				editpane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
			}
		} else if (editpane.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_NEW) {
			// code为空 无效数据
			String code = editpane.getDbmodel().getItemValue(0, getTableCodeColname());
			if (code == null || code.length() == 0) {
				editpane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
			}
		}
	}

	/**
	 * 编辑界面向上
	 */
	protected int doEditPrev() {
		// After confirmation, the pane is refilled from the row above and any unsaved edits in it
		// are dropped.
		onCheck();
		if (editpane.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
			int r = JOptionPane.showConfirmDialog(null, "当前界面数据未保存，是否继续跳转？", "提示",
					JOptionPane.OK_CANCEL_OPTION);
			if (r != JOptionPane.OK_OPTION) {
				return -1;
			}
		}
		int row = tablecomp.getRow();
		if (row < 0) {
			return -1;
		}
		// At the first row, nothing moves.
		if (row == 0) {
			ErrorManager.showError("已经是第一条记录！");
			return -1;
		}
		row--;
		editpane.getDbmodel().bindDbmodel(tablecomp.getDbmodel(), row, 0);
		editpane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		editpane.dbmodel2form();
		// 定位
		tablecomp.setRow(row);
		return 0;
	}

	/**
	 * 编辑界面向下
	 */
	protected int doEditNext() {
		onCheck();
		if (editpane.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
			int r = JOptionPane.showConfirmDialog(null, "当前界面数据未保存，是否继续跳转？", "提示",
					JOptionPane.OK_CANCEL_OPTION);
			if (r != JOptionPane.OK_OPTION) {
				return -1;
			}
		}
		int row = tablecomp.getRow();
		if (row < 0) {
			return -1;
		}
		// At the last row, nothing moves.
		if (row == tablecomp.getRowcount() - 1) {
			ErrorManager.showError("已经是最后一条记录！");
			return -1;
		}
		row++;
		editpane.getDbmodel().bindDbmodel(tablecomp.getDbmodel(), row, 0);
		editpane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		editpane.dbmodel2form();
		tablecomp.setRow(row);
		return 0;
	}

	/**
	 * Copies the selected row into the pane and marks it saved, so it counts as unchanged until
	 * edited; with no selection, the pane is not filled.
	 */
	protected void doEditData() {
		int row = tablecomp.getRow();
		if (row < 0) {
			return;
		}
		editpane.getDbmodel().bindDbmodel(tablecomp.getDbmodel(), row, 0);
		editpane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		editpane.dbmodel2form();// 画面只读设置后处理
	}

	protected void doNewData() {
		// 画面所有字段置为只读
		for (DBColumnDisplayInfo info : editpane.getDbmodel().getDisplaycolumninfos()) {
			info.setReadonly(true);
		}
		// 设置代码系统的编辑字段
		String[] editcols = getEditColname().split(",");
		for (int i = 0; i < editcols.length; i++) {
			if (editcols[i] == null || editcols[i].length() == 0) {
				continue;
			}
			editpane.getDbmodel().getDBColumnDisplayInfo(editcols[i]).setReadonly(false);
		}

		// 设置编码
		String code = "";
		// The new code is derived from the selected row's code; onEditItemvalueChanged is then
		// called with it, or with "" when isInitCode is false.
		if (isInitCode()) {
			code = getAddcode();
			editpane.getDbmodel().setItemValue(0, getTableCodeColname(), code);
		}
		// 设置初始数据
		setInitValue();
		editpane.dbmodel2form();
		onEditItemvalueChanged(getTableCodeColname(), code);
	}

	/*
	 * 获取可以编辑的字段列表，形式为col1,col2,col3
	 */
	protected String getEditColname() {
		return "";
	}

	/*
	 * 是否填充编码 默认填充
	 */
	protected boolean isInitCode() {
		return true;
	}

	/*
	 * 自动生成科目编码
	 */
	protected String getAddcode() {
		// With no selected row there is no base code, so the new code is empty.
		int row = tablecomp.getRow();
		if (row < 0) {
			return "";
		}
		String code = tablecomp.getDbmodel().getItemValue(row, getTableCodeColname());
		return getAddAccountCode(code);
	}

	/**
	 * 新增账户编码 code 选择编码
	 */
	private String getAddAccountCode(String code) {
		// Tries the next sibling first and then a child: "101.02" gives "101.03"; if that is taken
		// it gives "101.02.01", and if that is taken too the loop repeats from it, offering
		// "101.02.02".
		if (code == null || code.length() == 0) {
			return "";
		}
		String code1;
		String code2;
		String tmpcode = "";
		while (true) {
			int idx = code.lastIndexOf(".");
			if (idx >= 0) {
				code1 = code.substring(0, idx);
				code2 = code.substring(idx + 1);
				int len = code2.length();
				// 增加1
				code2 = DecimalHelper.add(code2, "1", 0);
				// 不够位数的补0
				for (int i = code2.length(); i < len; i++) {
					code2 = "0" + code2;
				}
				tmpcode = code1 + "." + code2;
			} else {
				tmpcode = DecimalHelper.add(code, "1", 0);
			}
			int fr = -1;
			// A top-level code with no dot gets no sibling when isDefaultTemplateOne() is true: the
			// candidate counts as taken, so a child code follows. Otherwise every candidate is
			// looked up in the table before it is accepted.
			if (idx < 0 && isDefaultTemplateOne()) {
				fr = 0;// 不校验
			} else {
				fr = tablecomp.getDbmodel().searchColumnvalue(getTableCodeColname(), tmpcode);
			}
			if (fr < 0) {
				return tmpcode;
			}
			// 存在code.01
			tmpcode = code + ".01";
			fr = tablecomp.getDbmodel().searchColumnvalue(getTableCodeColname(), tmpcode);
			if (fr < 0) {
				return tmpcode;
			}
			// 存在code.01.01
			code = tmpcode;
		}
	}

	/**
	 * Returning true makes a dotless code skip its sibling and go straight to a child code.
	 */
	protected boolean isDefaultTemplateOne() {
		return false;
	}

	/**
	 * Runs after the code is set and before the form is refreshed, so values set here are shown.
	 */
	protected void setInitValue() {
	}

	// *********************************************************************************
	// 编辑界面
	protected abstract String getEditPaneName();

	// 编辑界面组件 同步表格数据
	protected EditPane editpane = null;

	/**
	 * Form built from the layout named by getEditPaneName, with its model supplied by
	 * createEditDbmodel; each field change is forwarded to onEditItemvalueChanged.
	 */
	protected class EditPane extends DesignablePanel {
		private static final long serialVersionUID = 1L;

		public EditPane() {
			super(getEditPaneName(), new PaneFormsaveHandler(getEditPaneName()));
			this.initFromDbmodelNew();
			addDesignableformChangeListener(new ItemChangedHandler());
		}
		//获取备用模型
		protected DBTableModel createDbmodel(){
			return TTEditmodeController.this.createEditDbmodel();
		}
	}
	
	/**
	 * A non-empty getEditCompname builds the model from that component's column infos with lookup
	 * help; otherwise the pane copies the table's structure, which the row copies between the two
	 * rely on.
	 */
	protected DBTableModel createEditDbmodel(){
		CompModel compmodel = null;
		String compname = getEditCompname();
		if(compname!=null&&compname.length()>0){
			compmodel = CompModel.create(compname);
			return new CompHovHelp().SetcompHov(new DBTableModel(createCols(compmodel)),compmodel);
		}
		return tablecomp.getDbmodel().copyStruct();
	}
	
	protected String getEditCompname(){
		return null;
	}
	
	static Vector<DBColumnDisplayInfo> createCols(CompModel compmodel) {
		// A null model yields null columns.
		if (compmodel == null) {
			return null;
		}
		return compmodel.getInfos();
	}

	class ItemChangedHandler implements DesignableformChanged {
		public void valueChanged(String colname, String newvalue) {
			onEditItemvalueChanged(colname, newvalue);
		}
	}

	protected void onEditItemvalueChanged(String colname, String newvalue) {

	}

	// 设置表格数据保存参数
	protected void setOtherSaveParam(ClientRequest req) {
	}

	// 填写删除的其他参数 如：期间、币种等
	protected void setOtherDeleteParam(ClientRequest req) {

	}

	// *********************************************************************************

	// 获取保存命令
	protected String getSaveCommand() {
		// Command name sent by doSaveTree; subclasses may override it to route saves elsewhere.
		return "Smart:树状结构数据保存";
	}

	/**
	 * 保存树数据
	 */
	protected int doSaveTree() {

		// 1、树校验,调整顺序
		int chooserow = tablecomp.getRow();
		// Each returned pair holds two row indexes that are swapped after the save; the leaf flags
		// are then recomputed before the modified rows are collected.
		Vector<int[]> rowvec = TTGeneralLibrary.chechmodifyAddleaf(tablecomp.getDbmodel(),
				getTableCodeColname(), getLeafColname(), getTableIDColname());
		// 2、更新状态
		TTGeneralLibrary.setAllisleaf(tablecomp.getDbmodel(), getTableCodeColname(), getLeafColname());

		// 2、保存
		DBTableModel savedm = tablecomp.getModifieddbmodel();
		
		// dataCommand 设置参数
		DataCommand dc = new DataCommand();
		dc.setDbmodel(savedm);

		// 参数命令 设置保存表名 字段过滤信息
		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", tablecomp.getTablename());
		pc.addParam("viewname", tablecomp.getViewname());

		// 构造clientRequest
		ClientRequest req = new ClientRequest(getSaveCommand());
		// The parameter command goes in first and the data command second, and setOtherSaveParam
		// can append more after them.
		req.addCommand(pc);
		req.addCommand(dc);

		setOtherSaveParam(req);// 设置会计期间等参数
		// 调用服务器
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("保存失败：" + e.getMessage());
			resetModifyAccount(chooserow);
			return -1;
		}

		// 返回结果
		String cmd = resp.getCommand();
		// Any reply other than "+OK" is shown as the error text, and the selected row is restored
		// from the server.
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			resetModifyAccount(chooserow);
			return -1;
		}

		// 根据结果更新表数据
		ResultCommand rs = (ResultCommand) resp.commandAt(1);
		tablecomp.getDbmodel().setResult(rs.getLineresults());
		// 3、刷新table
		tablecomp.getDbmodel().clearDeleted();
		tablecomp.dataChanged();
		// For a pair [a, b], row a goes into tmpdm, b is copied over a, and tmpdm is copied over
		// b.
		if (rowvec.size() > 0) {
			DBTableModel tmpdm = tablecomp.getDbmodel().copyStruct();
			int[] rows = null;
			for (int i = 0; i < rowvec.size(); i++) {
				tmpdm.clearAll();
				tmpdm.appendRow();
				rows = rowvec.get(i);
				tmpdm.bindDbmodel(tablecomp.getDbmodel(), rows[0], 0);
				tablecomp.getDbmodel().bindDbmodel(tablecomp.getDbmodel(), rows[1], rows[0]);
				tablecomp.getDbmodel().bindDbmodel(tmpdm, 0, rows[1]);
			}
			tablecomp.dataChanged();
		}

		// 状态定位
		for (int row = 0; row < tablecomp.getRowcount(); row++) {
			if (tablecomp.getDbmodel().getdbStatus(row) != DBTableModel.STATUS_SAVED) {
				tablecomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
			}
		}
		// A save that removed deleted rows can shrink the table, so the old selection is restored
		// only while still in range.
		if (chooserow < tablecomp.getRowcount()) {
			tablecomp.setRow(chooserow);
		}
		return 0;
	}

	// *********************************************************************************
	// 删除节点
	public int doDelete(ISppaneComponent eventcomp, CompEventDefine event) {
		// Marks the selected row deleted, recomputes leaf flags and saves; any row still marked
		// deleted afterwards is set back to saved and stays in the table.
		int row = tablecomp.getRow();
		if (row < 0) {
			return -1;
		}
		tablecomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_DELETED);
		TTGeneralLibrary.setAllisleaf(tablecomp.getDbmodel(), getTableCodeColname(), getLeafColname());
		doSaveTree(); // 保存树
		// 刷新table
		for (int r = 0; r < tablecomp.getRowcount(); r++) {
			if (tablecomp.getDbmodel().getdbStatus(r) == DBTableModel.STATUS_DELETED) {
				tablecomp.getDbmodel().setdbStatus(r, DBTableModel.STATUS_SAVED);
			}
		}
		return 0;
	}

	/**
	 * 清理表格新增的,修改状态的数据
	 */
	protected void onClearTableData() {
		// Decrementing after removeRow makes the loop re-examine the row that shifted into the
		// removed slot, so adjacent new rows, such as 2 and 3, are both removed.
		for (int row = 0; row < tablecomp.getRowcount(); row++) {
			if (tablecomp.getDbmodel().getdbStatus(row) == DBTableModel.STATUS_NEW) {
				tablecomp.getDbmodel().removeRow(row);
				row--;
			} else if (tablecomp.getDbmodel().getdbStatus(row) == DBTableModel.STATUS_DELETED) {
				tablecomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
			}
		}
	}
}
