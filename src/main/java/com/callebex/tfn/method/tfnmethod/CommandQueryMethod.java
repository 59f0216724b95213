/*
 * Runs a named server query using the values entered in one component and shows the rows it
 * returns in another. installMethod finds the input and result components and reads the query
 * command, returning -1 if any of them is missing. It then subscribes to the input component's
 * query command. onQuery sends the input component's data model to the server under that command
 * name. A successful reply refills the result component from the returned model, and any failure
 * empties it so no old rows remain. Subclasses can pass their own method name and override
 * installParam or onQuery.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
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

/**
 * 执行输入元件中的常用查询条件查找数据到显示元件
 */
public class CommandQueryMethod extends CompmethodDefine {
	Category logger = Category.getInstance(CommandQueryMethod.class);
	public static final String methodname = "产品:执行常用查询";
	public static final String desc = "元件1为常用查询条件输入元件，元件2为表格显示查询结果，可定义缺省的查询命令";
	public static final String param_comp1 = "查询元件";
	public static final String param_comp2 = "结果元件";
	public static final String param_cmd = "查询命令";
	
	public CommandQueryMethod(){
		super(methodname);
		installParam();
	}
	
	/**
	 * Lets a subclass register under a different method name while keeping the same three
	 * parameters.
	 */
	public CommandQueryMethod(String methodname){
		super(methodname);
		installParam();
	}
	
	protected void installParam(){
		addParam(new Stringparam(param_cmd));
		addParam(new CompnameParam(param_comp1));
		addParam(new CompnameParam(param_comp2));
	}
	
	public String getDesc() {
		return "元件1为常用查询条件输入元件，元件2为表格显示查询结果，可定义缺省的查询命令";
	}
	
	private String processcmd = "";
	private ISppaneComponent comp1 = null;
	private ISppaneComponent comp2 = null;
	
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname) {
		// The query command is typed in the parameter table; only the components are picked.
		if(paramname.equals(param_cmd))
			return null;
		// Every other parameter is a component name, chosen from the page's components.
		SelectcompnamePane pane = new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
		return pane;
	}
	public int installMethod(ISpCompmanager compmgr){
		super.installMethod(compmgr);	
		comp1 = compmgr.getComp(getParamvalue(param_comp1));
		if(comp1 == null){
			logger.error("无法加载元件"+getParamvalue(param_comp1));
			return -1;
		}
		comp2 = compmgr.getComp(getParamvalue(param_comp2));
		if(comp2 == null){
			logger.error("无法加载元件"+getParamvalue(param_comp2));
			return -1;
		}	
		// Read once and kept in processcmd, which onQuery sends as the request name.
		processcmd = getParamvalue(param_cmd);
		if(processcmd==null || processcmd.length()==0){
			logger.error("找不到参数："+param_cmd);
			return -1;
		}
		compmgr.installCompeventListener("命令:查询",comp1.getCompname(),this);
		return 0;
	}
	/**
	 * 执行元件事件
	 */
	public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event) {
		if(event.getEventname().equals("命令:查询")){
			if(processcmd==null || processcmd.length()==0){
				ErrorManager.showError("没有查询命令");
				return -1;
			}
			return onQuery();
		}
		return 0;
	}
	
	protected int onQuery(){
		// Ends editing on the input component before its model is sent.
		comp1.stopEdit();
		ClientRequest req = new ClientRequest(getProcesscmd());
		DataCommand dc = new DataCommand();
		// The whole input model travels as the only data command in the request.
		dc.setDbmodel(comp1.getDbmodel());
		req.addCommand(dc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
		}
		// A send exception is only logged and leaves resp null, which lands here.
		if(resp==null){
			//请求失败，清除关联元件
			comp2.getDbmodel().clearAll();
			comp2.dataChanged();
			return -1;
		}
		String cmd = resp.getCommand();
		// Any reply command other than +OK is shown to the user as the error text.
		if(!cmd.equals("+OK")){
			ErrorManager.showError(cmd);
			//如果执行不成功，清除关联元件
			comp2.getDbmodel().clearAll();
			comp2.dataChanged();
			return -1;
		}
		// The result model is read from the response command at index 1.
		dc = (DataCommand)resp.commandAt(1);
		DBTableModel dm = dc.getDbmodel();
		
		//绑定到显示元件
		comp2.getDbmodel().clearAll();
		comp2.getDbmodel().bindMemds(dm);
		comp2.dataChanged();
		return 0;
	}
	public ISppaneComponent getComp1() {
		return comp1;
	}
	public ISppaneComponent getComp2() {
		return comp2;
	}
	public String getProcesscmd() {
		return processcmd;
	}
	public static void main(String[] args){
		CommandQueryMethod m = new CommandQueryMethod();
		CompmethodFactory.registryMethod(m);
	}
}
