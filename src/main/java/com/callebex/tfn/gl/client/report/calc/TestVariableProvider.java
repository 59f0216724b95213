/*
 * Answers any variable name with type code 1 and value 1, whatever the name.
 */
package com.callebex.tfn.gl.client.report.calc;

public class TestVariableProvider implements VariableProviderIF {
    public TestVariableProvider() {
    }

    public Variable getVariableWithValue(String variablename) {
        return Variable.createVariable(variablename, 1, 1);
    }
}
