package com.callebex.tfn.rpt.client.report.calc.function;

import java.lang.reflect.Method;

/**
 * Each function category describes its functions by name: display name, description, target
 * method, argument count and display order.
 */
public interface FunctionIF {
	public  String getCNName(String name);
	public String getDesc(String name) ;
	/**
	 * This can throw the reflection exceptions raised when the named method cannot be looked up.
	 */
	public Method getExecMethod(String name) throws SecurityException, NoSuchMethodException;
	/**
	 * 获得该分类下的所有函数名
	 * @return String[]
	 */
	public  String[] getNames();

	/**
	 * 根据函数名称得到该函数所用到的参数个数。
	 * @param name String
	 * @return int
	 */
	public int getArgnum(String name);
	/**
	 * 得到函数的类型
	 * 即放在高级函数模板中的哪个页面
	 * @return String
	 */
	public String getType();
	/**
	 * 显示顺序
	 * @param name
	 * @return int
	 */
	public int getOrder(String name);
}
