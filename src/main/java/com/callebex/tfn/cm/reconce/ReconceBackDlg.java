/*
 * Modal dialog holding the reverse-reconciliation settings. It offers four modes: by journal
 * write-off number, by statement write-off number, by journal date and by statement date. Numbers
 * passed to the constructor prefill the matching number mode and tick it. The change handler makes
 * the two number modes and the two date modes exclude each other. Every handler call follows the
 * same order: copy the form into the one-row model, edit the model, redraw with dbmodel2form. onOk
 * runs the same form-to-model copy, then checks that each ticked mode has its value before
 * closing.
 */
package com.callebex.tfn.cm.reconce;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;

import java.util.Vector;

import javax.swing.JComponent;

/**
 * 反对账设置
 */
public class ReconceBackDlg extends StandardOKCancelDialog{

	private static final long serialVersionUID = 1L;
	
	BackPanel panel =null;
	
	/**
	 * A null or empty value means there is no journal prefill, and the journal number field starts
	 * locked.
	 */
	String journalnum = "";
	
	String statsnum = "";

	public ReconceBackDlg(String journalnum,String statsnum) {
		super(TPMainframe.tpframe, "反对账设置", true);
		this.journalnum = journalnum;
		this.statsnum = statsnum;
	}

	public JComponent createBannerPanel() {
		return null;
	}

	public JComponent createContentPanel() {
		panel = new BackPanel();
		panel.addDesignableformChangeListener(new BackchangedHandler());
		// For example, "J01" fills journalnum and ticks isjournal, while null or "" leaves the box
		// unticked and the field read-only.
		if(journalnum !=null && journalnum.length()>0){
			panel.getDbmodel().setItemValue(0, "journalnum", journalnum);
			panel.getDbmodel().setItemValue(0, "isjournal", "1");
		}else{
			panel.getDbmodel().getDBColumnDisplayInfo("journalnum").setReadonly(true);
		}
		if(statsnum !=null && statsnum.length()>0){
			panel.getDbmodel().setItemValue(0, "statsnum", statsnum);
			panel.getDbmodel().setItemValue(0, "isstats", "1");
		}else{
			panel.getDbmodel().getDBColumnDisplayInfo("statsnum").setReadonly(true);
		}
		// No date mode is ticked at the start, so both date fields always open locked.
		panel.getDbmodel().getDBColumnDisplayInfo("journaldate").setReadonly(true);
		panel.getDbmodel().getDBColumnDisplayInfo("statsdate").setReadonly(true);
		panel.dbmodel2form();
		return panel;
	}
	
	class BackPanel extends DesignablePanel{

		private static final long serialVersionUID = 1L;

		public BackPanel() {
			super("cmreconcebackpane",new PaneFormsaveHandler("cmreconcebackpane"));
			initFromDbmodelNew();
		}

		protected DBTableModel createDbmodel() {
			Vector<DBColumnDisplayInfo> v=new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo col;
			col=new DBColumnDisplayInfo("isjournal","number","按银行日记账核销号反对账");
			col.setEditcomptype("checkbox");
			v.add(col);
			col=new DBColumnDisplayInfo("isstats","number","按银行对账单核销号反对账");
			col.setEditcomptype("checkbox");
			v.add(col);
			col=new DBColumnDisplayInfo("journalnum","varchar","日记账核销号");
			v.add(col);
			col=new DBColumnDisplayInfo("statsnum","varchar","对账单核销号");
			v.add(col);
			col=new DBColumnDisplayInfo("isjournaldate","number","按银行日记账日期范围反对账");
			col.setEditcomptype("checkbox");
			v.add(col);
			col=new DBColumnDisplayInfo("isstatsdate","number","按银行对账单日期范围反对账");
			col.setEditcomptype("checkbox");
			v.add(col);
			col=new DBColumnDisplayInfo("journaldate","date","日记账日期");
			v.add(col);
			col=new DBColumnDisplayInfo("statsdate","date","对账单日期");
			v.add(col);
			return new DBTableModel(v);
		}		
	}
	
	class BackchangedHandler implements DesignableformChanged{

