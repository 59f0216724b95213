/*
 * Defines the DupontPane variant named alsdupontacctrade2pane. Its horizontal list is the 1 pane's
 * list extended by seven further lf_h ids, and its vertical list is the same as in the other
 * numbered panes. The constructor passes the acctrade on with the pane name and a
 * PaneFormsaveHandler built from that name.
 */
package com.callebex.tfn.als.dupont.pane;

import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

public class DupontALS2Pane extends DupontPane {

	private static final long serialVersionUID = 1L;

	public DupontALS2Pane(String acctrade) {
		// The name is written out twice, once as the pane name and once for the save handler, so
		// any rename has to touch both copies.
		super(acctrade, "alsdupontacctrade2pane", new PaneFormsaveHandler("alsdupontacctrade2pane"));
	}

	@Override
	protected void addHorizontalLine() {
		// Adds 48 horizontal ids: the eight la, lb, lc and ld ids, then 40 lf_h ids.
		add(new HorizontalLine("la_h1"));
		add(new HorizontalLine("lb_h1"));
		add(new HorizontalLine("lc_h1"));
		add(new HorizontalLine("lc_h2"));
		add(new HorizontalLine("lc_h3"));
		add(new HorizontalLine("ld_h1"));
		add(new HorizontalLine("ld_h2"));
		add(new HorizontalLine("ld_h3"));
		// The lf_h ids run from lf_h2 to lf_h42 with only lf_h5 missing. Up to lf_h35 they match
		// the 1 pane, and lf_h36 to lf_h42 are the extra entries.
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
		add(new HorizontalLine("lf_h21"));
		add(new HorizontalLine("lf_h22"));
		add(new HorizontalLine("lf_h23"));
		add(new HorizontalLine("lf_h24"));
		add(new HorizontalLine("lf_h25"));
		add(new HorizontalLine("lf_h26"));
		add(new HorizontalLine("lf_h27"));
		add(new HorizontalLine("lf_h28"));
		add(new HorizontalLine("lf_h29"));
		add(new HorizontalLine("lf_h30"));
		add(new HorizontalLine("lf_h31"));
		add(new HorizontalLine("lf_h32"));
		add(new HorizontalLine("lf_h33"));
		add(new HorizontalLine("lf_h34"));
		add(new HorizontalLine("lf_h35"));
		add(new HorizontalLine("lf_h36"));
		add(new HorizontalLine("lf_h37"));
		add(new HorizontalLine("lf_h38"));
		add(new HorizontalLine("lf_h39"));
		add(new HorizontalLine("lf_h40"));
		add(new HorizontalLine("lf_h41"));
		add(new HorizontalLine("lf_h42"));
	}

	@Override
	protected void addVeriticallLine() {
		// Adds 28 vertical ids: la_v1 to la_v3, lb_v1 to lb_v4, lc_v1 to lc_v7, ld_v1 to ld_v9 and
		// lf_v2 to lf_v6.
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
		// As with lf_h, no lf_v1 is added; the lf_v run begins at lf_v2.
		add(new VeriticallLine("lf_v2"));
		add(new VeriticallLine("lf_v3"));
		add(new VeriticallLine("lf_v4"));
		add(new VeriticallLine("lf_v5"));
		add(new VeriticallLine("lf_v6"));
	}

}
