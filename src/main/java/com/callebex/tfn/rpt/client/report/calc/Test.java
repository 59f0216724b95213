/*
 * Manual driver that parses, compiles and executes sample expressions with ReportFunctionFactory
 * and TestVariableProvider. It prints each token list and each result to standard output.
 */
package com.callebex.tfn.rpt.client.report.calc;

import java.util.List;

public class Test extends CalculatorBase {
	public Test() {		
		super(new TestVariableProvider(), ReportFunctionFactory.getInstance());
	}

	public static void main(String[] args) throws Exception {
		// Every variable read during these runs has the value 1, supplied by TestVariableProvider.
		Test t = new Test();
		String expr = "a+b*max(a,b)+(a+b)+\"  函数结果： \"+concat(a,\"字符\",\"字符\",\"字符\",2)+\"  \"+contains(1)";
		expr = "ACCT(\"1001|客户|001:025\",\"Y\",\"RMB\",0,1,2)";
		List<ExprToken> list = ExprParser.parse(expr, ReportFunctionFactory.getInstance());
		dump(list);
		list = t.compile(list);
		dump(list);
		Constant c = t.exec(list);
		System.out.println("结果:" + c.getValueString());
		expr = "IF(1>2,\"true\",\"false\")";
		list = ExprParser.parse(expr, ReportFunctionFactory.getInstance());	
		list = t.compile(list);
		dump(list);
		c = t.exec(list);
		System.out.println("结果:" + c.getValueString());
		expr = "1>2";
		list = ExprParser.parse(expr, ReportFunctionFactory.getInstance());
		list = t.compile(list);
		dump(list);
		c = t.exec(list);
		System.out.println("结果:" + c.getValueString());
	}

	/**
	 * Same output format as ReportCalculator.dump.
	 */
	public static void dump(List<ExprToken> list) {
		for (ExprToken e : list) {
			System.out.print(e.getText());
		}
		System.out.println();
		for (ExprToken e : list) {
			e.dump();
		}
		System.out.println();
	}
}
