/*
 * Supplies the IF and LJS formula functions by registering only ifmethod and ljs; ljs picks one of
 * its values by the report's current tab from ReportHoder.
 */
package com.callebex.tfn.gl.client.report.calc.function;

import com.callebex.tfn.gl.client.report.ReportHoder;
import com.callebex.tfn.gl.client.report.model.Report;

import java.lang.reflect.Method;
import java.util.Calendar;

public class IF extends BaseFunction {
	
	protected void initFunc(Method m) {
		String name = m.getName();
		if (name.equals("ifmethod")) {
			addFunc(m, "IF", "如果(IF)", "if(<参数1>,<参数2>,<参数3>) 如：IF(A1<A2,A3,A4) )",1);
		} else if (name.equals("ljs")) {
			addFunc(m, "LJS", "立即数", "立即数如LJS(100,200)",2);
		}
	}

	public Number ljs(Object[] ns) {
		Report report = ReportHoder.getReport();
		int i = report.getCurrentTabIndex();
		// A single value applies to every tab. Otherwise tab i takes ns[i]: with ns {100,200}, tab
		// 1 gives 200 and tab 2 gives 0.
		if (ns.length == 1)
			return (Number) ns[0];
		else if (ns.length > i)
			return (Number) ns[i];
		return 0;
	}
	
	public Object ifmethod(boolean b, Object truevalue, Object falsevalue) {
		if (b)
			return truevalue;
		else
			return falsevalue;
	}
	public int day(){
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DATE);
	}

	public int getOrder(String name) {
		return 0;
	}

	public String getType() {
		return "逻辑函数";
	}

	
}
