/*
 * Batch dialog that offers preset raw-material, custom and preset stock-goods account options.
 * Each option is backed by an id/code/name column triple in a one-row model. init adds the third
 * radio button to the base button group. A listener sends radio clicks to onRadioChanged, which
 * makes only the chosen option's name column editable. getAppointAccountDbmodel preloads that row
 * with the account set's preset accounts: pretype "1" fills the first triple and pretype "2" fills
 * the third.
 */
package com.callebex.tfn.sk.init;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.base.init.BatchBaseDlg;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JRadioButton;

public class BatchDlg extends BatchBaseDlg {

	private static final long serialVersionUID = 1L;

	public BatchDlg(String title) {
		super(title);
	}
	@Override
	protected String getPaneName() {

		return "basegoodsintobalancebatchpanel";
	}
	/**
	 * This field is package-private so AppointAccountDlg can read it directly. It stays null until
	 * init runs.
	 */
	JRadioButton jrb3 = null;

	public JRadioButton getJrb3() {
		return jrb3;
	}

	protected void init() {

		super.init();
		// Swing uses the button text as its action command, so this label must equal the string
		// onRadioChanged compares.
		jrb3 = new JRadioButton("预置入账的库存商品科目");
		// Joining the base group makes this button mutually exclusive with the other options.
		getBg().add(jrb3);
		jrb3.setName("jrb3");
		jrb3.setOpaque(false);
		// The third name column starts read-only until its radio button is chosen.
		getBatchpanel().add(jrb3);
		// 增加动作监听
		jrb3.addActionListener(new MyActionListener());
		// 设置项目只读
		getBatchpanel().getDbmodel().getDBColumnDisplayInfo("account3name")
				.setReadonly(true);

	}

	@Override
	protected JRadioButton getJRadioButton1() {

		// Like jrb3, this label is matched verbatim in onRadioChanged. Each call returns a new
		// button.
		return new JRadioButton("预置入账的原材料科目");
	}
	@Override
	protected DBTableModel createAppointDbmodel() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("account1id",
				"number", "预置入账原材料科目id");
		cols.add(col);
		col = new DBColumnDisplayInfo("account1code", "varchar",
				"预置入账原材料科目编码");
		cols.add(col);
		col = new DBColumnDisplayInfo("account1name", "varchar",
				"预置入账原材料科目");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountid", "account1id");
		map.put("accountcode", "account1code");
		map.put("accountname", "account1name");

		// The map pairs the lookup's accountid, accountcode and accountname with this triple's
		// columns. This lets the name column's account lookup fill all three columns.
		new CompHovHelp().SetColHov(col, "account1name",
				"com.callebex.tfn.base.hov.AccountHov", map, "card");
		cols.add(col);

		col = new DBColumnDisplayInfo("account2id", "number",
				"自定义科目id");
		cols.add(col);
		col = new DBColumnDisplayInfo("account2code", "varchar",
				"自定义科目编码");
		cols.add(col);
		col = new DBColumnDisplayInfo("account2name", "varchar",
				"自定义科目");

		map = new HashMap<String, String>();
		map.put("accountid", "account2id");
		map.put("accountcode", "account2code");
		map.put("accountname", "account2name");

		new CompHovHelp().SetColHov(col, "account2name",
				"com.callebex.tfn.base.hov.AccountHov", map, "card");
		cols.add(col);

