/*
 * Lookup contract for registered report functions, which FunctionFactoryBase implements.
 */
package com.callebex.tfn.rpt.client.report.calc;

public interface FunctionFactoryIF {
	public boolean hasFunction(String fun);

	public FunctionFactoryBase.MethodExec getFunction(String funcname);

	public int getFunctionParamNum(String functionname);

	public String getFunctionDesc(String functionname);

	public String getEnglishName(String functionname);

	// 获取已经注册的函数分类
	String[] getFunctionClass();

	/**
	 * Returns the CN names registered under the given class, or an empty array for an unknown
	 * class.
	 */
	String[] getFunctionNames(String functionclass);
}
