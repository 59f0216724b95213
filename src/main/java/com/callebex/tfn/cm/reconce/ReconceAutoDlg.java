/*
 * Modal dialog holding the auto-reconciliation settings for one cash account. createContentPanel
 * builds a form panel backed by a one-row model and seeds it with a 12-day tolerance, the
 * operator's current operate date and the account's standard, which is looked up remotely. It then
 * copies the model into the form. A change listener keeps the days field in step with the
 * business-date checkbox. onOk commits pending edits into the model before closing, so the model
 * holds the form's values afterwards.
 */
package com.callebex.tfn.cm.reconce;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;

import java.util.Vector;

import javax.swing.JComponent;

/**
 * 自动对账设置
 */
public class ReconceAutoDlg extends StandardOKCancelDialog{

	private static final long serialVersionUID = 1L;
	
	ReconceAutoPanel panel=null;
	/**
	 * Set by the constructor; used only by getAccordName to pick the account row.
	 */
	String cashaccid="";
	public ReconceAutoDlg(String cashaccid){
		super(TPMainframe.tpframe, "自动对账设置",true);
		this.cashaccid=cashaccid;
		
	}

	public JComponent createBannerPanel() {
		return null;
	}

	public JComponent createContentPanel() {
		panel=new ReconceAutoPanel();
		panel.addDesignableformChangeListener(new ItemchangedHandler());
		// Defaults go into row 0 of the model and appear on screen only after dbmodel2form below.
		panel.getDbmodel().setItemValue(0, "days", "12");
		panel.getDbmodel().setItemValue(0, "enddate", TUserinfo.getCurrentoperator().getOperatedate());
		panel.getDbmodel().setItemValue(0, "accstandard", getAccordName());
		panel.dbmodel2form();
		return panel;
	}

	
	/**
	 * Queries t_cm_cashacc by cashaccid and returns the row's standard column. A failed query is
	 * logged and, like an empty result, gives an empty string.
	 */
	private String getAccordName(){
		RemoteSelectHelper  rsh=new RemoteSelectHelper("t_cm_cashacc");
		rsh.addparam("cashaccid", cashaccid);
		DBTableModel dm=null;
		try {
			dm=rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		if(dm==null || dm.getRowCount()==0) return "";
		return dm.getItemValue(0, "standard");
	}
	
	class ReconceAutoPanel extends DesignablePanel{

		private static final long serialVersionUID = 1L;

		public ReconceAutoPanel() {
			super("cmreconceautopane",new PaneFormsaveHandler("cmreconceautopane"));
			initFromDbmodelNew();
		}

		protected DBTableModel createDbmodel() {
			Vector<DBColumnDisplayInfo> v=new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("enddate","date","截止日期");
			v.add(col);
			col = new DBColumnDisplayInfo("days","number","日期相差天数");
			col.setNumberscale(0);
			v.add(col);
			col = new DBColumnDisplayInfo("isbusi","number","按业务日期对账");
			col.setEditcomptype("checkbox");
			v.add(col);
			col = new DBColumnDisplayInfo("issettle","number","结算方式相同");
			col.setEditcomptype("checkbox");
			v.add(col);
			col = new DBColumnDisplayInfo("issettno","number","结算号相同");
			col.setEditcomptype("checkbox");
			v.add(col);
			col = new DBColumnDisplayInfo("summary","varchar","摘要");
			col.setEditcomptype("checkbox");
			v.add(col);
			// Read-only because the value comes from the account; the combobox choices come from
			// the system list CM_STANDARD.
			col = new DBColumnDisplayInfo("accstandard","number","对账方式");
			col.setEditcomptype("combobox");
			col.setSystemddl("CM_STANDARD");
			col.setReadonly(true);
			v.add(col);		
			
			return new DBTableModel(v);
		}

	}
	
	class ItemchangedHandler implements DesignableformChanged {

		public void valueChanged(String colname, String value) {
			// Only the business-date checkbox is handled. The form is copied into the model first
			// so that the redraw does not wipe other edits. Ticking it locks days at 0; unticking
			// unlocks it and restores 12.
			if(colname.equals("isbusi")){
				panel.form2dbmodel();
				if(value.equals("1")){
					panel.getDbmodel().getDBColumnDisplayInfo("days").setReadonly(true);
					panel.getDbmodel().setItemValue(0, "days", "0");
				}else{
					panel.getDbmodel().getDBColumnDisplayInfo("days").setReadonly(false);
					panel.getDbmodel().setItemValue(0, "days", "12");
				}
				panel.dbmodel2form();
			}
		}
	}

	@Override
	public void onOk() {
		// Stopping the editor first makes sure a value still being typed reaches form2dbmodel.
		panel.stopEdit();
		panel.form2dbmodel();
		super.onOk();
	}
	
}
