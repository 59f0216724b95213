package com.callebex.tfn.gl.client.report.editor;

/**
 * 导出的 Excel 文件(*.xls)的选择过滤器，与新报表设计器的相同。
 */
public class ExcelFilter extends com.callebex.tfn.rpt.client.report.editor.ExcelFilter {
}
