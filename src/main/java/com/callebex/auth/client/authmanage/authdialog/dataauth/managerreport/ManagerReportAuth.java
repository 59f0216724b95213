/*
 * Supplies DataBaseAuth with the settings for management-report data authorization: a
 * ManagerReportDbmodel grid, the managerreport table, a display label, the managerreportauth name
 * and a key column.
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.managerreport;

import com.callebex.auth.client.authmanage.authdialog.authbase.DataBaseAuth;
import com.callebex.np.gui.control.DBTableModel;

/**
 * 说明：此类用于加载管理报表授权界面的model。
 */

public class ManagerReportAuth extends DataBaseAuth
{

   protected DBTableModel getDataAuthDBModel()
   {
      return new ManagerReportDbmodel();
   }

   protected String getTablename()
   {
      return "managerreport";
   }

   public java.lang.String getDataAuth()
   {
      return "管理报表授权";
   }

   public java.lang.String getAuthname()
   {
      return "managerreportauth";
   }

   // 获取授权数据的主键值，此处获取reportname作为主键
   public String getDatacode() {
      // reportname is also the name of the first, read-only column that ManagerReportDbmodel
      // builds.
      return "reportname";
   }
}
