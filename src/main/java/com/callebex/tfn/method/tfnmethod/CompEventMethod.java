/*
 * Passes the generic send-request command on to one component as a configured action, after a
 * permission check. installMethod finds the component and reads the action name, then subscribes
 * to the command. onCompevent rewrites the event's 事件名 parameter to the action and looks up that
 * action's permission name in the component's handler map. It calls the component's onEventHandle
 * only when AuthConstant.isActionAble returns 0.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class CompEventMethod extends CompmethodDefine{
	public static final String methodname = "产品:个性化事件处理方法";
	public static final String desc = "处理产品页面中各种按钮触发的事件";
	
	public static final String param_comp = "元件";
	public static final String param_actionname = "事件名称";
	
	Category logger = Category.getInstance(CompEventMethod.class);
	private ISppaneComponent comp;
	private String actionname = "";
	
	/**
	 * 构造
	 */
	public CompEventMethod(){
		super(methodname);
		
		addParam(new CompnameParam(param_comp));
		addParam(new Stringparam(param_actionname));
	}

	/**
	 * 描述方法功能
	 */
	public String getDesc() {
		return desc;
	}
	
	/**
	 * setupParamUI 设置方法参数
	 */
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname) {
		if(paramname.equals(param_comp)){
			SelectcompnamePane pane = new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}else if(paramname.equals(param_actionname)){
			// The action picker is built from this component, so the component parameter must be
			// chosen first; otherwise nothing is shown.
			ISppaneComponent comp1 = compmgr.getComp(getParamvalue(param_comp));
			if(comp1==null){
				logger.error("没有找到元件");
				return null;
			}
			HandleEventParamPane pane = new HandleEventParamPane(compmgr,listener,getParam(param_actionname),comp1);
			return pane;
		}
		return null;
	}
	
	/**
	 * 安装初始化元件
	 * 1) 查找相关元件
	 * 2) 注册本方法负责事件
	 */
	public int installMethod(ISpCompmanager compmgr){
		super.installMethod(compmgr);	
		comp = compmgr.getComp(getParamvalue(param_comp));
		if(comp==null){
			logger.error("找不到元件"+ param_comp);
			return -1;
		}
		addRelatecomp(comp); //关联元件
		actionname = getParamvalue(param_actionname);
		
		if(actionname==null|| actionname.length()==0){
			logger.error("找不到参数"+param_actionname);
			return -1;
		}
		// An empty component name subscribes to the command from every component, not only the
		// configured one.
		compmgr.installCompeventListener("命令:发送请求","",this);
		return 0;
	}
	
	/**
	 * Guards against re-entry. It is false while an event is being handled, so a nested
	 * send-request started by onEventHandle returns -1 instead of recursing.
	 */
	boolean isfire = true;
	/**
	 * 处理元件事件
	 */
	public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event) {
		String eventname = event.getEventname();
		if(eventname.equals("命令:发送请求")){
			//防止重入
			if(!isfire){
				return -1;
			}
			isfire = false;
			try{
				//将默认事件名替换为本元件执行方式
				event.setParamvalue("事件名", actionname);
				String authname = comp.getHanldeMap().get(actionname);
				// A non-zero result means the operator lacks the permission, and the event is
				// dropped with -1. The finally block still resets isfire.
				if(AuthConstant.isActionAble(authname)!=0){//没有该操作权限
					return -1;
				}
				comp.onEventHandle(event);
			}finally{
				isfire = true;
			}
			return 0;
			
		}
		return 0;
	}
	public static void main(String[] args){
		CompEventMethod m = new CompEventMethod();
		CompmethodFactory.registryMethod(m);
	}
}
