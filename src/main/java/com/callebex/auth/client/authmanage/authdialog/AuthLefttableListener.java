/*
 * A single-method callback through which AuthLefttableListenerManager hands a menu item to each
 * interested panel.
 */
package com.callebex.auth.client.authmanage.authdialog;

import com.callebex.auth.client.enginer.Authmenuitem;

public interface AuthLefttableListener {
	/**
	 * 设置左面表格选中菜单时，联动的功能
	 * @param authmenuitem
	 */
	public void authTableSelectChange(Authmenuitem authmenuitem);
}
