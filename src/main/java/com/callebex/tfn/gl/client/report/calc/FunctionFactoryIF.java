/*
 * Lookup contract for registered functions: existence, callable wrapper, argument count,
 * description, registered name, categories and names per category.
 */
package com.callebex.tfn.gl.client.report.calc;

public interface FunctionFactoryIF {
   boolean hasFunction(String name);

   FunctionFactoryBase.MethodExec getFunction(String name);

   int getFunctionParamNum(String name);

   String getFunctionDesc(String name);

   String getEnglishName(String name);

   String[] getFunctionClass();

   String[] getFunctionNames(String functionclass);
}
