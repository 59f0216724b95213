/*
 * Defines the grid model for project authorization as four columns: read-only varchar code, name
 * and memo fields, followed by a number-typed select column edited with a checkbox.
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.project;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 说明：此类用于项目授权界面。
 */

public class ProjectDbmodel extends DBTableModel {
   private static final long serialVersionUID = 1L;

   public ProjectDbmodel() {
      super(createCols());
   }

   /**
    * Creates a fresh Vector on each call and reuses one col variable, so each column is fully
    * configured before it is added and the next assignment starts a new one.
    */
   static Vector<DBColumnDisplayInfo> createCols() {
      Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
      DBColumnDisplayInfo col = null;

      col = new DBColumnDisplayInfo("projectcode", "varchar", "项目编码");
      col.setReadonly(true);
      cols.add(col);

      col = new DBColumnDisplayInfo("projectname", "varchar", "项目名称");
      col.setReadonly(true);
      cols.add(col);

      col = new DBColumnDisplayInfo("projectmemo", "varchar", "项目备注");
      col.setReadonly(true);
      cols.add(col);

      // select is the one column here without a setReadonly call.
      col = new DBColumnDisplayInfo("select", "number", "是否选中");
      col.setEditcomptype("checkbox");
      cols.add(col);

      return cols;
   }
}
