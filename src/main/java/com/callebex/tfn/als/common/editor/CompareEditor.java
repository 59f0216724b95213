/*
 * Builds a comparison analysis that sets a comparison amount beside the current amount, with trend
 * and increase/decrease figures. getRightDBModel gives labelled, formatted display columns, and
 * getAlsDBModel gives the same field names plus an item column for the data. genAnalysisDbmodel
 * fills comp's analysis model through CompareMode. onMegreTable relabels the comparison column
 * from the condition row and groups the remaining figures under a header naming the analysis
 * period.
 */
package com.callebex.tfn.als.common.editor;

import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.MultileinTableheadcellRender;
import com.callebex.tfn.als.common.mode.CompareMode;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.TableColumnModel;

public class CompareEditor extends AnalysisBaseEditor {
	/**
	 * The field names match getAlsDBModel apart from item, so each data field lines up with its
	 * display column; genmode is later taken out by onRemoveColumn.
	 */
	public DBTableModel getRightDBModel() {
		Vector<DBColumnDisplayInfo> infos=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=null;
		col=new DBColumnDisplayInfo("compareamount","number","比较数");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		col=new DBColumnDisplayInfo("amount","number","金额");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		col=new DBColumnDisplayInfo("trendrate","number","趋势(%)");
		col.setNumberDisplayformat("#,##0.00##");
		infos.add(col);
		col=new DBColumnDisplayInfo("addsubamount","number","增减额");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		col=new DBColumnDisplayInfo("addsubrate","number","增减(%)");
		col.setNumberDisplayformat("#,##0.00##");
		infos.add(col);		
		col=new DBColumnDisplayInfo("genmode","number","取值方式");		
		infos.add(col);
		return new DBTableModel(infos);
	}

	public DBTableModel getAlsDBModel() {
		Vector<DBColumnDisplayInfo> infos=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("item","varchar");
		infos.add(col);
		col=new DBColumnDisplayInfo("compareamount","number");
		infos.add(col);
		col=new DBColumnDisplayInfo("amount","number");
		infos.add(col);
		col=new DBColumnDisplayInfo("trendrate","number");
		infos.add(col);
		col=new DBColumnDisplayInfo("addsubamount","number");
		infos.add(col);
		col=new DBColumnDisplayInfo("addsubrate","number");
		infos.add(col);
		col=new DBColumnDisplayInfo("genmode","number");
		infos.add(col);
		return new DBTableModel(infos);
	}
	/**
	 * Unlike the other editors, this passes both the case model and the condition model on to
	 * CompareMode; comp must be set first, because its analysis model receives the result.
	 */
	public void genAnalysisDbmodel(DBTableModel rptitemmodel,
			DBTableModel rptdatamodel, DBTableModel alsitemmodel,
			DBTableModel templatemodel) {
		CompareMode mode = new CompareMode(); 
		mode.getAnalysismodel(rptitemmodel, rptdatamodel, alsitemmodel,
						alscasemodel, conditemodel, templatemodel,
						comp.getAlsdbmodel());
	}
	/**
	 * Existing merges are cleared and reapplied before the comparison header is set; the period
	 * group is then rebuilt and applied again. This needs a condition row 0 with comparetype
	 * filled in.
	 */
	public void onMegreTable() {
		String textinfo="";
		comp.getAlstable().setMergeinfos(null);
		comp.getAlstable().setAnalysisMerge();	
		// comparetype 1 gives 年初数 (opening amount), 2 gives 预算数 (budget) and 3 builds a period
		// label from the *2 fields. For example, alssel 2 with alsquarter2 3 gives
		// "<alsyear2>年第3季". Any other comparetype leaves the header as an empty string.
		String comparetype=conditemodel.getItemValue(0,"comparetype");
		if(comparetype.equals("1")){			
			textinfo="年初数";		
		}else if(comparetype.equals("2")){
			textinfo="预算数";
		}else if(comparetype.equals("3")){
			String alssel=conditemodel.getItemValue(0,"alssel");
			String alsyear=conditemodel.getItemValue(0,"alsyear2");
			if(alssel.equals("1")){
				String alsmonth=conditemodel.getItemValue(0,"alsmonth2");
				textinfo=alsyear+"年"+"第"+alsmonth+"期";
			}else if(alssel.equals("2")){
				String alsquarter=conditemodel.getItemValue(0,"alsquarter2");
				textinfo=alsyear+"年"+"第"+alsquarter+"季";
			}else if(alssel.equals("3")){
				textinfo=alsyear+"年";
			}else{
				textinfo="未知";
			}			
		}
		TableColumnModel cm=comp.getAlstable().getRighttable().getColumnModel();
		int i=comp.getAlstable().getRighttable().getColumnviewindex("compareamount");
		cm.getColumn(i).setHeaderValue(textinfo);
		cm.getColumn(i).setHeaderRenderer(new MultileinTableheadcellRender(textinfo));
		String strchcolumns=setMergeText();
		setMergeInfos(strchcolumns);
		comp.getAlstable().setAnalysisMerge();
	}
	/**
	 * Builds the group title from the analysis period fields (alsyear, alsmonth, alsquarter), not
	 * from the *2 comparison fields. It returns "" when there is no condition row, and
	 * setMergeInfos then adds no group.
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
		// One group named by the title runs from amount to addsubrate, so the relabelled
		// compareamount column stays outside it.
		ColumnMergeInfo info=new ColumnMergeInfo(title,"amount","addsubrate");
		mergeinfos.add(info);
		comp.getAlstable().setMergeinfos(mergeinfos);
	}
	public void onRemoveColumn() {
		comp.getAlstable().getRighttable().removeColumn("genmode");		
	}
}
