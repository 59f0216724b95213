/*
 * Looks up a Variable by name, with its value filled in.
 */
package com.callebex.tfn.rpt.client.report.calc;

public interface VariableProviderIF {
  
	public Variable getVariableWithValue(String name);
  
}
