/*
 * Singleton factory that registers the NFinance functions on first use and keeps itself in
 * FunctionFactoryBase's shared instance field.
 */
package com.callebex.tfn.rpt.client.report.calc;

import com.callebex.tfn.rpt.client.report.calc.function.FunctionIF;
import com.callebex.tfn.rpt.client.report.calc.function.NFinance;

import org.apache.log4j.Category;

public class ReportFunctionFactory extends FunctionFactoryBase {

	static Category logger = Category.getInstance(ReportFunctionFactory.class);

	private ReportFunctionFactory() {
		try {
			init();
		} catch (Exception e) {
			// An init failure, such as a duplicate name, is only logged. getInstance still returns
			// the factory with whatever was registered before the failure.
			logger.error("error", e);
		}
	}

	public static FunctionFactoryIF getInstance() {
		if (instance == null) {
			instance = new ReportFunctionFactory();
		}
		return instance;
	}

	/*
	 * 统一进行初始化
	 */
	protected void init() throws Exception {
		FunctionIF f;	
		f = new NFinance();
		add(f);
	}

}
