/*
 * Builds a four-column model of varchar names for a voucher's preparer, approver, cashier and
 * poster.
 */
package com.callebex.tfn.gl.client.voucher.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 制单、审核、复核、记账数据模型
 */
public class VoucherTailDbmodel extends DBTableModel {

  public VoucherTailDbmodel() {
    super(createCols());
  }

  /**
   * Static and package-private; each call returns a new Vector, and the names match the
   * non-updateable name columns in VoucherMasterDbmodel.
   */
  static Vector<DBColumnDisplayInfo> createCols() {
    Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
    DBColumnDisplayInfo col;
    
    col = new DBColumnDisplayInfo("preparer", "varchar", "制单");
    cols.add(col);
    col = new DBColumnDisplayInfo("approver", "varchar", "审核");
    cols.add(col);
    col = new DBColumnDisplayInfo("cashier", "varchar", "复核");
    cols.add(col);
    col = new DBColumnDisplayInfo("poster", "varchar", "记账");
    cols.add(col);
    
    return cols;
  }
}
