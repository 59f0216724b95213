package com.callebex.tfn.gl.client.report.calc.function;

import java.lang.reflect.Method;

/**
 * Contract for one group of report formula functions. The name-keyed methods take an English name
 * from getNames, and getExecMethod resolves that name to the Method that gets invoked.
 */
public interface FunctionIF {

    /**
     * 返回函数的中文名称
     * @param name
     * @return
     */
    public abstract String getCNName(String name);

    /**
     * 返回函数的简单解释
     * @param name
     * @return
     */
    public abstract String getDesc(String name);

    /**
     * 根据函数名获得执行该函数的Method
     * @param name
     * @return
     * @throws SecurityException
     * @throws NoSuchMethodException
     */
    public abstract Method getExecMethod(String name)
            throws SecurityException, NoSuchMethodException;

    /**
     * 获得所有函数的英文名称
     * @return String[]
     */
    public abstract String[] getNames();

    /**
     * 获得函数需要的参数个数
     * @param name
     * @return
     */
    public abstract int getArgnum(String name);

    /**
     * 返回函数的类型
     * @return
     */
    public abstract String getType();

    /**
     * 返回函数的排序号
     * @param name
     * @return
     */
    public abstract int getOrder(String name);
}
