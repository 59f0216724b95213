/*
 * Holds shared state for the authorization dialog in one lazily created instance: the current
 * table, the source and its id, a column name, the selected menu item and the account set id.
 * Panels write these values and others read them back later. For example, AccountsetidPanel stores
 * the account set here and then fires the listeners with the stored menu item.
 */
package com.callebex.auth.client.authmanage.authdialog;

import com.callebex.auth.client.enginer.Authmenuitem;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;

import org.apache.log4j.Category;

public class AuthPanelFactory {
	Category logger = Category.getInstance(getClass());
	private static AuthPanelFactory factorypanel;
	CEdittableScrollpane projectjsp;
	CEditTableRowindicate currentTable;
	String sourceid;
	String source;
	String colname;
	Authmenuitem authmenuitm;
	String accountsetid;
	public Authmenuitem getAuthmenuitm() {
		return authmenuitm;
	}
	public void setAuthmenuitm(Authmenuitem authmenuitm) {
		this.authmenuitm = authmenuitm;
	}
	public String getSourceid() {
		return sourceid;
	}

	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}

	public String getColname() {
		return colname;
	}

	public void setColname(String colname) {
		this.colname = colname;
	}
	
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	private AuthPanelFactory() {

	}

	public static AuthPanelFactory getInstance() {
		if (factorypanel == null) {
			factorypanel = new AuthPanelFactory();
		}
		return factorypanel;
	}

	public CEditTableRowindicate getCurrentTable() {
		return currentTable;
	}

	public void setCurrentTable(CEditTableRowindicate currentTable) {
		this.currentTable = currentTable;
	}

	public String getAccountsetid() {
		return accountsetid;
	}

	public void setAccountsetid(String accountsetid) {
		this.accountsetid = accountsetid;
	}
	
	/**
	 * Resets only the current table; the account set, source, source id, column name and menu item
	 * keep their values.
	 */
	public void clearAuthPanel(){
		currentTable=null;
	}
	
	
}
