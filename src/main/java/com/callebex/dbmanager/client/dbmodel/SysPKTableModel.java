/*
 * Defines the grid columns for primary-key metadata: table, constraint name, key columns and a row
 * ID.
 */
package com.callebex.dbmanager.client.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class SysPKTableModel extends DBTableModel{
	public SysPKTableModel() {
		super(getV());
	}

	private static Vector<DBColumnDisplayInfo> getV() {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("tablename",
				"varchar", "表名");
		// Both tablename and seqid are flagged as keys. Only seqid is read-only and filled from
		// the sys_pk_seq sequence.
		col.setIspk(true);
		v.add(col);
		col = new DBColumnDisplayInfo("pkname", "varchar", "主键名称");
		col.setTablecolumnwidth(200);
		v.add(col);
		col = new DBColumnDisplayInfo("cols", "varchar", "列");
		v.add(col);
		col = new DBColumnDisplayInfo("seqid", "number", "主键");
		col.setReadonly(true);
		col.setIspk(true);
		col.setSeqname("sys_pk_seq");
		v.add(col);			
		return v;
	}
}
