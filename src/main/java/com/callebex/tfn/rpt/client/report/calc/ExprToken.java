/*
 * Holds one lexical unit of a formula: its type code, its text, its start offset and, depending on
 * the type, a Constant, an Operator or a Variable. Instances come from the static factories, each
 * of which fills the fields of its own type and leaves the others null. ExprParser sets the start
 * offset afterwards on every token except operator tokens, whose factory takes it directly.
 */
package com.callebex.tfn.rpt.client.report.calc;

import java.text.ParseException;

public class ExprToken {
	
	/**
	 * Type codes stored in type. gettypestring labels 1 to 5 and returns an empty string for
	 * anything else, including the -1 of a token whose type was never set.
	 */
	public static final int TYPE_CONSTANT=1;
	public static final int TYPE_VARIABLE=2;
	public static final int TYPE_FUNCTION=3;
	public static final int TYPE_OPERATOR=4;
	public static final int TYPE_SPLITER=5;
	
	private String text;//表达式文本
	private int type=-1;//类型：常量，变量，函数，操作符，分隔符
	private Constant constant;
	private Operator operator;
	private Variable variable;
	/**
	 * Only createOperatorToken sets this; tokens from the other factories keep 0 until setStartpos
	 * is called.
	 */
	private int startpos=0;

	private ExprToken(){
		
	}
	
	public static ExprToken createConstantToken(int datatype,Object value){
		ExprToken et=new ExprToken();
		et.constant=new Constant(datatype,value);
		et.type=TYPE_CONSTANT;
		try {
			// If the constant cannot render its value, the ParseException is ignored and text
			// stays null.
			et.text=et.constant.getValueString();
		} catch (ParseException e) {
		}
		return et;
	}
	
	public static ExprToken createSpliterToken(String spliter){
		ExprToken et=new ExprToken();
		et.type=TYPE_SPLITER;
		et.text=spliter;
		return et;
	}
	
	public static ExprToken createOperatorToken(String operator,int index){
		ExprToken et=new ExprToken();
		et.text=operator;
		et.type=TYPE_OPERATOR;
		et.startpos=index;
		et.operator=Operator.getOperator(operator);
		return et;
	}
	
	public static ExprToken createFunctionToken(String name){
		ExprToken et=new ExprToken();
		et.type=TYPE_FUNCTION;
		et.text=name;
		return et;
	}
	
	public static ExprToken createVariableToken(String name){
		ExprToken et=new ExprToken();
		et.type=TYPE_VARIABLE;
		et.text=name;
		et.variable=new Variable(name);
		return et;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Constant getConstant() {
		return constant;
	}

	public void setConstant(Constant constant) {
		this.constant = constant;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public Variable getVariable() {
		return variable;
	}

	public void setVariable(Variable variable) {
		this.variable = variable;
	}

	public int getStartpos() {
		return startpos;
	}

	public void setStartpos(int startpos) {
		this.startpos = startpos;
	}

	/**
	 * Prints the line to standard output and also returns it.
	 */
	public String dump(){
		System.out.println("type :"+gettypestring(type)+" text:"+text+" startpos:"+startpos);
		return "type :"+gettypestring(type)+" text:"+text+" startpos:"+startpos;
	}
	
	private String gettypestring(int typeCode){
		switch(typeCode){
			case 1:
				return "\u5e38\u91cf";
			case 2:
				return "\u53d8\u91cf";
			case 3:
				return "\u51fd\u6570";
			case 4:
				return "\u64cd\u4f5c\u7b26";
			case 5:
				return "\u5206\u9694\u7b26";
		}
		return "";
	}
	
	/**
	 * Wraps a Reference in a constant token whose text is always "reference". Function.exec
	 * resolves arguments whose isRef is true by calling Reference.execute on the held value.
	 */
	public static ExprToken createReference(Reference ref){
		ExprToken et = new ExprToken();
		et.constant = new Constant(ref);
		et.type = TYPE_CONSTANT;
		et.text = "reference";
		return et;
	}
}
