/*
 * Copies data between a table component and a card component. onTableToFrom pulls the table's
 * selected row into the card's current row, either the whole row or only the listed columns.
 * onFromToTable writes one value into the table's selected row. Both then call dataChanged on the
 * row they changed.
 */
package com.callebex.smart.libraries;

import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.np.gui.control.DBTableModel;

public class DCGeneralLibrary {
	/**
	 * 功能：将表体选中行的数据取到卡片（表头）中
	 * @param comp_t    表体控件
	 * @param comp_f    卡片控件
	 * @param colnames  信息项（逗号分隔的标题），为空时整行绑定
	 */
	public static void onTableToFrom(Tablecomp comp_t,Cardcomp comp_f,String colnames){
		// Called before the card model is read or replaced, so the card's editing is stopped
		// first.
		comp_f.stopEdit();

		int srow = comp_t.getRow(); //取表体选中行
		int count = comp_t.getDbmodel().getRowCount(); //取表体行数
		// A selected row index past the last table row leaves the card untouched.
		if(count < srow +1)
			return;
		// With no table selection the card is reset to a single empty row at index 0, marked as
		// saved.
		if(srow<0){  //表体没有选中行，卡片清空为一空行
			comp_f.getDbmodel().clearAll();
			comp_f.getDbmodel().appendRow();
			comp_f.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
			comp_f.dataChanged();
			return;
		}
		
		int trow = comp_f.getRow(); //取卡片选中行
		if(trow<0)
			return;

		String colname="",value="";
		if(colnames==null||colnames.length()==0){ //执行通用功能，
			comp_f.getDbmodel().bindDbmodel(comp_t.getDbmodel(), srow, trow);
		}else{ //执行取信息项的值功能
			// Each entry is a table column title, e.g. "Name,Code". It is resolved to a column
			// name on the table, and that same name is used to write on the card, so both models
			// must share column names.
			String cols[] = colnames.split(",");
			for(int i=0;i<cols.length;i++) {
				colname = cols[i];
				colname = comp_t.getColumnnameBytitle(colname);
				value = comp_t.getDbmodel().getItemValue(srow, colname);
				comp_f.getDbmodel().setItemValue(trow, colname, value);
			}
		}
		comp_f.dataChanged(trow);

	}
	/**
	 * 功能：将值填入表体当前选中行的相应信息项。
	 * @param comp_t  表体控件
	 * @param comp_f  卡片控件
	 * @param colname 列名
	 * @param value   值
	 */
	public static void onFromToTable(Tablecomp comp_t,Cardcomp comp_f,String colname,String value){
		 // 取表体当前选中的行
		int trow = comp_t.getRow();
		if(trow<0)
			return;
		comp_t.setItemvalue(trow, colname, value); //表格中对应列赋值成相应值
		comp_t.dataChanged(trow);
	}
}
