/*
 * Evaluates report expressions in three steps that run in order: parse turns text into tokens,
 * compile rewrites them into postfix order and checks types, and exec computes the value. compile
 * runs shunting-yard on an operator stack. Alongside it runs a check stack of type-only
 * placeholders, so operand and argument types are checked without any real values. The postfix
 * list marks each function call as "(" args ")" name, and exec depends on that shape. Both the
 * variable provider and the function factory are used in compile and in exec.
 */
package com.callebex.tfn.rpt.client.report.calc;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.log4j.Category;

/*
 * token类型：1 常量，2 变量，3 函数，4 操作符，5 括号或逗号
 */
public abstract class CalculatorBase {
	
	protected Category logger = Category.getInstance(this.getClass());
	
	private VariableProviderIF variableProvider = null;
	private FunctionFactoryIF funcfactory = null;
	public CalculatorBase(VariableProviderIF variableProvider,
			FunctionFactoryIF funcfactory) {
		super();
		this.variableProvider = variableProvider;
		this.funcfactory = funcfactory;
	}

	public List<ExprToken> parse(String expr) throws Exception{
		return ExprParser.parse(expr,funcfactory);
	}
	
	/**
	 * Walks the postfix list once with a value stack. Operators and functions do not compute right
	 * away: each wraps its popped arguments into a Reference token that goes back on the stack.
	 * execute is called only on the last remaining token.
	 */
	public Constant exec(List<ExprToken> list) throws Exception{
		Stack<ExprToken> st = new Stack<ExprToken>();
		for (ExprToken et : list) {//从前往后开始处理
			
			if (et.getType() == ExprToken.TYPE_CONSTANT) {//常量
				st.push(et);
			}
			else if (et.getType() == ExprToken.TYPE_VARIABLE) {//变量
				// Looks up the current value on each run, so the same compiled list can be run
				// again after variable values change. An unknown variable becomes an empty
				// VARCHAR.
				Variable v = variableProvider.getVariableWithValue(et.getVariable().getName());//这里重新获取变量数据
				if (v != null) {
					st.push(ExprToken.createConstantToken(v.getDataType(),v.getDatavalue()));
				}
				else {
					st.push(ExprToken.createConstantToken(Data.DATA_TYPE_VARCHAR,""));
				}
			}
			else if (et.getType() == ExprToken.TYPE_OPERATOR) {//操作符
				int type = et.getOperator().getOpType();
				// The operator type is used as its arity. Operands pop in reverse, so for "a b -"
				// cons[0] is b and cons[1] is a.
				Constant[] cons = new Constant[type];
				for (int i=0;i<type;i++) {
					if (st.isEmpty()) throw new Exception("栈已经空了");
					ExprToken arg = st.pop();
					if (arg.getType() == ExprToken.TYPE_CONSTANT) {
						cons[i] = arg.getConstant();
					}
					else {
						throw new Exception("不是常量？？？");
					}
				}
				Reference ref = new Reference(et,cons, funcfactory);
				ExprToken result = ExprToken.createReference(ref);
				st.push(result);//压栈   向上运算
			}
			else if (et.getType() == ExprToken.TYPE_FUNCTION) {//函数
				//如果是函数，栈顶应是右括号)，然后弹出参数直到左括号(
				ExprToken top = st.pop();
				if (top.getText().equals(")")) {
					boolean pop = true;
					List<Constant> arglist = new ArrayList<Constant>();
					ExprToken arg = null;
					// Arguments are collected last first: for "( 1 2 ) f" arglist becomes [2, 1].
					// Anything other than a constant or the opening "(" is an error.
					while (!st.isEmpty() && pop) {
						arg = st.pop();
						if (arg.getType() == ExprToken.TYPE_CONSTANT) {//如果是常量，加参数放入
							arglist.add(arg.getConstant());
						}
						else {//遇到(就结束，其他的参数都必须是常量
							if (arg.getText().equals("(")) {
								pop = false;
							}
							else {
								throw new Exception("执行函数失败,遇到不是常量的参数"+et.getText());
							}
						}
					}
					// The loop ended because the stack ran out, not because "(" was found.
					if (pop && st.isEmpty()) {
						throw new Exception("执行函数失败"+et.getText()+"栈空了，没找到左括号(");
					}
					Constant[] cons = arglist.toArray(new Constant[0]);
					Reference ref = new Reference(et,cons, funcfactory);
					ExprToken result = ExprToken.createReference(ref);
					st.push(result);//压栈   
					
					
				}
				else{
					throw new Exception("执行函数失败"+et.getText()+"没找到右括号)");
				}

			}
			else if (et.getType() == ExprToken.TYPE_SPLITER){
				//括号直接压栈，执行函数时用来确定参数的范围
				st.push(et);
			}

		}
		// A complete expression leaves exactly one token. It is executed if it is a reference, or
		// returned as is if it is a plain constant.
		if (st.size() == 1) {
			ExprToken et = st.pop();
			if (et.getConstant().isRef()){ //如果是引用
				Reference ref = (Reference)et.getConstant().getDatavalue();
				Constant result = ref.execute();
				return result;
			}
			else{
				return et.getConstant();
			}
		}
		else {
			// Dumps the leftover tokens to help diagnose the malformed expression before failing.
			while (!st.isEmpty()) {
				ExprToken et = st.pop();
				et.dump();
			}
			throw new Exception("计算出错！表达式不完整，栈的剩余大小不为1");
		}
	}
	/*
	 * 返回一个表达式的后缀运算顺序列表
	 * 例如：
	 * 输入list为：0.005+2+4   
	 * 输出序列如下：
	  	0.005 (CONSTANT) 
		2 (CONSTANT) 
		+ (OPERATOR) 
		4 (CONSTANT) 
		+ (OPERATOR)
	 */
	public List<ExprToken> compile(List<ExprToken> list)  throws Exception{
		// Builds the postfix list. checkstack mimics evaluation with result types only; each
		// checked operator or function replaces its arguments there with a null-valued placeholder
		// of its result type.
		List<ExprToken> RPNList = new ArrayList<ExprToken>();
		Stack<ExprToken> opstack = new Stack<ExprToken>();
		Stack<ExprToken> checkstack = new Stack<ExprToken>(); //对数据类型进行检查
		ExprToken function = null;
		
		for (ExprToken et : list) {//从前往后开始处理
			logger.debug(et.dump());
			
			if (et.getType() == ExprToken.TYPE_CONSTANT) {//常量
				RPNList.add(et);
				checkstack.push(et);
			}
			else if (et.getType() == ExprToken.TYPE_VARIABLE) {//变量
				//这个取的变量先设置成Null值
				Variable pv = variableProvider.getVariableWithValue(et.getVariable().getName());
				// The variable takes the provider's current type, or VARCHAR when unknown, to
				// match what exec substitutes. Its value is cleared because compile checks only
				// types.
				et.getVariable().setDataType(pv != null ? pv.getDataType() : Data.DATA_TYPE_VARCHAR);
				et.getVariable().setDatavalue(null);
				checkstack.push(et);
				RPNList.add(et);
			}
			else if (et.getType() == ExprToken.TYPE_OPERATOR) {//操作符
				if (opstack.isEmpty()) {//如果栈空了，就直接把操作符压栈
					opstack.push(et);
					continue;
				}
				boolean peek = true;
				//下面循环一次，一般性的处理一个操作符
				while(!opstack.isEmpty() && peek){//如果有操作符在栈内
					ExprToken top = opstack.peek();
					if (top.getType() == ExprToken.TYPE_FUNCTION) { //函数等级最高，直接压栈运算
						opstack.push(et);
						peek =false;
					}
					else if (top.getType()== ExprToken.TYPE_SPLITER && top.getText().equals("(")) {
						//如果栈顶是左括号，直接push入栈
						opstack.push(et);
						peek =false;
					}
					else if (top.getType() == ExprToken.TYPE_OPERATOR) {
						// Strictly higher priority waits on the stack; equal or lower priority
						// first emits the top. So 0.005+2+4 emits the first + before pushing the
						// second, giving 0.005 2 + 4 +.
						if (et.getOperator().getPriority() > top.getOperator().getPriority()) {
							opstack.push(et);//如果现在的运算符优先级大于栈顶的，暂停计算,压栈，继续读后面的值
							peek = false;
						}
						else {//如果低于或者等于，pop出栈顶的算一下
							//检查运算符
							if (et.getOperator().getPriority() <= top.getOperator().getPriority()) {
								ExprToken result = this.checkOperator(top,checkstack);
								checkstack.push(result);
								opstack.pop();
								RPNList.add(top);
							}
						}
					}
				}
				// Every operator was popped and emitted, so the stack emptied with peek still true
				// and the new operator is pushed here.
				if (peek && opstack.isEmpty()) {//如果一个都没了，有可能前面都做完运算了
					opstack.push(et);
				}
			}
			else if (et.getType() == ExprToken.TYPE_FUNCTION) {//函数
				// A function name stays pending until the next "(" confirms it is a call.
				function = et;//如果是函数，暂存到function中，后面如果是(，就确认是函数了
			}
			else if (et.getType() == ExprToken.TYPE_SPLITER){
				//是 ( ) , 参数分隔符
				if ("(".equals(et.getText())) {
					if (function != null) { //如果前面有function 现在是( ，算确认是函数了
						// For a call, "(" is emitted and pushed on checkstack as the argument
						// boundary. On opstack it sits beneath the function, so ")" pops the
						// argument operators, then the function, then stops at "(".
						RPNList.add(et);
						checkstack.push(et);
						opstack.push(et);//压栈
						opstack.push(function);
						function  = null;
					}
					else{//没有函数，就单纯算括号
						// A plain grouping parenthesis only lives on opstack and never reaches the
						// postfix list.
						opstack.push(et);
					}
					
				}
				else if (")".equals(et.getText())) {
					//如果是右括号，依次出栈处理，直到遇到左括号
					boolean pop = true;
					while (pop && !opstack.isEmpty()) {
						ExprToken top = opstack.pop();
						if (top.getType() == ExprToken.TYPE_OPERATOR) {
							ExprToken result = this.checkOperator(top,checkstack);
							checkstack.push(result);
							RPNList.add(top);
						}
						else if (top.getType() == ExprToken.TYPE_FUNCTION) {
							ExprToken result = this.checkFunction(top,checkstack);
							checkstack.push(result);
							// ")" is emitted right before the function so exec finds it on top of
							// its stack.
							RPNList.add(et);
							RPNList.add(top);
						}
						else if (top.getText().equals("(")) {//如果是左括号，那么带括号的堆栈工作都做完了，可以结束寻找这个括号
							pop = false;
						}
					}
					if (pop && opstack.isEmpty()) {//栈已经空了，还没找到左括号
						throw new Exception("非法的表达式)前缺少匹配的)");
					}
				}
				else if (",".equals(et.getText())) {
					//遇到了逗号，就是连续的参数输入，在函数去执行堆栈
					boolean peek = true;
					// A comma flushes the current argument's operators down to the function token,
					// which stays on the stack for later arguments.
					while (peek && !opstack.isEmpty()) {
						ExprToken top = opstack.peek();
						if (top.getType() == ExprToken.TYPE_OPERATOR) { //操作符出栈检查
							opstack.pop();
							ExprToken result = this.checkOperator(top,checkstack);
							checkstack.push(result);
							RPNList.add(top);//直接退栈，压入逆波兰表达式
						}
						else if (top.getType()== ExprToken.TYPE_FUNCTION) {
							peek =false;//执行到这里，就停止了
						}
						else if (top.getType()== ExprToken.TYPE_SPLITER && top.getText().equals("(")) {
							//如果栈顶是左括号，那么出错了！！！逗号之前应该有个函数或者操作符的！
							throw new Exception("读入,号时，表达式缺少函数或操作符");
						}
					}
					if (peek && opstack.isEmpty()) {//如果遇到,号就结束了，而且空了
						throw new Exception("读入,号时，表达式前缺少函数或操作符");
					}
				}
			}
		}
		// Drains the remaining operators. A leftover function or "(" means a call or group was
		// never closed.
		while (!opstack.isEmpty()) {
			ExprToken top = opstack.pop();
			if (top.getType() == ExprToken.TYPE_OPERATOR) {
				ExprToken result = this.checkOperator(top,checkstack);
				checkstack.push(result);
				RPNList.add(top);
			}
			else if (top.getType() == ExprToken.TYPE_FUNCTION) {
				throw new Exception("函数缺少):" +top.getText());
			}
			else if ("(".equals(top.getText())) {//如果是( 就错了
				throw new Exception("缺少)括号:" +top.getText()+" 起始位置:"+top.getStartpos()) ;
			}
		}
			// A well-formed expression leaves exactly one placeholder: the type of the whole
			// expression.
			if (checkstack.size() != 1) {
				logger.error(checkstack.pop().dump());
				throw new Exception("表达式不完整");
		}
		return RPNList;
	}
	/**
	 * Pops as many operands as the operator's arity, right-most first into args[0], and lets
	 * Operator.check validate them at the token's position. It returns a null-valued token of the
	 * result type for the caller to push.
	 */
	protected ExprToken checkOperator(ExprToken operator,Stack<ExprToken> stack) throws Exception{
		ExprToken etRet = null;
		Operator op = operator.getOperator();
		int optype = op.getOpType();
		Data[] args = new Data[optype];
		
		ExprToken arg = null;
		for (int i=0;i<optype;i++){
			//在checkstack 中pop出参数，并检查这个运算符可否运算,并把结果压入checkstack中
			if (stack.isEmpty()){ 
				throw new Exception("参数个数不匹配");
			}
			arg = stack.pop();
			if (arg.getType() == ExprToken.TYPE_CONSTANT) {//如果是常量
				args[i] = arg.getConstant();
			}
			else if (arg.getType() == ExprToken.TYPE_VARIABLE) {//如果是变量
				args[i] = arg.getVariable();
			}
			else {//出错了！
				throw new Exception("取出了不是常量也不是变量的数据");
			}
		}
		//检查类型合法性
		Constant c = operator.getOperator().check(args,operator.getStartpos());
		//检查通过后，把这个返回结果放入压栈中
		etRet = ExprToken.createConstantToken(c.getDataType(),null);
		return etRet;
	}
	
