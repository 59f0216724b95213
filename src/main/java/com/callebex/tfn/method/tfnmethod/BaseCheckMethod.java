/*
 * Blocks adding or deleting records on a chosen component when a configured expression evaluates
 * to "1". The constructor declares six parameters, and setupParamUI supplies an editor for each
 * one. installMethod resolves the control component and an optional master component, caches the
 * parameter values and listens for three before-commands on the control component. onCompevent
 * sends delete to onDelrec and both add commands to onNewrec. Those methods evaluate expressions
 * through getMasterExprResult and let onBefore decide: "1" shows the message and returns -1,
 * anything else returns 0.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.method.tpmethod.RecordTrunkDBStatusParamPane;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.expr.ExprEditPane;
import com.callebex.tpexp.tpclient.expr.Exprcalcer;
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

/**
 * 新增删除前方法 
 *固定名称为： 产品:约束增删方法
 */
public class BaseCheckMethod  extends CompmethodDefine
{
	Category logger=Category.getInstance(BaseCheckMethod.class);
	
	public static final String methodname="产品:约束增删方法";
	public static final String desc="根据自身状态或者总单状态字段判断是否可以执行增删";
	
	public BaseCheckMethod()
	{
		super(methodname);
		addParam(new CompnameParam(param_comp));
		addParam(new Stringparam(param_expr));
		addParam(new Stringparam(param_operate));
		
		addParam(new CompnameParam(param_mastercomp));
		addParam(new Stringparam(param_masterexpr));
		
		addParam(new Stringparam(param_msg));
		
	}
	public String getDesc()
	{
		return desc;
	}
	
	public static final String param_comp="控制元件";
	public static final String param_expr="控制表达式";
	public static final String param_operate="控制操作";
	
	public static final String param_mastercomp="总单元件";
	public static final String param_masterexpr="总单控制表达式";
	
	public static final String param_msg="信息提示语句";
	
	private ISppaneComponent comp=null;
	private String expr="";
	private String operate="";
	private ISppaneComponent mastercomp=null;
	private String masterexpr="";
	
