/*
 * Contract for a report grid view: refresh its display, attach a Report, and end any cell edit in
 * progress.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.tfn.gl.client.report.model.Report;

public interface GridViewIF {
	void update();
	void setReport(Report report);
	void stopEdit();
}
