/*
 * Lets the user give a value to each column title of the component named in the selected row's
 * paramcomp, found through the base getComp. Stored values use "title:value" pairs joined by
 * commas, and loadData fills the value column from matching titles. Extra toolbar buttons with
 * preset labels write their label into the value cell of the selected grid row. getParamvalue
 * writes back only the titles that have a value.
 */
package com.callebex.smart.parampane;

import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JPanel;

public class PColumnPane extends FuncParamPane {

	private static final long serialVersionUID = 1L;

	public PColumnPane(FuncControllerParamPane parampane) {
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
		
		int row = panemgr.getParamtable().getRow();
		String value = panemgr.getParamdbmodel().getItemValue(row, "paramvalue");
		String[] ss = value.split(",");
		String pv[] = null;
		for(int i=0;i<ss.length;++i){
			String pvalue = ss[i];
			// Each pair splits on ":", so "amount:5,rate:x" sets 5 for title amount and x for
			// title rate; pairs whose title is not found are ignored.
			pv = pvalue.split(":");
			int fr = dbmodel.searchColumnvalue("title", pv[0]);
			if(fr>=0)
				dbmodel.setItemValue(fr, "value", pv[1]);
		}
	}
	@Override
	protected JPanel createEastPane() {
		JPanel jp = super.createEastPane();
		// Each label is used as the button text and also as the value written into the cell.
		String cols[] = new String[]{//当前账套,当前会计年,当前会计期,当前操作日期,当前系统日期,当前用户,本位币,
				"当前账套",
				"当前会计年",
				"当前会计期",
				"当前操作日期",
				"当前系统日期",
				"当前用户",
				"本位币"
		};
		JideButton jbtn = null;
		for(int i=0;i<cols.length;++i){
			jbtn = new JideButton(cols[i]);
			jbtn.setName(cols[i]);
			// These buttons do not match the "设置" command, so the handler sends them to
			// onOtherActionCommand.
			jbtn.addActionListener(new JButtonActionHandler());
			jp.add(jbtn);
		}
		return jp;
	}
	@Override
	protected void onOtherActionCommand(ActionEvent e) {
		table.stopEdit();
		// The value goes to the selected row of this grid; nothing happens when no row is
		// selected.
		int row = table.getRow();
		if(row<0) return;
		dbmodel.setItemValue(row, "value", e.getActionCommand());
	}
	@Override
	protected DBTableModel createParamDbmodel(){
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("title", "varchar", "列名");
		col.setTablecolumnwidth(200);
		col.setReadonly(true);
		cols.add(col);
		
		col = new DBColumnDisplayInfo("value", "number", "值");
		col.setTablecolumnwidth(100);
		cols.add(col);
		return new DBTableModel(cols);
	}
	@Override
	protected String getParamvalue() {
		table.stopEdit();
		String value = "";
		String pv = "";
		for(int r=0;r<dbmodel.getRowCount();++r){
			pv = dbmodel.getItemValue(r, "value");
			// Rows with an empty value are left out, so a title with no value disappears from the
			// stored string.
			if(pv!=null && pv.length()!=0){
				pv = dbmodel.getItemValue(r, "title") + ":" + pv;
				if(value.length()==0)
					value = pv;
				else
					value += "," + pv;
			}
		}
		return value;
	}

}
