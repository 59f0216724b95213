/*
 * Holds a function or operator token with its argument constants so that it can be evaluated
 * later. Operator executes it when an operand is a Reference. The constructor runs the matching
 * check to record the result data type.
 */
package com.callebex.tfn.rpt.client.report.calc;

import org.apache.log4j.Category;

public class Reference {
	Category logger = Category.getInstance(Reference.class);
	private ExprToken et;
	private Constant[] args;
	private int dataType;
	FunctionFactoryIF funcfactory;
	public Reference(ExprToken et,Constant[] args, FunctionFactoryIF factory) {
		this.et = et;
		this.args = args;
		funcfactory = factory;
		// 3: 函数, 4: 操作符
		if(et.getType() == ExprToken.TYPE_FUNCTION){
			try {
				Constant c = Function.check(et.getText(), et.getStartpos(),args,factory);
				dataType = c.getDataType();
			} catch (Exception e) {
				// A failed check is only logged: dataType stays 0 and construction still succeeds.
				logger.error("error", e);
			}
		}else if(et.getType() == ExprToken.TYPE_OPERATOR){
			try {
				Constant c = et.getOperator().check(args, et.getStartpos());
				dataType = c.getDataType();
			} catch (Exception e) {
				logger.error("error", e);
			}
		}
	}
	public Constant execute() throws Exception{
		if(et.getType()==ExprToken.TYPE_FUNCTION){
			return Function.exec(et.getText(), et.getStartpos(), args,funcfactory);
		}else if(et.getType()==ExprToken.TYPE_OPERATOR){
			return Operator.exec(et.getOperator(), et.getStartpos(), args);
		}
		// A token that is neither a function nor an operator yields null.
		return null;		
	}
	public int getDataType() {
		return this.dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
}
