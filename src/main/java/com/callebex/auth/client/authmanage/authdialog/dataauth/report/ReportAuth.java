/*
 * Supplies DataBaseAuth with the settings for financial-report data authorization: a ReportDbmodel
 * grid, the t_report table, a display label, the reportauth name and report_id as key column.
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.report;

import com.callebex.auth.client.authmanage.authdialog.authbase.DataBaseAuth;
import com.callebex.np.gui.control.DBTableModel;

/**
 * 说明：此类用于加载财务报表授权界面的model.
 */

public class ReportAuth extends DataBaseAuth
{

   protected DBTableModel getDataAuthDBModel() {
      return new ReportDbmodel();
   }

   protected String getTablename() {
      return "t_report";
   }

   public java.lang.String getDataAuth() {
      return "财务报表授权";
   }

   public java.lang.String getAuthname() {
      return "reportauth";
   }

   // 获取授权数据的主键值，此处获取report_id作为主键
   public String getDatacode() {
      // report_id names ReportDbmodel's first column, which is typed as a number there.
      return "report_id";
   }
}
