/*
 * Defines the table model for norm item rows. It has a numeric key normid followed by norm type,
 * norm name, generation mode and logic, account set and ordering columns, none of them with
 * display labels.
 */
package com.callebex.tfn.als.common.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class NormitemDBModel extends DBTableModel {

	private static final long serialVersionUID = 1L;

	public NormitemDBModel() {
		super(createCols());
	}

	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("normid", "number");
		// normid is the only key column, and setSeqname ties it to the sequence
		// t_als_norm_item_seq.
		col.setIspk(true);
		col.setSeqname("t_als_norm_item_seq");
		infos.add(col);
		col = new DBColumnDisplayInfo("normtype", "number");
		infos.add(col);
		col = new DBColumnDisplayInfo("normname", "varchar");
		infos.add(col);
		col = new DBColumnDisplayInfo("genmode", "number");
		infos.add(col);
		col = new DBColumnDisplayInfo("genlogic", "varchar");
		infos.add(col);
		col = new DBColumnDisplayInfo("accountsetid", "number");
		infos.add(col);
		col = new DBColumnDisplayInfo("ordernum", "number");
		infos.add(col);
		return infos;
	}
}
