/*
 * Controller for a supplier payment detail report table. doQuery stores the query conditions,
 * retrieve posts them as 'SS.付款单明细报表查询' and binds the resulting rows, and onRefresh re-runs that
 * fetch only once a query has happened. Row commands open the source payment document, the
 * purchase invoice detail that produced the row, or its voucher. doInitialPage hooks this
 * controller into the table so getCellcolor paints rows whose slinvflag is "1" in red.
 */
package com.callebex.tfn.ss.rpt.supaydtl;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.ss.supay.SsSupayController;
import com.callebex.tfn.su.suinvoicerpt.SuInvRptController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class SupayDtlRptController extends STEditmodeController implements TablecontrolIF {
	HashMap<String,String> map=null;
	private static String CMD_viewsource="查看原单";
	private static String CMD_viewinvoce="查看发票";
	private static String CMD_viewvou="查看凭证";

	public void onInitAuthmap(){
		
		methodauthmap.put(CMD_viewsource, AuthConstant.button_ss_supaydtl_viewsource);
		methodauthmap.put(CMD_viewinvoce, AuthConstant.button_ss_supaydtl_viewinvoce);
		
	
		super.onInitAuthmap();
	}
	
	/**
	 * The base handler runs first for every command; the three command texts are then matched
	 * exactly against cmd.
	 */
	protected void onKeycmdHandler(String cmd){
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_viewsource)){
			viewsource();		 
		}else if(cmd.equals(CMD_viewinvoce)){
			viewinvoce();
		}else if(cmd.equals(CMD_viewvou)){
			BusiViewVouHelper.viewVou(comp, compmgr.getPagename(), getProdname());
		}
	}  
	
	/**
	 * 查看原单
	 */
	private void viewsource(){
		int row=comp.getRow();
		if(row<0) {
			ErrorManager.showError("请先选中行！");
			return;
		}  
		// Opening the source document requires the business system to be checked out for the
		// component's account set; otherwise it stops with a message.
		boolean ischeckout=BusiCheckoutManager.onCheckBusiOut(comp.getAccountsetid());
		if(!ischeckout) {
			ErrorManager.showError("业务系统没有启用，不能查看初始数据");
			return;
		} 
		
		String supayid=comp.getDbmodel().getItemValue(row, "supayid");
		SplitpagerunJpane runpage=RunFreepageHelper.onRun("7", "YSYF", "FKD", "应收应付.付款单");
		SsSupayController controller=(SsSupayController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
		// With an empty supayid the payment page still opens but no document is loaded.
		if(!"".equals(supayid)&&supayid!=null){
			controller.qryBusiByPkid(supayid);
		}
	}
	
	/**
	 * 查看发票
	 */
	private void viewinvoce(){
		int row=comp.getRow();
		if(row<0) {
			ErrorManager.showError("请先选中行！");
			return;
		} 
		// sourceid links the row to a purchase invoice detail; rows without it were not created
		// from an invoice.
		String sourceid=comp.getDbmodel().getItemValue(row, "sourceid");//进项发票接收关联字段
		if("".equals(sourceid)||sourceid==null) {
			ErrorManager.showError("该单据不是由发票生成的！");
			return;
		}		
		SplitpagerunJpane runpage=RunFreepageHelper.onRun("5", "CGGL", "CGFPMX", "采购管理.采购发票明细");
		SuInvRptController controller=(SuInvRptController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
		// Filters the invoice detail report by id, e.g. sourceid 42 becomes INVOICEDTLID='42'.
		controller.autoRetrieve("INVOICEDTLID="+quoteLiteral(sourceid));
		
	}
 

	/**
	 * Wraps value in single quotes and doubles embedded quotes, so O'Neil becomes 'O''Neil'; value
	 * must not be null.
	 */
	private static String quoteLiteral(String value){
		return "'"+value.replace("'", "''")+"'";
	}

	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		map=this.getQryReturnWheresMap();
		retrieve();
		refreshCalcSum(comp);
	}

	public void onRefresh() {
		if(map!=null){
			retrieve();
			refreshCalcSum(comp);
		}
	}
	private void retrieve(){
		ParamCommand pc = new ParamCommand();
		if(map==null) return;
		for(Map.Entry<String,String> entry:map.entrySet())
		{
			pc.addParam(entry.getKey(), entry.getValue());
		} 
		ClientRequest req = new ClientRequest("SS.付款单明细报表查询");
		req.addCommand(pc);

		ServerResponse resp = null;
		try {
			// Clearing first means an error response or exception leaves an empty table, not stale
			// rows.
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DBTableModel dm = null;
			// The data rows arrive as the second command; a response holding only the status
			// command shows nothing.
			if (resp.getCommandcount() > 1) {
				DataCommand dc = (DataCommand) resp.commandAt(1);
				dm = dc.getDbmodel();
				comp.getDbmodel().bindMemds(dm);
			} 	 

			comp.dataChanged();  
		} catch (Exception e) {
 			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
		}
	}

	/**
	 * Runs the base setup, then makes this controller the table's control interface so the table
	 * can consult getCellcolor and getCellbgcolor.
	 */
	public int doInitialPage() {
		super.doInitialPage();
		
		((TablecompBase)comp).getTable().setTablecontrolif(this);
		
		// The renderer gets the table, the column billno and a comma-separated list of ten display
		// columns.
		BsuiInstallCellRender render=new BsuiInstallCellRender(((TablecompBase)comp).getTable(),"billno","busidate,billno,supplyname,supplycode,billtypes,total,settlemode,dcredate,sourceno,dtlmoney");
		render.installCellRender();
		return 0;
	}

	public boolean isCelleditable(int row, String colname) {
 		return true;
	} 
	
	public Color getCellcolor(int row, String colname) {
		// Out-of-range rows get no color; for a row with slinvflag "1" the record's negflag is
		// also set to 1 as a side effect of painting it red.
		if(row<0) return null;
 		if(row>=comp.getDbmodel().getRowCount()) return null ;
		String slinvflag =comp.getDbmodel().getItemValue(row, "slinvflag");
		if(slinvflag!=null&&slinvflag.equals("1")){
			comp.getDbmodel().getRecordThunk(row).setNegflag(1);
 			return Color.RED;
		}
		return null;
	}

	public Color getCellbgcolor(int row, String colname) {
		return null;
	}
}
