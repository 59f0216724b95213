/*
 * Abstract base for event methods bound to one master component. The constructor declares the 目标元件
 * string parameter, and installMethod resolves it to mastercomp. installMethod then lets the
 * subclass register its event and keeps the returned name in eventname. onCompevent reacts only to
 * that name: it fetches the page's smart controller, runs onSmartCompEvent and then onOtherHandle
 * on mastercomp, and returns the first non-zero result. Static reflection helpers build
 * controller, function and device objects from class names, returning null when loading or
 * creating fails.
 */
package com.callebex.smart.method;

import com.callebex.smart.dev.SmartBaseDev;
import com.callebex.smart.func.SmartBaseFunc;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import java.util.ArrayList;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public abstract class SmartEventMethod extends CompmethodDefine{
	static Category logger = Category.getInstance(SmartEventMethod.class);
	
	protected String param_mastercomp = "目标元件";
	protected ISppaneComponent mastercomp = null;
	protected SmartBaseController controller = null;
	protected String eventname = "";
	protected ArrayList<SmartBaseFunc> funclist = new ArrayList<SmartBaseFunc>();
	protected ArrayList<SmartBaseDev> devlist = new ArrayList<SmartBaseDev>();
	
	public SmartEventMethod(String methodname,String methoddesc){
		super(methodname);
		this.setDesc(methoddesc);
		// This runs from the constructor, so a subclass override of isInstallMaincomp runs before
		// the subclass's field initializers. param_mastercomp is already set, because this class's
		// initializers run before this body.
		this.installMethodParam();
	}
	
	protected void installMethodParam(){
		if(isInstallMaincomp()){
			Stringparam comp_sp = new Stringparam(param_mastercomp);
			comp_sp.setDesc("设置事件处理的主元件");
			this.addParam(comp_sp);
		}
		
	}

	@Override
	public String getDesc(){
		return this.desc;
	}

	@Override
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener, String paramname) {
		// Only the master-component parameter gets a chooser panel; every other name returns null.
		if(paramname.equals(this.param_mastercomp)){
			return new SelectcompnamePane(compmgr,listener, this.getParam(paramname),null);
		}else{
			return null;
		}
	}

	@Override
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		
		if(isInstallMaincomp()){
			mastercomp = compmgr.getComp(this.getParamvalue(this.param_mastercomp));
			// A missing component returns -1 before onInstallCompEvent runs, leaving eventname as
			// the empty string.
			if(mastercomp==null){
				logger.error("找不到主元件："+this.param_mastercomp);
				return -1;
			}
		}
		// When isInstallMaincomp is false, mastercomp stays null and the subclass receives null
		// here.
		this.eventname = this.onInstallCompEvent(compmgr, mastercomp);
		
		return 0;
	}
	
	 @Override
	 public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		 // Handlers receive mastercomp, whatever component raised the event.
		 if(event.getEventname().equals(this.eventname)){
			
			 // The controller is fetched again on every matching event. If it is null, both
			 // handlers are skipped and 0 is returned.
			 this.onInstallController();
			 if(this.controller!=null){
				 int result = this.onSmartCompEvent(mastercomp, event);
				 if(result !=0){
					 return result;
				 }
				//调用特殊事件处理
				 result = this.onOtherHandle(mastercomp, event);
				 if(result!=0){
					 return result;
				 }
			 }
		 }
		 
		 return 0;
	 }
	 //安装事件响应
	 protected abstract String onInstallCompEvent(ISpCompmanager compmgr,ISppaneComponent comp);
	 //智能事件处理
	 protected abstract int onSmartCompEvent(ISppaneComponent eventcomp, CompEventDefine event);
	
	 protected void onInstallController(){
		 this.controller = compmgr.getSmartcontroller();
	 }
	 
	 //特殊事件
	 protected int onOtherHandle(ISppaneComponent eventcomp, CompEventDefine event){
		
		 return 0;
	}
	 
	 //安装逻辑
	 protected int onFuncHandle(){
		 
		 return 0;
	 }
	 
	 //安装设置
	 protected int onSpecialHandle(){
		 return 0;
	 }
	
	protected boolean isInstallMaincomp(){
		return true;
	}
	
	protected boolean isInstallFunc(){
		return false;
	}
	
	protected boolean isInstallDev(){
		return false;
	}
	
	protected static synchronized SmartBaseController getSmartControllerClss(String classname){
		
		Class clss = SmartEventMethod.getClss(classname);
		// A null class from getClss and a failed instantiation, which is logged, both yield null.
		// A class that is not a SmartBaseController makes the cast throw ClassCastException to the
		// caller.
		if(clss==null){
			return null;
		}
		
		SmartBaseController controller = null;
		try {
			controller = (SmartBaseController) clss.newInstance();
		} catch (InstantiationException e) {
			logger.error(e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error(e.getMessage());
		}
		
	 	return controller;
	}
	
	protected SmartBaseFunc getSmartFuncClss(String classname){
		Class clss = SmartEventMethod.getClss(classname);
		if(clss==null){
			return null;
		}
		
		SmartBaseFunc func = null;
		
		try {
			func = (SmartBaseFunc) clss.newInstance();
		} catch (InstantiationException e) {
			logger.error(e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error(e.getMessage());
		}
		
		return func;
	}
	
	protected SmartBaseDev getSmartDevClss(String classname){
		Class clss = SmartEventMethod.getClss(classname);
		if(clss==null){
			return null;
		}
		
		SmartBaseDev dev = null;
		
		try {
			dev = (SmartBaseDev) clss.newInstance();
		} catch (InstantiationException e) {
			logger.error(e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error(e.getMessage());
		}
		
		return dev;
	}
	
	
	private static Class getClss(String classname) {
		Class clss = null;
		try {
			 // Class.forName loads and initializes the named class. A missing class is logged and
			 // null is returned.
			 clss = Class.forName(classname);
		} catch (ClassNotFoundException e) {
			logger.error("没有找到逻辑处理类"+classname);
			logger.error(e.getMessage());
			
		}
		return clss;
	}

	

}
