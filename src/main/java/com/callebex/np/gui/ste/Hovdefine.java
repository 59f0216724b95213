package com.callebex.np.gui.ste;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * A help look-up of a column: the look-up class and its key column, and the pairs (look-up column,
 * model column) whose values the chosen row fills in.
 */
public class Hovdefine implements Serializable {
	String hovclassname;
	String colname;
	LinkedHashMap<String, String> colpairs = new LinkedHashMap<String, String>();

	public Hovdefine(String hovclassname, String colname) {
		this.hovclassname = hovclassname;
		this.colname = colname;
	}

	public void putColpair(String hovcolname, String dbcolname) {
		colpairs.put(hovcolname, dbcolname);
	}

	public String getHovclassname() {
		return hovclassname;
	}

	public String getColname() {
		return colname;
	}

	public LinkedHashMap<String, String> getColpairs() {
		return colpairs;
	}
}
