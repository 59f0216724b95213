/*
 * Holds a map from integers to strings and two money amounts kept as strings, exposed through
 * plain getters and setters.
 */
package com.callebex.tfn.gl.server.amortize;

import java.util.HashMap;

public class AmortizeObject {

	/**
	 * Starts null, so getAmortmap returns null until setAmortmap is called. Both money fields
	 * start as empty strings.
	 */
	HashMap<Integer, String> amortmap = null;
	String amortmoney = "";
	String remmoney = "";

	public HashMap<Integer, String> getAmortmap() {
		return amortmap;
	}

	public void setAmortmap(HashMap<Integer, String> amortmap) {
		this.amortmap = amortmap;
	}

	public String getAmortmoney() {
		return amortmoney;
	}

	public void setAmortmoney(String amortmoney) {
		this.amortmoney = amortmoney;
	}

	public String getRemmoney() {
		return remmoney;
	}

	public void setRemmoney(String remmoney) {
		this.remmoney = remmoney;
	}

}