	private String message="";
	
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname)
	{
		// The expression and operation editors below read the components chosen here, so those
		// must be set first; otherwise the editor returns null.
		if(paramname.equals(param_mastercomp)||paramname.equals(param_comp))
		{
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}
		else if(paramname.equals(param_expr))
		{
			ISppaneComponent comp=compmgr.getComp(getParamvalue(param_comp));
			if(comp==null)
				return null;
			
			ExprEditPane pane=new ExprEditPane(compmgr,listener,getParam(paramname),comp);
			return pane;
		}
		else if(paramname.equals(param_operate))
		{
			ISppaneComponent comp=compmgr.getComp(getParamvalue(param_comp));
			if(comp==null)
				return null;

			
			RecordTrunkDBStatusParamPane pane=new RecordTrunkDBStatusParamPane(compmgr,listener,getParam(paramname),comp);
			return pane;
		}
		else if(paramname.equals(param_masterexpr))
		{
			ISppaneComponent comp=compmgr.getComp(getParamvalue(param_mastercomp));
			if(comp==null)
				return null;
			
			ExprEditPane pane=new ExprEditPane(compmgr,listener,getParam(paramname),comp);
			return pane;
		}
		
		// The message parameter, and any unknown name, gets no special panel.
		return null;
	}
	
	public int installMethod(ISpCompmanager compmgr)
	{
		super.installMethod(compmgr);
		
		comp=compmgr.getComp(getParamvalue(param_comp));
		
		
		// Only the control component is required; if it is missing, installation fails with -1
		// before any listener is registered.
		if(comp==null)
		{
			logger.error("找不到元件控制元件");
			return -1;
		}
		addRelatecomp(comp);
		
		// The master component is optional; when it is not found, mastercomp stays null and
		// isMaster turns every master check off.
		mastercomp=compmgr.getComp(getParamvalue(param_mastercomp));
		
		expr=getParamvalue(param_expr);
		masterexpr=getParamvalue(param_masterexpr);
		
		operate=getParamvalue(param_operate);
		message=getParamvalue(param_msg);
		
		compmgr.installCompeventListener("命令:新增记录前", comp.getCompname(), this);
		compmgr.installCompeventListener("命令:增加下级前", comp.getCompname(), this);
		compmgr.installCompeventListener("命令:删除记录前", comp.getCompname(), this);
		
		return 0;
	}
	
	public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event)
	{
		String eventname=event.getEventname();
		// Only events from the control component are handled; any other event yields 0, the same
		// value returned when a check passes.
		if(eventcomp.equals(comp)&&eventname.equals("命令:删除记录前"))
		{
			return onDelrec();
		}
		else if(eventcomp.equals(comp)&&eventname.equals("命令:新增记录前"))
		{
			return onNewrec();
		}
		else if(eventcomp.equals(comp)&&eventname.equals("命令:增加下级前"))
		{
			return onNewrec();
		}
			
		
		return 0;
	}
	private int onDelrec()
	{
		
		// Delete runs two checks in order: first the control component's own expression at its
		// current row, then the master expression if a master is set; the first "1" stops with -1.
		if(!onCheckOpflag("3"))
			return 0;
		
		int r=onBefore(getMasterExprResult(false));
		if(r!=0)
			return r;
		
		if(!isMaster())
			return 0;
		
		String result=getMasterExprResult(true);
		return onBefore(result);
	}
	private int onNewrec()
	{
		
		// Adding a record or a child checks only the master expression; the control component's
		// own expression is not evaluated.
		if(!onCheckOpflag("1"))
			return 0;
		
		if(!isMaster())
			return 0;
		
		String result=getMasterExprResult(true);
		return onBefore(result);
	}
	
	private boolean isMaster()
	{
		if(mastercomp==null)
			return false;
		else
			return true;
	}
	
	/**
	 * true 表示要执行判断
	 */
	private boolean onCheckOpflag(String flag)
	{
		// Flags are matched as substrings, so an operate value of "13" enables both the add check
		// ("1") and the delete check ("3"), while "3" alone leaves adding unchecked.
		return operate.contains(flag);
	}
	
	private String getMasterExprResult(boolean ismaster)
	{
		int row=-1;
		DBTableModel dm=null;
		String expr_ss="";
		if(ismaster)
		{
			// An empty expression yields "0", meaning no restriction.
			if(this.masterexpr==null||this.masterexpr.length()==0)
				return "0";
			
			row=mastercomp.getRow();
			dm=mastercomp.getDbmodel();
			expr_ss=masterexpr;
		}
		else
		{
			if(this.expr==null||this.expr.length()==0)
				return "0";
			
			row=comp.getRow();
			dm=comp.getDbmodel();
			expr_ss=expr;
		}
		
		
		Exprcalcer calcer=new Exprcalcer(dm);
		
		String result="";
		try
		{
			// With no current row the result is "", which onBefore treats like any value other
			// than "1", so the operation goes ahead.
			if(row<0)
				return "";
			
			result=calcer.calc(row, expr_ss);
			return result;
		}
		catch(Exception e)
		{
			// A formula that fails to evaluate is logged and treated as "0", so an evaluation
			// error does not block the operation.
			logger.error("解析公式出错："+expr_ss);
			return "0";
		}

	}
	
	private int onBefore(String result)
	{
		// Only the exact string "1" blocks; "0", "", "true" or "1.0" all return 0.
		if(result!=null&&result.equals("1"))
		{
			if(message==null||message.length()==0)
				message="系统禁止操作记录！";
			
			ErrorManager.showError(message);
			return -1;
		}
		else
		{
			return 0;
		}
	}
	
	public static void main(String[] args)
	{
		BaseCheckMethod m=new BaseCheckMethod();
		// Running this class registers one instance with CompmethodFactory.
		CompmethodFactory.registryMethod(m);
	}
}
