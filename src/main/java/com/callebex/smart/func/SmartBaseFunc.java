/*
 * Base for configurable page functions. It holds the component manager, supplied by the
 * constructor or setCompmgr. Subclasses look up components through it in installFunc, so it must
 * be set first. onFunc then acts on what installFunc parsed.
 */
package com.callebex.smart.func;

import com.callebex.smart.parampane.FuncControllerParamPane;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.smart.interfaced.FuncControlIF;

import javax.swing.JPanel;

/**
 * 智能控制基类
 */
public abstract class SmartBaseFunc implements FuncControlIF {
	public SmartBaseFunc(){
	}
	
	public SmartBaseFunc(ISpCompmanager compmgr){
		this.compmgr=compmgr; 
	}
	ISpCompmanager compmgr=null;

	
	/**
	 * 设置ISpCompmanager实例
	 * @param compmgr
	 */
	public void setCompmgr(ISpCompmanager compmgr) {
		this.compmgr = compmgr;
	}
	
	public abstract JPanel getParamUIPane(FuncControllerParamPane controlpane);
	
	public abstract int installFunc(String params);
	
	public abstract int onFunc();

}
