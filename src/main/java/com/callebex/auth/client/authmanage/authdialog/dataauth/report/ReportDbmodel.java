/*
 * Defines the three-column grid for financial-report authorization: a read-only numeric report_id,
 * a read-only reportname, and a select column edited through a checkbox.
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.report;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 说明：此类用于财务报表授权界面。
 */

public class ReportDbmodel extends DBTableModel {
   private static final long serialVersionUID = 1L;

   public ReportDbmodel() {
      super(createCols());
   }

   /**
    * Columns are added as id, name, select, so the key column named by ReportAuth.getDatacode
    * comes first.
    */
   static Vector<DBColumnDisplayInfo> createCols() {
      Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
      DBColumnDisplayInfo col = null;

      col = new DBColumnDisplayInfo("report_id", "number", "报表ID");
      col.setReadonly(true);
      cols.add(col);

      col = new DBColumnDisplayInfo("reportname", "varchar", "报表名称");
      col.setReadonly(true);
      cols.add(col);

      // select is typed number rather than varchar and shown as a checkbox; it alone has no
      // setReadonly call.
      col = new DBColumnDisplayInfo("select", "number", "是否选中");
      col.setEditcomptype("checkbox");
      cols.add(col);
      return cols;
   }
}
