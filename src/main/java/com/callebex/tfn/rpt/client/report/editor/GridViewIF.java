/*
 * Three callbacks a grid view offers: refresh, end editing, report changed.
 */
package com.callebex.tfn.rpt.client.report.editor;

public interface GridViewIF {
	public void update();
	public void stopEdit();
	public void reportChanged();
}
