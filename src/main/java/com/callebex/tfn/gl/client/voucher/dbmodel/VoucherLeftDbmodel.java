/*
 * Lists the columns for the left-hand part of the voucher entry grid: the explanation and the
 * account, each with its own column class, then the account id, the business date and the names of
 * each analysis dimension. The explanation uses the nested Voucherreferencecol, whose editor is a
 * TReferenceInputfield named after the column. The first two columns are fixed at width 210 and
 * cannot be resized. Labels for the dimension columns are generated in a loop from their position.
 */
package com.callebex.tfn.gl.client.voucher.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.voucher.popuphelp.AccountCodeColinfo;
import com.callebex.tfn.gl.client.voucher.popuphelp.TReferenceInputfield;

import java.util.Vector;

import javax.swing.JComponent;

public class VoucherLeftDbmodel extends DBTableModel {

	private static final long serialVersionUID = 1L;

	public VoucherLeftDbmodel() {
		super(createCols());
	}
	
	/**
	 * Public static, unlike the builders in the other voucher models, so code outside this package
	 * can get the column list; each call returns a new Vector.
	 */
	public static Vector<DBColumnDisplayInfo> createCols () {
		
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		// The explanation and the account are the only columns with a fixed width and resizing
		// turned off.
		col = new Voucherreferencecol("explanation", "varchar", "摘要");
		col.setTablecolumnwidth(210);
		col.setAllowcolumnresize(false);
        cols.add(col);
        
        col = new AccountCodeColinfo("accountcode", "varchar", "科目");
		col.setTablecolumnwidth(210);
		col.setAllowcolumnresize(false);
        cols.add(col);

        col = new DBColumnDisplayInfo("accountid", "varchar", "科目ID");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("businessdate", "date", "业务日期");
        cols.add(col);
   
        // Dimension name columns in the same order as the name columns of the detail model; their
        // order sets their position in the grid.
        String[] items = new String[]{
        		"deptname","companyname","employeename",
        		"projectname","goodsname","extname1","extname2","extname3","extname4","extname5","extname6"
        };
        
        for (int i = 0; i < items.length; i++) {
        	// The label is "核算" followed by the zero-based index, so deptname gets "核算0",
        	// companyname "核算1" and extname6 "核算10".
        	col = new DBColumnDisplayInfo(items[i], "varchar", "核算" + i);
            cols.add(col);
        }
        
	    return cols;
		
	}

    /**
     * Column descriptor whose only change from the base class is the editor component it creates.
     */
    static class Voucherreferencecol extends DBColumnDisplayInfo {

		public Voucherreferencecol(String colname, String coltype, String title) {
       		super(colname, coltype, title);
       	}
		
		@Override
		public JComponent createComp() {
			TReferenceInputfield comp = new TReferenceInputfield();
			comp.setName(getColname());
			return comp; 
		}

	}

}
