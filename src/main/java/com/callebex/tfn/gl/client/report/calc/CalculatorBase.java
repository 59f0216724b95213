/*
 * Compiles an infix token list into postfix order and evaluates that postfix list against variable
 * values. parse tokenizes text through ExprParser. compile reorders tokens with an operator stack,
 * while a parallel stack of result types checks each operator and function as it is emitted. exec
 * replays the postfix list on a value stack, wrapping each operator or function call in a
 * Reference that is executed only for the final result. The variable provider is consulted in both
 * phases: compile uses only a variable's data type, and exec uses its value. The function factory
 * is shared by parsing, type checking and Reference creation.
 */
package com.callebex.tfn.gl.client.report.calc;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.log4j.Category;

/**
 * <p>Title: 表达式基类</p>
 *
 * <p>Description: 表达式的编译和解释执行，包括</p>
 * 表达式的预处理
 * 表达式使用到的变量与值的封装
 *
 */
public abstract class CalculatorBase
{
  /**
   * The logger is keyed by the runtime subclass, so compile's token dumps and errors appear under
   * the concrete calculator's category.
   */
  protected Category logger = Category.getInstance(
      this.getClass());

  /**
   * 用来存取表达式中的变量的取值情况
   */
  private VariableProviderIF variableProvider = null;

  /**
   * 用来创建计算函数集合
   */
  private FunctionFactoryIF funcfactory = null;

  /**
   * Both collaborators are stored as given; compile and exec call the variable provider for every
   * variable token, so a null provider fails on the first variable.
   */
  public CalculatorBase(VariableProviderIF variableProvider,
                        FunctionFactoryIF funcfactory)
  {
    this.variableProvider = variableProvider;
    this.funcfactory = funcfactory;
  }

  public List<ExprToken> parse(String expr) throws Exception{
    return ExprParser.parse(expr, funcfactory);
  }