	/**
	 * Pops arguments down to the "(" that compile pushed for this call, last argument first,
	 * matching the order exec later builds. It checks them by function name through the factory
	 * and returns a null-valued token of the result type.
	 */
	protected ExprToken checkFunction(ExprToken function,Stack<ExprToken> stack) throws Exception{
		ExprToken etRet = null;
		if (stack.isEmpty()) {
			throw new Exception("找不到函数对应的括号"+function.getText());
		}
		boolean pop = true;
		List<Data> list = new ArrayList<Data>();
		ExprToken arg = null;
		//直到括号停止pop
		while (pop && !stack.isEmpty()) {
			arg = stack.pop();
			if (arg.getType() == ExprToken.TYPE_CONSTANT) {//如果是常量，加参数放入
				list.add(arg.getConstant());
			}
			else if (arg.getType() == ExprToken.TYPE_VARIABLE) {//如果是变量，加参数放入
				list.add(arg.getVariable());
			}
			else {
				if (arg.getText().equals("(")) {
					pop = false;
				}
				else {
					throw new Exception("表达式不合法，找不到括号"+function.getText());
				}
			}
		}
		Data[] args = list.toArray(new Data[list.size()]);
		Constant c = null;
		c = com.callebex.tfn.rpt.client.report.calc.Function.check(function.getText(),function.getStartpos(),args,funcfactory);
		//检查通过后，把这个返回结果放入压栈中
		etRet = ExprToken.createConstantToken(c.getDataType(),null);
		return etRet;
	}
	public VariableProviderIF getVariableProvider(){
		return this.variableProvider;
	}
	public void setVariableProvider(VariableProviderIF variableProvider){
		this.variableProvider = variableProvider;
	}
}
