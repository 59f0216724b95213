/*
 * Accepts directories, so the chooser can browse into them, and files whose lower-cased name ends
 * in .xls. REPORT.XLS passes; report.xlsx does not.
 */
package com.callebex.tfn.rpt.client.report.editor;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 导出的 Excel 文件(*.xls)的选择过滤器，目录总可进入。
 */
public class ExcelFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".xls");
	}

	public String getDescription() {
		return "Excel文件(*.xls)";
	}
}
