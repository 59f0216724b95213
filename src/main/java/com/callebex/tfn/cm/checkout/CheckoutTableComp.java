/*
 * Shows the cashier checkout records of the current account set in a table, and sends requests to
 * close or reopen a period. Framework command events reach onEventHandle, which calls onCheckout
 * with "1" or "0". When the reply is "+OK", onCheckout reloads the table through onRefresh, which
 * also runs once after the page initializes. The constructor fills cmdmap, which ties the two
 * command labels to authorization button constants, and getHanldeMap returns that map.
 */
package com.callebex.tfn.cm.checkout;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * 出纳结账组件(表格)
 */
public class CheckoutTableComp extends Tablecomp {
	
	Category logger = Category.getInstance(CheckoutTableComp.class);
	
	public static final String COMPNAME = "出纳管理.出纳结账_table";
	public static final String COMPDESC = "出纳结账";
	
	/**
	 * Maps each command label to its authorization constant and holds the two entries that
	 * loadcmdmap puts in.
	 */
	protected HashMap<String, String> cmdmap=new HashMap<String, String>();
	
	public CheckoutTableComp(){
		compname = COMPNAME;
		comptype = "表格";
		compdesc = COMPDESC; //组件名称
		title = "出纳结账"; //组件标题.
		loadcmdmap();
	}
	
	/**
	 * Builds the component from the metadata model named COMPNAME. The model's names and
	 * table/view replace the constructor defaults, then onTablecompBase and loadAdvanceprop apply
	 * the remaining settings.
	 */
	public static CheckoutTableComp createComp(){
		CompModel compmodel = CompModel.create(COMPNAME);
		
		CheckoutTableComp comp = new CheckoutTableComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		//调用基类的静态方法, 来设置从元数据取得的基本属性 
		CompCreatBase.onTablecompBase(compmodel, comp);
		comp.loadAdvanceprop();
		
		return comp;
	}
	
	/**
	 * 载入命令跟事件的映射.
	 */
	protected void loadcmdmap(){
		// Clearing first means a repeated call cannot leave stale entries.
		cmdmap.clear();
		cmdmap.put("出纳结账", AuthConstant.button_cm_oncheckout);
		cmdmap.put("出纳反结账", AuthConstant.button_cm_uncheckout);
	}
	
	/**
	 * 取得命令名到处理事件名的映射.
	 */
	@Override
	public HashMap<String, String> getHanldeMap() {
		return cmdmap;
	}
	
	/**
	 * 事件响应.
	 */
	@Override
	public int onEventHandle(CompEventDefine event) {
		String eventname = event.getEventname();
		// Any other value of 事件名 sends nothing, but this branch still returns 0.
		if(eventname.equals("命令:发送请求")){
			String key = event.getParamvalue("事件名");
			if(key.equals("出纳结账")){
				onCheckout("1");
			}else if(key.equals("出纳反结账")){
				onCheckout("0");
			}
			return 0;
		}else if(eventname.equals("页面初始化后")){
			return onPage();
		}else{
			return super.onEventHandle(event);
		}
	}
	
	/**
	 * 页面初始化后
	 */
	private int onPage(){
		// Sorting is turned off so the rows stay in the ascending logicmm order that onRefresh
		// requests.
		getTable().setSortable(false);
		
		onRefresh();
		
		return 0;
	}
	
	/**
	 * 刷新
	 */
	private void onRefresh(){
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_checkout");
		rsh.addparam("accountsetid", getAccountsetid());
		rsh.orderAsc("logicmm");
		DBTableModel dm=null;
		// If the query fails, the error is logged and the method returns before clearing, so the
		// table keeps its old rows.
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			return;
		}
		getDbmodel().clearAll();
		getDbmodel().bindMemds(dm);
		dataChanged();
	}
	
	/**
	 * 出纳结账，不显示任何信息，通过表格是否刷新显示结果.
	 * @param ischeck 1:结账,0:反结账
	 */
	private void onCheckout(String ischeck){
		ClientRequest req = new ClientRequest("CM:出纳期末结账");
		req.addCommand(new StringCommand(ischeck));
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse resp=null;
		try {
			resp = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		// A null reply after a failed send, or any reply other than "+OK", ends silently. On
		// success, the only visible result is the refreshed table.
		if(resp==null){
			return;
		}
		String cmd = resp.getCommand();
		if(cmd.equals("+OK")){
			onRefresh();
		}else{
			return;
		}
	}

	  /**
	   * Returns the same component as createComp, typed as Compbase.
	   */
	  public static Compbase createComp_2(){
		  return createComp();
	  }
}
