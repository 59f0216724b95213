/*
 * Runs a page in its own window: the page's component manager is switched to run mode, gets a new
 * toolbar docked above the split pane, and rebuilds that toolbar before the pane finishes its
 * setup and the window takes the page's size.
 */
package com.callebex.tpexp.tpclient.freepage;

import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * A window running one page: its toolbar above its split pane.
 */
public class SplitpagerunFrame extends JFrame {
	protected Pagedefine page;

	public SplitpagerunFrame(Pagedefine page) {
		super(page.getPagetitle());
		this.page = page;
		SplitablePane splitpane = page.getSplitpane();
		splitpane.getCompmanager().setRunmode(true);
		DesignableToolbar toolbar = new DesignableToolbar(splitpane.getCompmanager());
		splitpane.getCompmanager().setDesignabletoolbar(toolbar);
		getContentPane().add(toolbar, BorderLayout.NORTH);
		getContentPane().add(splitpane, BorderLayout.CENTER);
		splitpane.getCompmanager().recreateToolbar();
		splitpane.afterInit();
		setSize(page.getPredefinesize());
	}
}
