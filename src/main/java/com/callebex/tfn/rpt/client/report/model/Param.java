/*
 * Represents a named report parameter with display text, a type and a string value. Four shared
 * system-type constants cover unit name, year, month and day. create builds a customer-type
 * parameter whose name and display text are the same string. copy carries the name, display text
 * and type but not the value, and equality matches by name or by both sides being customer type.
 */
package com.callebex.tfn.rpt.client.report.model;

import com.callebex.np.auth.TUserinfo;

public class Param{
	public final static int Type_SYS = 1;
	public final static int Type_Customer = 2;
	/**
	 * These are shared instances, so a value set on one through setValue is seen by every user of
	 * that constant; copy gives an instance with an empty value.
	 */
	public static final Param KEYWORD_COMPANYNAME = new Param("单位名称","XX单位",Type_SYS);
	public static final Param KEYWORD_YEAR = new Param("年","XXXX年",Type_SYS);
	public static final Param KEYWORD_MONTH = new Param("月","XX月",Type_SYS);
	public static final Param KEYWORD_DAY = new Param("日","XX日",Type_SYS);
	
	public static Param create(String strname){
		return new Param(strname,strname,Type_Customer);
	}
	public Param copy(){
		return new Param(this.name,this.showstring,this.type);
	}
	public Param(){}
	public Param(String name,String showstr,int type){
		this.name = name;
		this.showstring = showstr;
		this.type = type;
	}
	public String getShowString(){
		return this.showstring;
	}
	public String getname(){return name;}
	public int gettype(){return this.type;}
	private String name="";
	private String showstring = "";
	
	private int type = Type_SYS;
	
	private String vlaue = ""; 
	
	public String getShowValue(){
		return vlaue;
	}
	public String getShowValue(TUserinfo user){
		return vlaue;
	}
	public String getValue(TUserinfo user){
		return vlaue;
	}
	public String getValue(){
		return vlaue;
	}
	public void setValue(String s){
		vlaue = s;
	}
	@Override
	public boolean equals(Object obj) {
		// Any two customer-type parameters compare equal whatever their names, and a parameter
		// equals any other with the same name whatever its type.
		if(obj instanceof Param){
			Param target = (Param)obj;
			if(target.getname().equals(this.name) || 
					(target.gettype() == this.type && this.type == Param.Type_Customer)){
				return true;
			}
		}
		return false;
	}
	
}
