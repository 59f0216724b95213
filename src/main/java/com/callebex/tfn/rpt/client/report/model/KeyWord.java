/*
 * A named report keyword with a type label (text or number) and a flag marking it as
 * system-defined. Four system keywords (company name, year, month, day) are built as constants,
 * and a static block adds them to syskeywords in that order. Equality and hash code use only the
 * name, so keywords that differ only in type or flag are equal.
 */
package com.callebex.tfn.rpt.client.report.model;

import java.util.ArrayList;
import java.util.List;

public class KeyWord {

	public static final KeyWord compname = new KeyWord("单位名称", "字符", true);
	public static final KeyWord accyear = new KeyWord("年", "数字", true);
	public static final KeyWord accmonth = new KeyWord("月", "数字", true);
	public static final KeyWord accday = new KeyWord("日", "数字", true);

	public static final List<KeyWord> syskeywords = new ArrayList<KeyWord>();
	static {
		syskeywords.add(compname);
		syskeywords.add(accyear);
		syskeywords.add(accmonth);
		syskeywords.add(accday);
	}

	String name = "";
	String type = "";
	boolean issys = false;

	public KeyWord(String name, String type, boolean issys) {
		this.name = name;
		this.type = type;
		this.issys = issys;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isIssys() {
		return issys;
	}

	public void setIssys(boolean issys) {
		this.issys = issys;
	}

	/**
	 * Uses the name only, matching equals; a null name throws NullPointerException.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof KeyWord) {
			KeyWord wd = (KeyWord) obj;
			return wd.name.equals(this.name);
		}
		return false;
	}

	/**
	 * The copy equals the original, since equality looks only at the name.
	 */
	public KeyWord copy() {
		return new KeyWord(this.name, this.type, this.issys);
	}
}
