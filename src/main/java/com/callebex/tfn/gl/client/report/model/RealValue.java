/*
 * Same tab index and value pair as ShowValue, passed straight to its constructor.
 */
package com.callebex.tfn.gl.client.report.model;

/**
 * 单元格计算时的中间真实值：页签号,数值，与显示值同一结构
 */
public class RealValue extends ShowValue {

	public RealValue(int tabIndex, String value) {
		super(tabIndex, value);
	}
}
