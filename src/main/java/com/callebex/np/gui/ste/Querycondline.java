package com.callebex.np.gui.ste;

import com.callebex.np.gui.control.DBColumnDisplayInfo;

/** One line of a query condition: a column and the value typed into its editor. */
public class Querycondline {
	Querycond querycond;
	DBColumnDisplayInfo dbcolumndisplayinfo;

	public Querycondline(Querycond querycond, DBColumnDisplayInfo dbcolumndisplayinfo) {
		this.querycond = querycond;
		this.dbcolumndisplayinfo = dbcolumndisplayinfo;
	}

	public DBColumnDisplayInfo getDbcolumndisplayinfo() {
		return dbcolumndisplayinfo;
	}

	public String getColname() {
		return dbcolumndisplayinfo.getColname();
	}

	public String getValue() {
		String v = dbcolumndisplayinfo.getValue();
		return v == null ? "" : v;
	}

	public void setValue(String value) {
		dbcolumndisplayinfo.setValue(value);
	}

	/**
	 * The sql condition of the line, "" when its value is empty or its check box is left unticked.
	 * Numbers, dates, ticked check boxes and combo boxes must equal the value; text matches from its
	 * start (v%), or anywhere (%v%) when the column is set to match all, in upper case when the column is.
	 */
	public String getWheres() {
		String value = getValue().trim();
		if (value.length() == 0 || "0".equals(value) && "checkbox".equals(dbcolumndisplayinfo.getEditcomptype()))
			return "";
		String colname = getColname();
		DBColumnDisplayInfo col = dbcolumndisplayinfo;
		if (col.isNumber()) {
			return colname + "=" + new java.math.BigDecimal(value).toPlainString();
		}
		String literal = value.replace("'", "''");
		if (col.isDate()) {
			return colname + "=to_date('" + literal + "','yyyy-mm-dd')";
		}
		String comptype = col.getEditcomptype();
		if ("combobox".equals(comptype) || "checkbox".equals(comptype)) {
			return colname + "='" + literal + "'";
		}
		if (col.isUppercase()) {
			colname = "upper(" + colname + ")";
			literal = literal.toUpperCase();
		}
		return colname + " like '" + (col.isIsAllmatch() ? "%" : "") + literal + "%'";
	}
}
