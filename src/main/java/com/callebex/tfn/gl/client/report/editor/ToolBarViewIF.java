/*
 * Lets a toolbar refresh from the current selection and switch to another report.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.tfn.gl.client.report.model.Report;

public interface ToolBarViewIF {
	public void update() ;
	
	public void setReport(Report report);
	
	
}
