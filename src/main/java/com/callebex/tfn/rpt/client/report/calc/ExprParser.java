/*
 * Turns a formula string into a flat list of ExprToken values in one left-to-right scan, without
 * building a tree or checking operator order. parse skips whitespace and hands each other
 * character to a reader for strings, separators, numbers, operators or words. Each reader appends
 * its tokens and returns the index of the last character it consumed, so the loop's i++ resumes
 * just after it. readOperator reads the tokens already in the list to tell negation from
 * subtraction, parse keeps a stack of open parentheses, and the FunctionFactoryIF decides whether
 * a word before '(' is a function or a variable.
 */
package com.callebex.tfn.rpt.client.report.calc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class ExprParser {

	private static final String IGNORE_CHAR=" \r\n\t";
	private static final String SPLITOR_CHAR="(),";
	public static final String NUMBER_CHARS="01234567890.";
	public static final char STRING_START_MARK='\"';
	public static final char STRING_END_MARK='\"';
	public static final char ESCAPE_MARK='\\';
	/**
	 * Any of these characters ends a word in readword. Those with no reader of their own, such as
	 * '^', '#' or '[', reach readword as a first character and throw there, so "a^b" fails.
	 */
	public static final String STOP_CHAR="+-*/%^<>=&|!#$(),[]'\" \r\n\t";
	/**
	 * Holds the single-character operators and the valid two-character pairs; readOperator looks
	 * up each character alone and then the pair.
	 */
	private static final Set<String> OPERATOR_MARK =new HashSet<String>();

	static {
		OPERATOR_MARK.add("+");
		OPERATOR_MARK.add("-");
		OPERATOR_MARK.add("*");
		OPERATOR_MARK.add("/");
		OPERATOR_MARK.add("%");
		OPERATOR_MARK.add("!");
		OPERATOR_MARK.add(">");
		OPERATOR_MARK.add("<");
		OPERATOR_MARK.add(">=");
		OPERATOR_MARK.add("<=");
		OPERATOR_MARK.add("==");
		OPERATOR_MARK.add("!=");
		OPERATOR_MARK.add("&&");
		OPERATOR_MARK.add("||");
		OPERATOR_MARK.add("&");
		OPERATOR_MARK.add("|");
		OPERATOR_MARK.add("=");
	}


	/**
	 * 解析表达式为一组token: 常量、变量、函数、操作符和分隔符
	 * @param expr 表达式文本, 可以以=开头
	 * @param funcfactory 用来判断名字是否为函数
	 */
	public static List<ExprToken> parse(String expr,FunctionFactoryIF funcfactory) throws Exception{
		List<ExprToken> list=new ArrayList<ExprToken>();
		Stack<String> checkstack=new Stack<String>();//用来解析表达式的时候,检查括号的配对情况
		String s=expr;
		// One leading '=' is dropped, so "=a+1" tokenizes like "a+1"; start positions count from
		// the shortened text.
		if(expr.startsWith("=")){
			s=expr.substring(1);
		}
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			if(isspace(c)){//忽略空白字符
				continue;
			}else if(c==STRING_START_MARK){//解析字符串常量
				i=i+1;
				i=readStringConstant(list,s,i);
			}else if(SPLITOR_CHAR.indexOf(c)>=0){//解析函数参数分隔符
				
				if(c=='('){
					checkstack.push(Character.toString(c));
				}else if(c==')'){
					// A ')' with nothing open, as in "a)", throws with its position before any
					// token is added for it.
					if(checkstack.isEmpty()||!checkstack.pop().equals("(")){
						throw new Exception("\u8868\u8fbe\u5f0f\u9519\u8bef,\u4e0d\u5339\u914d\u7684\u62ec\u53f7,\u4f4d\u7f6e:"+i);
					}
				}
				
				i=readSplitor(list,s,i);
			}else if(NUMBER_CHARS.indexOf(c)>=0){//解析数字常量
				// In "12ab" the number stops before 'a', so "ab" becomes a separate variable
				// token.
				i=readNumber(list,s,i);
			}else if(OPERATOR_MARK.contains(Character.toString(c))){//操作符
				i=readOperator(list,s,i);
			}else{//解析函数或者变量ID
				i=readword(list,s,i,funcfactory);
			}
		}
		return list;
	}
	
	/**
	 * Reads a name up to the first STOP_CHAR or the end of the text. It becomes a function only
	 * when that stop is '(' and the factory knows the name: with NC known, "NC(1" gives a
	 * function, while "NC (1" and "xyz(1" give variables.
	 */
	private static int readword(List<ExprToken> list, String s, int i,FunctionFactoryIF funcfactory) throws Exception {
		StringBuffer sb=new StringBuffer();
		int startpos=i;
		boolean isFunction=false;
		char c=s.charAt(i);
		if(isspace(c)){
			return i+1;
		}
		// This also rejects '$', although Java allows it, because '$' is in STOP_CHAR.
		if(!Character.isJavaIdentifierStart(c)||STOP_CHAR.indexOf(c)>=0){
			throw new Exception("\u975e\u6cd5\u7684\u53c2\u6570\u6216\u8005\u51fd\u6570\u540d\u5f00\u5934\uff1a"+c);
		}
		for(;i<s.length();i++){
			c=s.charAt(i);
			if(STOP_CHAR.indexOf(c)>=0){
				if(c=='('&&funcfactory.hasFunction(sb.toString())){
					isFunction=true;
				}
				if(isFunction){
					ExprToken et=ExprToken.createFunctionToken(sb.toString());
					et.setStartpos(startpos);
					list.add(et);
					// Stepping back one leaves the stop character, such as '(' or an operator, for
					// parse to read as its own token.
					return i-1;
				}
				ExprToken et=ExprToken.createVariableToken(sb.toString());
				et.setStartpos(startpos);
				list.add(et);
				return i-1;
			}else{
				// Characters outside STOP_CHAR that cannot continue an identifier throw, so "a.b"
				// fails.
				if(!Character.isJavaIdentifierPart(c)){
					throw new Exception("\u975e\u6cd5\u7684\u53c2\u6570\u6216\u8005\u51fd\u6570\u540d\uff1a"+sb.toString()+c);
				}
				sb.append(c);
			}
		}
		ExprToken et=ExprToken.createVariableToken(sb.toString());
		et.setStartpos(startpos);
		list.add(et);
		return i;
	}

	/**
	 * Two adjacent operator characters are always read as one operator. The pair must be in
	 * OPERATOR_MARK and must not be followed by a third operator character, so "a*-1" throws
	 * because "*-" is not an operator and "a!==b" throws, while "a >= 1" and "a>=(1)" pass.
	 */
	private static int readOperator(List<ExprToken> list, String s, int i) throws Exception {
		StringBuffer sb=new StringBuffer();
		int startpos=i;
		char c=s.charAt(i);
		if(OPERATOR_MARK.contains(Character.toString(c))){
			sb.append(c);
		}
		if(i+1<s.length()){
			c=s.charAt(i+1);
			if(OPERATOR_MARK.contains(Character.toString(c))){
				sb.append(c);
			}
		}
		if(sb.length()==2){//两个字符的操作符
			if(i+2<s.length()){
				char cc=s.charAt(i+2);
				if(OPERATOR_MARK.contains(Character.toString(cc))){
					throw new Exception("\u975e\u6cd5\u7684\u64cd\u4f5c\u7b26\uff1a"+sb.toString()+cc);
				}
			}
			if(OPERATOR_MARK.contains(sb.toString())){
				ExprToken et=ExprToken.createOperatorToken(sb.toString(),startpos);
				list.add(et);
			}else{
				throw new Exception("\u975e\u6cd5\u7684\u64cd\u4f5c\u7b26\uff1a"+sb.toString());
			}
			return i+1;
		}else{
			if(OPERATOR_MARK.contains(sb.toString())){
				ExprToken et=ExprToken.createOperatorToken(sb.toString(),startpos);
				// '-' is a negation when it opens the expression or follows an operator, '(' or
				// ','; after an operand or ')' it is a subtraction. So "-1", "(-1)" and "f(1,-2)"
				// negate, while "a-1" and "(a)-1" subtract.
				if(et.getText().equals("-")){
					if(list.size()>0){
						ExprToken last=list.get(list.size()-1);
						if(last.getType()==ExprToken.TYPE_OPERATOR){
							et.setOperator(Operator.NG);//负号
						}else if(last.getType()==ExprToken.TYPE_SPLITER&&!(last.getText().equals(")"))){	
							et.setOperator(Operator.NG);//负号
						}else{
							et.setOperator(Operator.MINUS);//减号
						}		
					}else{
						et.setOperator(Operator.NG);
					}
			
				}
				list.add(et);
			}else{
				throw new Exception("\u975e\u6cd5\u7684\u64cd\u4f5c\u7b26\uff1a"+sb.toString());
			}
			return i;
		}
	}

	/**
	 * Takes every following digit or dot, so ".5" and "1." are passed on as written; only a second
	 * dot is rejected.
	 */
	private static int readNumber(List<ExprToken> list, String s, int i) throws Exception {
		StringBuffer sb=new StringBuffer();
		int startpos=i;
		for(;i<s.length();i++){
			char c=s.charAt(i);
			if(NUMBER_CHARS.indexOf(c)==-1){
				checkNumber(sb);
				ExprToken et=ExprToken.createConstantToken(Data.DATA_TYPE_NUMBER,sb.toString());
				et.setStartpos(startpos);
				list.add(et);
				return i-1;
			}else{
				sb.append(c);
			}
		}
		checkNumber(sb);
		ExprToken et=ExprToken.createConstantToken(Data.DATA_TYPE_NUMBER, sb.toString());
		et.setStartpos(startpos);
		list.add(et);
		return i;
	}
	
	private static void checkNumber(StringBuffer sb) throws Exception{
		if(sb.indexOf(".")!=sb.lastIndexOf(".")){
			throw new Exception("\u975e\u6cd5\u7684\u8868\u8fbe\u5f0f\uff0c\u6570\u5b57\u4e0d\u80fd\u5305\u542b\u4e24\u4e2a.\u53f7:"+sb.toString());
		}
	}

	private static int readSplitor(List<ExprToken> list, String s, int i) {
		ExprToken et=ExprToken.createSpliterToken(Character.toString(s.charAt(i)));
		et.setStartpos(i);
		list.add(et);
		if(i<s.length()-1){
			char c=s.charAt(i+1);
			// When "(" or "," is directly followed by ',', an empty constant of datatype 0 is
			// added for the missing argument, e.g. in "f(,1)" and "f(1,,2)". "f(1, ,2)" gets none,
			// since the next character is a space.
			if(SPLITOR_CHAR.indexOf(c)>0&&c==','&&s.charAt(i)!=')'){//加一个常量NULL,对于calc(,,,)之类的表达式
				et=ExprToken.createConstantToken(Data.DATA_TYPE_NULL,"");
				et.setStartpos(i+1);
				list.add(et);
			}
		}
		return i;
	}

	/**
	 * Called with i just past the opening quote, whose index becomes the start position. Returns
	 * the index of the closing quote. Escapes are replaced, so a\"b inside quotes yields a"b. Text
	 * that ends before the closing quote, even right after a backslash, throws as unterminated.
	 */
	private static int readStringConstant(List<ExprToken> list, String s, int i) throws Exception {
		StringBuffer sb=new StringBuffer();
		int startpos=i-1;
		char c;
		for(;i<s.length();i++){
			c=s.charAt(i);
			if(c==ESCAPE_MARK){
				i=i+1;
				if(i>=s.length()) break;
				c=getEscapeValue(s.charAt(i));
			}else if(c==STRING_END_MARK){
				ExprToken et=ExprToken.createConstantToken(Data.DATA_TYPE_VARCHAR,sb.toString());
				et.setStartpos(startpos);
				list.add(et);
				return i;
			}
			sb.append(c);
		}
		throw new Exception("\u8868\u8fbe\u5f0f\u9519\u8bef\uff0c\u672a\u7ed3\u675f\u7684\u5b57\u7b26\u4e32:"+sb.toString()+" \u5b57\u7b26\u4e32\u8d77\u59cb\u4f4d\u7f6e\u4e3a:"+startpos);
	}
	
	/**
	 * Backslash and quote stand for themselves, and n, r and t become newline, carriage return and
	 * tab; any other character after a backslash throws.
	 */
	private static char getEscapeValue(char c) throws Exception{
		if(c==ESCAPE_MARK||c==STRING_END_MARK){
			return c;
		}else if(c=='n'){
			return '\n';
		}else if(c=='r'){
			return '\r';
		}else if(c=='t'){
			return '\t';
		}else{
			throw new Exception("\u5b57\u7b26\u8f6c\u4e49\u51fa\u9519");
		}
	}
	
	public static boolean isspace(char c){
		if(IGNORE_CHAR.indexOf(c)>-1){
			return true;
		}
		return false;
	}
	/**
	 * Prints each token of a sample formula. With a factory that knows NC, the list is function
	 * NC, '(', 1001, ')', '+', then the same four tokens for 1002.
	 */
	public static void main(String[] args) throws Exception {
		String s="NC(1001) + NC(1002)";
		List<ExprToken> list=parse(s,ReportFunctionFactory.getInstance());
		for(ExprToken e:list){
			e.dump();
		}
	}
}
