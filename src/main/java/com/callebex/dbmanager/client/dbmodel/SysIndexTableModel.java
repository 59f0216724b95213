/*
 * Defines the grid columns for index metadata: table, index name, indexed columns, a key ID taken
 * from sys_column_cn_seq, and a uniqueness flag.
 */
package com.callebex.dbmanager.client.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class SysIndexTableModel extends DBTableModel {
	public SysIndexTableModel() {
		super(getV());
	}
	private static Vector<DBColumnDisplayInfo> getV(){
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("tablename", "varchar", "表名");
		v.add(col);
		col=new DBColumnDisplayInfo("indexname", "varchar", "索引名称");
		col.setTablecolumnwidth(200);
		v.add(col);
		col=new DBColumnDisplayInfo("cols", "varchar", "相关列");
		v.add(col);
		col = new DBColumnDisplayInfo("seqid", "number", "主键ID");
		col.setIspk(true);
		col.setSeqname("sys_column_cn_seq");
		v.add(col);
		// Stored as a number and edited as a checkbox.
		col = new DBColumnDisplayInfo("isunique", "number", "是否唯一");
		col.setEditcomptype("checkbox");
		v.add(col);
		return v;
	}
}
