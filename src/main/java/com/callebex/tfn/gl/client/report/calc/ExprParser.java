/*
 * Splits a report formula into a flat list of ExprToken objects without evaluating it. parse drops
 * one leading "=" and walks the text once, choosing a reader by the current character: a quote, a
 * splitter, a number character, an operator character, or anything else as a name. Each reader
 * appends its tokens and returns the index of the last character it consumed, so the loop's own
 * i++ lands on the next unread character. Parentheses are matched as each ")" arrives, and a "-"
 * is classified as negation or subtraction from the token before it. The function factory decides
 * whether a name directly before "(" is a function.
 */
package com.callebex.tfn.gl.client.report.calc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * 用于解析表达式
 */
public class ExprParser {
    private static final String IGNORE_CHAR = " \r\n\t" ;
    /**
     * Order matters: readSplitor's indexOf(c)>0 test relies on "(" being at index 0, so only ")"
     * and "," pass it.
     */
    private static final String SPLITOR_CHAR = "()," ;
    public static final String NUMBER_CHARS = "01234567890." ; //数字
    public static final char STRING_START_MARK = '\"';  //字符串起始和结束标记
    public static final char STRING_END_MARK = '\"';
    public static final char ESCAPE_MARK = '\\';
    /**
     * Ends a name in readword; a "(" among these is what lets a name become a function token.
     */
    public static final String STOP_CHAR = "+-*/%^<>=&|!#$(),[]'\" \r\n\t"  ;  //碰到这些字符时停止
    /**
     * Holds both the single characters, used to test one character at a time, and the
     * two-character operators that readOperator accepts; a pair of operator characters not listed
     * here, such as "+-", is an error.
     */
    private static final Set<String> OPERATOR_MARK = new HashSet<>();
    static{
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
     * 解析表达式
     * @param expr 待解析的表达式
     * @param funcfactory 函数工厂用于识别表达式中的函数
     * @return 返回解析成token的集合
     * @throws Exception 解析错误时抛出异常
     */
    public static List<ExprToken> parse(String expr,FunctionFactoryIF funcfactory) throws Exception{
        List<ExprToken> list = new ArrayList<ExprToken>() ;
        // Only "(" is pushed and each ")" must pop one, so "a)" fails at once, quoting the index
        // of the ")".
        Stack<String> checkstack = new Stack<String>();
        int i ;
        char c ;
        String s = expr;
        // Only one leading "=" is dropped, and every position stored in tokens or quoted in errors
        // counts from s, so it is one less than in expr when the "=" was dropped.
        if (expr.startsWith("=")){
          s = expr.substring(1);
        }
        for (i=0 ; i < s.length() ; i++){
            c = s.charAt(i);
            if (isspace(c)) continue ;
            if (c==STRING_START_MARK){
                // readStringConstant returns the index of the closing quote, which the loop's i++
                // then steps past.
                i++; //跳过STRING_START_MARK
                i = readStringConstant(list,s,i);
            }
            else if (SPLITOR_CHAR.indexOf(c)>=0){
                if (c=='(')
                    checkstack.push(Character.toString(c));
                else if (c==')'){    //检查括号是否匹配
                    if (checkstack.isEmpty() || !checkstack.pop().equals("("))
                        throw new Exception("表达式错误,不匹配的括号,位置:"+i);
                }
                
                // A splitter consumes exactly one character, but a placeholder constant may be
                // added after it.
                i=readSplitor(list,s,i);
            }
            else if (NUMBER_CHARS.indexOf(c)>=0)
                i=readNumber(list,s,i);
            else if (OPERATOR_MARK.contains(Character.toString(c)))
                i= readOperator(list,s,i);
            else
                i=readword(list,s,i,funcfactory);
        }
        return list ;
    }

    /**
     * Reads a name starting at i and returns the index of its last character. It stops at the
     * first STOP_CHAR, and at a "(" it asks the factory: only a known name becomes a function
     * token, so "X(1)" with an unknown X yields a variable token followed by "(". A character that
     * is neither a stop character nor a Java identifier part throws, so "a.b" fails at the ".". A
     * name running to the end returns s.length(), which ends parse's loop. For "NC(1001)" with NC
     * known, it adds function NC at 0 and returns 1.
     */
    private static int readword(List<ExprToken> list,String s,int i,FunctionFactoryIF funcfactory) throws Exception{
        StringBuffer sb = new StringBuffer();
        int startpos = i;
        char c ;
        boolean isFunction = false;
        c=s.charAt(i);
        if (isspace(c)){
            return i+1 ;
        }
        else if (!Character.isJavaIdentifierStart(c) || STOP_CHAR.indexOf(c)>=0){
            throw new Exception("非法的参数或者函数名开头："+c);
        }
        else{
            for (;i<s.length();i++){
                c = s.charAt(i);
                if (STOP_CHAR.indexOf(c)>=0){  //碰到结束字符
                    if ((c=='(') && funcfactory.hasFunction(sb.toString())) //如果是个函数
                        isFunction = true ;
                    if (isFunction){
                        ExprToken et = ExprToken.createFunctionToken(sb.toString()) ;
                        et.setStartpos(startpos);
                        list.add(et) ;
                        // Returning i-1 leaves the stop character for parse to read next.
                        return i-1 ;
                    }
                    else{
                        ExprToken et = ExprToken.createVariableToken(sb.toString()) ;
                        et.setStartpos(startpos);
                        list.add(et);
                        return i-1 ;
                    }
                }
                else if (!Character.isJavaIdentifierPart(c)){
                    throw new Exception("非法的参数或者函数名："+sb.toString()+c);
                }
                sb.append(c);
            }
        }
        ExprToken et = ExprToken.createVariableToken(sb.toString()) ;
        et.setStartpos(startpos);
        list.add(et);
        return i ;
    }

    /**
     * Reads one or two operator characters at i; a two-character operator returns i+1, the index
     * of its second character, and a single one returns i. Because any two adjacent operator
     * characters are read as a pair, "1+-2" throws, while "1+ -2" gives "+" and then a negation.
     */
    private static int readOperator(List<ExprToken> list,String s,int i) throws Exception{
        StringBuffer sb = new StringBuffer();
        int startpos = i ;
        char c = s.charAt(i);
        if (OPERATOR_MARK.contains(Character.toString(c)))
            sb.append(c);
        if (i+1 < s.length()){
            c = s.charAt(i+1);
            if (OPERATOR_MARK.contains(Character.toString(c)))
                sb.append(c) ;
        }
        if (sb.length()==2){
            // A two-character operator must not be followed by a third operator character: "a==b",
            // "a== b" and "a==(b)" pass, while "!==" throws.
            if (i+2 < s.length()){    //如果有三个操作符, 如!==,也是错误语句
                char cc = s.charAt(i+2);
                if (OPERATOR_MARK.contains(Character.toString(cc)))  //碰到第三个操作符
                    throw new Exception("非法的操作符："+sb.toString()+cc);
            }
            if (!OPERATOR_MARK.contains(sb.toString())){
                throw new Exception("非法的操作符："+sb.toString());
            }else{
                ExprToken et = ExprToken.createOperatorToken(sb.toString(),startpos) ;
                list.add(et) ;
                return i+1 ;
            }
        }else{
            if (!OPERATOR_MARK.contains(sb.toString())){
                throw new Exception("非法的操作符："+sb.toString());
            }else{
                ExprToken et = ExprToken.createOperatorToken(sb.toString(),startpos) ;
                // Example: in "a-(-1)" the first "-" follows a variable and becomes MINUS, while
                // the second follows "(" and becomes NG; in "f(1,-2)" the sign after "," is NG as
                // well.
                if (et.getText().equals("-")){//如果出现了“-”操作符
                    if (list.size()>0){
                      ExprToken prevtoken = list.get(list.size()-1) ;
                      if (prevtoken.getType() == ExprToken.TYPE_OPERATOR){
                        et.setOperator(Operator.NG) ; //如果前一个是运算符就是NG：负号
                      }else if (prevtoken.getType() == ExprToken.TYPE_SPLITER){
                          //如果前一个是分割符但不是) 就是NG负号
                          if (prevtoken.getText().equals(")")){
                            et.setOperator(Operator.MINUS);
                          }else{
                            et.setOperator(Operator.NG);
                          }
                      }else{   //否则就是减法MINUS
                          et.setOperator(Operator.MINUS);

                      }
                    }else{
                        //如果表达式开始就出现了- 号，那么说明应该是负数
                      et.setOperator(Operator.NG);
                    }
                }
                list.add(et) ;
                return i ;
            }
        }
    }

    /**
     * Collects the run of digits and dots starting at i as one numeric constant and returns the
     * index of its last character. Only the character set and a single dot are checked: "12.5+x"
     * gives "12.5" and returns 3, "1.2.3" throws, and "12ab" yields the number 12 followed by the
     * name "ab".
     */
    private static int readNumber(List<ExprToken> list,String s,int i) throws Exception{
        StringBuffer sb = new StringBuffer();
        int startpos = i ;
        char c ;
        for (; i<s.length() ; i++){
            c =s.charAt(i) ;
            if (NUMBER_CHARS.indexOf(c)==-1){
                checkNumber(sb);
                ExprToken et = ExprToken.createConstantToken(Data.DATA_TYPE_NUMBER, sb.toString()) ;
                et.setStartpos(startpos);
                list.add(et) ;
                return i-1 ;
            }else{
                sb.append(c) ;
            }
        }
        checkNumber(sb);
        ExprToken et = ExprToken.createConstantToken(Data.DATA_TYPE_NUMBER, sb.toString()) ;
        et.setStartpos(startpos);
        list.add(et) ;
        return i;
    }
    
    private static void checkNumber(StringBuffer sb) throws Exception{
        if (sb.indexOf(".")!=sb.lastIndexOf("."))
            throw new Exception("非法的表达式，数字不能包含两个.号:"+sb.toString());
    }

    private static int readSplitor(List<ExprToken> list,String s,int i){
        ExprToken et = ExprToken.createSpliterToken(Character.toString(s.charAt(i))) ;
        et.setStartpos(i);
        list.add(et);
        
        // When "(" or "," is directly followed by ",", an empty datatype-0 constant is inserted
        // before it. This gives "f(,1)" and "f(1,,2)" a placeholder argument; after ")", as in
        // "g(f(a),1)", none is added.
        if (i<s.length()-1){
            char c = s.charAt(i+1);
            if (SPLITOR_CHAR.indexOf(c)>0){
                if (c==',' && s.charAt(i)!=')'){
                    ExprToken ett = ExprToken.createConstantToken(Data.DATA_TYPE_NULL,"");
                    ett.setStartpos(i+1);
                    list.add(ett);
                }
            }
        }
        return i ;
    }
    
    /**
     * 读取字符串常量
     * @param i 字符串第一个字符的位置
     * @return 读取完字符串后 i的位置
     */
    private static int readStringConstant(List<ExprToken> list,String s,int i) throws Exception{
        StringBuffer sb = new StringBuffer();
        char c ;
        // startpos points at the opening quote, one before the first content character at i.
        int startpos = i-1 ;
        for (;i<s.length();i++){
            c=s.charAt(i);
            // A backslash takes the next character through getEscapeValue; a backslash as the very
            // last character breaks out and is reported as an unterminated string.
            if (c==ESCAPE_MARK){
                i++;  //跳过一个字符
                if (i>=s.length()) break;
                c = getEscapeValue(s.charAt(i)) ;
            }else if (c==STRING_END_MARK){
            	ExprToken et = ExprToken.createConstantToken(Data.DATA_TYPE_VARCHAR,sb.toString()) ;
                et.setStartpos(startpos);
                list.add(et);
            	return i ;
            }
            sb.append(c);
        }
        throw new Exception("表达式错误，未结束的字符串:"+sb.toString()+" 字符串起始位置为:"+startpos);
    }
    
    private static char getEscapeValue(char c) throws Exception{
        if (c==ESCAPE_MARK || c==STRING_END_MARK)
            return c ;
        else if (c=='n')
            return '\n' ;
        else if (c=='r')
            return '\r' ;
        else if (c=='t')
            return '\t' ;
        else
            throw new Exception("字符转义出错");
    }

    public static boolean isspace(char c) {
        if (IGNORE_CHAR.indexOf(c)>-1)
            return true ;
        return false ;
    }
    /**
     * Prints the tokens of a sample formula. When the factory knows NC, this gives function NC at
     * 0, "(" at 2, 1001 at 3, ")" at 7 and "+" at 9 as MINUS after ")", then the same shape again
     * from 11 to 18.
     */
    public static void main(String[] args) throws Exception {
        String s = "NC(1001) + NC(1002)";
        List<ExprToken> list = parse(s,ReportFunctionFactory.getInstance());
        for (ExprToken e : list){
            e.dump();
        }
    }
}
