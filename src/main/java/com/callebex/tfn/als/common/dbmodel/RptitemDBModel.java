/*
 * Defines the labelled table model for analysis case items. It has a key itemid, the owning alsid,
 * a stage level, item name, generation mode and logic, account set, ordering and a structure type.
 */
package com.callebex.tfn.als.common.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class RptitemDBModel extends DBTableModel {
	private static final long serialVersionUID = 1L;

	public RptitemDBModel() {
		super(createCols());
	}

	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("itemid", "number",
				"主键");
		// itemid is the only key column, and setSeqname ties it to the sequence
		// t_als_case_item_seq.
		col.setIspk(true);
		col.setSeqname("t_als_case_item_seq");
		infos.add(col);
		col = new DBColumnDisplayInfo("alsid", "number", "分析ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("itemstage", "number", "级别");
		infos.add(col);
		col = new DBColumnDisplayInfo("itemname", "varchar", "信息项");
		infos.add(col);
		col = new DBColumnDisplayInfo("genmode", "number", "取值方式");
		infos.add(col);
		col = new DBColumnDisplayInfo("genlogic", "varchar", "取值逻辑");
		infos.add(col);
		col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("ordernum", "number", "排序");
		infos.add(col);
		col = new DBColumnDisplayInfo("itemtype", "number", "结构类型");
		infos.add(col);
		return infos;
	}
}
