/*
 * Resolves every variable name to a type-1 variable whose value is 1.
 */
package com.callebex.tfn.rpt.client.report.calc;

public class TestVariableProvider implements VariableProviderIF{

	public Variable getVariableWithValue(String variablename) {
		return Variable.createVariable(variablename, 1, 1);
	}

}
