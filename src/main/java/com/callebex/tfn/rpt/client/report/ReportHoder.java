/*
 * Keeps one Report per thread. getReport returns null until setReport runs on that thread, and
 * remove clears it again.
 */
package com.callebex.tfn.rpt.client.report;

import com.callebex.tfn.rpt.client.report.model.Report;

public class ReportHoder {
	private static ThreadLocal<Report> reportLocal=new ThreadLocal<Report>();

	public static Report getReport(){
		Report report=reportLocal.get();
		return report;
	}

	public static void setReport(Report report){
		reportLocal.set(report);
	}

	/**
	 * 清除
	 */
	public static void remove(){
		reportLocal.remove();
	}


}