		col = new DBColumnDisplayInfo("account3id", "number",
				"预置入账库存商品科目id");
		cols.add(col);
		col = new DBColumnDisplayInfo("account3code", "varchar",
				"预置入账库存商品科目编码");
		cols.add(col);
		col = new DBColumnDisplayInfo("account3name", "varchar",
				"预置入账库存商品科目");
		map = new HashMap<String, String>();
		map.put("accountid", "account3id");
		map.put("accountcode", "account3code");
		map.put("accountname", "account3name");
		new CompHovHelp().SetColHov(col, "account3name",
				"com.callebex.tfn.base.hov.AccountHov", map, "card");
		cols.add(col);
		return new DBTableModel(cols);
	}
	@Override
	protected void onRadioChanged(String cmd) {
		// The form's current values are copied into the model first, so entries typed so far are
		// kept when editability changes.
		getBatchpanel().form2dbmodel();
		// Exactly one name column becomes editable per recognised label. An unmatched command
		// leaves the flags unchanged.
		if (cmd.equals("预置入账的原材料科目")) {
			getBatchpanel().getDbmodel().getDBColumnDisplayInfo("account1name")
					.setReadonly(false);
			getBatchpanel().getDbmodel().getDBColumnDisplayInfo("account2name")
					.setReadonly(true);
			getBatchpanel().getDbmodel().getDBColumnDisplayInfo("account3name")
					.setReadonly(true);
		} else if (cmd.equals("预置入账的库存商品科目")) {
			getBatchpanel().getDbmodel().getDBColumnDisplayInfo("account1name")
					.setReadonly(true);
			getBatchpanel().getDbmodel().getDBColumnDisplayInfo("account2name")
					.setReadonly(true);
			getBatchpanel().getDbmodel().getDBColumnDisplayInfo("account3name")
					.setReadonly(false);

		} else if (cmd.equals("自定义科目")) {
			getBatchpanel().getDbmodel().getDBColumnDisplayInfo("account1name")
					.setReadonly(true);
			getBatchpanel().getDbmodel().getDBColumnDisplayInfo("account2name")
					.setReadonly(false);
			getBatchpanel().getDbmodel().getDBColumnDisplayInfo("account3name")
					.setReadonly(true);
		}

	}

	class MyActionListener implements ActionListener {
		// 选择单选按钮时，切换可编辑的科目列
		public void actionPerformed(ActionEvent e) {
			// The action command is the clicked button's label.
			String cmd = e.getActionCommand();
			onRadioChanged(cmd);
		}

	}
	@Override
	protected DBTableModel getAppointAccountDbmodel() {
		// The preset account table is queried twice for the operator's account set, once per
		// pretype.
		RemoteSelectHelper rsh = new RemoteSelectHelper(
				"t_busi_preaccount");
		rsh.addparam("pretype", "1");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			// A failed select is only logged. dm stays null and the first triple is left unset.
			logger.error(e);
		}

		rsh = new RemoteSelectHelper("t_busi_preaccount");
		rsh.addparam("pretype", "2");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		DBTableModel kcdm = null;
		try {
			kcdm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}

		// The column names match createAppointDbmodel, so row 0 lines up with what onBatch reads.
		// Only the labels and order differ.
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("account1name",
				"varchar", "科目1");
		cols.add(col);
		col = new DBColumnDisplayInfo("account1id", "number",
				"科目1ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("account1code", "varchar",
				"科目1编码");
		cols.add(col);
		col = new DBColumnDisplayInfo("account2id", "number",
				"科目2ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("account2code", "varchar",
				"科目2编码");
		cols.add(col);
		col = new DBColumnDisplayInfo("account2name", "varchar",
				"科目2");
		cols.add(col);
		col = new DBColumnDisplayInfo("account3id", "number",
				"科目3ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("account3code", "varchar",
				"科目3编码");
		cols.add(col);
		col = new DBColumnDisplayInfo("account3name", "varchar",
				"科目3");
		cols.add(col);

		DBTableModel dddm = new DBTableModel(cols);
		// A single row is appended. It is the row AppointAccountDlg.onBatch reads at index 0.
		dddm.appendRow();
		// If several presets exist, only the first one returned is used.
		if (dm != null && dm.getRowCount() > 0) {
			dddm.setItemValue(0, "account1id", dm
					.getItemValue(0, "accountid"));
			dddm.setItemValue(0, "account1code", dm.getItemValue(0,
					"accountcode"));
			dddm.setItemValue(0, "account1name", dm.getItemValue(0,
					"accountname"));
		}
		// The custom triple starts with an empty name, and its id and code are not set.
		dddm.setItemValue(0, "account2name", "");

		if (kcdm != null && kcdm.getRowCount() > 0) {
			dddm.setItemValue(0, "account3id", kcdm
					.getItemValue(0, "accountid"));
			dddm.setItemValue(0, "account3code", kcdm.getItemValue(0,
					"accountcode"));
			dddm.setItemValue(0, "account3name", kcdm.getItemValue(0,
					"accountname"));
		}
		return dddm;

	}

}
