/*
 * Defines the amount side of a voucher entry grid: debit and credit money columns with fixed
 * width, followed by quantity and fm-prefixed numeric columns created without titles.
 */
package com.callebex.tfn.gl.client.voucher.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.voucher.editcomp.TMoneyColinfo;

import java.util.Vector;

public class VoucherRightDbmodel extends DBTableModel {

  public VoucherRightDbmodel() {
    super(createCols());
  }

  public static Vector<DBColumnDisplayInfo> createCols() {
    Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
    DBColumnDisplayInfo col;

    // Debit and credit use TMoneyColinfo, so building this list reads the grid-line system
    // parameter for the current operator's account set; both are pinned at 140 wide with resizing
    // off.
    col = new TMoneyColinfo("debit", "number", "借方");
    col.setTablecolumnwidth(140);
    col.setAllowcolumnresize(false);
    cols.add(col);

    col = new TMoneyColinfo("credit", "number", "贷方");
    col.setTablecolumnwidth(140);
    col.setAllowcolumnresize(false);
    cols.add(col);

    // The remaining columns use the two-argument constructor, so none is given a title here.
    col = new DBColumnDisplayInfo("debitqty", "number");
    cols.add(col);

    col = new DBColumnDisplayInfo("creditqty", "number");
    cols.add(col);
    
    col = new DBColumnDisplayInfo("fmdebit", "number");
    cols.add(col);

    col = new DBColumnDisplayInfo("fmcredit", "number");
    cols.add(col);
    
    col = new DBColumnDisplayInfo("fmmoney", "number");
    cols.add(col);

    col = new DBColumnDisplayInfo("unitqty", "number");
    cols.add(col);

    col = new DBColumnDisplayInfo("useunitqty", "number");
    cols.add(col);

    col = new DBColumnDisplayInfo("debituseqty", "number");
    cols.add(col);

    col = new DBColumnDisplayInfo("credituseqty", "number");
    cols.add(col);

    return cols;
  }
}
