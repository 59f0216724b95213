/*
 * Creates the DupontPane variant named alsdupontacctrade9pane for an acctrade value, together with
 * a PaneFormsaveHandler made with the same name. The protected line methods add a fixed, short set
 * of horizontal and vertical components keyed by id strings. Adding or removing a line means
 * editing these literal lists.
 */
package com.callebex.tfn.als.dupont.pane;

import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

public class DupontALS9Pane extends DupontPane {

	/**
	 * Pinned serialization id, independent of the line lists below.
	 */
	private final static long serialVersionUID = 1L;

	/**
	 * Pane name and handler name come from two copies of one literal, so change both together.
	 */
	public DupontALS9Pane(String acctrade) {
		super(acctrade, "alsdupontacctrade9pane",
				new PaneFormsaveHandler("alsdupontacctrade9pane"));
	}

	/**
	 * Adds 25 horizontal lines, each id once. The lf group covers lf_h2 to lf_h4 and lf_h6 to
	 * lf_h19, leaving out lf_h1 and lf_h5.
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
		add(new HorizontalLine("lf_h14"));
		add(new HorizontalLine("lf_h15"));
		add(new HorizontalLine("lf_h16"));
		add(new HorizontalLine("lf_h17"));
		add(new HorizontalLine("lf_h18"));
		add(new HorizontalLine("lf_h19"));

	}

	/**
	 * Adds 27 vertical lines: 3 la, 4 lb, 7 lc, 9 ld, then only lf_v2 to lf_v5.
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
