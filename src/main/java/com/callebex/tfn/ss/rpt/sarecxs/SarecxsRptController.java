/*
 * Runs the chronological receipt report and offers three drill-down commands on the selected row.
 * The first opens the original receipt, but only if BusiCheckoutManager reports the business
 * system active for the account set. The second opens the receipt detail page filtered by the
 * row's sarecid. The third shows the voucher through BusiViewVouHelper. Querying follows one
 * pattern: doQuery stores the condition map, and retrieve sends it as "SS.收款单序时报表查询" and binds the
 * reply. onRefresh repeats this only after a query.
 */
package com.callebex.tfn.ss.rpt.sarecxs;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.ss.rpt.sarecdtl.SarecdtlRptController;
import com.callebex.tfn.ss.saacc.SaaccController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Map;

public class SarecxsRptController extends STEditmodeController
{
	
	
	/**
	 * The map is null until doQuery runs, and retrieve and onRefresh skip their work while it is
	 * null.
	 */
	HashMap<String ,String>  map = null;

	private static String CMD_CHECKSAREC = "查看原单";
	private static String CMD_viewsarecdtl = "查看收款明细";
	private static String CMD_viewvou = "查看凭证";
	@Override
	public void onInitAuthmap()
	{
		methodauthmap.put(CMD_CHECKSAREC, AuthConstant.button_ss_sarec_serach);
		methodauthmap.put(CMD_viewsarecdtl, AuthConstant.button_ss_sarec_serachdtl);
		super.onInitAuthmap();
	}
	 protected void onKeycmdHandler(String cmd)
		  {
		    super.onKeycmdHandler(cmd);
		    // The commands are checked in order, and at most one handler runs per command.
		    if (cmd.equals(CMD_CHECKSAREC))onCheckSarec();	
		    else if (cmd.equals(CMD_viewsarecdtl))viewsarecdtl();
		    else if(cmd.equals(CMD_viewvou))
		    {
		    	 // The voucher view gets the component, the page name and the product name, and
		    	 // works on whatever the helper reads from the component.
		    	 BusiViewVouHelper.viewVou(comp, compmgr.getPagename(), getProdname());
		    }
		   
		  }
    private void viewsarecdtl()
    {
        int row = comp.getRow();
        if(row<0){
            ErrorManager.showError("请先选中行！");
            return;
        }
        // The selected row's sarecid becomes the filter for the detail page. For example, sarecid
        // 105 gives "sarecid=105".
        String sarecid = comp.getDbmodel().getItemValue(row, "sarecid");
        
        SplitpagerunJpane runpage = RunFreepageHelper.onRun(
				"7",  "YSYF", "SKDMX", "应收应付.收款单明细");
		SarecdtlRptController  controller = (SarecdtlRptController ) runpage.getSplitpane().getCompmanager()
				.getSmartcontroller();
		// The detail page is already open at this point, so an empty id leaves it open but not
		// retrieved.
		if("".equals(sarecid)||sarecid == null) return ;
		controller.autoRetrieve("sarecid="+sarecid+"");
    	
    }

	private void onCheckSarec()
	{
		int row = comp.getRow();
		if (row < 0)
		{
			ErrorManager.showError("请先选中行！");
			return;
		}
		// The business system check comes after the row check, and a failed check stops before any
		// page opens.
		boolean ischeckout =  BusiCheckoutManager.onCheckBusiOut(comp.getAccountsetid());
    	if(!ischeckout)
    	{
    		ErrorManager.showError("业务系统没有启用，不能查看初始数据");
    		return;
    	}
		String sarecid = comp.getDbmodel().getItemValue(row, "sarecid");
		// 运行收款单页面
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "SKD",
				"应收应付.收款单");

		SaaccController controller = (SaaccController) runpage.getSplitpane()
				.getCompmanager().getSmartcontroller();
		// The opened receipt page loads the receipt whose primary key is this row's sarecid.
		controller.qryBusiByPkid(sarecid);
	}
	 public void doQuery(ISppaneComponent eventcomp, CompEventDefine event)
	  {
	    map = getQryReturnWheresMap();
	    retrieve(); 
	    refreshCalcSum(comp);
	  }
	  
	  public void onRefresh()
	  {
	    if (map != null) {
	      retrieve(); 
	      refreshCalcSum(comp);
	    }
	  }
	 
	  private void retrieve()
	  {
		  // Each condition in the stored map is copied into a request parameter.
		  ParamCommand pc = new ParamCommand();
			if (map == null)
				return;

			for (Map.Entry<String, String> entry : map.entrySet())
				pc.addParam(entry.getKey(), entry.getValue());
			ClientRequest req = new ClientRequest("SS.收款单序时报表查询");
			req.addCommand(pc);
			ServerResponse resp = null;
			try
			{
				// The table is emptied first, so an error reply or an exception leaves it blank
				// rather than showing stale rows.
				comp.getDbmodel().clearAll();
				comp.dataChanged();
				resp = SendHelper.sendRequest(req);
				// A reply whose first command does not start with "+OK" is shown as an error, and
				// nothing is bound.
				if (!resp.getCommand().startsWith("+OK"))
				{
					ErrorManager.showError(resp.getCommand());
					return;
				}
				DBTableModel dm = null;
				// Rows arrive in the second command of the reply, and a reply with only one
				// command leaves the table empty.
				if (resp.getCommandcount() > 1)
				{
					DataCommand dc = (DataCommand) resp.commandAt(1);
					dm = dc.getDbmodel();
					comp.getDbmodel().bindMemds(dm);

				}
				comp.dataChanged();
				// The sums are recalculated here once the rows are bound, whether retrieve is
				// reached from doQuery or from onRefresh.
				refreshCalcSum(comp);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ErrorManager.showError(e.getMessage());
			}
	  }
	
	@Override
	public int doInitialPage()
	{
		super.doInitialPage();
		// 为单据编号列安装渲染器
		BsuiInstallCellRender render = new BsuiInstallCellRender(
				((TablecompBase) comp).getTable(), "billno",
				"busidate,billno,customname,customcode");
		render.installCellRender();
		return 0;
	}
}
