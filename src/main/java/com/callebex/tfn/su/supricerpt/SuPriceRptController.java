/*
 * Controls the purchase price analysis report. doQuery takes the where-condition map from the
 * query dialog and calls retrieve, which sends the conditions as parameters of one "SU:采购价格分析"
 * request. retrieve binds the data of the second returned command into the table, and the sums are
 * then recalculated. onRefresh repeats this only once a query has set the map. The "查看发票" command
 * builds a filter from the selected row and opens the purchase invoice detail page with it.
 */
package com.callebex.tfn.su.supricerpt;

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
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.su.suinvoicerpt.SuInvRptController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * 采购价格分析 事务层控制器
 */
public class SuPriceRptController extends STEditmodeController implements TablecontrolIF {
	
	
	/**
	 * Matched in onKeycmdHandler and mapped to its permission in onInitAuthmap, so both places
	 * rely on this one string.
	 */
	private static String VIEW_INV = "查看发票";
	

	protected void onKeycmdHandler(String cmd) {
		if(cmd.equals(VIEW_INV)){
			int row = this.comp.getRow();
			if (row < 0) {
				ErrorManager.showError("请先选中行！");
				return;
			}
			// Key columns copied from the selected row into the invoice filter; columns whose
			// value is empty or null are left out.
			String [] groupcolumns={"supplyid","goodsid","goodsunitid","buyerid","deptid","usestatus","fmid","exchange"};
			String sqls="";
			for(int i=0;i<groupcolumns.length;i++){
				String sourceid=groupcolumns[i];
				String value=comp.getDbmodel().getItemValue(row,sourceid);
				if("".equals(value)||value==null){
					continue;
				}else {
					// Only the first term has no leading " and ", so supplyid 12 and goodsid 7
					// give "supplyid = 12 and goodsid = 7", with the values unquoted.
					if("".equals(sqls)||sqls.length()==0){
						sqls=sourceid+" = "+value;
					}else {
						sqls=sqls+" and "+sourceid+" = "+value;
					}
				}
			}
			// Opens the invoice detail page first and then retrieves through its controller; the
			// cast holds only if that page's controller is a SuInvRptController.
			SplitpagerunJpane runpage=RunFreepageHelper.onRun("5", "CGGL", "CGFPMX", "采购管理.采购发票明细");
			SuInvRptController controller=(SuInvRptController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
			controller.autoRetrieve(sqls);
		}
		// The base handler still runs for every command, including 查看发票.
		super.onKeycmdHandler(cmd);
	}

	/**
	 * 初始化权限
	 */
	public void onInitAuthmap() {
		
		this.methodauthmap.put(VIEW_INV, AuthConstant.button_su_suprice_viewinv);
	}
	
	

	/**
	 * 如需要修改查询的排序方式,可重载以下函数
	 */
	public String getSqlOrderby() {
		return "busidate,billno";
	}

	/**
	 * Null until the first doQuery; while it stays null, onRefresh and retrieve do nothing.
	 */
	HashMap<String,String> map=null;
	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		map = this.getQryReturnWheresMap();
		this.retrieve();
		this.refreshCalcSum(comp);
	}
	@Override
	public void onRefresh() {
		if(map!=null){
			this.retrieve();
			this.refreshCalcSum(comp);
		}
	}
	String sql="";
	
	private void retrieve(){
		ParamCommand pc=new ParamCommand();
		if(map==null){return;}
		for(Map.Entry<String, String> entry: map.entrySet()){
			pc.addParam(entry.getKey(), entry.getValue());
			if(sql.length()==0){
				sql=entry.getValue();
			}else{
				sql=" and "+entry.getValue();
			}
		}
		ClientRequest req=new ClientRequest("SU:采购价格分析");
		req.addCommand(pc);
		ServerResponse resp=null;
		try {
			// The table is cleared and repainted before sending, so it stays empty after an error
			// reply or an exception.
			this.comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK")) {// 发生错误
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DBTableModel dm = null;
			// Command 0 carries the status checked above and the report rows come in command 1;
			// with only one command the table stays empty.
			if (resp.getCommandcount() > 1) { //移除第一条返回(list查询本身结果)
				DataCommand dc = (DataCommand) resp.commandAt(1);
				dm = dc.getDbmodel();
				this.comp.getDbmodel().bindMemds(dm);
			}
			this.comp.dataChanged();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
		}
		
	}

	/** 单元格是否可编辑. */
	public boolean isCelleditable(int row, String colname) {
		return true;
	}
	/**
	 * Rows outside the model get no colour.
	 */
	public Color getCellcolor(int row, String colname) {
		if(row<0)return null;
		if(row>=this.comp.getDbmodel().getRowCount())return null;
		String slinvflag=this.comp.getDbmodel().getItemValue(row, "slinvflag");
		if(slinvflag.equals("1")){
			// Besides returning red for this cell, this marks the record so the whole row shows
			// red.
			comp.getDbmodel().getRecordThunk(row).setNegflag(1);//使行上颜色显示为红色
			return Color.RED;
		}else{
			return null;
		}
	}
	public Color getCellbgcolor(int row, String colname) {
		return null;
	}
	public int doInitialPage() {
         ((TablecompBase)comp).getTable().setTablecontrolif(this);  
         setTableMultSelect(comp);
         BsuiInstallCellRender render=new BsuiInstallCellRender(((TablecompBase)comp).getTable(),"supplyname","supplyname,supplycode");
         render.installCellRender();
         return super.doInitialPage();
	}
}
