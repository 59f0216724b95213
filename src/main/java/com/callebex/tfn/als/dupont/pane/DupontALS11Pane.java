/*
 * Defines the DupontPane variant named alsdupontacctrade11pane, the one with the shortest
 * horizontal line list in this package. The constructor passes the acctrade on together with that
 * name and a PaneFormsaveHandler built from it, and the two hooks add fixed id lists.
 */
package com.callebex.tfn.als.dupont.pane;

import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

public class DupontALS11Pane extends DupontPane {

	private static final long serialVersionUID = 1L;

	public DupontALS11Pane(String acctrade) {
		// The name literal occurs twice, once as the pane name and once for the save handler, so
		// both copies must stay equal.
		super(acctrade, "alsdupontacctrade11pane", new PaneFormsaveHandler("alsdupontacctrade11pane"));
	}

	@Override
	protected void addHorizontalLine() {
		// Adds 26 horizontal ids: the eight la, lb, lc and ld ids, then lf_h2 to lf_h4 and lf_h6
		// to lf_h20.
		add(new HorizontalLine("la_h1"));
		add(new HorizontalLine("lb_h1"));
		add(new HorizontalLine("lc_h1"));
		add(new HorizontalLine("lc_h2"));
		add(new HorizontalLine("lc_h3"));
		add(new HorizontalLine("ld_h1"));
		add(new HorizontalLine("ld_h2"));
		add(new HorizontalLine("ld_h3"));
		// This lf_h list matches the start of the 1 pane's list and ends at lf_h20, where the 1
		// pane goes on to lf_h35.
		add(new HorizontalLine("lf_h2"));
		add(new HorizontalLine("lf_h3"));
		add(new HorizontalLine("lf_h4"));
		add(new HorizontalLine("lf_h6"));
		add(new HorizontalLine("lf_h7"));
		add(new HorizontalLine("lf_h8"));
		add(new HorizontalLine("lf_h9"));
		add(new HorizontalLine("lf_h10"));
		add(new HorizontalLine("lf_h11"));
		add(new HorizontalLine("lf_h12"));
		add(new HorizontalLine("lf_h13"));
		add(new HorizontalLine("lf_h14"));
		add(new HorizontalLine("lf_h15"));
		add(new HorizontalLine("lf_h16"));
		add(new HorizontalLine("lf_h17"));
		add(new HorizontalLine("lf_h18"));
		add(new HorizontalLine("lf_h19"));
		add(new HorizontalLine("lf_h20"));
	}

	@Override
	protected void addVeriticallLine() {
		// Adds 28 vertical ids, identical in order to the 1, 2 and 10 panes, so a change to one
		// copy does not reach the others.
		add(new VeriticallLine("la_v1"));
		add(new VeriticallLine("la_v2"));
		add(new VeriticallLine("la_v3"));
		add(new VeriticallLine("lb_v1"));
		add(new VeriticallLine("lb_v2"));
		add(new VeriticallLine("lb_v3"));
		add(new VeriticallLine("lb_v4"));
		add(new VeriticallLine("lc_v1"));
		add(new VeriticallLine("lc_v2"));
		add(new VeriticallLine("lc_v3"));
		add(new VeriticallLine("lc_v4"));
		add(new VeriticallLine("lc_v5"));
		add(new VeriticallLine("lc_v6"));
		add(new VeriticallLine("lc_v7"));
		add(new VeriticallLine("ld_v1"));
		add(new VeriticallLine("ld_v2"));
		add(new VeriticallLine("ld_v3"));
		add(new VeriticallLine("ld_v4"));
		add(new VeriticallLine("ld_v5"));
		add(new VeriticallLine("ld_v6"));
		add(new VeriticallLine("ld_v7"));
		add(new VeriticallLine("ld_v8"));
		add(new VeriticallLine("ld_v9"));
		add(new VeriticallLine("lf_v2"));
		add(new VeriticallLine("lf_v3"));
		add(new VeriticallLine("lf_v4"));
		add(new VeriticallLine("lf_v5"));
		add(new VeriticallLine("lf_v6"));
	}

}
