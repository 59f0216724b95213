/*
 * Subclass of RptMainPanel whose init is overridden to do nothing.
 */
package com.callebex.tfn.rpt.client.report.nreport.ui;

public class ReportPanel extends RptMainPanel {

	@Override
	public void init() {
	}
}
