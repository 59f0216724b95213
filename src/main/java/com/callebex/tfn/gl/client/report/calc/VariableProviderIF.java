/*
 * Maps a variable name from an expression to a Variable carrying its type and value.
 */
package com.callebex.tfn.gl.client.report.calc;

public interface VariableProviderIF {
    Variable getVariableWithValue(String variablename);
}
