/*
 * Defines the two-column grid model for management-report authorization: a read-only reportname
 * column, then a number-typed select column edited through a checkbox.
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.managerreport;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 说明：此类用于管理报表授权界面。
 */

public class ManagerReportDbmodel extends DBTableModel
{
   private static final long serialVersionUID = 1L;

   public ManagerReportDbmodel() {
      super(createCols());
   }

   /**
    * Builds a new Vector on each call; the add order sets column order in the list given to the
    * DBTableModel constructor.
    */
   static Vector<DBColumnDisplayInfo> createCols() {
      Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
      DBColumnDisplayInfo col = null;
      col = new DBColumnDisplayInfo("reportname", "varchar", "报表名称");
      col.setReadonly(true);
      cols.add(col);
      // Unlike reportname, select gets no setReadonly call.
      col = new DBColumnDisplayInfo("select", "number", "是否选中");
      col.setEditcomptype("checkbox");
      cols.add(col);
      return cols;
   }
}
