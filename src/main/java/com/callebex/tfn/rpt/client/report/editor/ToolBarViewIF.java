/*
 * Contract for refreshing the toolbar view and reading the edited cell's old and new values.
 */
package com.callebex.tfn.rpt.client.report.editor;

public interface ToolBarViewIF {

	public void update();
	
	public void reportChanged();

	public String getOldCellValue();

	public String getNowCellValue();

}