  /**
   * Evaluates a postfix list in the layout compile produces. Constants and resolved variables are
   * pushed, and each operator or function is replaced on the stack by a reference token holding
   * its argument constants. Exactly one token must remain: a reference is executed, and a plain
   * constant is returned directly, so a list holding only the constant 5 returns that constant.
   */
  public Constant exec(List<ExprToken> list) throws Exception
  {
    //对表达式的解析

    //取出待运行的对象
    //	1)	如果变量，尝试从数据源中提取变量的值
    //	2)	如果是常量，将常量的内容转换为常量的值，放入堆栈
    //	3)	如果是操作符，那么看操作符的性质
    //a)	如果有一个参数(单目运算符)，从堆栈中弹出一个标记，判断它是否是常量，新建一个op节点存放该单目运算符的内容
    //b)	如果有多个参数，从堆栈中依次弹出对应个数的常量，组成一个op节点存放到堆栈
    //c)	如果是函数，从堆栈中出直到"("
    java.util.Stack<ExprToken> st = new Stack<ExprToken>();
    for(ExprToken et:list){
      if(et.getType() == ExprToken.TYPE_CONSTANT){
        st.push(et);
      }else if(et.getType() == ExprToken.TYPE_VARIABLE){
        Variable v = variableProvider.getVariableWithValue(et.getVariable().getName());
        if(v != null)
          st.push(ExprToken.createConstantToken(v.getDataType(),v.getDatavalue()));
        else{
          //变量不存在时默认为字符串类型，内容为空字符串
          st.push(ExprToken.createConstantToken(Data.DATA_TYPE_VARCHAR,""));
        }
      }else if(et.getType() == ExprToken.TYPE_OPERATOR){
        int type = et.getOperator().getOpType();
        // The operator type doubles as its operand count; operands are popped top first, so for a
        // binary a - b, cons[0] holds b and cons[1] holds a.
        Constant[] cons = new Constant[type];
        for(int i=0;i<type;i++){
            if(st.isEmpty()) throw new Exception("栈已经空了");
            ExprToken arg =  st.pop();
            if(arg.getType()!=ExprToken.TYPE_CONSTANT) throw new Exception("不是常量？？？");
            cons[i] = arg.getConstant();
        }
        // Nothing is computed here; the Reference records the operator with its operands and is
        // pushed as a token, so a later operator or function can take it as an argument and nested
        // calls form a tree evaluated only at the end.
        Reference ref = new Reference(et,cons, funcfactory);
        ExprToken result =  ExprToken.createReference(ref);
        st.push(result);
      }else if(et.getType() == ExprToken.TYPE_FUNCTION){
        // compile emits a call as "(" args ")" followed by the function name, so the name must
        // find ")" on top and then collect constants back to "(".
        ExprToken top = st.pop();
        if(top.getText().equals(")")){
          boolean pop = true;
          List<Constant> arglist = new ArrayList<Constant>();
          ExprToken arg = null;
          // Arguments are collected top first, so f(a, b) yields the list [b, a]; commas never
          // appear here because compile does not emit them.
          while(!st.isEmpty() && pop){
              arg = st.pop();
              if(arg.getType() == ExprToken.TYPE_CONSTANT){
                 arglist .add(arg.getConstant());
              }else{
                 if(arg.getText().equals("(")){
                   pop = false;  //退出
                 }else{
                   throw new Exception("执行函数失败,遇到不是常量的参数"+et.getText());
                 }
              }
          }
          // pop still being true means the stack ran out before any "(" was met.
          if(pop && st.isEmpty()) throw  new Exception("执行函数失败"+et.getText()+"栈空了，没找到左括号(");
          Constant[] cons = arglist.toArray(new Constant[0]);
          Reference ref = new Reference(et,cons, funcfactory);
          ExprToken result =  ExprToken.createReference(ref);
          st.push(result);
        }else{
          throw new Exception("执行函数失败"+et.getText()+"没找到右括号)");
        }
      }else if(et.getType() == ExprToken.TYPE_SPLITER){
        // Parentheses stay on the value stack as markers for the function branch above.
        st.push(et);
      }
    }
    if(st.size()==1){
       ExprToken et = st.pop();
       if(et.getConstant().isRef()){
         Reference ref = (Reference)et.getConstant().getDatavalue();
         Constant result = ref.execute();
         return result;
       }else{
         return et.getConstant();
       }
    }else{
       // Each leftover token is dumped before failing, to show what was left unconsumed.
       while(!st.isEmpty())
         st.pop().dump();
       throw new Exception("计算出错！表达式不完整，栈的剩余大小不为1");

    }
  }

