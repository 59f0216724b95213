/*
 * Defines the table model for Dupont item rows. It has a numeric key seqid followed by item name,
 * column name, generation mode and logic, account set and ordering columns, none of them with
 * display labels.
 */
package com.callebex.tfn.als.common.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class DupontitemDBModel extends DBTableModel {

	private static final long serialVersionUID = 1L;

	public DupontitemDBModel() {
		super(createCols());
	}

	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("seqid", "number");
		// seqid is the only key column, and setSeqname ties it to the sequence
		// t_als_dupont_item_seq.
		col.setIspk(true);
		col.setSeqname("t_als_dupont_item_seq");
		infos.add(col);
		col = new DBColumnDisplayInfo("dupontitem", "varchar");
		infos.add(col);
		col = new DBColumnDisplayInfo("dupontcolname", "varchar");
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
