/*
 * Builds the ledger account daily report query component on top of BookBaseComp. It supplies the
 * result model, the split table, the query command name and the condition form columns, and it
 * overrides several base-class callbacks. When a server response is set, setResultDatamodel
 * creates an AccBookEditor from the book object; rebuildData and reCalcData do nothing until that
 * has happened. switchColumn rebuilds the right-hand model and its columns from the quantity
 * checkbox and the chosen currency. The filter label that onPage adds is rewritten by addInfo each
 * time the aux dialog is confirmed.
 */
package com.callebex.tfn.gl.client.book.accountledger;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.book.accountbooks.bookaux.BookAuxDlg;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;

import org.apache.log4j.Category;

/**
 * 总账.账簿.科目日报表
 * 
 */
public class AccbookComp extends BookBaseComp {
	
	
	/**
	 * log4j category named after this class.
	 */
	Category logger=Category.getInstance(AccbookComp.class);
	
	public static final String COMPNAME="总账.账簿.科目日报表查询元件";
	
	/**
	 * Null until setResultDatamodel runs, so rebuildData and reCalcData return early on any call
	 * before the first server response.
	 */
	AccBookEditor editor = null;
	
	/**
	 * Created in onPage and rewritten by addInfo; it is still null before onPage, which is why
	 * addInfo checks it.
	 */
	JLabel jlb=null;
	
	public AccbookComp() {
		
		compname = AccbookComp.COMPNAME;
		comptype = "表格";
		compdesc = "科目日报表查询";
		
		initComp();
	} 
	
	public static AccbookComp createComp() {
		AccbookComp comp = new AccbookComp();
		
		return comp;
	} 
	@Override
	protected void createTable() {
		// The table wraps accountdbmodel, so that field must already be set by createDbmodel when
		// this runs.
		accounttable = new AccLedgerTable(accountdbmodel);
	}
	@Override
	protected void createDbmodel() {
		accountdbmodel = new AccbookDBModel();		
	} 
	@Override
	protected String queryCommand() {
		return "GL:查询科目日报表";
	}
	
	protected void switchColumn() {

		// Stops the open edit and copies form values into the condition model, so the cbqty and
		// fmid values read below are the ones the user entered.
		inputcondpane.stopEdit();
		inputcondpane.form2dbmodel();
		
		// The result model and both halves are emptied before the right model is replaced, so no
		// rows remain laid out for the old columns.
		accountdbmodel.clearAll();
		accounttable.getLeftdbmodel().clearAll();
		accounttable.getRightdbmodel().clearAll();
		boolean isqty = inputcondpane.getDbmodel().getItemValue(0, "cbqty").equals("1") ;
		String fmid = inputcondpane.getDbmodel().getItemValue(0, "fmid");
		// An empty or null currency selection is treated as all currencies, using the manager's
		// all-currency id.
		if(fmid==null||fmid.length()==0)
			fmid = fmmgr.getAll_fmid();

		// iscur and iscom compare the chosen id with getCur_fmid and getCom_fmid; the getCom_fmid
		// value is also passed on as comid for the column names.
		boolean iscur = fmid.equals(fmmgr.getCur_fmid());
		String comid = fmmgr.getCom_fmid();
		boolean iscom = fmid.equals(comid);
		AccLedgerTable ztable =(AccLedgerTable)accounttable;

		// The new right model depends on auxdb and the three flags, and bindMemds ties it to
		// accountdbmodel.
		DBTableModel newdm=ztable.createDyndbmodel(auxdb, isqty, iscur, iscom ,comid);
		newdm.bindMemds(accountdbmodel);
		accounttable.setRightdbmodel(newdm);
		// The model is set on the wrapper and on the right table itself, then the edit properties
		// are reset and the table is made read-only.
		accounttable.getRighttable().setModel(newdm);
		accounttable.getRighttable().resetEditprop();
		accounttable.getRighttable().setReadonly(true);
		
		// Column removal and the merge end column use the same flags as the model above, so the
		// visible columns match it.
		ztable.removeDyntablecolumn(isqty,iscur,comid);
		ztable.setBookMergeendcol(isqty,iscur,iscom,comid);
		
	}
	
