/*
 * Answers every variable lookup with a new Variable whose name and value are both the requested
 * name, with 2 as its second argument.
 */
package com.callebex.tfn.gl.server.transfertemplate.calcexpr;

import com.callebex.tfn.gl.client.report.calc.Variable;
import com.callebex.tfn.gl.client.report.calc.VariableProviderIF;

class VariableProvider implements VariableProviderIF {

	@Override
	public Variable getVariableWithValue(String variablename) {
		return new Variable(variablename,2,variablename);
	}

}
