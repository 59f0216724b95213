/*
 * Page method that links an analysis component and opens the aging case page. installMethod looks
 * up the component named by its single string parameter, returns -1 when it is missing, and
 * subscribes to the send-request command event. onCompevent acts only when that event's event name
 * parameter is the aging case key. It then checks the view permission and, if that check allows
 * it, runs the aging case free page.
 */
package com.callebex.tfn.ss.rpt.analysis;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class BusiAnalysisMethod extends CompmethodDefine{
	Category logger = Category.getInstance(BusiAnalysisMethod.class); 
	public static final String methodname = "应收应付:账龄分析方法";
	public static final String desc = "账龄分析处理";
	public static final String param_comp1 = "分析元件";
	public BusiAnalysisMethod(){
		super(methodname);
		addParam(new Stringparam(param_comp1));
	}
	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		// Only the component parameter has a setup pane, a component name picker; any other name
		// gets null.
		if(paramname.equals(param_comp1)){
			return new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
		}
		return null;
	}
	private ISppaneComponent comp1;
	@Override
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);		
		comp1 = compmgr.getComp(getParamvalue(param_comp1));
		if(comp1==null){
			logger.error("找不到元件分析元件");
			return -1;
		}
		addRelatecomp(comp1);
		// Registers this method for the send-request command event that onCompevent handles.
		compmgr.installCompeventListener("命令:发送请求","",this);
		return 0;
	}

	@Override
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();
		if(eventname.equals("命令:发送请求")){
			String key = event.getParamvalue("事件名");
			if(key.equals("账龄方案")){
	     		// A negative permission result returns -1 without opening the page; other keys and
	     		// events return 0.
	     		int t =  AuthConstant.isActionAble("应收应付.业务账龄分析.能否查看账龄方案"); 
	     		if(t<0) return -1;
				onCase();
	     	}
			return 0;
		}
		return 0;
	}

	private void onCase(){		
		RunFreepageHelper.onRun("7", "", "ZLFA", "应收应付.账龄方案");
	}
}
