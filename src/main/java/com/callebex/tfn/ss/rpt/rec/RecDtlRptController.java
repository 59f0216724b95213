/*
 * Loads receivable detail report rows from the server with the conditions the user chose in the
 * query dialog, and from a selected row opens the related sales invoice or its voucher. doQuery
 * stores the dialog's condition map in the field, retrieve sends it in one request and binds the
 * returned data to the table, and the totals are recalculated afterward. onRefresh reuses the
 * stored map, so it does nothing until a query has run. Each command name is a key both for
 * dispatch in onKeycmdHandler and for the permission entries added in onInitAuthmap.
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
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 应收账款明细控制层
 * 
 * */
public class RecDtlRptController extends STEditmodeController {

	/**
	 * Conditions from the last doQuery. It stays null until then, and null is how onRefresh and
	 * retrieve tell that no query has run yet.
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
		// Every condition entry becomes one parameter, so the server receives exactly what the
		// dialog returned.
		Iterator<Map.Entry<String, String>> i = map.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, String> obj = i.next();
			pc.addParam(obj.getKey(), obj.getValue());
		}
		//把条件传给服务端
		ClientRequest req = new ClientRequest("SS.应收账款明细报表查询");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			// The table is emptied and redrawn before the request is sent. A failed or empty reply
			// therefore leaves an empty table rather than the previous rows.
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			// The first command of the reply is a status line. Any text not starting with "+OK" is
			// shown to the user as the error.
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DBTableModel dm = null;
			// Data is read only from the second command. With a status line alone, the table stays
			// empty.
			if(resp.getCommandcount()> 1){
				DataCommand dc = (DataCommand)resp.commandAt(1);
				dm = dc.getDbmodel();
				comp.getDbmodel().bindMemds(dm);
			}
			comp.dataChanged();
		}catch(Exception e){
			// Send or cast failures are printed and shown as a message, and the table is left
			// cleared.
			e.printStackTrace();  ErrorManager.showError(e.getMessage());  //通讯异常
		}
	}
	
	   /**
     * 
     * 单据列表视图,事件注册
     * 
     */   
    @Override
    public int doInitialPage(){
        super.doInitialPage();
        BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase)comp).getTable(),"billno","busidate,billno,customname,customcode");
        render.installCellRender();
        return 0;
    }
    
    private static String CMD_VIEWORG  = "查看原单";
    private static String CMD_VIEWVOU = "查看凭证";
    
    @Override
    protected void onKeycmdHandler(String cmd){
    	super.onKeycmdHandler(cmd);
    	// The superclass handles the command first. These names must equal the command strings
    	// exactly, and they are also the keys in methodauthmap.
    	if (cmd.equals(CMD_VIEWORG )){
    		onViewOrg();
		} else if (cmd.equals(CMD_VIEWVOU)) {
			BusiViewVouHelper.viewVou(comp, compmgr.getPagename(), getProdname());
		}
	}
    
    private void onViewOrg(){
		int row = comp.getRow();
		// A row below 0 means no row is selected.
		if (row < 0){
			ErrorManager.showError("请先选中行！"); return;
		}
		boolean ischeckout = BusiCheckoutManager.onCheckBusiOut(comp.getAccountsetid());
		if (!ischeckout){
			ErrorManager.showError("业务系统没有启用，不能查看初始数据"); return;
		}
		//根据发票的id去查询发票 
		String seqid = comp.getDbmodel().getItemValue(row, "invoiceid");
		// An empty invoice id ends the action silently, before any page is opened.
		if(seqid.equals("")) return;
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("6","XSGL","XSFP","销售管理.销售发票");
		// The opened page's controller must be a BREditmodeController, or the cast throws.
		BREditmodeController controller = (BREditmodeController)((runpage.getSplitpane()).getCompmanager().getSmartcontroller());
		controller.qryBusiByPkid(seqid);
	}

	 @Override    
	 public void onInitAuthmap(){
		 super.onInitAuthmap();
	     methodauthmap.put(CMD_VIEWORG,AuthConstant.button_ss_recdtl_vieworg);
	     methodauthmap.put(CMD_VIEWVOU,AuthConstant.button_ss_recdtl_viewvou);
	 }
}
