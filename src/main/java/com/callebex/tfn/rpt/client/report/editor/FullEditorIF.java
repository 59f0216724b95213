/*
 * Contract the designer uses to refresh an editor's tab buttons, toggle its two toolbars and reach
 * its toolbar and parent.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.tfn.rpt.client.report.nreport.event.EventListener;

import java.awt.Container;

public interface FullEditorIF extends EventListener {
	public void update();
	public Container getParent();
	public abstract void showtoolbarcy();
	public abstract void showtoolbargs();
	public ToolBarPanel getToobar();
}
