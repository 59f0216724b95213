/*
 * Holds one token produced by ExprParser: its text, a type code, the position where it starts and,
 * for constants, operators and variables, the Constant, Operator or Variable built for it. The
 * constructor is private, so tokens come only from the static factories. Every factory except
 * createOperatorToken leaves startpos at 0 for the caller to set, and setOperator lets the parser
 * retag a "-" after it is created.
 */
package com.callebex.tfn.gl.client.report.calc;

import java.text.ParseException;

/**
 * 表达式编译器单个劈分单元
 */
public class ExprToken {
    public static final int TYPE_CONSTANT = 1;        //常量
    public static final int TYPE_VARIABLE = 2;        //变量
    public static final int TYPE_FUNCTION = 3;        //函数
    public static final int TYPE_OPERATOR = 4 ;       //操作符
    public static final int TYPE_SPLITER  = 5 ;       //分隔符   ( ) ,
    private String text;
    /**
     * -1 marks a token whose type was never set; each factory assigns one of the five codes.
     */
    private int type = -1;
    private Constant constant;
    private Operator operator;
    private Variable variable;
    /**
     * An index into the parsed text, counted after any leading "=" was removed.
     */
    private int startpos =0; //起始位置

    private ExprToken() {
    }
    /**
     * 创建一个常量token
     * @param datatype 常量的数据类型
     * @param value 常量的值
     */
    public static ExprToken createConstantToken(int datatype, Object value){
        ExprToken et = new ExprToken() ;
        et.constant = new Constant(datatype,value);
        et.type = TYPE_CONSTANT ;
        // If the value cannot be rendered, the ParseException is swallowed and text stays null,
        // while the constant itself is kept.
        try {
            et.text = et.constant.getValueString();
        } catch (ParseException e) {

        }
        return et ;
    }
    /**
     * 创建一个分隔符
     * @param spliter 分隔符文本
     */
    public static ExprToken createSpliterToken(String spliter) {
        ExprToken et = new ExprToken() ;
        et.type = TYPE_SPLITER ;
        et.text = spliter ;
        return et ;
    }
    /**
     * 创建一个操作符token
     *
     * @param operator 操作符文本
     * @param index 起始位置
     */
    public static ExprToken createOperatorToken(String operator,int index) {
        ExprToken et = new ExprToken() ;
        et.text = operator ;
        et.type = TYPE_OPERATOR ;
        et.startpos = index ;
        // The Operator is looked up from the text; for "-", ExprParser may afterwards replace it
        // with NG or MINUS.
        et.operator = Operator.getOperator(operator) ;
        return et ;
    }
    /**
     * 创建一个函数token
     *
     * @param name 函数名
     */
    public static ExprToken createFunctionToken(String name) {
        ExprToken et = new ExprToken() ;
        et.type = TYPE_FUNCTION ;
        et.text = name ;
        return et ;
    }
    /**
     * 创建一个变量token
     *
     * @param name 变量名
     */
    public static ExprToken createVariableToken(String name) {
        ExprToken et = new ExprToken() ;
        et.type = TYPE_VARIABLE ;
        et.text = name ;
        et.variable = new Variable(name) ;
        return et ;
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
     * Prints the description line and also returns the same string.
     */
    public String dump(){
        System.out.println("type :"+gettypestring(type)+" text:"+text+" startpos:"+startpos);
        return "type :"+gettypestring(type)+" text:"+text+" startpos:"+startpos;
    }
    private String gettypestring(int typeCode){
        // Maps the five type codes to their labels; any other code, including -1, gives an empty
        // string.
        switch (typeCode){
            case 1 : return "常量" ;
            case 2 : return "变量" ;
            case 3 : return "函数" ;
            case 4 : return "操作符" ;
            case 5 : return "分隔符" ;
            default :  return "" ;
        }
    }

    /**
     * Wraps a Reference in a constant token whose text is fixed as "reference" whatever the
     * reference is; startpos stays 0.
     */
    public static ExprToken createReference(Reference ref) {
      ExprToken et = new ExprToken();
      et.constant = new Constant(ref);
      et.type = TYPE_CONSTANT;
      et.text = "reference";
      return et;
    }

}
