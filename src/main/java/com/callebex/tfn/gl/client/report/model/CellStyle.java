/*
 * Adds a static factory that creates an instance of this package's type and fills it through the
 * inherited read.
 */
package com.callebex.tfn.gl.client.report.model;

/**
 * 总账报表设计器的单元格样式，与新报表设计器的样式同一格式(字体、对齐、边框线、单元类型、小数位、千分位、百分号、货币符号)。
 */
public class CellStyle extends com.callebex.tfn.rpt.client.report.model.CellStyle {

	public static CellStyle fromString(String s) {
		CellStyle cs = new CellStyle();
		cs.read(s);
		return cs;
	}
}
