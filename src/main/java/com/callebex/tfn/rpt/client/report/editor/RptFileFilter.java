/*
 * Accepts directories for browsing, and files whose lower-cased name ends in .rpt. Q1.RPT passes;
 * q1.rpt.bak does not.
 */
package com.callebex.tfn.rpt.client.report.editor;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 报表模板文件(*.rpt)的选择过滤器，目录总可进入。
 */
public class RptFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".rpt");
	}

	public String getDescription() {
		return "报表文件(*.rpt)";
	}
}
