/*
 * Base class for modal OK/Cancel note dialogs owned by the main frame. A subclass names the
 * designable pane and may replace the column model, the loading and the validation.
 * createContentPanel builds the inner NotePane, whose createDbmodel stores the result of
 * createNoteDbmodel in notedbmodel, and then calls loadData, which uses both pane and notedbmodel.
 * On OK the form is copied into the model, and onCheck decides whether super.onOk runs. Lookup
 * columns get extra filter text for each column from getNoteHovWheres.
 */
package com.callebex.tfn.cm.note;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;

public abstract class NoteBaseDlg extends StandardOKCancelDialog {
	
	/**
	 * This is the id of the note to show; null or empty means nothing is read from the note view.
	 */
	String noteid="";
	private static final long serialVersionUID = 1L;
	
	public NoteBaseDlg(String title,String noteid) {
		super(TPMainframe.tpframe, title, true);
		this.noteid = noteid;
	}

	public JComponent createBannerPanel() {
		return null;
	}

	/**
	 * The pane must exist before loadData runs, because loadData fills notedbmodel and the pane's
	 * form.
	 */
	public JComponent createContentPanel() {
		pane = new NotePane();
		loadData();
		return pane;
	}
	
	protected void loadData(){
		if(noteid != null && noteid.length() != 0){
			// The row is selected from the t_cm_note_v view by noteid. On failure the error is
			// logged and shown, and the form keeps its empty model.
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_note_v");
			rsh.addparam("noteid", this.noteid);
			DBTableModel dm  = null;
			try {
				dm = rsh.select();
			} catch (Exception e) {
				logger.error(e);
				ErrorManager.showError("读取票据失败:" + e.getMessage());
				return;
			}
			// Existing rows are cleared before the fetched model is bound, and the result is then
			// copied into the form fields.
			notedbmodel.clearAll();
			notedbmodel.bindMemds(dm);
			pane.dbmodel2form();
		}
	}
	
	
	/**
	 * This is set in createContentPanel and stays null until then.
	 */
	protected NotePane pane = null;
	/**
	 * NotePane.createDbmodel assigns this, so getNoteDbmodel returns null before the content panel
	 * is built.
	 */
	protected DBTableModel notedbmodel = null;
	public DBTableModel getNoteDbmodel(){
		return notedbmodel;
	}
	/**
	 * These are the full note record columns. The creation fields (date, id, type, ticket number
	 * and preparer) are read-only, while the receive, reimburse and invalidation fields stay
	 * editable.
	 */
	protected  DBTableModel  createNoteDbmodel(){
		Vector<DBColumnDisplayInfo> columns = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("purchasedate","date","制单日期");
		col.setReadonly(true);
		columns.add(col);
		
		col = new DBColumnDisplayInfo("noteid","varchar","主键");
		col.setReadonly(true);
		columns.add(col);
		
		col  = new DBColumnDisplayInfo("notetype","number","票据类型");
		col.setEditcomptype("combobox");
		col.setSystemddl("CM_NOTETYPE"); 
		col.setReadonly(true);
		columns.add(col);
		
		col =  new DBColumnDisplayInfo("ticketnum","varchar","票号");
		col.setReadonly(true);
		columns.add(col);
		
		col = new DBColumnDisplayInfo("purchasemanid","number","制单人ID");
		col.setReadonly(true);
		columns.add(col);
		col = new DBColumnDisplayInfo("purchasemanname","varchar","制单人");
		// Picking an employee fills both the id column and the name column through this map from
		// lookup field to column.
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("employeeid", "purchasemanid");
		map.put("employeename", "purchasemanname");
		new CompHovHelp().SetColHov(col, "purchasemanname", "com.callebex.tfn.base.hov.EmpHov",map,"table");
		col.setReadonly(true);
		columns.add(col);
		
		col= new DBColumnDisplayInfo("receivedate","date","领取日期");
		columns.add(col);
		
		col = new DBColumnDisplayInfo("receivemanid","number","领取人ID");
		columns.add(col);
		
		col = new DBColumnDisplayInfo("receivemanname","varchar","领取人");
		map = new HashMap<String,String>();
		map.put("employeeid", "receivemanid");
		map.put("employeename", "receivemanname");
		// The receive and reimburse employee lookups also fill the department id and name columns.
		map.put("deptid", "receivedeptid");
		map.put("deptname", "receivedeptname");
		new CompHovHelp().SetColHov(col, "receivemanname", "com.callebex.tfn.base.hov.EmpHov",map,"table");
		columns.add(col);
		
		col = new DBColumnDisplayInfo("receivedeptid","number","领取部门ID");
		columns.add(col);
 
		col = new DBColumnDisplayInfo("receivedeptname","varchar","领取部门");
		map = new HashMap<String,String>();
		// The department lookup's companyid and companyname fields fill the department columns.
		map.put("companyid", "receivedeptid");
		map.put("companyname", "receivedeptname");
		new CompHovHelp().SetColHov(col, "receivedeptname", "com.callebex.tfn.base.hov.DeptHov",map,"table");
		columns.add(col);
		
		col = new DBColumnDisplayInfo("receivemoney","number","领取限额");
		// Amounts show thousands separators and two decimals, so 1234.5 displays as 1,234.50.
		col.setNumberDisplayformat("#,##0.00");
		columns.add(col);
		
		col = new DBColumnDisplayInfo("receivememo","varchar","领取说明");
		columns.add(col);
		
		col = new DBColumnDisplayInfo("reimbursedate","date","划账日期");
		columns.add(col);
		
		col = new DBColumnDisplayInfo("reimbursemanid","number","报销人ID");
		columns.add(col);
		
		col = new DBColumnDisplayInfo("reimbursemanname","varchar","报销人");
		map = new HashMap<String,String>();
		map.put("employeeid", "reimbursemanid");
		map.put("employeename", "reimbursemanname");
		map.put("deptid", "reimbursedeptid");
		map.put("deptname", "reimbursedeptname");
		new CompHovHelp().SetColHov(col, "reimbursemanname", "com.callebex.tfn.base.hov.EmpHov",map,"table");
		columns.add(col);
		
		col = new DBColumnDisplayInfo("reimbursedeptid","number","报销部门ID");
		columns.add(col);
		col = new DBColumnDisplayInfo("reimbursedeptname","varchar","报销部门");
		map = new HashMap<String,String>();
		map.put("companyid", "reimbursedeptid");
		map.put("companyname", "reimbursedeptname");
		new CompHovHelp().SetColHov(col, "reimbursedeptname", "com.callebex.tfn.base.hov.DeptHov",map,"table");
		columns.add(col);
		
		col = new DBColumnDisplayInfo("reimbursemoney","number","划账金额");
		col.setNumberDisplayformat("#,##0.00");
		columns.add(col);
		
		col = new DBColumnDisplayInfo("reimbursememo","varchar","划账说明");
		columns.add(col);
		
		col = new DBColumnDisplayInfo("invaliddate", "date", "作废日期");
		columns.add(col);
		
		col = new DBColumnDisplayInfo("invalidmanid", "number", "作废人ID");
		columns.add(col);

		col = new DBColumnDisplayInfo("invalidmanname", "varchar", "作废人");
		map = new HashMap<String, String>();
		map.put("employeeid", "invalidmanid");
		map.put("employeename", "invalidmanname");
		new CompHovHelp().SetColHov(col, "invalidmanname",
				"com.callebex.tfn.base.hov.EmpHov", map, "table");
		columns.add(col);

		col = new DBColumnDisplayInfo("invalidmemo", "varchar", "作废说明");
		columns.add(col);
		
		return new DBTableModel(columns);
	}
	