  /**
   * 表达式的编译结果为后缀表达式
   *
   * @param list List
   * @return List
   * @throws Exception
   */
  public List<ExprToken> compile(List<ExprToken> list) throws Exception
  {
    // 将中缀表达式 转变为 后缀表达式
    List<ExprToken> RPNList = new ArrayList<>();
    // Shunting-yard conversion. opstack holds pending operators, "(" markers and function names,
    // while checkstack mirrors evaluation with tokens that carry only a data type, so each
    // operator and function is type-checked as it is emitted. If + and - share a priority, a - b +
    // c emits a b - c +, because the incoming + does not outrank the stacked - and forces it out
    // first.
    Stack<ExprToken> opstack = new Stack<>();
    Stack<ExprToken> checkstack = new Stack<>();  //常量压栈

    // A function token waits here until its "(" arrives, which then pushes both onto opstack.
    ExprToken function = null; //如果有函数，暂存函数名.
    for (ExprToken et : list){
      logger.debug(et.dump());
      if(et.getType() ==  ExprToken.TYPE_CONSTANT){
        //常量压栈
        RPNList.add(et);
        checkstack.push(et);

      }else if (et.getType() == ExprToken.TYPE_VARIABLE) {
        //变量压栈
        Variable pv = this.variableProvider.getVariableWithValue(et.getVariable().getName());
        //变量不存在时默认为字符串类型，与exec一致
        et.getVariable().setDataType(pv != null ? pv.getDataType() : Data.DATA_TYPE_VARCHAR);
        // The value is cleared so only the type is carried into checking; exec looks the value up
        // again at run time.
        et.getVariable().setDatavalue(null);
        checkstack.push(et);
        RPNList.add(et);

      }else if(et.getType() ==  ExprToken.TYPE_OPERATOR){

        if(opstack.isEmpty()){
        //操作符压栈
          opstack.push(et);
        }else{
          boolean peek = true;
          // Stacked operators of equal or higher priority are popped and emitted until a "(", a
          // function name or a lower-priority operator is on top, which makes equal priorities
          // associate to the left.
          while(!opstack.isEmpty() && peek){
            ExprToken top = opstack.peek();
            if(top.getType() ==  ExprToken.TYPE_FUNCTION){
              opstack.push(et);
              peek = false; //已经处理了
            }else if(top.getType() ==  ExprToken.TYPE_SPLITER &&
                     top.getText().equals("(")){
              opstack.push(et);
              peek = false; //已经处理了
            }else if(top.getType() ==  ExprToken.TYPE_OPERATOR){
              if(et.getOperator().getPriority() > top.getOperator().getPriority()){
                //当前操作符高于 栈顶操作符
                opstack.push(et);
                peek = false;
              }else if(et.getOperator().getPriority() <= top.getOperator().getPriority()){
                //当前操作符不高于 栈顶操作符
                //要将栈顶操作符出栈
                ExprToken result = checkOperator(top,checkstack);
                checkstack.push(result);
                opstack.pop();
                RPNList.add(top);
              }
            }
          }
          // Reached when the loop drained every stacked operator without pushing the new one.
          if(peek && opstack.isEmpty()){
            opstack.push(et);
          }
        }

      }else if(et.getType() ==  ExprToken.TYPE_FUNCTION){
        function = et;

      }else if(et.getType() ==  ExprToken.TYPE_SPLITER){
        if("(".equals(et.getText())){
          // For a call, the "(" itself is emitted and pushed on checkstack as the boundary
          // checkFunction pops back to; the function name sits above "(" on opstack so the closing
          // ")" finds it first.
          if(function!=null){
            RPNList.add(et);
            checkstack.push(et);
            opstack.push(et);
            opstack.push(function);
            function = null;
          }else{
            opstack.push(et);
          }
        }else if(")".equals(et.getText())){
          //从栈中提取操作符直到遇到"("为止
          boolean pop = true;
          while(pop && !opstack.isEmpty()){
            ExprToken top = opstack.pop();
            if(top.getType() == ExprToken.TYPE_OPERATOR){
               ExprToken result = checkOperator(top,checkstack);
               checkstack.push(result);
               RPNList.add(top);
            }else if(top.getType() == ExprToken.TYPE_FUNCTION){
               ExprToken result = checkFunction(top,checkstack);
               checkstack.push(result);
               // The ")" goes into the output before the name, giving "(" args ")" f, the layout
               // exec expects; the loop then goes on to pop the matching "(".
               RPNList.add(et);  //加入到后缀表达式
               RPNList.add(top);
            }else if(top.getText().equals("(")) {
               pop = false;
            }
          }
          // pop still being true means no "(" was found before opstack emptied.
          if(pop && opstack.isEmpty()) throw  new Exception("非法的表达式)前缺少匹配的)");
        }else if(",".equals(et.getText())){
          boolean peek = true;
          // A comma flushes the current argument's operators but is not emitted; it is legal only
          // directly inside a function call, so a bare "(" on top is an error.
          while(peek && !opstack.isEmpty()){
            ExprToken top = opstack.peek();
            if(top.getType() == ExprToken.TYPE_OPERATOR){
              opstack.pop();
              ExprToken result = checkOperator(top,checkstack);
              checkstack.push(result);
              RPNList.add(top);
            }else if(top.getType() == ExprToken.TYPE_FUNCTION){
              peek = false;
            }else if(top.getType() ==  ExprToken.TYPE_SPLITER &&
                     top.getText().equals("(")){
              throw new Exception("读入,号时，表达式缺少函数或操作符");
            }
          }
          if(peek && opstack.isEmpty()) throw new Exception("读入,号时，表达式前缺少函数或操作符");
        }
      }
    }
    //将操作符栈中剩余的操作符依次检查并输出，遇到函数或"("说明缺少")"
    while(!opstack.isEmpty()){
       ExprToken top = opstack.pop();
       if(top.getType() ==  ExprToken.TYPE_OPERATOR){
         ExprToken result = checkOperator(top, checkstack);
         checkstack.push(result);
         RPNList.add(top);
       }else if(top.getType() ==  ExprToken.TYPE_FUNCTION){
         throw new Exception("函数缺少):" + top.getText());
       }else if("(".equals(top.getText())){
        throw new Exception("缺少)括号:" + top.getText() + " 起始位置:" + top.getStartpos());
       }
    }

    // A valid expression leaves exactly one type token, the type of the whole result; more means
    // operands were left without an operator.
    if(checkstack.size()!=1){
      logger.error(checkstack.pop().dump());
      throw new Exception("表达式不完整");
    }
    return RPNList;
  }



