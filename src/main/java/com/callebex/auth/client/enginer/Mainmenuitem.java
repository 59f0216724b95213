package com.callebex.auth.client.enginer;

import java.util.Vector;

/**
 * Node of the main menu tree. A node is a leaf until a submenu is added.
 */
public class Mainmenuitem {

	 String menuname;
	 String perspectivemodel;
	 boolean report=false;
	 boolean bireport = false;
	 String param;
	 Vector<Mainmenuitem> submenus = new Vector<Mainmenuitem>();
	 boolean leaf = true;
	 String modulename="";
	public Mainmenuitem(String menuname, String perspectivemodel,String modulename) {
		super();
		this.menuname = menuname;
		this.perspectivemodel = perspectivemodel;
		this.modulename = modulename;
	}
	
	/**
	 * Any added submenu makes this node non-leaf. Nothing here sets leaf back to true.
	 */
	public void addSubmenu(Mainmenuitem submenu){
		submenus.add(submenu);
		leaf = false;
	}
	
	public void addSubmenu(String menuname, String perspectivemodel,String modulename){
		submenus.add(new Mainmenuitem(menuname, perspectivemodel,modulename));
		this.leaf = false;
	}
	/**
	 * @return the menuname
	 */
	public String getMenuname() {
		return menuname;
	}
	/**
	 * @return the perspectivemodel
	 */
	public String getPerspectivemodel() {
		return perspectivemodel;
	}
	/**
	 * @return the submenus
	 */
	public Vector<Mainmenuitem> getSubmenus() {
		// This returns the live vector. Items added through it do not change the leaf flag.
		return submenus;
	}
	/**
	 * @return the leaf
	 */
	public boolean isLeaf() {
		return leaf;
	}
	/**
	 * @return the modulename
	 */
	public String getModulename() {
		return modulename;
	}
	/**
	 * @param modulename the modulename to set
	 */
	public void setModulename(String modulename) {
		this.modulename = modulename;
	}
	/**
	 * @return the report
	 */
	public boolean isReport() {
		return report;
	}
	/**
	 * @param report the report to set
	 */
	public void setReport(boolean report) {
		this.report = report;
	}
	public String getParam() {
		return param;
	}
	public void setParam(String param) {
		this.param = param;
	}
	/**
	 * @return the bireport
	 */
	public boolean isBireport() {
		return bireport;
	}	
	/**
	 * @param bireport the bireport to set
	 */
	public void setBireport(boolean bireport) {
		this.bireport = bireport;
	}
}