	protected void rebuildData(){
		if(editor==null)
			return;
		// Hands the condition model to the editor; any value the call returns is not used.
		editor.onBuildBookDataModel(inputcondpane.getDbmodel());
	} 
	@Override
	protected void reCalcData() {
		if(editor==null)
			return;
		// The editor builds a new model from the conditions; accountdbmodel is cleared and bound
		// to it, then the table is told of the change and both halves are resized to fit.
		DBTableModel dm= editor.onBuildBookData(inputcondpane.getDbmodel());
		accountdbmodel.clearAll();
		accountdbmodel.bindMemds(dm);
		accounttable.dbmodelChanged();
		accounttable.getLefttable().autoSize();
		accounttable.getRighttable().autoSize();
	}
	@Override
	protected int onPage() {
		// This starting text is the same one addInfo falls back to when no aux filter is set.
		jlb=new JLabel("不过滤辅助核算");
		jlb.setForeground(new Color(230,230,230));
		jlb.setName("信息");
		inputcondpane.add(jlb);
		// Start and end dates both default to the operate date, so checkcond passes on first open
		// unless the user clears them.
		inputcondpane.getDbmodel().setItemValue(0,"scredate", this.getOperatedate());
		inputcondpane.getDbmodel().setItemValue(0,"ecredate", this.getOperatedate());
		return super.onPage();
	} 
	@Override
	protected void onBookAuxOK() {
		// The label is updated before the base class handles the confirmation.
		addInfo();
		super.onBookAuxOK();
	} 
	/**
	 * Joins auxname over all auxdb rows, e.g. rows A and B give "过滤核算项目：A,B"; a null or empty
	 * auxdb leaves the default text.
	 */
	private void addInfo(){
		String infos ="";
		if(auxdb!=null&&auxdb.getRowCount()>0){
			for(int r = 0;r<auxdb.getRowCount();r++){
			     if(infos.length()==0){
			    	 infos = "过滤核算项目："+auxdb.getItemValue(r,"auxname");
			     }else{
			    	 infos+=","+auxdb.getItemValue(r,"auxname");
			     }
			} 
		}
		if(infos==null||infos.length()==0){
			infos="不过滤辅助核算";
		}
		if(jlb!=null)
		jlb.setText(infos);
		
	}
	@Override
	protected BookAuxDlg createBookAuxDlg() {
		return super.createBookAuxDlg();
	}
	@Override
	protected void setResultDatamodel(ServerResponse resp) {
		super.setResultDatamodel(resp);
		// A new editor is made on each response, so it always wraps the latest book object.
		editor = new AccBookEditor(this.getBookObject());
	} 
	
	@Override
	protected DBTableModel createCondDbmodel() {
		
			// These column names are the keys later read through getItemValue by checkcond,
			// switchColumn, condValueChanged and onPage.
			Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>(); 
			DBColumnDisplayInfo col;
			col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");	cols.add(col); 
			
			col = new DBColumnDisplayInfo("scredate", "date", "开始日期");	cols.add(col); 

			col = new DBColumnDisplayInfo("ecredate", "date", "结束日期");	cols.add(col); 

			col = new DBColumnDisplayInfo("saccountcode", "varchar", "科目范围");
			HashMap<String, String> saccountmap = new HashMap<String, String>() ;
			saccountmap.put("accountid", "saccountid");		
			saccountmap.put("accountcode", "saccountcode");
			// The lookup maps its accountid and accountcode fields to saccountid and saccountcode;
			// the end-account lookup below does the same with the e-prefixed columns.
			new CompHovHelp().SetColHov(col, "saccountcode", "com.callebex.tfn.base.hov.AccountHov", saccountmap,"card" );
			cols.add(col); 
			
			col = new DBColumnDisplayInfo("saccountid", "varchar", "开始科目ID");	cols.add(col); 

			col = new DBColumnDisplayInfo("eaccountcode", "varchar", "至");
			HashMap<String, String> eaccountmap = new HashMap<String, String>() ;
			eaccountmap.put("accountid", "eaccountid");		
			eaccountmap.put("accountcode", "eaccountcode");
			new CompHovHelp().SetColHov(col, "eaccountcode", "com.callebex.tfn.base.hov.AccountHov", eaccountmap,"card" );
			cols.add(col); 
			
			col = new DBColumnDisplayInfo("eaccountid", "varchar", "截止科目ID");	cols.add(col); 

			col = new DBColumnDisplayInfo("saccountlevel", "number", "科目级次");	
			col.setEditcomptype("combobox");
			// accountstage is parsed as an int: a value of 4 yields items 1 to 4, zero or less
			// yields none, and a non-numeric value throws NumberFormatException.
			for (int i=1;i<=Integer.parseInt(accountstage);i++)
			col.addComboxBoxItem(i+"", i+"");
			cols.add(col); 
			
			col = new DBColumnDisplayInfo("eaccountlevel", "varchar", "至");	
			col.setEditcomptype("combobox");
			for (int i=1;i<=Integer.parseInt(accountstage);i++)
			col.addComboxBoxItem(i+"", i+"");
			cols.add(col); 
			
			col = new DBColumnDisplayInfo("fmid", "number", "币    别");
			col.setEditcomptype("combobox");
			// Stored value is fmid and shown text is fmname, both taken from the manager's default
			// dropdown model.
			DBTableModel dm =fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_DEF);
			for (int i = 0; i < dm.getRowCount(); i++)
				col.addComboxBoxItem(dm.getItemValue(i,"fmid"), dm.getItemValue(i,"fmname"));
			cols.add(col);
			
