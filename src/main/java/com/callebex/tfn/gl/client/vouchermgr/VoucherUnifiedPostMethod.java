/*
 * Defines a configurable page method that refreshes voucher-posting results. It binds two named
 * components, a query component and a result table. On a "刷新" request it re-runs the query and
 * loads the rows into the table. Both component names are string parameters chosen through a
 * component picker. installMethod resolves them and registers the event listener, so it must
 * succeed before onCompevent can work.
 */
package com.callebex.tfn.gl.client.vouchermgr;

import com.callebex.np.gui.control.DBTableModel;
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

/**
 * 凭证记帐通用方法。仅用于总账：总账凭证管理中记帐功能的调用。
 *
 */
public class VoucherUnifiedPostMethod extends CompmethodDefine{
	public static final String methodname = "总账:凭证记账专属方法";
	public static final String desc = "凭证记账功能的记账处理";	
	
	public static final String param_comp1 = "查询条件元件";
	public static final String param_comp2 = "结果显示元件；";
	

	
	
	Category logger=Category.getInstance(VoucherUnifiedPostMethod.class);
	/**
	 * Set by installMethod and null until then.
	 */
	private ISppaneComponent comp1 ,comp2;
	
	public VoucherUnifiedPostMethod() {
		super(methodname);
		addParam(new Stringparam(param_comp1));
		addParam(new Stringparam(param_comp2));
		
		
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname) {
		// Both parameters are component names, so both get the same picker; any other parameter
		// name gets no setup panel.
		if( paramname.equals(param_comp1) ||paramname.equals(param_comp2))
		{
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}
		return null;
	}

	@Override
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		comp1 = compmgr.getComp(getParamvalue(param_comp1));
		// A missing first component stops installation at once, so the second is never resolved
		// and no listener is registered.
		if(comp1 == null){
			logger.error("找不到元件"+param_comp1);
			return -1;
		}
		addRelatecomp(comp1);
		comp2 = compmgr.getComp(getParamvalue(param_comp2));
		if(comp2 == null){
			logger.error("找不到元件"+param_comp2);
			return -1;
		}
		addRelatecomp(comp2);
		compmgr.installCompeventListener("命令:发送请求", "", this);
		return 0 ;
	}

	@Override
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname =  event.getEventname();
		// Other events and other 事件名 values are ignored, and 0 is returned either way.
		if(eventname.equals("命令:发送请求")){
			String key = event.getParamvalue("事件名");
			if(key.equals("刷新")){
				// comp1 must be a VoucherpostQueryComp or this cast throws; the result table is
				// cleared before binding, so a null result leaves it empty.
				VoucherpostQueryComp c = (VoucherpostQueryComp) comp1;
				c.onQuery();
				DBTableModel dm = c.getResultdm();
				 comp2.getDbmodel().clearAll();
				if(dm != null){
					comp2.getDbmodel().bindMemds(dm);
				}
				
				comp2.dataChanged();
				
			}	
		}
		return 0;
	}

}
