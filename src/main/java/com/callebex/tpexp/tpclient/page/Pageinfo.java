package com.callebex.tpexp.tpclient.page;

/**
 * The name ("模块.页面") and title of a page file.
 */
public class Pageinfo {
	protected String pagename;
	protected String pagetitle;

	public Pageinfo(String pagename, String pagetitle) {
		this.pagename = pagename;
		this.pagetitle = pagetitle;
	}

	public String getPagename() {
		return pagename;
	}

	public String getPagetitle() {
		return pagetitle;
	}
}
