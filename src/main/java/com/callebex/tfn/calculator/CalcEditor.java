/*
 * Turns a display string plus a key action into the next display string, like a desk calculator.
 * onCalc sends the four operators to onCalcValue, "=" to onCalcEnter, the unary keys to
 * onCalcOperate and C/CE to the clear methods; doInput appends typed digits and the point. The
 * pending left operand, right operand and operator are kept in calcvalue1, calcvalue2 and operate.
 * calcLock freezes input after a divide-by-zero message until a clear, and textReset makes the
 * next typed digit start a new number.
 */
package com.callebex.tfn.calculator;

import com.callebex.np.utils.DecimalHelper;

import java.text.DecimalFormat;

public class CalcEditor {
    public String onCalc(String var, String action) {
    	if (action.equals("+")) {
			var = onCalcValue(var,action);
		} else if (action.equals("-")) {
			var = onCalcValue(var,action);
		} else if (action.equals("*")) {
			var = onCalcValue(var,action);
		} else if (action.equals("/")) {
			var = onCalcValue(var,action);
		} else if (action.equals("=")) {
			var = onCalcEnter(var);
		} else if (action.equals("back")) {//退格
			var = onCalcOperate(var,action);
		} else if (action.equals("sqrt")) {//开方
			var = onCalcOperate(var,action);
		} else if (action.equals("%")) {//百分比
			var = onCalcOperate(var,action);
		} else if (action.equals("+/-")) {//正负
			var = onCalcOperate(var,action);
		} else if (action.equals("1/x")) {//1/x
			var = onCalcOperate(var,action);
		} else if (action.equals("C")) {//清空显示值
			var = doClearAll();
		} else if (action.equals("CE")) {//清空累加的参数值
			var = doClearValue2();
		}
    	
    	// Every other action marks the display for replacement, so the next digit starts a new
    	// number instead of extending a result.
    	if (!action.equals("back")&&!action.equals("+/-")) {
    		setTextReset(true);
		}
    	return var;
    }
    
    /**
     * 只执行加减乘除运算
     * @param var
     * @param action
     * @return
     */
    private String onCalcValue(String var , String action){
    	// doInput sets operatecnt back to 0, so a second operator key in a row only swaps the
    	// pending operator. For example, "5 + -" computes nothing and leaves "-" pending.
    	if(operatecnt > 0 ){
    		setOperate(action);
    		return var;
    	}
    	operatecnt++;
		// After "=", the old right operand and operator are dropped, so the result in calcvalue1
		// becomes the left side of a new chain.
		if (isenter) {
			isenter = false;
			calcvalue2="";
			operate="";
		}
		// The first operator only stores the left operand.
		if (calcvalue1.length() == 0) {
			calcvalue1 = var;
			setOperate(action);
			return var;
		}		
		if (calcvalue2.length() == 0) {
			calcvalue2 = var;
		}
		// Chained example: with calcvalue1 "2", operate "+" and display "3", pressing "*" shows
		// "5", stores it as calcvalue1 and leaves "*" pending.
		double numBefore = Double.parseDouble(calcvalue1);
		double numAfter = Double.parseDouble(calcvalue2);
		if ("+".equals(operate)) {
			var = df.format(numBefore + numAfter);
		} else if ("-".equals(operate)) {
			var = df.format(numBefore - numAfter);
		} else if ("*".equals(operate)) {
			var = df.format(numBefore * numAfter);
		} else if ("/".equals(operate)) {
			// 0/0 gives "0" instead of the error lock.
			if(numAfter==0 && numBefore==0){
				var = "0";
			}else if(numAfter==0 && numBefore!=0){
				// The message itself becomes the display, and the lock stops doInput and the unary
				// keys from parsing it.
				var = "除数不能为零";
				setCalcLock(true);
				return var;
			}else{
				var = df.format(numBefore / numAfter);
			}				
		}
		calcvalue1 = var;		
		calcvalue2="";
		setOperate(action);
		return var;
    }
    
    boolean isenter = false;
    
