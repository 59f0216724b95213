/*
 * Registers four numeric formula functions, SUM, AVG, MAX and MIN, with BaseFunction, and
 * implements them. SUM and AVG take string arguments and add them as BigDecimal through
 * DecimalHelper. MAX and MIN take two Numbers, tolerate null and compare them as doubles.
 */
package com.callebex.tfn.rpt.client.report.calc.function;

import com.callebex.np.utils.DecimalHelper;

import java.lang.reflect.Method;
import java.math.BigDecimal;

public class Max extends BaseFunction {


	/**
	 * Called once per reflected Method. Only methods named sum, avg, max or min are registered,
	 * each with a display name, description, usage text and sort number.
	 */
	@Override
	protected void initFunc(Method m) {
		if(m.getName().equals("sum")){
			addFunc(m,"SUM","求和","SUM(<参数1>,<参数2>,<参数3>,....) 如：SUM(A1,A2,A3,A4)",1);
		}
		if(m.getName().equals("avg")){
			addFunc(m,"AVG","求平均","AVG(<参数1>,<参数2>,<参数3>,....) 如：AVG(A1,A2,A3,A4)",2);
		}
		if(m.getName().equals("max")){
			addFunc(m,"MAX","取较大值","max(<参数1>,<参数2>) 如：Max(A1,A2)",3);
		}
		if(m.getName().equals("min")){
			addFunc(m,"MIN","取较小值","max(<参数1>,<参数2>) 如：MIN(A1,A2)",4);
		}
		
	}
	
	/**
	 * Starts at zero and adds each string after DecimalHelper.toDec converts it, so an empty array
	 * yields 0.
	 */
	public Number sum(String[] strs){
		
		BigDecimal ret = new BigDecimal(0);
		for(String str : strs){
			ret = ret.add(DecimalHelper.toDec(str));
		}
		
		return ret;
	}
	public Number avg(String[] strs){
		
		// An empty array returns 0 before any division, so the length is never used as a zero
		// divisor.
		if(strs.length>0){
			BigDecimal ret = new BigDecimal(0);
			for(String str : strs){
				ret = ret.add(DecimalHelper.toDec(str));
			}
			// The total is divided by the count at scale 10; for example "1" and "2" give 3 / 2 =
			// 1.5.
			String divide = DecimalHelper.divide(ret.toPlainString(), Integer.valueOf(strs.length).toString(), 10);
			return DecimalHelper.toDec(divide);
		}else{
			return new BigDecimal(0);
		}
		
	}
	
	/**
	 * If one argument is null the other is returned, and if both are null the result is null. On a
	 * tie, n2 is returned.
	 */
	public Number max(Number n1, Number n2){
		if(n1 == null){
			return n2;
		}
		if(n2 == null){
			return n1;
		}
		if(n1.doubleValue()>n2.doubleValue()){
			return n1;
		}else{
			return n2;
		}
	}
	
	/**
	 * Null handling matches max. On a tie the else branch returns n1.
	 */
	public Number min(Number n1, Number n2){
		if(n1 == null){
			return n2;
		}
		if(n2 == null){
			return n1;
		}
		if(n1.doubleValue()>n2.doubleValue()){
			return n2;
		}else{
			return n1;
		}
	}
	
	public String getType(){
		return "数学函数";
	}
}
