/*
 * Registers two cell functions through BaseFunction: IF returns its second or third argument
 * depending on the boolean first argument, and LJS returns a single immediate value.
 */
package com.callebex.tfn.rpt.client.report.calc.function;

import com.callebex.tfn.rpt.client.report.ReportHoder;

import java.lang.reflect.Method;
import java.util.Calendar;

/**
 * <p>
 * Title: 条件函数
 * </p>
 * <p>
 * Description: 实现了一个If功能，在Cell里使用如下:
 * If(<参数1>,<参数2>,<参数3>)当参数1 Then 参数2 Else 参数3。
 * </p>
 */

public class IF extends BaseFunction {

	@Override
	protected void initFunc(Method m) {
		// Only ifmethod and ljs are registered; day gets no formula entry.
		String name = m.getName();
		if (name.equals("ifmethod"))
			addFunc(m, "IF", "如果(IF)",
					"if(<参数1>,<参数2>,<参数3>) 如：IF(A1<A2,A3,A4) )", 1);
		  else if (name.equals("ljs"))
			 addFunc(m, "LJS", "立即数", "立即数如LJS(100,200)", 2);
	}
	public Number ljs(Object[] ns) {
		ReportHoder.getReport();
		// Exactly one argument is cast to Number, which throws ClassCastException for other types;
		// zero or several arguments give 0.
		if(ns.length==1)
		  return  (Number)ns[0] ;
		return 0; 
		}
	public Object ifmethod(boolean b, Object obj, Object obj2) {
		if (b) {
			return obj;
		}
		return obj2;
	}

	public  int day(){
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DATE);
	}
	@Override
	public int getOrder(String name) {
		// Every function in this class reports display order 0.
		return 0;
	}

	@Override
	public String getType() {
		return "逻辑函数";
	}
}
