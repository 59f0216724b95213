/*
 * Drives the sales price analysis page, whose rows come from a server request. doQuery stores the
 * where map from the query dialog, then retrieve sends each entry as a parameter, clears and
 * refills comp's data model from the response and recomputes sums; onRefresh repeats this only
 * once a map exists. The VIEW_INV command builds a filter from the current row's columns and opens
 * the invoice detail page with it. As the table's TablecontrolIF, the controller colors rows whose
 * slinvflag is 1 red and marks their records negative.
 */
package com.callebex.tfn.sa.sapricerpt;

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
import com.callebex.tfn.sa.sainvoicerpt.SaInvRptController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * 销售价格分析
 * @see STEditmodeController
 * */
public class SaPriceRptController extends STEditmodeController implements TablecontrolIF  {
	Category logger = Category.getInstance(SaPriceRptController.class);
	private static String VIEW_INV = "查看发票";
	/**
	 * VIEW_INV is handled before the base handler, and every command, VIEW_INV included, still
	 * reaches super afterwards.
	 */
	protected void onKeycmdHandler(String cmd){
		if(cmd.equals(VIEW_INV))
		{
			int row = comp.getRow();
			if(row < 0){
				ErrorManager.showError("请先选中行！");
				return;
			}

			String groupcolumns[] = null;
			// Empty or null values are skipped and values are inserted unquoted, so customid 5 and
			// goodsid 9 with all other columns empty give customid = 5 and goodsid = 9.
			groupcolumns = new String[]{"customid","goodsid","goodsunitid","useprice","salerid","deptid","usestatus","fmid","exchange"};
			String sqls = "";
			for(int i=0;i<groupcolumns.length;i++)
			{
				String sourceid = groupcolumns[i];
				String value = comp.getDbmodel().getItemValue(row, sourceid);
				if("".equals(value)||value==null){continue;}
				if("".equals(sqls)||sqls.length()==0)
				{
					sqls=sourceid + " = " + value;
				}else
				{
					sqls= sqls+" and " +sourceid + " = " + value;
				}
			}
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL", "XSFPMX",  //运行子页面
			"销售管理.销售发票明细");
			SaInvRptController controller = (SaInvRptController) runpage
			.getSplitpane().getCompmanager().getSmartcontroller();
			controller.autoRetrieve(sqls);
		}
		super.onKeycmdHandler(cmd);
	}

	public void onInitAuthmap(){
		// Only the VIEW_INV permission is registered here.
		methodauthmap.put(VIEW_INV, AuthConstant.button_sa_saprice_viewinv);
	}
	
	public String getSqlOrderby(){
		return "busidate,billno";
	}
	/**
	 * Null until the first doQuery, and retrieve and onRefresh do nothing while it stays null.
	 */
	HashMap<String,String> map = null;
	
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		 map = this.getQryReturnWheresMap();
			retrieve();
			refreshCalcSum(comp);
	}
	public void onRefresh(){
		if(map != null){
			
			retrieve();
			refreshCalcSum(comp);
		}
	}
	
	String sql = "";
	private void retrieve() {
		ParamCommand pc = new ParamCommand();
		if(map == null){
			return;
		}
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Each map entry is sent to the server as a parameter under its own key.
			pc.addParam(entry.getKey(), entry.getValue());
			if(this.sql.length() == 0)
			{
				sql = entry.getValue();
			}else{
				sql = " and "+entry.getValue();
			}
		}

		ClientRequest req = new ClientRequest("SA:" + "销售价格分析");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			
			// The model is emptied and the table notified before sending, so a failed request
			// leaves the table empty.
			this.comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			// A reply whose command does not start with +OK is shown as the error text and no data
			// is bound.
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DBTableModel dm = null;
			// Rows arrive as the second command of the response; with only one command the table
			// stays empty.
			if (resp.getCommandcount() > 1) {
				DataCommand dc = (DataCommand) resp.commandAt(1);
				dm = dc.getDbmodel();
				this.comp.getDbmodel().bindMemds(dm);
			}
			comp.dataChanged();

		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return;
		}
		refreshCalcSum(comp);
	
		
	   
	}
	public int doInitialPage() {
		((TablecompBase) comp).getTable().setTablecontrolif(this);
		this.setTableMultSelect(comp);
		// Installs a renderer on customname with customname,customcode as its column list.
		BsuiInstallCellRender render = new  BsuiInstallCellRender(
				((TablecompBase)comp).getTable(),"customname","customname,customcode");  //客户段自动合并
		render.installCellRender();
		
		return super.doInitialPage();
	}

	/**
	 * Reports every cell as editable, whatever the row or column.
	 */
	public boolean isCelleditable(int row, String colname) {
		return true;
	}
	public Color getCellcolor(int row, String colname) {
		// Rows outside 0 to rowCount-1 get no color, which keeps the model lookup below within
		// range.
		if (row < 0)
			return null;
		if (row >= comp.getDbmodel().getRowCount())
			return null;
		String slinvflag = comp.getDbmodel().getItemValue(row,"slinvflag");
		// Besides returning red, a row with slinvflag 1 has its record marked negative each time
		// one of its cells is colored.
		if(slinvflag.equals("1")){
			comp.getDbmodel().getRecordThunk(row).setNegflag(1);			//负值
			return Color.RED;
		}
		return null;
	}
	/**
	 * No background color is set for any cell.
	 */
	public Color getCellbgcolor(int row, String colname) {
		return null;
	}
}
