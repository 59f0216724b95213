/*
 * Toggles the enable/disable status of the selected row of a configured component by sending a
 * server command when the "命令:发送请求" event fires. installMethod reads the component, status column
 * title, enable flag and cache name and registers the listener, so it must run before any event is
 * handled. pf_changestatus checks that a saved row is selected, applies the extra
 * product-authorization check for the user table and checks the operator's permission through
 * isactionable. It then asks for confirmation and sends the request. On a "+OK" reply it mirrors
 * the new value locally, fires an item-changed event and marks the row saved. Subclasses can
 * change the command text through getSendCommand.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.ItemchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 用于更改记录的状态 启用/停用
 * @howto（配置） 设置</br>
 * 1、元件：设置要进行状态改变的元件名称</br>
 * 2、状态字段:设置元件状态字段的标题</br>
 * 3、是否启用:为1时将状态设置为1，否则设置为0</br>
 * 4、刷新缓存名称:设置操作后需要刷新的缓存名称</br>
 */
public class UsestatusMethod extends CompmethodDefine {

	public static final String methodname="产品:发送命令设置启用/停用状态";
	public static final String desc="将客户端元件和命令发送服务器端设置数据的状态";
	public static final String param_comp="元件";
	public static final String param_statusname="状态字段";
	public static final String param_fstatus="是否启用";
	public static final String param_cachname="刷新缓存名称";
	Category logger=Category.getInstance(UsestatusMethod.class);
	/**
	 * Resolved in installMethod and used by pf_changestatus.
	 */
	protected ISppaneComponent comp;
	protected String statusname="";
	protected String fstatus="";
	protected String cachname="";
	protected String pagename="";
	/**
	 * Set as a side effect of isactionable to the last dot-separated segment of the page name.
	 */
	protected String opname="";
	public UsestatusMethod()
	{
		super(methodname);
		addParam(new CompnameParam(param_comp));
		addParam(new Stringparam(param_statusname));
		addParam(new Stringparam(param_fstatus));
		addParam(new Stringparam(param_cachname));
	}
	/**
	 * Lets a subclass register under its own method name while keeping the same four parameters.
	 */
	public UsestatusMethod(String methodname)
	{
		super(methodname);
		addParam(new CompnameParam(param_comp));
		addParam(new Stringparam(param_statusname));
		addParam(new Stringparam(param_fstatus));
		addParam(new Stringparam(param_cachname));
	}
	@Override
	public String getDesc() {
		return desc;
	}
	@Override
	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname)
	{
		if(paramname.equals(param_comp))
		{
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}
		if(paramname.equals(param_statusname))
		{
			ISppaneComponent comp1=compmgr.getComp(getParamvalue(param_comp));
			if(comp1==null)
			{
				logger.error("没有找到元件");
				return null;
			}
			SelectcompColumntitlePane pane=new SelectcompColumntitlePane(compmgr,listener,getParam(paramname),comp1);
			return pane;
		}
		if(paramname.equals(param_fstatus))
		{
			BoolparamPane pane=new BoolparamPane(compmgr,listener,getParam(paramname),comp);
			return pane;
		}
		return null;
	}
	@Override
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		comp=compmgr.getComp(getParamvalue(param_comp));
		if(comp==null)
		{
			logger.error("找不到元件元件");
			return -1;
		}
		addRelatecomp(comp);
		statusname=getParamvalue(param_statusname);
		// The status column is mandatory and -1 reports install failure; the enable flag and cache
		// name are not checked here.
		if(statusname==null || statusname.length()==0)
		{
			logger.error("找不到参数状态字段名称"+param_statusname);
			return -1;
		}
		fstatus=getParamvalue(param_fstatus);
		cachname=getParamvalue(param_cachname);
		// The empty component name is passed, and onCompevent does not check which component
		// raised the event.
		compmgr.installCompeventListener("命令:发送请求",  "", this);//将系统处理事件注册
		return 0;
	}
	@Override
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname=event.getEventname();
		if(eventname.equals("命令:发送请求"))
		{
			pf_changestatus();
		}
		return 0;
	}

	protected void pf_changestatus()
	{
		
		int row=comp.getRow();
		// A negative row means nothing is selected.
		if(row<0)
		{
			ErrorManager.showError("请选择有效记录进行操作");
			return;
		}
		// Only rows in saved state are handled, so a status change is never sent for a row with
		// pending local edits.
		if(comp.getDbmodel().getdbStatus(row)!=DBTableModel.STATUS_SAVED)
		{
			ErrorManager.showError("请先保存单据后再进行操作");
			return;
		}
		String name  = comp.getCompname();
		// For the user table, any row in t_sys_operator_prod for this operator blocks the change
		// in either direction.
		if("系统管理.用户_table".equals(name)){
			DBTableModel model = null;
			String operid = comp.getDbmodel().getItemValue(row, "operatorid");
			RemoteSelectHelper se = new RemoteSelectHelper("t_sys_operator_prod");
			se.addparam("operatorid", operid);
			try {
				model = se.select();
			} catch (Exception e) {
				logger.error("error",e);
				CMessageDialog.infoMessage("提示",e.getMessage());
			}
			if(model.getRowCount()!=0){
				ErrorManager.showError("该用户存在产品授权，请在禁用前手工收回。");
				return ;
			}
		}
		String statuscolname=comp.getColumnnameBytitle(statusname);
		String statusvalue="0";
		// The target is "1" only when the flag is exactly "1"; any other value, such as "true",
		// gives "0".
		if(fstatus.equals("1"))
			statusvalue="1";
		String curstatus=comp.getItemvalue(row, statuscolname);
		// The permission follows the current value, not the target. For example, a current "0"
		// needs "启用". It is checked before the no-op test below, so a user without the right sees
		// the error even when nothing would change.
		if(!curstatus.equals("1"))//当前状态不为1时需要启用权限，否则需要禁用权限
		{
			if(!isactionable("启用"))
			{
				ErrorManager.showError("提示：您没有此操作权限,请联系系统管理员!");
				return ;
			}
				
		}else{
			if(!isactionable("禁用"))
			{
				ErrorManager.showError("提示：您没有此操作权限,请联系系统管理员!");
				return ;
			}
		}
		// When the row already holds the target value, the method returns quietly without a dialog
		// or request.
		if(curstatus.equals(statusvalue))
		{
			return ;
		}
		
		int r = JOptionPane.showConfirmDialog(null, "是否禁用/启用", "询问", JOptionPane.OK_CANCEL_OPTION);
		if(r != JOptionPane.OK_OPTION)
		{
			return ;
		}
		// Sends one command carrying the table, status column, new value, primary key column and
		// value, and the cache name.
		ClientRequest req=new ClientRequest(getSendCommand());
		ParamCommand pcmd=new ParamCommand();
		pcmd.addParam("tablename", comp.getTablename());
		pcmd.addParam("colname", statuscolname);
		pcmd.addParam("status", statusvalue);
		pcmd.addParam("pkcol", comp.getPkcolname());
		pcmd.addParam("pkvalue", comp.getPkvalue(comp.getRow()));
		pcmd.addParam("cachename", cachname);
		req.addCommand(pcmd);
		ServerResponse resp=null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error("error",e);
			CMessageDialog.infoMessage("提示",e.getMessage());
			return ;
		}
		// Any reply whose command text does not start with "+OK" is shown to the user as the error
		// text.
		if(!resp.getCommand().startsWith("+OK"))
		{
			logger.error(resp.getCommand());
			ErrorManager.showError(resp.getCommand());
			return ;
		}
		// The cell is updated only after the server succeeds. Firing ItemchangedEvent with 列名/行/值
		// lets other methods on the page react to the change.
		comp.setItemvalue(comp.getRow(), statuscolname, statusvalue);
		ItemchangedEvent ic = new ItemchangedEvent();
		ic.setParamvalue("列名", statuscolname);
		ic.setParamvalue("行",comp.getRow()+"");
		ic.setParamvalue("值", statusvalue);
		compmgr.fireCompEvent(comp, ic);
		// Resetting the row to saved keeps the locally mirrored value from being treated as an
		// unsaved edit.
		comp.getDbmodel().setdbStatus(comp.getRow(), DBTableModel.STATUS_SAVED);
		comp.dataChanged(row);
	}
	/**
	 * Returns whether the current operator may perform the given action. Operator id "-1" is
	 * always allowed. For page "a.b.c" the function name is "c", which is looked up in
	 * t_sys_operate_menu. If no menu row is found, the action is allowed; if the query fails, it
	 * is refused. Otherwise the auth item "prodname.c.能否" plus the flag is checked.
	 */
	protected boolean isactionable(String operateflag)
	{
		String operatorid=TUserinfo.getCurrentoperator().getOperatorid();
		if(operatorid.equals("-1"))
			return true;
		String pagename=compmgr.getPagename();
		int lastindex=pagename.lastIndexOf(".");
		if(lastindex<0)
		{
			ErrorManager.showError("提示:页面名称错误,取功能名称出现问题");
			return false;
		}
		opname=pagename.substring(lastindex+1);
		RemoteSelectHelper sh = new RemoteSelectHelper("t_sys_operate_menu");
		sh.addparam("opgroupname", "=",opname, RemoteSelectHelper.VARCHAR);
		DBTableModel dm = null;
		try {
			dm = sh.select(0, 1);	
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	
		if(dm == null || dm.getRowCount() == 0)
		{
			return true;
		}
		
		String prodname = dm.getItemValue(0, "prodname");

		String authitem=prodname+"."+opname+"."+"能否"+operateflag;
		return ClientauthManager.getInstance().isActionenable(authitem);
	}
	/**
	 * Override point for subclasses that send a different command with the same parameters.
	 */
	protected String getSendCommand()
	{
		return "TFN:设置启用停用状态";
	}
	/**
	 * Registers the method with the factory.
	 */
	public static void main(String args[])
	{
		UsestatusMethod m=new UsestatusMethod();
		CompmethodFactory.registryMethod(m);
	}
}
