package com.callebex.tpexp.tpclient.component;

/**
 * The card component a component model builds (CompCreatBase.onCardcompBase).
 */
public class Cardcomp extends CardcompBase {
	public Cardcomp() {
	}
}
