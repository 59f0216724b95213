/*
 * Contract for an authorization editor: build its panel for a user, account set and menu item,
 * then save.
 */
package com.callebex.auth.client.authmanage.authdialog;

import com.callebex.auth.client.enginer.Authmenuitem;

import javax.swing.JPanel;

public  interface AuthSetIF{
	public JPanel geteditor(String userdsl,String accountsetid,Authmenuitem menuitem); 
	public void save();
}
