/*
 * Provides string predicates for report formulas: contains, startsWith and endsWith each return
 * false when either argument is null. initFunc registers those three. concat joins all arguments
 * and repeats the join a given number of times, with commas between repeats.
 */
package com.callebex.tfn.rpt.client.report.calc.function;

import java.lang.reflect.Method;

public class StringFunction extends BaseFunction {

	@Override
	protected void initFunc(Method m) {
		if(m.getName().equals("contains")){
			addFunc(m,"contains","包含字符串","contains(<参数1>,<参数2>) 参数1包含参数2 ",1);
		}
		if(m.getName().equals("endsWith")){
			addFunc(m,"endsWith","以字符串结尾","endsWith(<参数1>,<参数2>) 参数1以参数2结尾",3);
		}
		if(m.getName().equals("startsWith")){
			addFunc(m,"startsWith","以字符串开头","startsWith(<参数1>,<参数2>) 参数1以参数2开头",2);
		}
		
	}
	
	public boolean contains(String s1,String s2){
		if(s1==null||s2==null){
			return false;
		}
		return s1.contains(s2);
	}
	
	public boolean endsWith(String s1,String s2){
		if(s1==null||s2==null){
			return false;
		}
		return s1.endsWith(s2);
	}
	
	public boolean startsWith(String s1,String s2){
		if(s1==null||s2==null){
			return false;
		}
		return s1.startsWith(s2);
	}
	
	/**
	 * Each pass appends a comma and then every argument, and the leading comma is removed. For
	 * example {"a","b"} with time 2 gives "ab,ab", and time 0 gives "".
	 */
	public String concat(String[] args,int time){
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<time;i++){
			sb.append(",");
			for(int j=0;j<args.length;j++){
				sb.append(args[j]);
			}
		}
		return sb.length()>0?sb.delete(0, 1).toString():"";
		
	}
	
	public String getType(){
		return "字符串函数";
	}
}
