/*
 * Sets up the DupontPane variant named alsdupontacctrade5pane for an acctrade value, with a
 * PaneFormsaveHandler built from that same name. The line methods add fewer lf components than the
 * pane's other groups would suggest: a short horizontal run and four vertical ids.
 */
package com.callebex.tfn.als.dupont.pane;

import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

public class DupontALS5Pane extends DupontPane {

	/**
	 * Explicit serialization id, independent of changes to the line methods.
	 */
	private final static long serialVersionUID = 1L;

	/**
	 * Keep the two name literals identical, since the handler is expected to match this pane's
	 * name.
	 */
	public DupontALS5Pane(String acctrade) {
		super(acctrade, "alsdupontacctrade5pane",
				new PaneFormsaveHandler("alsdupontacctrade5pane"));
	}

	/**
	 * Adds 19 horizontal lines: la_h1, lb_h1, three each of lc and ld, then lf_h2 to lf_h4 and
	 * lf_h6 to lf_h13. lf_h1 and lf_h5 are not added.
	 */
	protected void addHorizontalLine() {
		add(new HorizontalLine("la_h1"));
		add(new HorizontalLine("lb_h1"));

		add(new HorizontalLine("lc_h1"));
		add(new HorizontalLine("lc_h2"));
		add(new HorizontalLine("lc_h3"));

		add(new HorizontalLine("ld_h1"));
		add(new HorizontalLine("ld_h2"));
		add(new HorizontalLine("ld_h3"));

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

	}

	/**
	 * Adds 27 vertical lines. The lf group stops at lf_v5, so only lf_v2 to lf_v5 are present.
	 */
	protected void addVeriticallLine() {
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

	}

}
