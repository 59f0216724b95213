/*
 * Client controller for the receivable/payable initialization overview page. doInitialPage refuses
 * to open the page when the account set's busicheckout is "1" or no business start year/month is
 * set; otherwise it calls onRefresh. onRefresh sends one request carrying accountsetid and reads
 * four data tables after the status command. It merges them into the component's single model
 * keyed by fmid plus companyname, with one money column per table. Button labels map through
 * methodcmdmap to handler methods. Each handler opens a separate initialization page and retrieves
 * rows for the selected row's companyid. methodauthmap ties labels to permission constants.
 */
package com.callebex.tfn.ss.init;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.ss.init.pa.PaInitController;
import com.callebex.tfn.ss.init.ra.RaInitController;
import com.callebex.tfn.ss.init.sp.SpInitController;
import com.callebex.tfn.ss.init.sr.SrInitController;

import java.util.ArrayList;

public class SsInitController extends STEditmodeController {

	/**
	 * This command name is also the query that onRefresh sends.
	 */
	@Override
	protected String getSaveCommand() {
		return "SS:查询应收应付初始化数据";
	}
	
	@Override
	public int doInitialPage() {
		String busicheckout=TAccountsetInfo.getAccountset(comp.getAccountsetid()).getBusicheckout();
		// -100 with a message stops page opening when busicheckout is "1".
		if(busicheckout.equals("1")){
			CMessageDialog.infoMessage("提示", "业务系统已经启用，不能进行预付初始数据处理!");
			return -100;	
		}
		else{
			//需要先启用
			TAccyearmonthInfo accinfo=BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
			// Year and month must both be non-null and non-empty. Either one missing returns -100
			// before any data is loaded.
			if(accinfo.getAccyear()==null||accinfo.getAccyear().equals("")||accinfo.getAccmonth()==null||accinfo.getAccmonth().equals("")){
				CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
				return -100;
			}
			onRefresh();
			return 0;
		}
	}
	private static String CMD_SR="应收初始";
	private static String CMD_SP="应付初始";
	private static String CMD_RA="预收初始";
	private static String CMD_PA="预付初始";
	private static String CMD_REFRESH="刷新";
	@Override
	public void onInitMethodcmdmap(){
		// Values are handler method names given as strings, so renaming a handler method needs the
		// matching string changed here.
		methodcmdmap.put(CMD_SR,"onSrInit");
		methodcmdmap.put(CMD_SP,"onSpInit");
		methodcmdmap.put(CMD_RA,"onRaInit");
		methodcmdmap.put(CMD_PA,"onPaInit");	
		methodcmdmap.put(CMD_REFRESH,"onRefresh");	
	}
	@Override
	public void onRefresh(){
		ParamCommand pc=new ParamCommand();
		pc.addParam("accountsetid", comp.getAccountsetid());
		ClientRequest req=new ClientRequest(getSaveCommand());
		req.addCommand(pc);
		ServerResponse resp=null;
		try {
			// On a send failure the stack trace is printed and the grid keeps its previous
			// contents.
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String cmd=resp.getCommand();
		// Any status other than exactly "+OK" is shown to the user as is, and the grid is left
		// unchanged.
		if(!cmd.equals("+OK")){
			CMessageDialog.infoMessage("提示", cmd);
			return;
		}
		ArrayList<DBTableModel> mdms=new ArrayList<DBTableModel>();
		// Response commands 1 to 4 go into mdms in that order. mdms[k] is later paired with
		// moneys[k], so command 1 fills srmoney and command 4 fills pamoney.
		DataCommand dc=(DataCommand)resp.commandAt(1);
		DBTableModel mdm1=dc.getDbmodel();
		mdms.add(mdm1);
		dc=(DataCommand)resp.commandAt(2);
		DBTableModel mdm2=dc.getDbmodel();
		mdms.add(mdm2);
		dc=(DataCommand)resp.commandAt(3);
		DBTableModel mdm3=dc.getDbmodel();
		mdms.add(mdm3);
		dc=(DataCommand)resp.commandAt(4);
		DBTableModel mdm4=dc.getDbmodel();
		mdms.add(mdm4);
		String[] moneys={"srmoney","spmoney","ramoney","pamoney"};
		DBTableModel dm=comp.getDbmodel();
		// Clearing first stops repeated refreshes from adding totals on top of earlier ones.
		dm.clearAll();
		for(int k=0;k<moneys.length;k++){
			DBTableModel mdm=mdms.get(k);
			for(int i=0;i<mdm.getRowCount();i++){
				String fmid=mdm.getItemValue(i, "fmid");
				String companyname=mdm.getItemValue(i, "companyname");
				// Rows without a company name are dropped entirely.
				if(companyname==null||companyname.equals("")){
					continue;
				}
				String total=mdm.getItemValue(i,moneys[k]);
				int row=dm.getRowCount();
				int j=0;
				// Linear search for an existing row with the same companyname and fmid. Example:
				// two srmoney rows for the same company and fmid, 100 and 25, end up as one row
				// holding 125, added at scale 6.
				for(j=0;j<row;j++){
					String dmfmid=dm.getItemValue(j, "fmid");
					String dmcompany=dm.getItemValue(j, "companyname");
					if(dmcompany.equals(companyname)&&dmfmid.equals(fmid)){
						String dmtotal=dm.getItemValue(j,moneys[k]);
						dmtotal=DecimalHelper.add(total, dmtotal, 6);
						dm.setItemValue(j, moneys[k], dmtotal);
						break;
					}
				}
				// j equals row only when no match was found. A new row is then appended and filled
				// from source row i.
				if(j==row){
					dm.appendRow();
					dm.bindDbmodel(mdm, i, row);
					row++;
				}
			}
		}
		try {
			//desc
			dm.sort("companyname:desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Notifies the component after the model was rebuilt in place.
		comp.dataChanged();
	}

	/** 1、应收初始*/
	public void onSrInit(){
		//获得模块
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "YSCSH", "应收应付.应收初始化");
		//获得当前选中行行号
		int row=comp.getRow();
		// The target page has already been opened by onRun; with no selected row (-1) it is simply
		// left without a retrieve.
		if(row<0) return;	
		String companyid = comp.getDbmodel().getItemValue(row, "companyid");
		// The cast assumes the opened page's controller is an SrInitController.
		SrInitController controller=(SrInitController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
		// Receivable and advance-received pages filter on customid, while payable and advance-paid
		// pages filter on supplyid. All use the selected row's companyid.
		String where = "customid="+companyid;
		controller.autoRetrieve(where);
	}
	/** 2、应付初始*/
	public void onSpInit(){
		//获得模块
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "YFCSH", "应收应付.应付初始化");
		//获得当前选中行行号
		int row=comp.getRow();
		// Same flow as onSrInit, but for the payable page and supplyid.
		if(row<0) return;	
		String companyid = comp.getDbmodel().getItemValue(row, "companyid");
		SpInitController controller=(SpInitController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
		String where = "supplyid="+companyid;
		controller.autoRetrieve(where);
	}
	/** 3、预收初始*/
	public void onRaInit(){
		//获得模块
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "YSCSH1", "应收应付.预收初始化");
		//获得当前选中行行号
		int row=comp.getRow();
		// Same flow as onSrInit, for the advance-received page.
		if(row<0) return;	
		String companyid = comp.getDbmodel().getItemValue(row, "companyid");
		RaInitController controller=(RaInitController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
		String where = "customid="+companyid;
		controller.autoRetrieve(where);
	}
	/** 4、预付初始*/
	public void onPaInit(){
		//获得模块
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "YFCSH1", "应收应付.预付初始化");
		//获得当前选中行行号
		int row=comp.getRow();
		// Same flow as onSpInit, for the advance-paid page.
		if(row<0) return;	
		String companyid = comp.getDbmodel().getItemValue(row, "companyid");
		PaInitController controller=(PaInitController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
		String where = "supplyid="+companyid;
		controller.autoRetrieve(where);
	}
	
	//===========权限------------------------------
	private static String CMD_view="查看";
	/**
	 * These labels equal the command labels above, so a button's handler and its permission share
	 * the same key text.
	 */
	private static String CMD_srinit="应收初始";
	private static String CMD_spinit="应付初始";
	private static String CMD_rainit="预收初始";
	private static String CMD_painit="预付初始";
	@Override
	public void onInitAuthmap(){
		// The view permission has no matching handler entry in methodcmdmap.
		methodauthmap.put(CMD_view, AuthConstant.button_ss_init_view);
		methodauthmap.put(CMD_srinit, AuthConstant.button_ss_init_srinit);
		methodauthmap.put(CMD_spinit, AuthConstant.button_ss_init_spinit);
		methodauthmap.put(CMD_rainit, AuthConstant.button_ss_init_rainit);
		methodauthmap.put(CMD_painit, AuthConstant.button_ss_init_painit);
	}
	
	
}
