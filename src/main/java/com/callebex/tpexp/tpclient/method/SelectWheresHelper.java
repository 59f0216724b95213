package com.callebex.tpexp.tpclient.method;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;

/**
 * The conditions of a query: the where text of the main and of the detail component, and the
 * condition of each column. Also resolves the value expressions of method parameters.
 */
public class SelectWheresHelper {
	protected String wheres = "";
	protected String detailwheres = "";
	protected HashMap<String, String> wheresmap = new HashMap<String, String>();

	public SelectWheresHelper() {
	}

	public void setWheres(String wheres, String detailwheres, HashMap<String, String> wheresmap) {
		this.wheres = wheres;
		this.detailwheres = detailwheres;
		this.wheresmap = wheresmap;
	}

	public String getWheres() {
		return wheres;
	}

	public String getDetailWheres() {
		return detailwheres;
	}

	public HashMap<String, String> getWheresMap() {
		return wheresmap;
	}

	/**
	 * The value of an expression: "@元件名.列名" is that column in the current row of the page's
	 * component (the column may be given by its title); anything else is a constant.
	 */
	public static String getWheres(String expr, CompmethodDefine method) {
		if (expr == null || !expr.startsWith("@"))
			return expr;
		int pos = expr.lastIndexOf(".");
		if (pos < 0 || method.compmgr == null)
			return expr;
		ISppaneComponent comp = method.compmgr.getComp(expr.substring(1, pos));
		if (comp == null || comp.getRow() < 0)
			return "";
		String value = comp.getItemvalue(comp.getRow(), comp.getColumnnameBytitle(expr.substring(pos + 1)));
		return value == null ? "" : value;
	}
}
