/*
 * Builds the DupontPane variant named alsdupontacctrade7pane for an acctrade value, with a
 * PaneFormsaveHandler created with the same name. Its protected methods add fixed horizontal and
 * vertical line components by id. The lf horizontal run here is the longest part of the layout and
 * has several numbering gaps.
 */
package com.callebex.tfn.als.dupont.pane;

import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

public class DupontALS7Pane extends DupontPane {

	/**
	 * Fixed serialization id, so changing the line lists does not alter it.
	 */
	private final static long serialVersionUID = 1L;

	/**
	 * Both name literals must match, so the handler saves under the same name as the pane.
	 */
	public DupontALS7Pane(String acctrade) {
		super(acctrade, "alsdupontacctrade7pane",
				new PaneFormsaveHandler("alsdupontacctrade7pane"));
	}

	/**
	 * Adds 36 horizontal lines: 1 la, 1 lb, 3 lc, 3 ld and 28 lf. The lf ids skip lf_h1, lf_h5,
	 * lf_h24, lf_h28 and lf_h31, and the run ends at lf_h33.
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
		// lf_h5 is skipped, so this line follows lf_h4 directly.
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

		// After lf_h23 the run jumps to lf_h25, then continues with lf_h29, lf_h30, lf_h32 and
		// lf_h33.
		add(new HorizontalLine("lf_h25"));
		add(new HorizontalLine("lf_h26"));
		add(new HorizontalLine("lf_h27"));
		add(new HorizontalLine("lf_h29"));
		add(new HorizontalLine("lf_h30"));
		add(new HorizontalLine("lf_h32"));
		add(new HorizontalLine("lf_h33"));
	}

	/**
	 * Adds 28 vertical lines in group order la, lb, lc, ld, lf, with lf covering lf_v2 to lf_v6.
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
		add(new VeriticallLine("lf_v6"));

	}

}
