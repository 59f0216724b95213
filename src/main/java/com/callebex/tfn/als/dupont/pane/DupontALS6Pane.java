/*
 * Produces the DupontPane variant named alsdupontacctrade6pane for an acctrade value, wired to a
 * PaneFormsaveHandler created with that name. Two protected methods add its HorizontalLine and
 * VeriticallLine components, one per id string. Which ids exist is set entirely by the literal
 * lists below.
 */
package com.callebex.tfn.als.dupont.pane;

import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

public class DupontALS6Pane extends DupontPane {

	/**
	 * Pinned serialization id, unaffected by edits to the id lists.
	 */
	private final static long serialVersionUID = 1L;

	/**
	 * Pane name and handler name are the same literal written twice, and they must be changed
	 * together.
	 */
	public DupontALS6Pane(String acctrade) {
		super(acctrade, "alsdupontacctrade6pane",
				new PaneFormsaveHandler("alsdupontacctrade6pane"));
	}

	/**
	 * Adds 30 horizontal lines, each id once. In the lf group only lf_h2 and lf_h3 come before the
	 * gap, and lf_h4 is not added. lf_h1, lf_h5, lf_h20 and lf_h24 are also skipped.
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

		// lf_h20 is skipped, so this run resumes at lf_h21.
		add(new HorizontalLine("lf_h21"));
		add(new HorizontalLine("lf_h22"));
		add(new HorizontalLine("lf_h23"));

		add(new HorizontalLine("lf_h25"));
		add(new HorizontalLine("lf_h26"));
		add(new HorizontalLine("lf_h27"));
	}

	/**
	 * Adds 28 vertical lines: 3 la, 4 lb, 7 lc, 9 ld and lf_v2 to lf_v6. lf_v1 is not included.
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
