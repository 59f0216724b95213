/*
 * Runs the begin-close action of a BeginCloseComp once the page has finished initializing. Its
 * single parameter names the component. installMethod resolves and casts that component, then
 * listens for the page-init event. onCompevent calls onPage, which delegates to the component's
 * onBeginClose. A missing component is logged and returns -1 before the listener is registered.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.tfn.base.begin.BeginCloseComp;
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

public class BeginCloseMethod extends CompmethodDefine
{
	Category logger=Category.getInstance(BeginCloseMethod.class);
	
	public static final String methodname="产品:期初结账方法";
	public static final String desc="对期初数据进行结账或反结账处理";
	
	public static final String param_comp="元件";
	
	public BeginCloseMethod()
	{
		super(methodname);
		addParam(new CompnameParam(param_comp));
	}
	
	public String getDesc()
	{
		return desc;
	}
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname)
	{
		// Every parameter name gets the component picker, since the method declares only one
		// component parameter.
		SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
		return pane;
	}
	
	private BeginCloseComp comp=null;
	public int installMethod(ISpCompmanager compmgr)
	{
		super.installMethod(compmgr);
		
		// The cast requires the chosen component to be a BeginCloseComp; any other type fails here
		// with a ClassCastException rather than taking the -1 path.
		comp=(BeginCloseComp)compmgr.getComp(getParamvalue(param_comp));
		if(comp==null)
		{
			logger.error("无法加载元件"+getParamvalue(param_comp));
			return -1;
		}
		addRelatecomp(comp);
		
		// onCompevent ignores eventcomp and checks only the event name, so the action runs
		// whichever component raised the page-init event.
		compmgr.installCompeventListener("页面初始化后", "", this);
		return 0;
	}
	
	public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event)
	{

		if(event.getEventname().equals("页面初始化后"))
		{
			onPage();
			// -100 is returned only after onBeginClose runs; every other event gets 0.
			return  -100;
		}
		return 0;
	}
	
	private void onPage()
	{
		// comp is set only by a successful installMethod, so this relies on installation having
		// returned 0.
		comp.onBeginClose(); 
	}
	
	
	public static void main(String[] args)
	{
		BeginCloseMethod m=new BeginCloseMethod();
		CompmethodFactory.registryMethod(m);
	}
}
