/*
 * Supplies OperateBaseAuth with the receivables-and-payables label through its single getDataAuth
 * method.
 */
package com.callebex.auth.client.authmanage.authdialog.operateauth;

import com.callebex.auth.client.authmanage.authdialog.authbase.OperateBaseAuth;

/**
 * 说明：应收应付授权类。
 */

public class SsAuth extends OperateBaseAuth {


   public String getDataAuth() {
      return "应收应付";
   }
}
