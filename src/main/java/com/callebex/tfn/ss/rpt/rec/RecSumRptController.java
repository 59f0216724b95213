/*
 * Loads the receivable summary report from the server and lets the user drill down from a summary
 * row to the matching detail rows. doQuery captures the dialog's conditions, retrieve sends them
 * and binds the reply to the table, and the totals are then refreshed. onRefresh repeats the last
 * query only if one has run. The drill-down turns four grouping columns of the selected row into a
 * where clause and passes it to the detail page's controller.
 */
package com.callebex.tfn.ss.rpt.rec;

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
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 应收账款汇总控制层
 * 
 * */
public class RecSumRptController extends STEditmodeController {

	/**
	 * Last query conditions. A null value means no query yet, and both refresh and retrieve then
	 * skip.
	 */
	HashMap<String,String> map = null;
	
	@Override
    public void doQuery(ISppaneComponent eventcomp,CompEventDefine event) {
		map = getQryReturnWheresMap();
		retrieve();
        refreshCalcSum(comp);
    }

	@Override
	public void onRefresh() {
		if(map != null){
			retrieve();
			refreshCalcSum(comp);
		}
	}
	
	private void retrieve(){
		ParamCommand pc = new ParamCommand();
		if (map == null)
			return;
		Iterator<Map.Entry<String, String>> i = map.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, String> obj = i.next();
			pc.addParam(obj.getKey(), obj.getValue());
		}
		//把条件传给服务端
		ClientRequest req = new ClientRequest("SS.应收账款汇总报表查询");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			// Clearing before the send means a failed or data-less reply shows an empty table.
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DBTableModel dm = null;
			// The first reply command carries the status and the second carries the rows. A reply
			// with one command binds nothing.
			if(resp.getCommandcount()> 1){
				DataCommand dc = (DataCommand)resp.commandAt(1);
				dm = dc.getDbmodel();
				comp.getDbmodel().bindMemds(dm);
			}
			comp.dataChanged();
		}catch(Exception e){
			e.printStackTrace();  ErrorManager.showError(e.getMessage());  //通讯异常
		}
	}
	
    private static String CMD_VIEWDTL  = "查看明细";
    
    @Override
    protected void onKeycmdHandler(String cmd){
    	super.onKeycmdHandler(cmd);
    	if (cmd.equals(CMD_VIEWDTL)){
    		onViewDtl();
		}
	}
    
    private void onViewDtl(){
		int row = comp.getRow();
		if (row < 0){
			ErrorManager.showError("请先选中行！"); return;
		}
		//获取相同的源单字段及其内容形成where条件
		String[] groupcolumns = { "customid", "salerid", "deptid", "fmid" };
		String sqls = "";
		for (int i = 0; i < groupcolumns.length; i++) {
			String sourceid = groupcolumns[i];
			String value = comp.getDbmodel().getItemValue(row, sourceid);
			// An empty or null value is compared as 0 through nvl, so detail rows where the column
			// is null or 0 both match.
			if("".equals(value) || value==null){
				value ="0";
				sourceid = "nvl("+sourceid+",0)";
			}else{
				// Only values that parse as numbers reach the clause. Any other text aborts the
				// drill-down with a message.
				value = toNumericLiteral(value);
				if(value == null){
					ErrorManager.showError("选中行的数据格式不正确！"); return;
				}
			}
			// The clause is empty only before the first column, which gets no leading "and".
			if("".equals(sqls) || sqls.length()==0){
				sqls = sourceid + " = " + value;
			}else{
				sqls = sqls + " and " + sourceid +" = " + value;
			}
		}
		SplitpagerunJpane  runpage = RunFreepageHelper.onRun("7","YSYF","YSZKMX1","应收应付.应收账款明细");
		STEditmodeController  controller = (STEditmodeController)((runpage.getSplitpane()).getCompmanager().getSmartcontroller());
		// The target page's controller is cast to STEditmodeController and runs its retrieve with
		// the built clause.
		controller.autoRetrieve(sqls);
	}

	/**
	 * Parses the trimmed text as a BigDecimal and returns its plain form, so "1E3" becomes "1000"
	 * and " 07" becomes "7". Blank or non-numeric text returns null. The caller must not pass
	 * null.
	 */
	private static String toNumericLiteral(String value) {
		try {
			return new BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	 @Override    
	 public void onInitAuthmap(){
		 super.onInitAuthmap();
	     methodauthmap.put(CMD_VIEWDTL,AuthConstant.button_ss_recdoc_viewdtl);
	 }
}
