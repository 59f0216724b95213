/*
 * Summary report controller. A query stores the query dialog's where map, sends it with a buyer
 * condition as one server request, binds the returned rows and recalculates the sums. The
 * view-detail command builds an equality filter from the selected row's grouping columns and opens
 * the order-detail page with it. Refresh reloads only once a query has stored the map.
 */
package com.callebex.tfn.su.suconrpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Map;

// 采购管理.采购合同执行汇总
public class SuConPerDocRptController extends STEditmodeController {
	/**
	 * Null until the first doQuery; retrieve and onRefresh do nothing while it is null.
	 */
	HashMap<String,String> map = null ;
	
	private static String CMD_VIEWCON = "查看明细";
	
	@Override
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd) ;
		if(cmd.equals(CMD_VIEWCON)){
			onViewCon() ;
		}
	}
	
	@Override
	public void onInitAuthmap() {
		super.onInitAuthmap();
		methodauthmap.put(CMD_VIEWCON, AuthConstant.button_su_sucondocrpt_viewcon);
	}
	
	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		map = getQryReturnWheresMap() ;
		retrieve() ;
		// Sums are recalculated after every load, here and in onRefresh.
		refreshCalcSum(comp) ;
	}

	private void onViewCon() {
		int row = comp.getRow() ;
		
		if(row<0){
			ErrorManager.showError("请先选中一行！") ;
			return;
		}
		
		String[] groupcolumns =
			{ "supplyid", "goodsid",  "goodsunitid", "goodsuseunitid", "useprice", "buyerid","deptid" };
		String sqls = "";
		for (int i = 0; i < groupcolumns.length; i++) {
			String sourceid = groupcolumns[i];
			String value = comp.getDbmodel().getItemValue(row,
					sourceid);
			// Empty columns are skipped, so supplyid 3, an empty goodsid and goodsunitid 5 give
			// "supplyid = 3 and goodsunitid = 5", with values left unquoted.
			if ("".equals(value) || value == null)
				continue;
			if ("".equals(sqls) || sqls.length() == 0) {
				sqls = sourceid + " = " + value;
			} else {
				sqls += " and " + sourceid + " = " + value;
			}
		}

		// 跳转 到订单明细表
		SplitpagerunJpane runpage = RunFreepageHelper.onRun(
				"5", "CGGL", "CGDDMX", "采购管理.采购订单明细") ;
		SuConPerDtlRptController controller = (SuConPerDtlRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller() ;
		// If every grouping column is empty, an empty filter is passed.
		controller.autoRetrieve(sqls) ;
	}

	@Override
	public void onRefresh() {
		if(map != null){
			retrieve() ;
			refreshCalcSum(comp) ;
		}
	}

	@Override
	public int doInitialPage() {
		BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase) comp).getTable(),"supplycode","supplycode,supplyname");
		render.installCellRender();
		return super.doInitialPage();
	}
	
	/**
	 * Returns "1=1" when "SU.01" is "0" or the operator has the audit action, and otherwise
	 * "buyerid=<employeeid>" from the first pub_employee row. It returns "1=2" when that lookup
	 * fails or finds nothing.
	 */
	private String getBuyer() {
		String param = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SU.01");
		if("0".equals(param))
			return "1=1";
		//如果没有审核权限 则按采购员过滤
		if(!ClientauthManager.getInstance().isActionenable("采购管理.采购订单.能否审核")){
			RemoteSelectHelper re = new RemoteSelectHelper("pub_employee");
			re.addparam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
			DBTableModel dm = null;
			try {
				dm = re.select();
			} catch (Exception e) {
				return "1=2";
			}
			if(dm == null || dm.getRowCount()==0)
				return "1=2" ;
			else{
				String employeeid = dm.getItemValue(0, "employeeid");
				return "buyerid="+ employeeid ;
			}
		}
		return "1=1";
	}
	
	private String sql = "";
	private void retrieve(){
		ParamCommand pc = new ParamCommand() ;
		if(map==null)
			return ;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			pc.addParam(entry.getKey(), entry.getValue());
			if(sql.length()==0)
				sql = entry.getValue();
			else
				sql = " and "+entry.getValue();
		}
		// The buyer condition travels as one more parameter, under the key "1=1".
		pc.addParam("1=1", getBuyer());
		ClientRequest req = new ClientRequest("SU:采购合同执行汇总查询");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			// The table is cleared before sending, so an error response or exception leaves it
			// empty.
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			if(!resp.getCommand().startsWith("+OK")){
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DBTableModel dm = null;
			// The rows come in the response's second command; with only one command the table
			// stays empty.
			if(resp.getCommandcount()>1){
				DataCommand dc = (DataCommand) resp.commandAt(1);
				dm = dc.getDbmodel();
				comp.getDbmodel().bindMemds(dm);
			}
			comp.dataChanged();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return ;
		}
	}
	
}
