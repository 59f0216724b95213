/*
 * Defines the grid columns for foreign-key metadata: owning table, key name, key ID, local column,
 * referenced table and referenced column. The referenced table is picked through a SelectTableHov
 * lookup.
 */
package com.callebex.dbmanager.client.dbmodel;

import com.callebex.dbmanager.client.gui.SelectTableHov;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Hovdefine;

import java.util.Vector;

public class SysForeignKeyTableModel extends DBTableModel {
	public SysForeignKeyTableModel() {
		super(getV());
	}

	private static Vector<DBColumnDisplayInfo> getV() {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("tablename",
				"varchar", "表名");
		v.add(col);
		col = new DBColumnDisplayInfo("foreignKeyName", "varchar", "外键名称");
		col.setTablecolumnwidth(200);
		v.add(col);
		// This model reuses the sys_column_cn_seq sequence that the column model also uses for its
		// seqid.
		col = new DBColumnDisplayInfo("seqid", "number", "主键ID");
		col.setIspk(true);
		col.setSeqname("sys_column_cn_seq");
		v.add(col);
		col = new DBColumnDisplayInfo("col", "varchar", "相关列");
		v.add(col);
		col = new DBColumnDisplayInfo("reftable", "varchar", "引用表");
        // The lookup is attached to reftable and pairs the lookup's tablename column with this
        // model's reftable column.
        Hovdefine def=new Hovdefine(SelectTableHov.class.getName(),"reftable");
        def.putColpair("tablename", "reftable");
        col.setHovdefine(def);
		v.add(col);
		col = new DBColumnDisplayInfo("refcol", "varchar", "引用列");
		v.add(col);		
		return v;
	}	
	
 
}
