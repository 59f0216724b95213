package com.callebex.tpexp.tpclient.component;

/**
 * A component showing the rows of its model as a tree: a row is the child of the row whose code
 * is its code up to the last "." ("01.02" under "01").
 */
public class Treecompbase extends Compbase {
	protected String codecolname = "";
	protected String titlecolname = "";

	/**
	 * A node of the tree: the row it shows, or -1 for the root.
	 */
	public static class CodeObject {
		public int row;
		public String code;
		public String title;

		public CodeObject(int row, String code, String title) {
			this.row = row;
			this.code = code;
			this.title = title;
		}

		public String toString() {
			return title == null || title.length() == 0 ? code : title;
		}
	}

	/**
	 * The selected node; the root (row -1) when none is selected.
	 */
	public CodeObject getSelectPathCode() {
		int row = getRow();
		if (row < 0 || row >= getRowcount())
			return new CodeObject(-1, "", "");
		return new CodeObject(row, getItemvalue(row, codecolname), getItemvalue(row, titlecolname));
	}

	/**
	 * The key of the node's row; "" for the root.
	 */
	public String getObjectID(CodeObject co) {
		if (co == null || co.row < 0)
			return "";
		return getPkvalue(co.row);
	}

	public String getObjectCode(CodeObject co) {
		if (co == null || co.row < 0)
			return "";
		return co.code;
	}

	public String getCodecolname() {
		return codecolname;
	}

	public String getTitlecolname() {
		return titlecolname;
	}
}
