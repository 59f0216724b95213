/*
 * Defines the DupontPane variant named alsdupontacctrade10pane by filling the two line hooks with
 * fixed lists of horizontal and vertical line ids. The constructor hands the acctrade, the pane
 * name and a PaneFormsaveHandler built from that same name to DupontPane. Neither hook takes
 * input, so each call adds the same ids in the same order.
 */
package com.callebex.tfn.als.dupont.pane;

import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

public class DupontALS10Pane extends DupontPane{

	private static final long serialVersionUID = 1L;
	
	public DupontALS10Pane(String acctrade) {
		// The same literal is given both as the pane name and to PaneFormsaveHandler; changing one
		// copy without the other would leave the pane and its save handler with different names.
		super(acctrade,"alsdupontacctrade10pane",new PaneFormsaveHandler("alsdupontacctrade10pane"));
	}
	@Override
	protected void addHorizontalLine() {
		// Adds 51 horizontal ids: la_h1, lb_h1, lc_h1 to lc_h3 and ld_h1 to ld_h3, then 43 lf_h
		// ids.
		add(new HorizontalLine("la_h1"));
		add(new HorizontalLine("lb_h1"));
		add(new HorizontalLine("lc_h1"));
		add(new HorizontalLine("lc_h2"));
		add(new HorizontalLine("lc_h3"));
		add(new HorizontalLine("ld_h1"));
		add(new HorizontalLine("ld_h2"));
		add(new HorizontalLine("ld_h3"));
		// The lf_h run is not contiguous: it skips lf_h1, lf_h5, lf_h24, lf_h28, lf_h31, lf_h43
		// and lf_h49. It also differs from the 2 pane's list, which has lf_h24, lf_h28 and lf_h31
		// but stops at lf_h42.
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
		add(new HorizontalLine("lf_h29"));
		add(new HorizontalLine("lf_h30"));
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
		add(new HorizontalLine("lf_h44"));
		add(new HorizontalLine("lf_h45"));
		add(new HorizontalLine("lf_h46"));
		add(new HorizontalLine("lf_h47"));
		add(new HorizontalLine("lf_h48"));
		add(new HorizontalLine("lf_h50"));
	}
	@Override
	protected void addVeriticallLine() {
		// Adds 28 vertical ids: la_v1 to la_v3, lb_v1 to lb_v4, lc_v1 to lc_v7, ld_v1 to ld_v9 and
		// lf_v2 to lf_v6, the same set as in the 1, 2 and 11 panes.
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
		// The lf_v run starts at lf_v2, just as the lf_h run starts at lf_h2.
		add(new VeriticallLine("lf_v2"));
		add(new VeriticallLine("lf_v3"));
		add(new VeriticallLine("lf_v4"));
		add(new VeriticallLine("lf_v5"));
		add(new VeriticallLine("lf_v6"));
	}

}
