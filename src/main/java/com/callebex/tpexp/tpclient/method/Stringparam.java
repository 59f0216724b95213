package com.callebex.tpexp.tpclient.method;

/**
 * A free text parameter.
 */
public class Stringparam extends CompmethodParam {
	public Stringparam(String name) {
		super(name);
	}
}
