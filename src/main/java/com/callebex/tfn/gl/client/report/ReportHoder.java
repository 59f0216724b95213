/*
 * Keeps a Report per thread; getReport returns null on a thread that has not set one or has called
 * remove().
 */
package com.callebex.tfn.gl.client.report;

import com.callebex.tfn.gl.client.report.model.Report;

public class ReportHoder {
	
	private static ThreadLocal<Report> reportLocal = new ThreadLocal<Report>();
	
	public static Report getReport() {
		Report report = reportLocal.get();
		return report;
	}

	public static void setReport(Report report) {
		reportLocal.set(report);
	}
	
	public static void remove() {
        reportLocal.remove();
    }

}
