/*
 * Singleton factory whose init registers nothing. Its lookups still see functions that other
 * factories add, because the registries are static in FunctionFactoryBase.
 */
package com.callebex.tfn.rpt.client.report.calc;

import org.apache.log4j.Category;

public class ReportApproveFunctionFactory extends FunctionFactoryBase{
	static Category logger = Category.getInstance(ReportApproveFunctionFactory.class);
	/**
	 * Kept apart from the base class's shared instance field.
	 */
	private static FunctionFactoryIF instance;

	private ReportApproveFunctionFactory(){
		try {
			init();
		} catch (Exception e) {
			logger.error("error", e);
		}
	}
	public static FunctionFactoryIF getInstance(){
		if(instance ==null){
			instance = new ReportApproveFunctionFactory();
		}
		return instance;
	}
	protected void init() throws Exception {

	}
	
}
