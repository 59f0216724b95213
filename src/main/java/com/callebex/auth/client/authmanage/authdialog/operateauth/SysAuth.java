/*
 * Supplies OperateBaseAuth with the basic-data module label through its single getDataAuth method.
 */
package com.callebex.auth.client.authmanage.authdialog.operateauth;

import com.callebex.auth.client.authmanage.authdialog.authbase.OperateBaseAuth;

/**
 * 说明：基础数据授权类。
 */

public class SysAuth extends OperateBaseAuth {


   public String getDataAuth() {
      return "基础数据";
   }
}