	/**
	 * This name is used for the designable pane and for its form-save handler.
	 */
	protected abstract String getPaneName();
	
	/**
	 * NotePane is an inner class so that it can call the outer getPaneName and createNoteDbmodel
	 * and can set notedbmodel.
	 */
	class NotePane extends DesignablePanel {
		private static final long serialVersionUID = 1L;

		public NotePane ( ) {
			super(getPaneName(), new PaneFormsaveHandler(getPaneName()));
			initFromDbmodelNew ( );
		}
		
		protected DBTableModel createDbmodel() {
			notedbmodel = createNoteDbmodel();
			return notedbmodel;
		}
		@Override
		public String getHovOtherWheres(String colname) {
			// The lookup filter text for each column comes from the outer getNoteHovWheres hook.
			return getNoteHovWheres(colname);
		}
	}
	
	/**
	 * By default no extra lookup conditions are added for any column.
	 */
	protected String getNoteHovWheres(String colname){
		return "";
	}
	
	@Override
	public void onOk() {
		// Any active edit is stopped before the form is copied into the model, and then onCheck
		// validates it. A nonzero result returns without calling super.onOk.
		pane.stopEdit();
		pane.form2dbmodel();
		int checkResult = onCheck();
		if(checkResult!=0){
			return;
		}
		super.onOk();
	}
	/**
	 * By default every input is accepted; 0 means valid.
	 */
	protected int onCheck(){
		return 0;	
	}

}