    /**
     * 等号处理
     * @param var
     * @return
     */
    private String onCalcEnter(String var){
		if (calcvalue1.length() == 0) {
			return var;
		}
		// calcvalue2 survives "=", so pressing "=" again repeats the last step: 2+3= shows 5, then
		// = shows 8.
		if (calcvalue2.length() == 0) {
			calcvalue2 = var;
		}
		double numBefore = Double.parseDouble(calcvalue1);
		double numAfter = Double.parseDouble(calcvalue2);
		if ("+".equals(operate)) {
			var = df.format(numBefore + numAfter);
		} else if ("-".equals(operate)) {
			var = df.format(numBefore - numAfter);
		} else if ("*".equals(operate)) {
			var = df.format(numBefore * numAfter);
		} else if ("/".equals(operate)) {
			if(numAfter==0 && numBefore==0){
				var = "0";
			}else if(numAfter==0 && numBefore!=0){
				var = "除数不能为零";
				setCalcLock(true);
				return var;
			}else{
				var = df.format(numBefore / numAfter);
			}				
		}
		// With an empty operate no branch matches, and the display value becomes calcvalue1
		// unchanged.
		calcvalue1 = var;
		isenter = true;
		return var;
    }
  
    
    /**
     * 只做特别的操作
     * @param var
     * @param action
     * @return
     */
    private String onCalcOperate(String var , String action){
    	if (isCalcLock()) {
    		return var;
    	}
    	if (action.equals("back")) {//退格
			var = doBack(var);
		} else if (action.equals("sqrt")) {//开方
			var = doSqrt(var);
		} else if (action.equals("%")) {//百分比
			var = doPersent(var);
		} else if (action.equals("+/-")) {//正负
			var = doNegative(var);
		} else if (action.equals("1/x")) {//1/x
			var = do1X(var);
		}
    	return var;
    }
    
    
    /**
	 * 开方
	 */
	private String doSqrt(String var) {
		// Empty text, "0" and negative values come back unchanged.
		if (var.length() <= 0) {
			return var;
		}
		if (var.equals("0")) {
			return var;
		}
		double numBefore = Double.parseDouble(var);
		if (numBefore < 0) {
			return var;
		}
		var= df.format(Math.sqrt(numBefore));
		return var;
	}
	
	/**
	 * 退格
	 */
	private String doBack(String var) {
		if (var.length() <= 0) {
			return var;
		}
		if (var.equals("0")) {
			return var;
		}
		// "12" becomes "1", and "-5" becomes "-" and then "0".
		var = var.substring(0, var.length() - 1);
		if (var.length() == 0 || var.equals("-")) {
			var = "0";
		}
		return var;
	}
	
	/**
	 * 百分比
	 */
	private String doPersent(String var){
		// Divides by 100, so "50" becomes "0.5".
		double numAfter = Double.parseDouble(var);
		var =df.format(numAfter/100);
		return var;
	}
	
	/**
	 * 正负
	 */
	private String doNegative(String var){
		// Works on the text only, toggling a leading minus.
		if(var.startsWith("-")){
			var = var.substring(1);
		}else{
			var = "-"+var;
		}
		return var;
	}
	
	/**
	 * 1/X
	 */
	private String do1X(String var){
		// A zero input sets the lock instead of dividing. The result is formatted with
		// String.valueOf, not df.
		if(DecimalHelper.comparaDecimal(var,"0") == 0){
			var = "除数不能为零";
			setCalcLock(true);
			return var;
		}
		double numBefore = Double.parseDouble(var);
		double r = 1/numBefore;
		var = String.valueOf(r);
		if(var.substring(var.indexOf(".")+1, var.length()).equals("0")){
			var = var.substring(0,var.indexOf(".")+1);
		}
		return var;
	}
	
	/**
	 * 清空累加的值 
	 */
	private String doClearValue2(){
		// CE after an error acts like C, which clears the lock.
		if(calcLock){
			return doClearAll();
		}
		calcvalue2="";
		return "0";
	}
	
	/**
	 * 清空所有
	 */
	private String doClearAll(){
		calcvalue1="";
		calcvalue2="";
		setOperate("");
		setCalcLock(false);
		
		return "0";
	}
    /**
     * 执行键盘输入的方法
     * @param var
     * @param c
     * @return
     */
    public String doInput(String var , char c){
    	if(isCalcLock()){
    		return var;
    	}
    	// The first digit after a result or operator replaces the display.
    	if(isTextReset()){
    		var= "0";
    		setTextReset(false);
    	}
    	// A lone "0" is dropped, so typing '7' gives "7", not "07".
    	if(var.equals("0")){
    		var = "";
    	}
    	
    	if(c=='.'){
    		if(var.contains(".")){
    			return var;
    		}
    		// A point on an empty display gives "0.".
    		if(var.length()==0){
    			var="0";
    		}
    		var = var+c;
    		operatecnt=0;
    		return var;
    	}
    	// '0' is 48 in ASCII, so i is the digit's value; any other character leaves the text as it
    	// is.
    	int i = c-48;//值范围 0--9
    	if(i>=0&&i<=9){
    		if(c=='0'){
    			if(var != null && var.length()!=0){
    				var = var+c;
    			}else{    				
    				var = "0";
    			}
    		}else{
    			var= var+c;
    		}
    		// Resetting operatecnt lets the next operator key compute.
    		operatecnt=0;
    		return var;
    	}    	
        return var;
    }
    
    
    String operate ="";
    public  void setOperate(String operate) {
		this.operate = operate;
	}
    
    boolean calcLock=false;
    public boolean isCalcLock() {
		return calcLock;
	}
    public void setCalcLock(boolean calcLock) {
		this.calcLock = calcLock;
	}
    
    boolean textReset = false;
    public boolean isTextReset() {
		return textReset;
	}
    public void setTextReset(boolean textReset) {
		this.textReset = textReset;
	}    
	int operatecnt =0;
	String calcvalue1 = "";
	String calcvalue2 = "";
	/**
	 * Keeps at most 14 fraction digits with no trailing zeros, so 0.1+0.2 shows "0.3".
	 */
	DecimalFormat df = new DecimalFormat("0.##############");
}
