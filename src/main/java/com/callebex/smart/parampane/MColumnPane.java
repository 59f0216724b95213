/*
 * Lets the user tick column titles of one component for the selected parameter row. Titles come
 * from the first component named in that row's paramcomp, and the titles already listed in
 * paramvalue as "t1,t2" start ticked. getParamvalue returns the ticked titles joined by commas in
 * table order, which the base onOk stores in paramvalue.
 */
package com.callebex.smart.parampane;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.Vector;

public class MColumnPane extends FuncParamPane {

	private static final long serialVersionUID = 1L;
	public MColumnPane(SmartParamPane parampane) {
		super(parampane);
	}

	@Override
	protected void loadData() {
		ISppaneComponent comp = getComp();
		if(comp==null) return;
	
		String columntitles[] = comp.getColumntitles();
		for(String title : columntitles){
			int r = dbmodel.getRowCount();
			dbmodel.appendRow();
			dbmodel.setItemValue(r, "title", title);
		}
		
		// The row is non-negative here because getComp returned null and ended the method when
		// nothing was selected.
		int row = panemgr.getParamtable().getRow();
		String value = panemgr.getParamdbmodel().getItemValue(row, "paramvalue");
		String[] ss = value.split(",");
		for(int i=0;i<ss.length;++i){
			String title = ss[i];
			// A saved title that is no longer among the component's columns stays unticked, so it
			// is dropped on the next save.
			int fr = dbmodel.searchColumnvalue("title", title);
			if(fr>=0)
				dbmodel.setItemValue(fr, "select", "1");
		}
	}

	@Override
	protected DBTableModel createParamDbmodel() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo(
				"title", "varchar", "列名");
		col.setTablecolumnwidth(200);
		col.setReadonly(true);
		cols.add(col);
		
		col = new DBColumnDisplayInfo(
				"select", "number", "选中");
		col.setTablecolumnwidth(100);
		col.setEditcomptype("checkbox");
		cols.add(col);
		return new DBTableModel(cols);
	}
	@Override
	protected String getParamvalue() {
		table.stopEdit();
		String value = "";
		String select = "";
		for(int i=0;i<dbmodel.getRowCount();++i){
			select = dbmodel.getItemValue(i, "select");
			// Only the value "1" counts as ticked; with titles A, B, C and only A and C ticked,
			// the result is "A,C".
			if(select.equals("1")){
				if(value.length()==0)
					value = dbmodel.getItemValue(i, "title");
				else
					value += "," + dbmodel.getItemValue(i, "title");
			}
				
		}
		return value;
	}
	@Override
	protected ISppaneComponent getComp() {
		int row = panemgr.getParamtable().getRow();
		if(row<0) return null;
		String compname = panemgr.getParamdbmodel().getItemValue(row, "paramcomp");
		if(compname==null || compname.length()==0) return null;
		// Only the first name of a comma list is used, so "grid1,grid2" looks up grid1.
		String cn = compname.split(",")[0];
		ISppaneComponent comp = panemgr.getCompmgr().getComp(cn);
		return comp;
	}
}
