/*
 * Frozen-column table for analysis results. Its left part has one item column and its right part
 * one result column, each under a multi-level header with sorting and column reordering turned
 * off. init sets number scales from the account set's parameters before the base init.
 * setAnalysisMerge rebuilds the right header's merges from mergeinfos, so setMergeinfos must be
 * called first for new merges to appear.
 */
package com.callebex.tfn.als.common;

import com.callebex.ide.freezetable.CFreezecolTable;
import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.ide.freezetable.LevelMerger;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.util.ArrayList;
import java.util.Vector;

public class AnalysisBaseTable extends CFreezecolTable {
	private static final long serialVersionUID = 1L;

	private LevelMerger levelmerger;
	public AnalysisBaseTable(DBTableModel dbmodel) {
		super(dbmodel, 0);
		lefttable.setReadonly(true);
		righttable.setReadonly(true);
	}
	protected void init(){
		setScale();
		super.init();
	}
	private ArrayList<ColumnMergeInfo> mergeinfos = null;

	protected void createLefttable() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("item","varchar","\u9879\u76ee");
		cols.add(col);
		leftdbmodel = new DBTableModel(cols);
		lefttable = new CEditableTable(leftdbmodel);

		TableXUIHelper.updateTableBodyUI(lefttable,true);
		
		CMultilevelTableheader lmtablehead = new CMultilevelTableheader(
				lefttable.getColumnModel());
		lefttable.setTableHeader(lmtablehead);
		LevelMerger lefttabletitlelevelmerger = new LevelMerger();
		lmtablehead.addLevelMerger(lefttabletitlelevelmerger);
		lmtablehead.setReorderingAllowed(false);
		
		lefttable.setSortable(false);
	}

	protected void createRighttable() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("result","varchar","\u5206\u6790\u7ed3\u679c");
		cols.add(col);
		rightdbmodel = new DBTableModel(cols);
		righttable = new CEditableTable(rightdbmodel);		
		TableXUIHelper.updateTableBodyUI(righttable,true);
		CMultilevelTableheader rmtablehead = new CMultilevelTableheader(
				righttable.getColumnModel());
		righttable.setTableHeader(rmtablehead);
		// Kept as a field so setAnalysisMerge can change the right header's merges; the left
		// header's merger is local and gets no merges here.
		levelmerger = new LevelMerger();
		rmtablehead.addLevelMerger(levelmerger);
		rmtablehead.setReorderingAllowed(false);
		
		righttable.setSortable(false);
	}
	
	public void setAnalysisMerge(){
		
		// The size is read once, and each existing merge is removed before the stored list is
		// added; a null list leaves the header with no merges.
		Vector<ColumnMergeInfo> infos = levelmerger.getMergeinfos();
		int sss = infos.size();
		for(int i=0;i<sss;i++){
			levelmerger.removeMerginfos(infos.get(i));
		}
		if( mergeinfos == null) return ;
		for(int i=0;i < mergeinfos.size();i++){
			levelmerger.addMergerinfo(mergeinfos.get(i));
		}
	}
	public void setMergeinfos(ArrayList<ColumnMergeInfo> mergeinfos) {
		this.mergeinfos = mergeinfos;
	}
	public ArrayList<ColumnMergeInfo> getMergeinfos() {
		return mergeinfos;
	}
	/**
	 * Only swaps the model reference; callers such as onProcDbmodel refresh the view afterwards
	 * with dbmodelChanged.
	 */
	public void setTableModel(DBTableModel dbmodel){
		this.dbmodel = dbmodel;
	}


	@Override
	protected int calcTableheadHeight() {
		// Fixed header height, whatever the number of header levels.
		return 60;
	}
	private void setScale(){
		// Both scales come from the system parameters of the current operator's account set. Each
		// step above 2 appends one optional digit to the default pattern: qtyscale 4 turns
		// "#,##0.##" into "#,##0.####", and pricescale 6 turns "#,##0.00" into "#,##0.00####".
		// Scales of 2 or less leave the patterns unchanged.
		qtyscale = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).qtyscale;
		pricescale = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).pricescale;
		if(qtyscale > 2){
			for(int i=2;i<qtyscale;i++){
				qtyformat += "#";
			}
		}
		if(pricescale > 2){
			for(int i=2;i<pricescale;i++){
				priceformat += "#";
			}
		}
	}
	public  int qtyscale = 4;
	public  int pricescale = 6;
	public String qtyformat = "#,##0.##";
	public String priceformat = "#,##0.00";
}