  /**
   * Pops as many type tokens as the operator takes, top first, and has the operator check them,
   * passing its start position for error messages; the result token carries only the result type,
   * ready to serve as an operand for the next check.
   */
  protected ExprToken checkOperator(ExprToken operator,Stack<ExprToken> stack) throws Exception
  {
     ExprToken etRet = null;
     Operator op = operator.getOperator();
     int optype = op.getOpType();
     Data[] args = new Data[optype];
     ExprToken arg  = null;
     for(int i=0;i<optype;i++)
     {
       if(stack.isEmpty()) throw new Exception("参数个数不匹配");
       arg = stack.pop();
       if(arg.getType() == ExprToken.TYPE_CONSTANT)
         args[i] = arg.getConstant();
       else if(arg.getType() == ExprToken.TYPE_VARIABLE)
         args[i] = arg.getVariable();
       else throw new Exception("取出了不是常量也不是变量的数据");
     }

     Constant c = operator.getOperator().check(args,operator.getStartpos());
     etRet = (ExprToken.createConstantToken(c.getDataType(),null)); //只保留结果的数据类型
     return etRet;

  }

  /**
   * 计算检查函数的类型
   * @param function ExprToken
   * @param stack Stack
   * @return ExprToken
   * @throws Exception
   */
  protected ExprToken checkFunction(ExprToken function,Stack<ExprToken> stack) throws Exception
  {
    // Pops type tokens back to the "(" that compile placed on checkstack when the call opened, so
    // arguments arrive in reverse order; the "(" is consumed and not pushed back.
    ExprToken etRet = null;
    if(!stack.isEmpty()){
       boolean pop =true;
       List<Data> list = new ArrayList<>();

       ExprToken arg  = null;
       while(pop && !stack.isEmpty()){
          arg =  stack.pop();
          if(arg.getType() == ExprToken.TYPE_CONSTANT)
             list.add(arg.getConstant());
          else if(arg.getType() == ExprToken.TYPE_VARIABLE)
             list.add(arg.getVariable());
          else if(arg.getText().equals("(")) {
            pop = false;  //退出
          }else{
            throw new Exception("表达式不合法，找不到括号"+function.getText());
          }
       }
       Data[] args = list.toArray(new Data[list.size()]);
       Constant c = Function.check(function.getText(),function.getStartpos(),args,funcfactory);
       etRet = (ExprToken.createConstantToken(c.getDataType(),null));  //只保留结果的数据类型
    }else{
       throw new Exception("找不到函数对应的括号"+function.getText());
    }
    return etRet;
  }


  public VariableProviderIF getVariableProvider() {
    return variableProvider;
  }

  /**
   * Replaces the source used by later compile and exec calls.
   */
  public void setVariableProvider(VariableProviderIF variableProvider) {
    this.variableProvider = variableProvider;
  }

}
