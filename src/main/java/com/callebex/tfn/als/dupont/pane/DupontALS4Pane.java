/*
 * Creates the DupontPane variant named alsdupontacctrade4pane for a given acctrade value and gives
 * it a PaneFormsaveHandler made with the same name. Its two protected methods add fixed
 * HorizontalLine and VeriticallLine components, each keyed by a string id. This class does not
 * call those methods itself.
 */
package com.callebex.tfn.als.dupont.pane;

import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

public class DupontALS4Pane extends DupontPane {

	/**
	 * Fixed serialization id, so it stays the same when the line lists are changed.
	 */
	private final static long serialVersionUID = 1L;

	/**
	 * The same name literal goes to both the parent constructor and the handler. Changing only one
	 * of them would split the pane name from the save handler's name.
	 */
	public DupontALS4Pane(String acctrade) {
		super(acctrade, "alsdupontacctrade4pane",
				new PaneFormsaveHandler("alsdupontacctrade4pane"));
	}

	/**
	 * Adds 37 horizontal lines, with no id repeated. In the lf group, lf_h1, lf_h5, lf_h24, lf_h28
	 * and lf_h31 are left out, lf_h30 is included, and the run ends at lf_h34.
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
		add(new HorizontalLine("lf_h20"));
		add(new HorizontalLine("lf_h21"));
		add(new HorizontalLine("lf_h22"));
		add(new HorizontalLine("lf_h23"));

		add(new HorizontalLine("lf_h25"));
		add(new HorizontalLine("lf_h26"));
		add(new HorizontalLine("lf_h27"));

		// lf_h31 is skipped between lf_h30 and lf_h32.
		add(new HorizontalLine("lf_h29"));
		add(new HorizontalLine("lf_h30"));
		add(new HorizontalLine("lf_h32"));

		add(new HorizontalLine("lf_h33"));
		add(new HorizontalLine("lf_h34"));

	}

	/**
	 * Adds 28 vertical lines in la, lb, lc, ld, lf order: 3, 4, 7 and 9 of the first four groups,
	 * then lf_v2 to lf_v6, with no lf_v1.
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
