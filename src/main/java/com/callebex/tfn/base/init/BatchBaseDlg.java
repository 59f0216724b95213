/*
 * Modal form, with no owner, for choosing one account to apply in a batch. Two radio buttons
 * switch between a preset account (account1) and a custom account (account2). Each account-name
 * field has an AccountHov lookup that fills the matching id, code and name. Switching radios
 * toggles which name field is editable. onOk copies the form into the model, and the caller then
 * reads row 0 of that model after isOk.
 */
package com.callebex.tfn.base.init;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public abstract class BatchBaseDlg extends StandardOKCancelDialog{
	private static final long serialVersionUID = 1L;
	public BatchBaseDlg(String title) {
		super(null, title, true);
	}
	
	public JComponent createBannerPanel() {
		return null;
	}

	/**
	 * batchpanel is created before init and bind, because both use it.
	 */
	public JComponent createContentPanel() {
		batchpanel = new BatchPanel(getPaneName());
		init();
		bind();
		return batchpanel;
	}

	/**
	 * form panel
	 *
	 */
	public BatchPanel batchpanel=null;
	
	/**
	 * Package-private, so AppointBaseDlg reads these buttons directly to find out which branch the
	 * user chose.
	 */
	JRadioButton jrb1=null;
	JRadioButton jrb2=null;
	ButtonGroup bg = null;
	
	/**
	 * The label text is also the button's default Swing action command, which onRadioChanged
	 * compares against. Subclasses that change a label change which branch runs.
	 */
	protected JRadioButton getJRadioButton1(){
		return new JRadioButton("预置入账科目");
	}
	
	protected JRadioButton getJRadioButton2(){
		return new JRadioButton("自定义科目");
	}
	
	/**
	 * setSelected does not fire an ActionEvent, so onRadioChanged does not run for the default
	 * choice. That is why account1name is marked read-only here, to match the preselected custom
	 * option.
	 */
	protected void init() {
		jrb1= getJRadioButton1();
		jrb2 = getJRadioButton2();
		bg = new ButtonGroup();
	
		jrb1.setName("jrb1");
		jrb2.setName("jrb2");
		
		bg.add(jrb1);
		bg.add(jrb2);
		
		jrb1.setOpaque(false);
		jrb2.setOpaque(false);
	
		batchpanel.add(jrb1);
		jrb1.addActionListener(new PaneRadioActionListener());
		batchpanel.add(jrb2);
		jrb2.addActionListener(new PaneRadioActionListener());
		
		jrb2.setSelected(true);
		
		batchpanel.getDbmodel().getDBColumnDisplayInfo("account1name").setReadonly(true);
	}

	/**
	 * Copies data from the subclass's preset-account model into the panel's model, then pushes the
	 * values to the form fields.
	 */
	protected void bind() {
		DBTableModel dm = getAppointAccountDbmodel();
		batchpanel.getDbmodel().bindDbmodel(dm, 0, 0);
		batchpanel.dbmodel2form();
	}
	
	protected abstract DBTableModel getAppointAccountDbmodel();
	
	protected abstract String getPaneName();
	
	/**
	 * The form's field prefix comes from getPaneName, and its model comes from
	 * createAppointDbmodel.
	 */
	public class BatchPanel extends DesignablePanel {
		private static final long serialVersionUID = 1L;

		public BatchPanel(String prefix) {
			super(prefix, new PaneFormsaveHandler(prefix));
			initFromDbmodelNew();
		}
		protected DBTableModel createDbmodel() {
			return createAppointDbmodel();
		}
		
		/**
		 * Limits the account lookups to rows with isleaf=1. It also covers account3name, which
		 * createAppointDbmodel does not define.
		 */
		public String getHovOtherWheres(String colname) {
			if (colname.equals("account1name") || colname.equals("account2name")
					|| colname.equals("account3name")) {
				return "isleaf=1";
			}
			return super.getHovOtherWheres(colname);
		}
	}
	
	/**
	 * Defines six columns: id, code and name for each of the two accounts. Each map sends
	 * AccountHov's accountid, accountcode and accountname into that account's own columns, so
	 * picking a preset account fills account1id, account1code and account1name together.
	 */
	protected DBTableModel createAppointDbmodel(){
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;

		col = new DBColumnDisplayInfo("account1id", "number", "预置入账科目id");
		cols.add(col);

		col = new DBColumnDisplayInfo("account1code", "varchar", "预置入账科目编码");
		cols.add(col);

		col = new DBColumnDisplayInfo("account1name", "varchar", "预置入账科目");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountid", "account1id");
		map.put("accountcode", "account1code");
		map.put("accountname", "account1name");
		(new CompHovHelp()).SetColHov(col, "account1name", "com.callebex.tfn.base.hov.AccountHov", map, "card");
		cols.add(col);

		col = new DBColumnDisplayInfo("account2id", "number", "自定义科目id");
		cols.add(col);

		col = new DBColumnDisplayInfo("account2code", "varchar", "自定义科目编码");
		cols.add(col);

		col = new DBColumnDisplayInfo("account2name", "varchar", "自定义科目");
		map = new HashMap<String, String>();
		map.put("accountid", "account2id");
		map.put("accountcode", "account2code");
		map.put("accountname", "account2name");
		(new CompHovHelp()).SetColHov(col, "account2name", "com.callebex.tfn.base.hov.AccountHov", map, "card");
		cols.add(col);
		
		return new DBTableModel(cols);
		
	}
	
	
	class PaneRadioActionListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			onRadioChanged(cmd);
		}
		
	}
	
	/**
	 * The form is saved to the model first, so values already entered survive the read-only
	 * switch. A command matching neither label changes no flags.
	 */
	protected void onRadioChanged(String cmd) {
		batchpanel.form2dbmodel();
		if (cmd.equals("预置入账科目")) {
			batchpanel.getDbmodel().getDBColumnDisplayInfo("account1name").setReadonly(false);
			batchpanel.getDbmodel().getDBColumnDisplayInfo("account2name").setReadonly(true);
		} else if (cmd.equals("自定义科目")) {
			batchpanel.getDbmodel().getDBColumnDisplayInfo("account1name").setReadonly(true);
			batchpanel.getDbmodel().getDBColumnDisplayInfo("account2name").setReadonly(false);
		}
	}
	/**
	 * Finishes any in-progress edit and copies the form into the model before closing, so the
	 * caller reads current values from row 0.
	 */
	public void onOk() {
		batchpanel.stopEdit();
		batchpanel.form2dbmodel();
		super.onOk();
	}

	public Dimension getPreferredSize(){
		return new Dimension(490,240);
	}
	
	public ButtonGroup getBg() {
		return bg;
	}

	public BatchPanel getBatchpanel() {
		return batchpanel;
	}

	public JRadioButton getJrb1() {
		return jrb1;
	}

	public JRadioButton getJrb2() {
		return jrb2;
	}
}
