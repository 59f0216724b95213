/*
 * Links a query-condition component to a result component. The condition component runs the query,
 * and the rows it produces are bound into the result component's table model. installMethod
 * resolves both configured names, casting the first to QuerycondComp, and subscribes to page
 * initialisation and to four query-related events of the condition component. onCompevent takes
 * over only the query command itself; every other event goes straight to the condition component's
 * handler.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.QuerycondComp;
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

public class CompQueryMethod extends CompmethodDefine{

	
	Category logger=Category.getInstance(CompQueryMethod.class);
	
	public static final String methodname="产品:查询元件逻辑控制方法";
	public static final String desc="处理查询元件的各类逻辑控制";
	public static final String param_comp1="查询元件";
	public static final String param_comp2="结果元件";
	
	public String getDesc(){
		return desc;
	}
	
	public CompQueryMethod() {
		super(methodname);
		addParam(new CompnameParam(param_comp1));
		addParam(new CompnameParam(param_comp2));
	}

	/**
	 * installMethod casts the resolved component to this type, so naming a component of another
	 * type raises ClassCastException there.
	 */
	private QuerycondComp comp1=null;
	private ISppaneComponent comp2=null;
	@Override
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener,String paramname) {
		SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,this.getParam(paramname),null);		
		return pane;
	}


	@Override
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		
		comp1=(QuerycondComp)compmgr.getComp(this.getParamvalue(param_comp1));
		if(comp1==null){
			logger.error("无法加载元件"+this.getParamvalue(param_comp1));
			return -1;			
		}
		// Both components must resolve; if either is missing, -1 is returned and no listeners are
		// installed.
		comp2=compmgr.getComp(this.getParamvalue(param_comp2));
		if(comp2==null){
			logger.error("无法加载元件"+this.getParamvalue(param_comp2));
			return -1;			
		}

		compmgr.installCompeventListener("页面初始化后","",this);
		compmgr.installCompeventListener("命令:查询",comp1.getCompname(),this);
		compmgr.installCompeventListener("数据项已修改后",comp1.getCompname(),this);
		compmgr.installCompeventListener("命令:查询前",comp1.getCompname(),this);
		compmgr.installCompeventListener("命令:查询后",comp1.getCompname(),this);
		
		return 0;
	}

	@Override
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		if(event.getEventname().equals("命令:查询")){
			int r=comp1.onEventHandle(event);
			// On a non-zero code the result grid is emptied and refreshed before the code is
			// returned, so rows from an earlier query do not stay on screen.
			if(r!=0){
				// 将数据为空				
				comp2.getDbmodel().clearAll();				
				comp2.dataChanged();
				return r;
			}
			DBTableModel dm=comp1.getResultdm();
			// 将数据为空
			comp2.getDbmodel().clearAll();
			// 将结果数据绑定到显示元件上
			if(dm!=null && dm.getRowCount()>0){
				comp2.getDbmodel().bindMemds(dm);					
			}			
			comp2.dataChanged();					
			return 0;
		}else{
			// Events other than the query command, including the before and after query events,
			// get the condition component's own result code.
			return comp1.onEventHandle(event);
		}
		
	}
	
	public static void main(String[] args) {
		CompQueryMethod m=new CompQueryMethod();		
		CompmethodFactory.registryMethod(m);
		
	}

}
