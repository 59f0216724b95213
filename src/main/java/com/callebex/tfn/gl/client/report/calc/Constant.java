/*
 * Wraps a value with its data type and flags whether the value is a plain datum or a Reference,
 * whose type is taken from the reference itself.
 */
package com.callebex.tfn.gl.client.report.calc;

/**
 * <p>
 * Description:代表一个常量数据
 * </p>
 */
public class Constant extends Data {
    /**
     * 数据是一个常量
     */
    public Constant(int datatype, Object value) {
        super(datatype, value);
        this.setRef(false);

    }

    /**
     * 数据是一个引用，包含一个引用
     * 这个引用可以一直递归下去
     *
     * @param ref
     */
    public Constant(Reference ref) {
        super(ref.getDataType(), ref);
        this.setRef(true);
    }

}
