/*
 * Runs the opening-period close of the cashier module on top of BeginCloseComp, overriding its
 * hooks. onBeginClose reads the opening year and month from the system parameters CM.01 and CM.02
 * of the operator's account set. It stores them in byear and bmonth before the base class
 * continues. onCheckAuth checks close and reopen against separate authorization constants. onStart
 * sends isstart, account set, year and month to the process that getProcess names.
 */
package com.callebex.tfn.cm.checkout;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.base.begin.BeginCloseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import javax.swing.JScrollPane;

import org.apache.log4j.Category;

/**
 * 出纳期初结账组件(卡片)
 */
public class CmbeginComp extends BeginCloseComp {
	
	public static final String COMPNAME = "出纳管理.期初结账_card";
	public static final String COMPDESC = "出纳期初结账";
	
	Category logger = Category.getInstance(CmbeginComp.class);
	
	public CmbeginComp(){
		compname = COMPNAME;
		comptype = "卡片";
		compdesc = COMPDESC; //组件名称
		title = "期初结账"; //组件标题.
		
	}
	
	/**
	 * Creates the card. The metadata model supplies the names and table/view, a DesignablePanel is
	 * generated from the model's field infos, and that panel, wrapped in a scroll pane, becomes
	 * the edit component.
	 */
	public static CmbeginComp createComp(){
		CompModel compmodel = CompModel.create(COMPNAME);
		
		CmbeginComp comp = new CmbeginComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		//DesignablePanel为可设计的面板类,可用它的公开属性设置控件的一些特征.
		DesignablePanel dp = new DesignablePanel(compmodel.getCompname(),comp);
		//创建数据模型.
		DBTableModel dm = new DBTableModel(compmodel.getInfos());
		//根据元数据创建表单
		dp.createFromDbmodelNew(dm);
		JScrollPane scollpane = new JScrollPane(dp,20,30); 

		comp.setEditcomp(scollpane);
		
		return comp;
	}
	
	/**
     * 取得流程名称.
     */
    @Override
	protected String getProcess(){
    	return "CM:出纳期初结账";
    }
    
    /**
     * 取得产品中对应该单位启用标志字段名.
     */
    @Override
	protected String getStartcolname(){
    	// Column name of the account set's start flag; CnglHelper reads the same column,
    	// cmcheckout, from t_sys_accountset.
    	return "cmcheckout";
    }
	
    /**
     * 组件页面初始化前事件.
     */
	@Override
	public void onBeginClose() {
		//此处为了取期初结账的年份和月份
		boolean noStart = false;
		// The first code gives the year and the second the month, stored as values[0] and
		// values[1].
		String[] cols = {"CM.01", "CM.02"};
		String[] values = new String[2];
		DBTableModel dm = null;
		for(int i=0; i<cols.length; i++){
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_param");
			rsh.addparam("paramcode", "=", cols[i], RemoteSelectHelper.VARCHAR);
			rsh.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
			try {
				dm = rsh.select();
			} catch (Exception e) {
				logger.error(e);
				dm = null;
			} 
			// A failed query, no row, or an empty paramvalue for either code stops the loop and
			// marks the module as not started.
			if(dm==null || dm.getRowCount()==0){
				noStart = true;
				break;
			}
			String value = dm.getItemValue(0, "paramvalue");
			if(value==null || value.length()==0){
				noStart = true;
				break;
			}
			values[i] = value;
		}
		
		// When the module is not started, byear and bmonth both become empty strings, so one is
		// never set while the other is empty.
		if(noStart){
			byear = "";
			bmonth = "";
		}else{
			byear = values[0];
			bmonth = values[1];
		}
		
		super.onBeginClose();
	}
    
	@Override
	protected int onBeginCompPage() {
		return 0;
	}

	/**
     * 校验是否拥有该结账权限.
     */
	@Override
	protected int onCheckAuth(boolean checkout) {
		// true checks the close permission and false the reopen permission. A nonzero result from
		// isActionAble returns -1; otherwise the method returns 0.
		if (checkout) {
			String authname = AuthConstant.button_cm_canstar;
			if (AuthConstant.isActionAble(authname) != 0) {
				return -1;
			}
		} else {
			String authname = AuthConstant.button_cm_canfstar;
			if (AuthConstant.isActionAble(authname) != 0) {
				return -1;
			}	
		}
		
		return 0;
	}

	/**
     * 出纳期初结账
     */
	@Override
	protected void onStart(boolean isStart,String accyear, String accmonth) {
		ClientRequest req = new ClientRequest(getProcess());
		
		ParamCommand pcmd = new ParamCommand();
		req.addCommand(pcmd);
		
		// The boolean is sent as "1" for start and "0" otherwise.
		pcmd.addParam("isstart",isStart?"1":"0");
		pcmd.addParam("accountsetid", getAccountsetid());
		pcmd.addParam("accyear", accyear);
		pcmd.addParam("accmonth", accmonth);
		
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse res = null;
		// A send exception shows an error and returns before the reply is read.
		try {
			res = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			ErrorManager.showError(e.getMessage());
			return;
		}
		String cmd = res.getCommand();
		
		// Any reply other than "+OK" ends without a message.
		if(!cmd.equals("+OK")){
			return;
		}
		// The second command of the reply carries the difference text. An empty string means no
		// difference, and no dialog is shown.
		String info = (((StringCommand) res.commandAt(1))).getString();
		if(info.length()>0){
			//有冲突
			String infos = "出纳期初启用成功，但出纳账户金额与总账金额存在差异，具体差异如下：\n";
			infos += info;
			CMessageDialog.infoMessage("提示",infos);
		}
	}

	  public static Compbase createComp_2(){
		  return createComp();
	  }

}
