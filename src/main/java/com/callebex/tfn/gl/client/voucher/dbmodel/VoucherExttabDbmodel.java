/*
 * Describes the settlement-side columns of a voucher entry: the settlement number, business date
 * and number, the handler, and the settlement type. Every column is created with
 * setReadonly(true). The date column supplies its own CDateTextField editor. The handler name
 * column is wired through CompHovHelp to a lookup, and a map ties the lookup's employee fields to
 * this model's handledbyid and handlername columns.
 */
package com.callebex.tfn.gl.client.voucher.dbmodel;

import com.callebex.np.gui.control.CDateTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;

public class VoucherExttabDbmodel extends DBTableModel {

	private static final long serialVersionUID = 1L;

	public VoucherExttabDbmodel() {
		super(createCols());
	}
	
	static Vector<DBColumnDisplayInfo> createCols () {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		
		DBColumnDisplayInfo col;
		col = new DBColumnDisplayInfo("settleno", "varchar", "票    号");
		col.setReadonly(true);
        cols.add(col);
        
        // An anonymous subclass replaces createComp, so this column is edited with a
        // CDateTextField named "businessdate" instead of the component the base class would
        // create.
        col = new DBColumnDisplayInfo("businessdate", "date", "业务日期") {
        	@Override
        	public JComponent createComp() {
        		CDateTextField editorcomp = new CDateTextField();
        		editorcomp.setName("businessdate");
        		return editorcomp;
        	}
        };
        col.setReadonly(true);
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("businessno", "varchar", "业务编号");
		col.setReadonly(true);
		cols.add(col);
		
		// The handler lookup is set up on the name column. handledbyid, its target in the map, is
		// also added a few lines down, so the mapping refers to a column this model contains.
		col = new DBColumnDisplayInfo("handlername", "varchar", "业 务 员");
		col.setReadonly(true);
		// Keys are field names from the lookup (employeeid, employeename), and values are this
		// model's column names. Renaming either column here means updating the map to match.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("employeeid", "handledbyid");
		map.put("employeename", "handlername");
		CompHovHelp ch = new CompHovHelp();
		// The lookup class is passed as a fully qualified name string, so a rename of that class
		// is not caught at compile time.
		ch.SetColHov(col, "handlername", "com.callebex.tfn.base.hov.EmpHov", map, "card");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("handledbyid", "number", "业务员ID");
        col.setReadonly(true);
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("settletypeid", "number", "结算方式");
		col.setReadonly(true);
		cols.add(col);
		
		return cols;
		
	}

}
