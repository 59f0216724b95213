/*
 * Builds the annual budget grid and fits its columns to the account's auxiliary accounting.
 * createComp creates the table from its component definition, loads advanced properties and
 * installs a two-level header over paired budget columns. The calls must run in order: setInfo,
 * then init, then onAfterPage or onAfterAdd. init reads info to fill three parallel arrays, and
 * onAfterPage uses them to show only the auxiliary name columns the account enables.
 */
package com.callebex.tfn.gl.client.budget;

import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.ide.freezetable.LevelMerger;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tfn.common.extension.ExtcolnumHelper;
import com.callebex.tfn.manager.account.AccountingTablehelper;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.listener.CellValueHovSetListener;

import org.apache.log4j.Category;

/**
 * 表定义-【总账.科目预算.年预算_table】
 */
public class YBudgetComp extends Tablecomp {


	public static final String COMPNAME = "总账.科目预算.年预算_table";
	public static final String COMPDESC = "年预算";
	
	Category logger =Category.getInstance(YBudgetComp.class);
	
	/**
	 * These are parallel arrays with the same index order: accountings[i] is the enable flag for
	 * names[i] and itemid[i]. They stay null until init runs.
	 */
	String [] accountings = null;
	String [] names = null;
	String [] itemid = null;

	public YBudgetComp(){
		this.compname = COMPNAME;
		this.comptype = "表格";
		this.compdesc = COMPDESC;
		this.title = COMPDESC;
	};

	/**
	 * 表"YBudget"的表格组件设置
	 */
	public static YBudgetComp createComp (){
		CompModel compmodel = CompModel.create(COMPNAME);
		YBudgetComp comp = new YBudgetComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		CompCreatBase.onTablecompBase(compmodel, comp);
		comp.loadAdvanceprop();
		onMergerMTable(comp.getTable());
		return comp;
	}
	
	/**
	 * Each ColumnMergeInfo groups a current column and its "last" column under one caption, for
	 * example maxbudget and lastmaxbudget under the maximum-balance title. The new header is built
	 * on mtable's own column model so the merges apply to that table.
	 */
	private static void onMergerMTable(CEditTableRowindicate mtable){
		ColumnMergeInfo mergeinfo; 
		LevelMerger levelmerger = new LevelMerger();
		mergeinfo= new ColumnMergeInfo("最高预算余额","maxbudget","lastmaxbudget");
		levelmerger.addMergerinfo(mergeinfo);
		mergeinfo= new ColumnMergeInfo("最低预算余额","minbudget","lastminbudget");
		levelmerger.addMergerinfo(mergeinfo);
		mergeinfo= new ColumnMergeInfo("实际余额","realbudget","lastrealbudget");
		levelmerger.addMergerinfo(mergeinfo);
		
		CMultilevelTableheader mtablehead = new CMultilevelTableheader(mtable.getColumnModel());
		mtable.setTableHeader(mtablehead);

		mtablehead.addLevelMerger(levelmerger);
		mtablehead.setReorderingAllowed(false);
	}

	/**
	 * Stays null until setInfo is called. init and onAfterAdd dereference it.
	 */
	private BudgetInfo info =null;
	
	public int onAfterPage(CellValueHovSetListener listener)
	{
		adjTableColumn();
		AccountingTablehelper.onInstallHelpListener(table, listener);
		return 0;
	}
	
	/**
	 * mr is the model index of the newly added row. The new row is stamped with the budget's
	 * account set, year, account and currency so it belongs to the same budget as the page.
	 */
	public  int onAfterAdd( int mr) {
		getDbmodel().setItemValue(mr, "accountsetid", info.getAccountsetid());
		getDbmodel().setItemValue(mr, "accyear", info.getAccyear());
		getDbmodel().setItemValue(mr, "accountid", info.getAccountid());
		getDbmodel().setItemValue(mr, "fmid", info.getFmid());
		dataChanged(mr);
		return 0;
	}
	
	private void adjTableColumn()
	{
		int idx = -1;
		// Every name column currently in view is removed first, so repeated calls never leave a
		// column twice.
		for(int i=0; i<names.length; i++)
		{
			idx = table.getColumnviewindex(names[i]);
			if(idx>=0)
			 table.removeColumn(names[i]);
		}
		
		// Only a flag equal to "1" shows a column, and a null flag throws NullPointerException.
		// Each shown column is moved to view index 1, so later ones push earlier ones right. For
		// example, with ext1 and dept enabled, extname1 goes to 1, then deptname goes to 1 and
		// extname1 shifts to 2. The newidx>0 test skips the move when the column is not found (-1)
		// or is already at index 0.
		for(int i=0; i<accountings.length; i++)
		{
			if(accountings[i].equals("1"))
			{
				table.addColumn(names[i]);
				int newidx = table.getColumnviewindex(names[i]);
				getDbmodel().getDBColumnDisplayInfo(names[i]).setReadonly(false);
				if(newidx>0)
				 table.moveColumn(newidx,1);
			}
		}
		ExtcolnumHelper.onExtsionMultTitle(table,"t_gl_account","t_gl_account_v");
	}
	
	/**
	 * The flag order here fixes the order of all three arrays, ext6 first and dept last, and
	 * adjTableColumn relies on that order.
	 */
	public void init()
	{
		accountings = new String[]{info.getExt6flag(),info.getExt5flag(),info.getExt4flag(),info.getExt3flag(),
				info.getExt2flag(),info.getExt1flag(),
				info.getGoodsccounting(),info.getProjectaccounting(),
				info.getManaccounting(),info.getCompanyaccounting(),info.getDeptaccounting()};
		 
		itemid = new String[]{"ext6id","ext5id","ext4id","ext3id","ext2id","ext1id",
				 "goodsid",
				 "projectid",
				 "employeeid",
				 "companyid",
				 "deptid"};
		
		names = new String[]{"extname6","extname5","extname4","extname3","extname2","extname1",
				 "goodsname",
				 "projectname",
				 "employeename",
				 "companyname",
				 "deptname"};	
	}

	public BudgetInfo getInfo() {
		return info;
	}

	public void setInfo(BudgetInfo info) {
		this.info = info;
	}

	public String[] getAccountings() {
		return accountings;
	}

	public String[] getNames() {
		return names;
	}

	public String[] getItemid() {
		return itemid;
	}

	public static Compbase createComp_2() {
		return createComp();
	}
}
