/*
 * Builds a structure analysis that shows each item's amount and its share as a percentage. The
 * display and data layouts share field names, and the data layout adds an item column; itemtype
 * and genmode exist in both, but onRemoveColumn takes them out of the right table.
 * genAnalysisDbmodel fills comp's analysis model through StructMode, which receives the report,
 * data and item models only. onMegreTable groups amount and strucrate under a header naming the
 * analysis period.
 */
package com.callebex.tfn.als.common.editor;

import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.als.common.mode.StructMode;

import java.util.ArrayList;
import java.util.Vector;

public class StructEditor extends AnalysisBaseEditor {

	public DBTableModel getRightDBModel() {
		Vector<DBColumnDisplayInfo> infos=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=null;
		col=new DBColumnDisplayInfo("amount","number","金额");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		col=new DBColumnDisplayInfo("strucrate","number","结构(%)");
		col.setNumberDisplayformat("#,##0.00##");
		infos.add(col);
		col=new DBColumnDisplayInfo("itemtype","number","项目类别");	
		infos.add(col);
		col=new DBColumnDisplayInfo("genmode","number","取值方式");
		infos.add(col);
		return new DBTableModel(infos);
	}

	public DBTableModel getAlsDBModel() {
		Vector<DBColumnDisplayInfo> infos=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("item","varchar");
		infos.add(col);
		col=new DBColumnDisplayInfo("amount","number");
		infos.add(col);
		col=new DBColumnDisplayInfo("strucrate","number");
		infos.add(col);
		col=new DBColumnDisplayInfo("itemtype","number");
		infos.add(col);		
		col=new DBColumnDisplayInfo("genmode","number");
		infos.add(col);
		return new DBTableModel(infos);
	}

	/**
	 * Clearing comes first, so when setMergeText returns "" (no condition row), setMergeInfos
	 * returns early and the table is merged with no group at all.
	 */
	public void onMegreTable() {
		comp.getAlstable().setMergeinfos(null);//清空
		String strchcolumns=setMergeText();
		setMergeInfos(strchcolumns);
		comp.getAlstable().setAnalysisMerge();
	}
	/**
	 * For example, alssel 1 with alsmonth 6 gives "<alsyear>年第6期", alssel 3 gives only
	 * "<alsyear>年", and any other alssel gives 未知标题.
	 */
	private String setMergeText(){
		String textinfo=null;
		if(conditemodel==null||conditemodel.getRowCount()==0) return "";
		String alssel=conditemodel.getItemValue(0,"alssel");		
		String alsyear=conditemodel.getItemValue(0,"alsyear");

		if(alssel.equals("1")){
			String alsmonth=conditemodel.getItemValue(0,"alsmonth");
			textinfo=alsyear+"年"+"第"+alsmonth+"期";
		}else if(alssel.equals("2")){
			String alsquarter=conditemodel.getItemValue(0,"alsquarter");
			textinfo=alsyear+"年"+"第"+alsquarter+"季";
		}else if(alssel.equals("3")){
			textinfo=alsyear+"年";
		}else{
			textinfo="未知标题";
		}		
		return textinfo;
	}
	
	protected void setMergeInfos(String title){
		if(title==null||title.length()==0) return;
		ArrayList<ColumnMergeInfo> mergeinfos =new ArrayList<ColumnMergeInfo>();
		// The group runs from amount to strucrate.
		ColumnMergeInfo info=new ColumnMergeInfo(title,"amount","strucrate");
		mergeinfos.add(info);
		comp.getAlstable().setMergeinfos(mergeinfos);
	}
	public void onRemoveColumn() {
		comp.getAlstable().getRighttable().removeColumn("itemtype");
		comp.getAlstable().getRighttable().removeColumn("genmode");
	}
	public void genAnalysisDbmodel(DBTableModel rptitemmodel,
			DBTableModel rptdatamodel, DBTableModel alsitemmodel,
			DBTableModel templatemodel) {
		StructMode mode = new StructMode(); 
		mode.getAnalysismodel(rptitemmodel, rptdatamodel, alsitemmodel, comp.getAlsdbmodel());//调用分析模型
	}
}