			col = new DBColumnDisplayInfo("cbnoamount", "number", "无发生额不显示");
			col.setEditcomptype("checkbox");	cols.add(col); 

			col = new DBColumnDisplayInfo("cbnorem", "number", "无余额不显示");
			col.setEditcomptype("checkbox");	cols.add(col); 

			col = new DBColumnDisplayInfo("cbunrec", "number", "含未记账");
			col.setEditcomptype("checkbox");	cols.add(col); 

			col = new DBColumnDisplayInfo("cbstopaccount", "number", "显示禁用科目");
			col.setEditcomptype("checkbox");	cols.add(col); 

			col = new DBColumnDisplayInfo("cbqty", "number", "数量核算");
			col.setEditcomptype("checkbox");	cols.add(col); 
			
			col = new DBColumnDisplayInfo("cbaccountunit", "number", "显示科目定义单位");
			col.setEditcomptype("checkbox"); 
			col.setReadonly(true);
			cols.add(col); 
			
			col = new DBColumnDisplayInfo("saccyear", "number", "期间范围");	cols.add(col); 
			
			col = new DBColumnDisplayInfo("saccmonth", "number", "起始月");	cols.add(col); 

			col = new DBColumnDisplayInfo("eaccyear", "varchar", "至");	cols.add(col); 
			
			col = new DBColumnDisplayInfo("eaccmonth", "number", "结束月");	cols.add(col); 
		
			return new DBTableModel(cols); 

	} 

	@Override
	protected int checkcond() {
		// Copies the form first so the checks see what is currently typed.
		inputcondpane.form2dbmodel();
		
		String scredate =  inputcondpane.getDbmodel().getItemValue(0, "scredate");
		// A null, empty or "0000-00-00" start date shows the error and returns -1; the end date is
		// checked the same way, and 0 means both passed.
		if(scredate==null||scredate.length()==0||scredate.equals("0000-00-00")){
			ErrorManager.showError("请输入日期范围后再进行查询!");
			return -1;
		}
		String ecredate =  inputcondpane.getDbmodel().getItemValue(0, "ecredate");
		if(ecredate==null||ecredate.length()==0||ecredate.equals("0000-00-00")){
			ErrorManager.showError("请输入日期范围后再进行查询!");
			return -1;
		}
		return 0;
	}

	/**
	 * Empty override, so the base version does not run for this component; the same holds for
	 * onChangedMonthCombox below.
	 */
	@Override
	protected void initAccountsetInfo() {
		
	}

	@Override
	protected void onChangedMonthCombox(String accyear, String column) {
		
	}
	protected void condValueChanged(String colname,String value){
		if(colname.equals("scredate")){
			// Picking a start date copies it into ecredate, giving a one-day range; form2dbmodel
			// runs first so other unsaved edits survive the dbmodel2form refresh.
			inputcondpane.form2dbmodel();
			inputcondpane.getDbmodel().setItemValue(0, "ecredate", value);
			inputcondpane.dbmodel2form();
		}else
		    super.condValueChanged(colname, value);
	}
	
	/**
	 * Returns the same component as createComp, typed as Compbase.
	 */
	public static Compbase createComp_2() {
		
		return createComp();
	}
}
