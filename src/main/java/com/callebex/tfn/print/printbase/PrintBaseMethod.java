/*
 * A registrable component method that, once installed, listens for "命令:发送请求" events. On each one
 * it delegates printing to PrintBaseHelper for the control component named by its single
 * parameter.
 */
package com.callebex.tfn.print.printbase;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class PrintBaseMethod extends CompmethodDefine {
	Category logger = Category.getInstance(PrintBaseMethod.class);
	public static final String methodname = "系统:通用打印方法";
	public static final String desc = "通用功能打印接收的方法";
	public static final String param_comp = "控制元件";
	public PrintBaseMethod(){
		super(PrintBaseMethod.methodname);
		 this.addParam(new CompnameParam(param_comp));
	}
	public String getDesc(){
		return PrintBaseMethod.desc;
	}
	private ISppaneComponent comp = null;  //监听元件
	/**
	 * Only the control-component parameter gets an editing pane; any other parameter name returns
	 * null.
	 */
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname){
		if(paramname.equals(this.param_comp)){
			return new SelectcompnamePane(compmgr,listener,this.getParam(paramname),null);
	    }
	    return null;
	}
	@Override
	public int installMethod(ISpCompmanager compmgr){
		super.installMethod(compmgr);
		this.comp = compmgr.getComp(this.getParamvalue(param_comp));
	    if(this.comp ==null){
	    	logger.error("找不到元件控制元件");
	    	return -1;
	    }
	    this.addRelatecomp(this.comp);
	    //..监听事件
	    compmgr.installCompeventListener("命令:发送请求","",this);
	    return 0;
	}
	 /**
	  * Any matching event triggers printing, whichever component sent it, and the method always
	  * returns 0.
	  */
	 public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event){

		 String eventname = event.getEventname();
		 if(eventname.equals("命令:发送请求")){
			 this.onPrint();
		 }
		 return 0;
	 }
	 private void onPrint(){
		// A new helper is created for each event, so no state carries over between print requests.
		PrintBaseHelper pb = new PrintBaseHelper(compmgr,comp);
		pb.onPrint();
	 }
	 
	 /**
	  * Registers one instance with the method factory.
	  */
	 public static void main(String[] args) {
	 	 PrintBaseMethod m =   new PrintBaseMethod();
		 CompmethodFactory.registryMethod(m);
	  }
}
