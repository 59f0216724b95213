package com.callebex.ide.freezetable;

/** A header cell over the columns startcolname to endcolname (column names of the table's model). */
public class ColumnMergeInfo {
	String title;
	String startcolname;
	String endcolname;

	public ColumnMergeInfo(String title, String startcolname, String endcolname) {
		this.title = title;
		this.startcolname = startcolname;
		this.endcolname = endcolname;
	}

	/** A cell whose title is set later. */
	public ColumnMergeInfo(String startcolname, String endcolname) {
		this("", startcolname, endcolname);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStartcolname() {
		return startcolname;
	}

	public void setStartcolname(String startcolname) {
		this.startcolname = startcolname;
	}

	public String getEndcolname() {
		return endcolname;
	}

	public void setEndcolname(String endcolname) {
		this.endcolname = endcolname;
	}
}
