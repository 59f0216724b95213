/*
 * Gives OperateBaseAuth the sales-management module label; getDataAuth is the only method
 * declared.
 */
package com.callebex.auth.client.authmanage.authdialog.operateauth;

import com.callebex.auth.client.authmanage.authdialog.authbase.OperateBaseAuth;

/**
 * 销售授权,继承自OperateBaseAuth类，重写getDataAuth()方法，实现获取功能授权界面的各个模块名。
 */

public class XsAuth extends OperateBaseAuth {


   public String getDataAuth() {
      return "销售管理";
   }
}
