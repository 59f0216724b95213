/*
 * At page initialisation, sets extra HOV filter conditions on up to six extension columns of one
 * component. It finds the binding row for the configured table and view in the extension manager
 * of the current operator's account set. It then reads a type id from each of the type1 to type6
 * columns of that row, and for each non-empty id sets a condition "typeid=<id>", joined with the
 * configured extra condition. The boolean parameter decides whether the conditions go on the
 * extcode or the extname columns.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.np.auth.TUserinfo;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.Booleanparam;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 用于捆绑扩展字段方法
 */
public class ExtHovBindMethod extends CompmethodDefine {

	Category logger=Category.getInstance(ExtHovBindMethod.class);
	
	public static final String methodname="产品:启用扩展字段附加条件";
	public static final String desc="设置扩展字段hov的附近条件";
	public static final String param_comp="元件";
	public static final String param_table="扩展表名";
	public static final String param_view="扩展视图";
	public static final String param_where="附加条件";
	public static final String param_trigcol="是否编码触发";
	
	/**
	 * Resolved by installMethod and used by onInstallHovWheres as the target of every condition.
	 */
	private ISppaneComponent comp=null;
		
	public ExtHovBindMethod() {
		super(methodname);
		addParam(new CompnameParam(param_comp));
		addParam(new Stringparam(param_table));
		addParam(new Stringparam(param_view));
		addParam(new Stringparam(param_where));
		addParam(new Booleanparam(param_trigcol));
	}

	
	public String getDesc(){
		return desc;
	}
		
	@Override
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener,String paramname) {

		// Only the component and boolean parameters get a custom pane; the table, view and
		// condition strings get null here.
		if(paramname.equals(param_comp)){
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,this.getParam(paramname),null);		
			return pane;
		}
		if(paramname.equals(param_trigcol)){
			BoolparamPane pane=new BoolparamPane(compmgr,listener,this.getParam(paramname),null);		
			return pane;
		}
		return null;
	}
	

	@Override
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		comp=compmgr.getComp(this.getParamvalue(param_comp));
		if(comp==null){
			logger.error("找不到元件"+param_comp);
			return -1;
		}
		addRelatecomp(comp);
		// Page-level event, so it is registered with an empty component name.
		compmgr.installCompeventListener("页面初始化后", "", this);
		return 0;
	}

		
	public int onCompevent(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// All other events are ignored with 0.
		if(event.getEventname().equals("页面初始化后")){
			return onInstallHovWheres();
		}
		return 0;
		
	}
	
	/**
	 * 为Hov列设置附加条件
	 */
	private int onInstallHovWheres(){
		String tablename=this.getParamvalue(param_table);
		String viewname=this.getParamvalue(param_view);
		String wheres=this.getParamvalue(param_where);
		String trigcol=this.getParamvalue(param_trigcol);
		
		String[] triggercols=null;
		// The boolean parameter is read as a string; "1" selects the code columns, and any other
		// value selects the name columns.
		if(trigcol.equals("1")){
			triggercols=new String[]{"extcode1","extcode2","extcode3","extcode4","extcode5","extcode6"};
		}else{
			triggercols=new String[]{"extname1","extname2","extname3","extname4","extname5","extname6"};
		}
		// cols and triggercols are parallel arrays: index i pairs type column i with trigger
		// column i, for example type3 with extcode3 or extname3.
		String[] cols=new String[]{"type1","type2","type3","type4","type5","type6"};
		String typeid="";
		String otherwhere="";
		ExtManager mgr=ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
		int fr=mgr.getBindrow(tablename,viewname);
		// If no binding row exists for the table and view, -1 is returned and no condition is set.
		if(fr<0) return -1;
		for(int i=0;i<cols.length;i++){
			typeid=mgr.getExtValue(fr,cols[i]);
			// An empty type slot is skipped, so that column gets no condition from this method.
			if(typeid==null || typeid.length()==0) continue;			
			// Example: type id 12 with extra condition "status=1" gives "typeid=12 and status=1",
			// while an empty extra condition gives just "typeid=12"; otherwhere is rebuilt on each
			// pass.
			otherwhere="typeid="+typeid;
			if(wheres.length()>0){
				otherwhere+=" and "+wheres;
			}
			comp.setHovOtherWheres(triggercols[i], otherwhere);
		}		

		return 0;
	}

}
