/*
 * Adds an import command to a page: installMethod reads the component, plan and product-name
 * parameters and registers for the "命令:发送请求" event. On that event the operation name is taken from
 * the page name, and the permission item product.operation.能否导入 is checked. When the action is
 * allowed, the configured plan name is passed to a new ImpExcelHelper. The component is only
 * checked for existence here and is not used afterwards.
 */
package com.callebex.smart.method;

import com.callebex.auth.client.authmethod.AuthCheckProdParamPane;
import com.callebex.auth.client.authmethod.ImpExpPlanParamPane;
import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.smart.helper.impexcel.ImpExcelHelper;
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

/*
 * 数据导入处理方法
 */
public class SmartImportMethod extends CompmethodDefine{
	
	Category logger = Category.getInstance(SmartImportMethod.class);

	private static final String method_name = "Smart:导入";
	private static final String method_desc = "数据导入EXCEL处理";
	public static final String param_comp = "元件";
	public static final String param_plan = "方案";
	public static final String param_prodname = "模块名";

	public SmartImportMethod() {
		super(method_name);
		addParam(new Stringparam(param_comp));
		addParam(new Stringparam(param_plan));
		addParam(new Stringparam(param_prodname));
	}

	/**
	* 取方法的描述字符串，用于在菜单等中为用户提示
	*/
	public String getDesc(){
		return method_desc;
	}

	ISppaneComponent comp = null;
	String planname = null;
	String prodname = null;
	/**
	 * Returns the editing pane for one parameter name, or null for an unknown name. The
	 * product-name and plan panes need the component parameter to name an existing component
	 * first.
	 */
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname){
		if( paramname.equals(param_comp) ){
			SelectcompnamePane pane = new SelectcompnamePane(compmgr,
					listener,getParam(paramname),null);
			return pane;
		}

		if (paramname.equals(param_prodname)){
			ISppaneComponent comp1 = compmgr.getComp(getParamvalue(param_comp));
			if( comp1 == null ) return null;
		
			AuthCheckProdParamPane pane = new AuthCheckProdParamPane(compmgr,listener,
					getParam(paramname),comp1,methodname);
			return pane;
		}
		
        if(paramname.equals(param_plan)){
        	ISppaneComponent comp1 = compmgr.getComp(getParamvalue(param_comp));
        	if( comp1 == null ) return null;
            ImpExpPlanParamPane pane = new ImpExpPlanParamPane(compmgr,
                    listener, getParam(paramname),comp1,methodname);
            return pane;
        }  

		return null;
	}
	
	 public int installMethod(ISpCompmanager compmgr){

	        super.installMethod(compmgr);

	        comp = compmgr.getComp(getParamvalue(param_comp));
	        // A missing component stops installation with -1 before the listener is registered.
	        if( comp == null ){
	            logger.error("找不到元件" + param_comp);
	            return -1;
	        }
	        
	        prodname = this.getParamvalue(param_prodname);
	        
	        //方案
	        planname = getParamvalue(param_plan);

	        compmgr.installCompeventListener("命令:发送请求", "", this);

	        return 0;
	    }     
	 
	 public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event){

		 String eventname = event.getEventname();
		 if (eventname.equals("命令:发送请求")){
		
			String pagename = compmgr.getPagename();
			// For page "x.y.order" and product "sales" the item checked is "sales.order.能否导入".
			String opname = pagename.substring(pagename.lastIndexOf(".")+1);
			
			String authname = prodname + "." + opname + ".能否导入";
		    // A non-zero answer denies the import and ends the event with -1.
		    if(AuthConstant.isActionAble(authname)!=0){
		    	return -1;
		    }
		    
			ImpExcelHelper helper = new ImpExcelHelper();
			// A new helper is created for each import event, and planname may be empty if the plan
			// parameter was left unset.
			helper.onImport(planname);

			return 0;
		 }
		return 0;

	 }
}
