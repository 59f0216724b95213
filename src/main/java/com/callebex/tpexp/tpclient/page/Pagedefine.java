/*
 * Holds one page's name, title and preferred size, and the split pane whose component manager owns
 * its components. A lookup of a component by name goes through that manager, and setting the page
 * name also passes it on to the manager.
 */
package com.callebex.tpexp.tpclient.page;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.freepage.SplitablePane;

import java.awt.Dimension;

/**
 * A page: its name, title, predefined size and the split pane holding its components.
 */
public class Pagedefine {
	protected String pagename = "";
	protected String pagetitle = "";
	/**
	 * The size is 800 by 570 until setPredefinesize replaces it.
	 */
	protected Dimension predefinesize = new Dimension(800, 570);
	protected SplitablePane splitpane = new SplitablePane();

	public static Pagedefine newPage() {
		return new Pagedefine();
	}

	public SplitablePane getSplitpane() {
		return splitpane;
	}

	public SpcompManager getCompmanager() {
		return splitpane.getCompmanager();
	}

	public ISppaneComponent getComp(String compname) {
		return getCompmanager().getComp(compname);
	}

	public String getPagename() {
		return pagename;
	}

	public void setPagename(String pagename) {
		this.pagename = pagename;
		// Keeps the manager's page name in step with the name stored here.
		getCompmanager().setPagename(pagename);
	}

	public String getPagetitle() {
		return pagetitle;
	}

	public void setPagetitle(String pagetitle) {
		this.pagetitle = pagetitle;
	}

	/**
	 * A copy, so callers may change it.
	 */
	public Dimension getPredefinesize() {
		return new Dimension(predefinesize);
	}

	public void setPredefinesize(Dimension size) {
		// Stores the given object itself, so later changes by the caller show through, unlike the
		// copy that getPredefinesize returns.
		this.predefinesize = size;
	}
}
