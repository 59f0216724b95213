/*
 * Supplies OperateBaseAuth with the production-management label through its single getDataAuth
 * method.
 */
package com.callebex.auth.client.authmanage.authdialog.operateauth;

import com.callebex.auth.client.authmanage.authdialog.authbase.OperateBaseAuth;

/**
 * 说明：生产管理授权类。
 */

public class ScAuth extends OperateBaseAuth {


   public String getDataAuth() {
      return "生产管理";
   }
}
