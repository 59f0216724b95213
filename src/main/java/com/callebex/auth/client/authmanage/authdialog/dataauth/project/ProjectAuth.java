/*
 * Supplies DataBaseAuth with the settings for project-code data authorization: a ProjectDbmodel
 * grid, the pub_project table, a display label, the projectauth name and projectcode as key
 * column.
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.project;

import com.callebex.auth.client.authmanage.authdialog.authbase.DataBaseAuth;
import com.callebex.np.gui.control.DBTableModel;

/**
 * 说明：此类用于加载项目授权界面的model.
 */

public class ProjectAuth extends DataBaseAuth
{
   protected DBTableModel getDataAuthDBModel() {
      return new ProjectDbmodel();
   }

   protected String getTablename() {
      return "pub_project";
   }

   public java.lang.String getDataAuth() {
      return "按项目编码授权";
   }


   public java.lang.String getAuthname() {
      return "projectauth";
   }


   // 获取授权数据的主键值，此处获取projectcode作为主键
   public String getDatacode() {
      // projectcode names the first column that ProjectDbmodel builds.
      return "projectcode";
   }

}
