/*
 * Modal dialog that shows the start or reverse-start choice for an account set together with its
 * start year and month. createContentPanel builds a four-column model and fills it from the
 * constructor flags and the current account set's start period. onOk reads the edited year and
 * month into syear and smonth, which the caller reads after isOk. Starting a non-finance system
 * before the finance start period is refused.
 */
package com.callebex.tfn.base.begin;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccountsetManager;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

public class BeginCloseDlg extends StandardOKCancelDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * True means the set is not started and the dialog offers starting; false offers reversing,
	 * with year and month locked.
	 */
	private boolean checkout = true;
	private boolean iscw = true;
	private boolean isyw = false;
	private String byear = "";
	private String bmonth = "";

	public BeginCloseDlg(boolean checkout, boolean iscw, boolean isyw,
			String byear, String bmonth) {
		super(null, "系统启用", true);
		this.checkout = checkout;
		this.iscw = iscw;
		this.isyw = isyw;
		this.byear = byear;
		this.bmonth = bmonth;
	}

	public JComponent createBannerPanel() {
		return null;
	}

	public JComponent createContentPanel() {
		pane = new StartPanel();
		onEditColumn();
		return pane;
	}

	/**
	 * Assigned in createContentPanel; onEditColumn and onOk both use it, so they only work after
	 * the content panel is built.
	 */
	StartPanel pane = null;

	class StartPanel extends DesignablePanel {
		private static final long serialVersionUID = 1L;

		public StartPanel() {
			super("StartPanel");
			initFromDbmodelNew();
		}

		protected DBTableModel createDbmodel() {
			DBTableModel dm = BeginCloseDlg.getStartDbmodel();
			return dm;
		}

	}

	/**
	 * Start period of the current account set, filled by onEditColumn and used as the lower bound
	 * in onOk.
	 */
	String cwyear = "";
	String cwmonth = "";

	private void onEditColumn() {
		TAccountsetInfo setinfo = TAccountsetManager.getInstance()
				.getCurrentAccountsetInfo();
		cwyear = setinfo.getStartyear();
		cwmonth = setinfo.getStartmonth();
		// 设置缺省启用时间及元启用时间不能编辑
		if (byear == null || byear.length() == 0) {
			pane.getDbmodel().setItemValue(0, "startyear", cwyear);
		} else {
			pane.getDbmodel().setItemValue(0, "startyear", byear);
		}
		if (bmonth == null || bmonth.length() == 0) {
			pane.getDbmodel().setItemValue(0, "startmonth", cwmonth);
		} else {
			pane.getDbmodel().setItemValue(0, "startmonth", bmonth);
		}

		// Either system flag locks year and month, so the period is editable only when starting
		// with both flags false.
		if (iscw) {
			pane.getDbmodel().getDBColumnDisplayInfo("startyear")
					.setReadonly(true);
			pane.getDbmodel().getDBColumnDisplayInfo("startmonth")
					.setReadonly(true);
		} else if (isyw) {
			pane.getDbmodel().getDBColumnDisplayInfo("startyear")
					.setReadonly(true);
			pane.getDbmodel().getDBColumnDisplayInfo("startmonth")
					.setReadonly(true);
		}
		// 判断缺省启用的是否已启用还是反启用
		if (checkout) {
			pane.getDbmodel().setItemValue(0, "started", "1");
		} else {
			pane.getDbmodel().setItemValue(0, "unstarted", "1");
			pane.getDbmodel().getDBColumnDisplayInfo("startyear")
					.setReadonly(true);
			pane.getDbmodel().getDBColumnDisplayInfo("startmonth")
					.setReadonly(true);
		}
		pane.dbmodel2form();
	}

	static DBTableModel getStartDbmodel() {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		// 期初启用
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("started", "number",
				"期初启用");
		col.setEditcomptype("checkbox"); // 复选框
		// Both checkboxes are read-only: which one is ticked is decided by checkout in
		// onEditColumn, not by the user.
		col.setReadonly(true);
		v.add(col);
		// 期初反启用
		col = new DBColumnDisplayInfo("unstarted", "number", "期初反启用");
		col.setEditcomptype("checkbox");
		col.setReadonly(true);
		v.add(col);
		// 启用年
		col = new DBColumnDisplayInfo("startyear", "number", "启用年");
		v.add(col);
		// 启用期间
		col = new DBColumnDisplayInfo("startmonth", "number", "启用期间");
		col.setEditcomptype("combobox");
		// Month choices are the strings "1" to "12", each used as both value and label.
		for (int i = 1; i <= 12; i++) {
			col.addComboxBoxItem(i + "", i + "");
		}
		v.add(col);
		return new DBTableModel(v);
	}

	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel(0);

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));

		// Create the actions to perform when the buttons are clicked and add
		// the buttons to the button panel.
		AbstractAction okAction = new AbstractAction(getOkName()) {

			public void actionPerformed(ActionEvent e) {
				BeginCloseDlg.this.onOk();
			}
		};

		AbstractAction cancelAction = new AbstractAction("取消") {

			public void actionPerformed(ActionEvent e) {
				BeginCloseDlg.this.onCancel();
			}
		};

		// Add the buttons to the button panel, and register their associated
		// keyboard commands.
		JButton okButton = new JButton(okAction);

		buttonPanel.addButton(okButton, "AFFIRMATIVE");
		buttonPanel.addButton(new JButton(cancelAction), "CANCEL");

		setDefaultCancelAction(cancelAction);
		setDefaultAction(okAction);
		// OK is the root pane's default button, so pressing Enter runs onOk.
		getRootPane().setDefaultButton(okButton); // Set the default button.
		return buttonPanel;
	}

	/**
	 * Chosen period, set only in onOk and read by the caller after the dialog closes.
	 */
	String syear = "";
	String smonth = "";

	@Override
	public void onOk() {
		// Copies the form into the model first so the values read below include the user's edits.
		pane.form2dbmodel();
		syear = pane.getDbmodel().getItemValue(0, "startyear");
		smonth = pane.getDbmodel().getItemValue(0, "startmonth");

		if (checkout) {
			// 业务系统启用日期要大于等于财务启用日期
			if (!iscw) {
				// Each period becomes year times 100 plus month, e.g. 2023 and 7 give 202307, so
				// one numeric comparison orders them; an earlier start returns without super.onOk,
				// leaving the dialog open.
				String cwperiod = DecimalHelper.add(DecimalHelper.multi(cwyear,
						"100", 0), cwmonth, 0);
				String speriod = DecimalHelper.add(DecimalHelper.multi(syear, "100",
						0), smonth, 0);
				if (DecimalHelper.comparaDecimal(speriod, cwperiod) < 0) {
					ErrorManager.showError("业务系统启用必须大于或等于财务账套启用期间（"
							+ this.cwyear + "-" + this.cwmonth + "）");
					return;
				}
			}
		}
		super.onOk();
	}
}
