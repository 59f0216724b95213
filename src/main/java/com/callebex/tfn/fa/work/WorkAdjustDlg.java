/*
 * Modal OK/Cancel dialog that asks for one workload figure: its content panel is built from a
 * one-column table model, and on OK the form is copied into that model and the value is kept for
 * getResult.
 */
package com.callebex.tfn.fa.work;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

import java.util.Vector;

import javax.swing.JComponent;

/**
 * 输入本期工作量的对话框
 *
 */
public class WorkAdjustDlg extends StandardOKCancelDialog {

	public WorkAdjustDlg() {
		super(null, "输入本期工作量", true);
	}

	WorkAdjustPanel jpane = null;
	String result = "";

	public JComponent createBannerPanel() {
		return null;
	}

	/**
	 * Stores the panel in jpane, which onOk reads.
	 */
	public JComponent createContentPanel() {
		jpane = new WorkAdjustPanel();
		return jpane;
	}

	class WorkAdjustPanel extends DesignablePanel {
		public WorkAdjustPanel() {
			super("WorkAdjustPanel",new PaneFormsaveHandler("WorkAdjustPanel"));
			initFromDbmodelNew();
		}
		protected DBTableModel createDbmodel() {
			return getWorkadjustDbmodel();
		}
	}

	/**
	 * Single number column "workload"; onOk reads it from row 0.
	 */
	static DBTableModel getWorkadjustDbmodel(){
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("workload", "number",
				"本期工作量");
		v.add(col);
		return new DBTableModel(v);
	}

	@Override
	public void onOk() {
		// form2dbmodel has to run first so that row 0 holds what the user typed rather than an
		// older value.
		jpane.form2dbmodel();
		result = jpane.getDbmodel().getItemValue(0, "workload");
		super.onOk();
	}

	/**
	 * Stays "" unless OK was pressed.
	 */
	public String getResult() {
		return result;
	}
}
