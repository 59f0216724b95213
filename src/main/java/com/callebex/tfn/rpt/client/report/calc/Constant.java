/*
 * Data value that is either a plain typed value or a wrapped Reference.
 */
package com.callebex.tfn.rpt.client.report.calc;

public class Constant extends Data{
	
	public Constant(int datatype,Object value) {
		super(datatype,value);
		this.setRef(false);
	}
	public Constant(Reference ref) {
		super(ref.getDataType(),ref);
		this.setRef(true);
	}
	
	
}
