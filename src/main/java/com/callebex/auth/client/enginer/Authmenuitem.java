/*
 * A menu tree node holding a display name, a class name, a module name and a list of child items.
 * The leaf flag starts true and is cleared by either addSubmenu overload. equals compares the
 * three strings and the leaf flag but not the children. toString returns the menu name.
 */
package com.callebex.auth.client.enginer;

import java.util.Vector;

/**
 * 权限菜单对象
 *
 */
public class Authmenuitem {
	String menuname;       //  菜单名称
	String authsetclassname = "";
	Vector<Authmenuitem> submenus = new Vector<Authmenuitem>();
	/**
	 * Only addSubmenu clears this flag. Items added directly to the vector returned by getSubmenus
	 * leave it true.
	 */
	boolean leaf = true;
	String modulename = "";

	public Authmenuitem(String menuname, String authsetclassname,
			String modulename) {
		super();
		this.menuname = menuname;
		this.authsetclassname = authsetclassname;
		this.modulename = modulename;
	}

	public boolean equals(Object obj) {
		if (obj instanceof Authmenuitem) {
			Authmenuitem item = (Authmenuitem) obj;
			// The other item's fields call equals, so a null menuname, authsetclassname or
			// modulename on that item throws NullPointerException. Two items with different
			// children still compare equal.
			if (item.menuname.equals(menuname)
					&& item.authsetclassname.equals(authsetclassname)
					&& item.modulename.equals(modulename)
					&& item.leaf == leaf)
				return true;
			else
				return false;
		} else
			return false;
	}

	public void addSubmenu(Authmenuitem submenu) {
		submenus.add(submenu);
		leaf = false;
	}

	public void addSubmenu(String menuname, String authsetclassname,
			String modulename) {
		submenus.add(new Authmenuitem(menuname, authsetclassname, modulename));
		leaf = false;
	}

	/**
	 * 菜单名称
	 * @return 菜单名称
	 */
	public String getMenuname() {
		return menuname;
	}

	/**
	 * 子菜单列表
	 * @return 子菜单列表对象
	 */
	public Vector<Authmenuitem> getSubmenus() {
		return submenus;
	}

	/**
	 * 是否末级菜单
	 * @return 如果是末级菜单返回 true
	 */
	public boolean isLeaf() {
		return leaf;
	}

	/**
	 * 模块名称
	 * @return 模块名称
	 */
	public String getModulename() {
		return modulename;
	}

	/**
	 * 模块名称
	 * @param modulename
	 */
	public void setModulename(String modulename) {
		this.modulename = modulename;
	}

	public String getAuthsetclassname() {
		return authsetclassname;
	}

	public void setAuthsetclassname(String authsetclassname) {
		this.authsetclassname = authsetclassname;
	}

	public String toString() {
		// A null menuname makes this throw NullPointerException.
		return menuname.toString();
	}

}
