/*
 * Binds one configured page component to a fixed set of page-level and component events, and hands
 * every event it receives back to that component's own onEventHandle. A designer picks the
 * component through the name-picker pane that setupParamUI builds. At run time installMethod
 * resolves that name through the component manager, stores the result in comp and registers this
 * object as listener, so installMethod has to succeed before any event is delivered. main only
 * builds an instance and registers it with CompmethodFactory.
 */
package com.callebex.tfn.method.tfnmethod;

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

public class CompHandleMethod extends CompmethodDefine{

	Category logger=Category.getInstance(CompHandleMethod.class);
	
	public static final String methodname="产品:基础元件逻辑控制方法";
	public static final String desc="处理查询元件的各类逻辑控制";
	public static final String param_comp="元件";
	
	public String getDesc(){
		return desc;
	}
	
	/**
	 * Both constructors declare the single component-name parameter that installMethod later
	 * resolves; the second lets a caller register the same behaviour under a different method
	 * name.
	 */
	public CompHandleMethod() {
		super(methodname);
		addParam(new CompnameParam(param_comp));
	}
	
	public CompHandleMethod(String methodname){
		super(methodname);
		addParam(new CompnameParam(param_comp));
	}

	/**
	 * Stays null until installMethod runs, and stays null if the configured name does not resolve.
	 */
	private ISppaneComponent comp=null;
	@Override
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener,String paramname) {
		SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,this.getParam(paramname),null);		
		return pane;
	}


	@Override
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);		
		comp=compmgr.getComp(this.getParamvalue(param_comp));
		// On an unknown name it returns -1 before any listener is installed, so no events are
		// routed to this method on that page.
		if(comp==null){
			logger.error("无法加载元件"+this.getParamvalue(param_comp));
			return -1;
		}
		// The page-initialised and close events are registered with an empty component name, while
		// the other events are tied to the chosen component's name.
		compmgr.installCompeventListener("页面初始化后","",this);
		compmgr.installCompeventListener("命令:查询",comp.getCompname(),this);
		compmgr.installCompeventListener("命令:查询后",comp.getCompname(),this);
		compmgr.installCompeventListener("命令:新增记录后",comp.getCompname(),this);
		compmgr.installCompeventListener("命令:增加下级后",comp.getCompname(),this);
		compmgr.installCompeventListener("数据项已修改",comp.getCompname(),this);
		compmgr.installCompeventListener("数据项已修改后",comp.getCompname(),this);
		compmgr.installCompeventListener("当前行变化后",comp.getCompname(),this);
		compmgr.installCompeventListener("鼠标双击",comp.getCompname(),this);
		compmgr.installCompeventListener("命令:保存前",comp.getCompname(),this);
		compmgr.installCompeventListener("命令:保存后",comp.getCompname(),this);
		// 数据记录已修改后
		compmgr.installCompeventListener("数据记录已修改后",comp.getCompname(),this);		
		// 检查表格列能否编辑
		compmgr.installCompeventListener("检查表格列能否编辑",comp.getCompname(),this);
		compmgr.installCompeventListener("命令:关闭前","",this);
		compmgr.installCompeventListener("命令:删除记录前",comp.getCompname(),this);
		return 0;
	}
	
	public  ISppaneComponent getComp(){
		return this.comp;
	}

	@Override
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		// The component's return code is passed back unchanged, and eventcomp is not consulted.
		return comp.onEventHandle(event);
		
	}	
	public static void main(String[] args) {
		CompHandleMethod m=new CompHandleMethod();		
		CompmethodFactory.registryMethod(m);
		
	}

}