		@Override
		public void valueChanged(String colname, String value) {
			// Copying the form first means the handler sees current values, and the closing
			// dbmodel2form does not throw away other unsaved edits.
			panel.form2dbmodel();
			if(colname.equals("isjournal")){
				if(value.equals("1")){
					// Ticking a number mode clears both date checkboxes and both dates and locks
					// the date fields. The other number mode is left as it is.
					panel.getDbmodel().setItemValue(0, "isjournaldate", "0");
					panel.getDbmodel().setItemValue(0, "isstatsdate", "0");
					panel.getDbmodel().setItemValue(0, "journaldate", "");
					panel.getDbmodel().setItemValue(0, "statsdate", "");
					panel.getDbmodel().getDBColumnDisplayInfo("journaldate").setReadonly(true);
					panel.getDbmodel().getDBColumnDisplayInfo("statsdate").setReadonly(true);
				}
				// The number field's lock follows the checkbox both ways: "1" unlocks it, any
				// other value locks it. Unticking does not clear a number already entered.
				panel.getDbmodel().getDBColumnDisplayInfo("journalnum").setReadonly(!value.equals("1"));
			}else if(colname.equals("isstats")){
				if(value.equals("1")){
					panel.getDbmodel().setItemValue(0, "isjournaldate", "0");
					panel.getDbmodel().setItemValue(0, "isstatsdate", "0");
					panel.getDbmodel().setItemValue(0, "journaldate", "");
					panel.getDbmodel().setItemValue(0, "statsdate", "");
					panel.getDbmodel().getDBColumnDisplayInfo("journaldate").setReadonly(true);
					panel.getDbmodel().getDBColumnDisplayInfo("statsdate").setReadonly(true);
				}
				panel.getDbmodel().getDBColumnDisplayInfo("statsnum").setReadonly(!value.equals("1"));
			}else if(colname.equals("isjournaldate")){
				if(value.equals("1")){
					// Mirror of the number branches: ticking a date mode clears both number
					// checkboxes and both numbers and locks the number fields.
					panel.getDbmodel().setItemValue(0, "isjournal", "0");
					panel.getDbmodel().setItemValue(0, "isstats", "0");
					panel.getDbmodel().setItemValue(0, "journalnum", "");
					panel.getDbmodel().setItemValue(0, "statsnum", "");
					panel.getDbmodel().getDBColumnDisplayInfo("journalnum").setReadonly(true);
					panel.getDbmodel().getDBColumnDisplayInfo("statsnum").setReadonly(true);
				}
				// The journal date field is editable only while its own checkbox is "1".
				panel.getDbmodel().getDBColumnDisplayInfo("journaldate").setReadonly(!value.equals("1"));
			}else if(colname.equals("isstatsdate")){
				if(value.equals("1")){
					panel.getDbmodel().setItemValue(0, "isjournal", "0");
					panel.getDbmodel().setItemValue(0, "isstats", "0");
					panel.getDbmodel().setItemValue(0, "journalnum", "");
					panel.getDbmodel().setItemValue(0, "statsnum", "");
					panel.getDbmodel().getDBColumnDisplayInfo("journalnum").setReadonly(true);
					panel.getDbmodel().getDBColumnDisplayInfo("statsnum").setReadonly(true);
				}
				panel.getDbmodel().getDBColumnDisplayInfo("statsdate").setReadonly(!value.equals("1"));
			}
			// A single redraw covers every branch. Changes to other columns only round-trip the
			// values.
			panel.dbmodel2form();
		}
		
	}

	@Override
	public void onOk() {
		panel.stopEdit();
		panel.form2dbmodel();
		String isjournal = panel.getDbmodel().getItemValue(0, "isjournal");
		// The four checks are independent. The first ticked mode that lacks its value shows an
		// error and returns before super.onOk, so the dialog stays open for correction.
		if(isjournal.equals("1")){
			String journalnum = panel.getDbmodel().getItemValue(0, "journalnum");
			if(journalnum.length()==0){
				ErrorManager.showError("必须指定日记账核销号！");
				return;
			}
		}
		String isstats = panel.getDbmodel().getItemValue(0, "isstats");
		if(isstats.equals("1")){
			String statsnum = panel.getDbmodel().getItemValue(0, "statsnum");
			if(statsnum.length()==0){
				ErrorManager.showError("必须指定对账单核销号！");
				return;
			}
		}
		String isjournaldate = panel.getDbmodel().getItemValue(0, "isjournaldate");
		if(isjournaldate.equals("1")){
			String journaldate = panel.getDbmodel().getItemValue(0, "journaldate");
			// An empty date or 0000-00-00 counts as no date given.
			if(journaldate.equals("0000-00-00") || journaldate.length()==0 || journaldate==null){
				ErrorManager.showError("必须指定日记账日期范围！");
				return;
			}
		}
		String isstatsdate = panel.getDbmodel().getItemValue(0, "isstatsdate");
		if(isstatsdate.equals("1")){
			String statsdate = panel.getDbmodel().getItemValue(0, "statsdate");
			if(statsdate.equals("0000-00-00") || statsdate.length()==0 || statsdate==null){
				ErrorManager.showError("必须指定对账单日期范围！");
				return;
			}
		}
		// Reached only when every ticked mode has its value.
		super.onOk();
	}
}
