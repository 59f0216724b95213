/*
 * Modal dialog listing one budget row per analysis item of the scheme whose genmode is not 0, with
 * an editable amount. createContentPanel builds the model from genBudgetDbmodel, hides the id
 * columns and then calls onBindData, which loads the items and the existing budgets, matches them
 * by itemid and marks each row as new or saved. The dialog itself sends nothing to the server;
 * isOk, set only by OK, and dbmodel are left for the code that opened it.
 */
package com.callebex.tfn.als.config;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class RptbudgetDlg extends StandardDialog {

	Category logger = Category.getInstance(RptbudgetDlg.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Filters both the item query and the budget query in onBindData.
	 */
	String alsid = null;

	public RptbudgetDlg(String alsid) {
		super(TPMainframe.tpframe, "设置信息项预算", true);

		this.alsid = alsid;
	}

	public JComponent createBannerPanel() {
		return null;
	}


	public JComponent createContentPanel() {
		pane = new JPanel();
		pane.setLayout(new BorderLayout());

		dbmodel = genBudgetDbmodel();
		table = new CEditTableRowindicate(dbmodel);

		TableXUIHelper.updateTableBodyUI(table, true);
		TableXUIHelper.updateTableHeaderUI(table);

		// 去掉相关列
		table.removeColumn("budgetid");
		table.removeColumn("itemid");
		table.removeColumn("accountsetid");
		table.removeColumn("alsid");
		
		CEdittableScrollpane csp = new CEdittableScrollpane(table);
		table.initRowhead();
		pane.add(csp, BorderLayout.CENTER);
		// Runs last because onBindData calls table.tableChanged, so the table must already exist.
		onBindData();
		return pane;
	}

	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();

		AbstractAction action_ok = getAbstractAction("确定");
		AbstractAction action_cancel = getAbstractAction("取消");

		JideButton ok_btn = new JideButton(action_ok);
		JideButton cancel_btn = new JideButton(action_cancel);

		bp.addButton(ok_btn);
		bp.addButton(cancel_btn);

		cancel_btn.setName("CANCEL");

		this.setDefaultAction(action_ok);
		this.setDefaultCancelAction(action_cancel);
		this.getRootPane().setDefaultButton(ok_btn);

		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return bp;

	}

	protected AbstractAction getAbstractAction(final String tipname) {

		AbstractAction actionfresh = new AbstractAction(tipname) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				RptbudgetDlg.this.onActionEvent(tipname);
			}
		};
		return actionfresh;
	}

	private void onActionEvent(String tipname) {
		if (tipname.equals("确定")) {
			onOk();
			return;
		} else if (tipname.equals("取消")) {
			onCancel();
			return;
		}
	}

	public boolean isOk = false;

	protected void onOk() {

		table.stopEdit();

		// 返回对话框结果
		setDialogResult(RESULT_AFFIRMED);
		setVisible(false);
		dispose();
		isOk = true;
	}

	protected void onCancel() {
		table.stopEdit();

		// 返回对话框结果
		setDialogResult(RESULT_CANCELLED);
		setVisible(false);
		dispose();

	}

	/**
	 * 表格
	 */
	CEditTableRowindicate table = null;
	DBTableModel dbmodel = null;
	// 用户面板
	JPanel pane = null;

	@Override
	public void pack() {
		super.pack();
		this.localCenter();
	}

	/**
	 * 定义窗口大小
	 */
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(600, 600);
	}

	private DBTableModel genBudgetDbmodel() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("budgetid", "number",
				"预算ID");
		col.setIspk(true);
		// The primary key column names t_als_case_budget_seq as its sequence.
		col.setSeqname("t_als_case_budget_seq");
		infos.add(col);

		col = new DBColumnDisplayInfo("itemid", "number", "项目ID");
		infos.add(col);

		col = new DBColumnDisplayInfo("itemname", "varchar", "分析项目");
		// Item names are shown for reference only and are not written back.
		col.setReadonly(true);
		col.setUpdateable(false);
		infos.add(col);

		col = new DBColumnDisplayInfo("amount", "number", "预算值");
		// With this pattern 1234.5 displays as 1,234.50.
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);

		col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("alsid", "number", "分析ID");
		infos.add(col);
		return new DBTableModel(infos);
	}

	/**
	 * 初始化绑定数据
	 */
	private void onBindData() {
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_als_case_item");
		rsh.addparam("alsid", alsid);
		// NVL maps a null genmode to 0, so items with no mode and manual items (mode 0) both get
		// no budget row.
		rsh.addparam("nvl(genmode,0)", "<>", "0", RemoteSelectHelper.NUMBER);
		DBTableModel itemdb = null;
		try {
			itemdb = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询信息项失败:" + e.getMessage());
			// On failure the model has not been bound yet, so the table stays empty.
			return;
		}

		// Existing budgets come from the view for the same scheme.
		rsh = new RemoteSelectHelper("t_als_case_budget_v");
		rsh.addparam("alsid", alsid);
		DBTableModel budgetdb = null;
		try {
			budgetdb = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询预算失败:" + e.getMessage());
			return;
		}

		dbmodel.clearAll();
		// Item rows fill the columns whose names match; budgetid and amount are filled below.
		dbmodel.bindMemds(itemdb);
		// An itemid index allows one lookup per item row instead of a scan.
		budgetdb.createIndex(new String[] { "itemid" });
		
		String[] index = new String[1];
		String itemid = "";
		int[] frs = null;
		for (int r = 0; r < dbmodel.getRowCount(); r++) {
			itemid = dbmodel.getItemValue(r, "itemid");
			index[0] = itemid;
			frs = budgetdb.searchByindex(index);
			// An item with no budget yet is marked new so that a later save inserts it.
			if (frs == null || frs.length == 0) {
				
				dbmodel.setdbStatus(r, DBTableModel.STATUS_NEW);
				continue;
			}
			
			// If several budgets share an itemid, only the first match is used; for example, item
			// 7 with a budget of 500 gets that budgetid and amount 500 and is marked saved.
			dbmodel.setItemValue(r, "budgetid", budgetdb.getItemValue(frs[0], "budgetid"));
			dbmodel.setItemValue(r, "amount", budgetdb.getItemValue(frs[0], "amount"));
			
			dbmodel.setdbStatus(r, DBTableModel.STATUS_SAVED);
		}

		table.tableChanged(new TableModelEvent(dbmodel));
	}
}
