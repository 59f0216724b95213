/*
 * Supplies OperateBaseAuth with the purchasing-management label through its single getDataAuth
 * method.
 */
package com.callebex.auth.client.authmanage.authdialog.operateauth;

import com.callebex.auth.client.authmanage.authdialog.authbase.OperateBaseAuth;

/**
 * 说明：采购权限管理类。
 */

public class CgAuth extends OperateBaseAuth {


   public String getDataAuth() {
      return "采购管理";
   }
}
