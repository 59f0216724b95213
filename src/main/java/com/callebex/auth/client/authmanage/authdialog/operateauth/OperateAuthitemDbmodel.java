/*
 * Defines the grid model that lists authorization items: authitemname as primary key, a select
 * checkbox, then read-only memo, module, group and query-flag columns.
 */
package com.callebex.auth.client.authmanage.authdialog.operateauth;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 说明：此类用于功能授权界面。
 */

public class OperateAuthitemDbmodel extends DBTableModel {
   private static final long serialVersionUID = 1L;

   public OperateAuthitemDbmodel() {
      super(createCols());
   }

   static Vector<DBColumnDisplayInfo> createCols() {
      Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
      DBColumnDisplayInfo col = null;
      // authitemname is the only column here flagged as primary key through setIspk.
      col = new DBColumnDisplayInfo("authitemname", "varchar", "授权项名");
      col.setIspk(true);
      col.setReadonly(true);
      cols.add(col);

      // select gets no setReadonly call, unlike every other column in this list.
      col = new DBColumnDisplayInfo("select", "number", "是否选中");
      col.setEditcomptype("checkbox");
      cols.add(col);

      col = new DBColumnDisplayInfo("memo", "varchar", "备注");
      // memo alone is given an explicit width of 200; the other columns keep their default width.
      col.setTablecolumnwidth(200);
      col.setReadonly(true);
      cols.add(col);

      col = new DBColumnDisplayInfo("modulename", "varchar", "模块名");
      col.setReadonly(true);
      cols.add(col);

      col = new DBColumnDisplayInfo("opgroupname", "varchar", "授权分类");
      col.setReadonly(true);
      cols.add(col);

      // qryauthflag is typed varchar, while select, the other flag-like column, is typed number.
      col = new DBColumnDisplayInfo("qryauthflag", "varchar", "是否查询权限");
      col.setReadonly(true);
      cols.add(col);
      return cols;
   }
}
