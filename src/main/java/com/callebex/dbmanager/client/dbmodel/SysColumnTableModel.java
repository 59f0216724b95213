/*
 * Defines the grid columns for editing per-column metadata: name, title, type, size, scale, flags,
 * format, description and order. The list is handed to DBTableModel when the model is built.
 */
package com.callebex.dbmanager.client.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class SysColumnTableModel extends DBTableModel {
	public SysColumnTableModel() {
		super(getV());
	}

	/**
	 * The method is static because it runs inside the super(...) call, before the instance exists.
	 * The order of additions is the order of the columns.
	 */
	private static Vector<DBColumnDisplayInfo> getV() {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("tablename",
				"varchar", "表名");
		// Table and column names are forced to upper case.
		col.setUppercase(true);
		v.add(col);
		col = new DBColumnDisplayInfo("colname", "varchar", "列名");
		col.setTablecolumnwidth(200);
		col.setUppercase(true);
		v.add(col);
		col = new DBColumnDisplayInfo("cntitle", "varchar", "标题");
		v.add(col);
		col = new DBColumnDisplayInfo("data_type", "varchar", "数据类型");
		// The three combo values DATE, VARCHAR2 and NUMBER are the exact strings ColumnTable
		// compares against to lock size, scale and format cells and to clear them.
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("VARCHAR2", "VARCHAR2");
		col.addComboxBoxItem("NUMBER", "NUMBER");
		col.addComboxBoxItem("DATE", "DATE");
		v.add(col);
		col = new DBColumnDisplayInfo("data_size", "number", "数据长度");
		v.add(col);
		col = new DBColumnDisplayInfo("data_scale", "number", "小数点后位数");
		v.add(col);
		col = new DBColumnDisplayInfo("sequence", "varchar", "对应序列号");
		v.add(col);
		// Flag columns are numbers edited as checkboxes. New rows in ColumnTable get updateable
		// and nullable set to "1".
		col = new DBColumnDisplayInfo("updateable", "number", "是否可更新");
		col.setEditcomptype("checkbox");
		v.add(col);
		col = new DBColumnDisplayInfo("uppercase", "number", "是否大写");
		col.setEditcomptype("checkbox");
		v.add(col);
		col = new DBColumnDisplayInfo("nullable", "number", "是否允许为空");
		col.setEditcomptype("checkbox");
		v.add(col);
		col = new DBColumnDisplayInfo("numberformat", "number", "数字格式");
		v.add(col);
		col = new DBColumnDisplayInfo("withtime", "number", "日期带时间");
		col.setEditcomptype("checkbox");
		v.add(col);
		col = new DBColumnDisplayInfo("readonly", "number", "只读");
		col.setEditcomptype("checkbox");
		v.add(col);
		col = new DBColumnDisplayInfo("calcsum", "number", "是否合计");
		col.setEditcomptype("checkbox");
		v.add(col);
		col = new DBColumnDisplayInfo("memo", "varchar", "中文描述");
		v.add(col);
		col = new DBColumnDisplayInfo("column_id", "number", "列顺序号");
		v.add(col);
		// seqid is the only key and is read-only here. Its value comes from the sys_column_cn_seq
		// sequence.
		col = new DBColumnDisplayInfo("seqid", "number", "字段表主键ID");
		col.setIspk(true);
		col.setReadonly(true);
		col.setSeqname("sys_column_cn_seq");
		v.add(col);		
		return v;
	}
}
