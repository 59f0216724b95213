/*
 * A named Data value that starts as a non-reference; the name-only constructor leaves the datatype
 * at -1 and the value null until setValue fills it in.
 */
package com.callebex.tfn.rpt.client.report.calc;

public class Variable extends Data {
	private String name = "";

	public static Variable createVariable(String name, int datatype, Object value) {
		return new Variable(name, datatype, value);
	}

	public Variable(String name) {
		this(name, -1, null);

	}

	public Variable(String name, int datatype, Object value) {
		super(datatype, value);
		this.name = name;
		this.setRef(false);

	}

	public String getName() {
		return this.name;
	}
	
	public void setValue(Object o) {
		super.setDatavalue(o);
	}

}
