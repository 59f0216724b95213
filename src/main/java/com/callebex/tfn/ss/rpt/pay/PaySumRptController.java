/*
 * Loads the payables summary report from the last query's conditions and recomputes the total
 * fields after each load. The "view detail" command drills from the selected summary row into the
 * payables detail page. It builds a where-clause from four id columns of that row and passes it to
 * that page's controller through autoRetrieve. onInitAuthmap registers the permission for that
 * command.
 */
package com.callebex.tfn.ss.rpt.pay;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PaySumRptController extends STEditmodeController  {

	
	HashMap<String, String> map = null;	
	
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		map = getQryReturnWheresMap();
		retrieve();
		refreshCalcSum(comp);//合计字段汇总 
	}

	public void onRefresh() {
		 if (this.map != null)
		 {retrieve();
		 refreshCalcSum(comp);}
	}

	private void retrieve() {
		ParamCommand pc = new ParamCommand();
		if (map==null){
			return;
		}
		for (Map.Entry<String, String> entry : map.entrySet()) { 
		    pc.addParam(entry.getKey(), entry.getValue());
		}
		
		ClientRequest req = new ClientRequest("SS.应付账款汇总报表查询");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DBTableModel dm = null;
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
	 * 查看明细
	 */
	private static String CMD_VIEWDTL = "查看明细";

	
	
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_VIEWDTL)) {
			onViewDtl();
		} 
	}
	
	/**
	 * 查看明细
	 */
	private void onViewDtl() {
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
	// These four ids identify one summary row. For supplyid 12, buyerid empty, deptid 3 and fmid
	// 7, the result is "supplyid = 12 and nvl(buyerid,0) = 0 and deptid = 3 and fmid = 7".
	String[] groupcolumns = {"supplyid","buyerid","deptid","fmid"};
	String sqls = "";
	for ( int i = 0; i< groupcolumns.length;i++){
		String sourceid = groupcolumns[i];
		String value = comp.getDbmodel().getItemValue(row, sourceid);
		// An empty or null id becomes 0, and its column is wrapped in nvl(...,0) so detail rows
		// with a null id still match.
		if ("".equals(value) || value ==null){
			value = "0";
			sourceid = "nvl("+sourceid+",0)";
		}
		// Values are placed in the condition unquoted, so a value that does not parse as a number
		// stops the drill-down before any page opens.
		if (!isNumber(value)) {
			ErrorManager.showError("数据格式不正确！");
			return;
		}
		// The first condition has no " and " prefix. Later ones are appended with it.
		if ("".equals(sqls)||sqls.length() ==0){
				sqls = sourceid +" = " + value;
			}
		else {
				sqls += " and " + sourceid + " = " + value;
			}
		}
		
		
		// Opens the detail page and has its STEditmodeController run the built condition.
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF",
				"YFZKMX1", "应收应付.应付账款明细");
		STEditmodeController controller = (STEditmodeController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
		controller.autoRetrieve(sqls);
	}
	
	/**
	 * True when BigDecimal accepts the text, for example "12", "-3.5" or "1E3". "abc" throws
	 * NumberFormatException and returns false.
	 */
	private static boolean isNumber(String value) {
		try {
			new BigDecimal(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	
	public void onInitAuthmap() {
		super.onInitAuthmap();
		methodauthmap.put(CMD_VIEWDTL, AuthConstant.button_ss_paydoc_viewdtl);
	}
	
}
