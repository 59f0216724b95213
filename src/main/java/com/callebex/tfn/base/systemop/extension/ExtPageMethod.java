/*
 * Tree-table page method that, as shown, only supplies its own save command name and registers
 * itself through main.
 */
package com.callebex.tfn.base.systemop.extension;

import com.callebex.tfn.method.tpmethod.TreetableMethod;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;

import org.apache.log4j.Category;

/**
 * 通用扩展页面方法
 */
public class ExtPageMethod extends TreetableMethod {
    Category logger = Category.getInstance(ExtPageMethod.class);

    private static final String method_name = "系统:通用扩展页面方法";

    public ExtPageMethod() {
        super(method_name);
    }
    protected ISppaneComponent typecomp=null;
    /**
     * Gives the command name the parent class sends when saving page data.
     */
    protected String getSaveCommand(){
    	return "SYS:保存通用扩展页面数据";
    }
    
	public static void main(String[] args) {
		ExtPageMethod m = new ExtPageMethod();
		CompmethodFactory.registryMethod(m);
	}
}
