/*
 * Drives the sales plan chronological query page: initial setup enables multi-row selection and a
 * billno cell renderer, then three toolbar commands are dispatched, each tied to a permission in
 * onInitAuthmap. Each command reads the current or selected rows of comp's data model, opens
 * another sales sub-page through RunFreepageHelper.onRun and hands work to that page's controller.
 * Checked plan rows go to the order page to generate orders, planid goes to the plan page, and
 * plandtlid goes to the order detail page as a sourceid filter. autoRetrieve runs a query on this
 * page from a given where clause.
 */
package com.callebex.tfn.sa.saplanrpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.sa.sacon.SaConController;
import com.callebex.tfn.sa.saconrpt.SaConPerDtlRptController;
import com.callebex.tfn.sa.saplan.SaPlanController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import org.apache.log4j.Category;

/**
 * 计划的序时查询
 * @see STEditmodeController
 * */
public class SaPlanRptController extends STEditmodeController {
	Category logger = Category.getInstance(SaPlanRptController.class);
	private static String CMD_GENCON = "生成订单";
	private static String CMD_CHECKPLAN = "查看原单";
	/**
	 * Results are sorted by business date, then bill number.
	 */
	public String getSqlOrderby(){
		return "busidate,billno";
	}

	private static String CMD_VIEWCON = "查看订单";
	public int doInitialPage() {
		this.setTableMultSelect(comp);
		
		// The renderer works on the billno column and is given the same busidate,billno columns
		// that getSqlOrderby sorts by.
		BsuiInstallCellRender render = new  BsuiInstallCellRender(
				((TablecompBase)comp).getTable(),"billno","busidate,billno");  //计划段自动合并
		render.installCellRender();
		
		return super.doInitialPage();
	}
	protected void onKeycmdHandler(String cmd){
		// The base handler runs first for every command, before this class checks its own three.
		super.onKeycmdHandler(cmd);
		
		if(cmd.equals(CMD_GENCON)){
			onGenCon();
		}else if(cmd.equals(CMD_CHECKPLAN)){
			onCheckPlan();
		}else if(cmd.equals(CMD_VIEWCON)){
			onViewCon();
		}
	}
	private void onViewCon() {
		
		// Uses the current row rather than the selection, so only one row's plandtlid is passed
		// on.
		int row = comp.getRow();
		if(row < 0){
			ErrorManager.showError("请先选中行！");
			return;
		}
	
		
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL", "XSDDMX",  //运行子页面
				"销售管理.销售订单明细");
		SaConPerDtlRptController controller = (SaConPerDtlRptController) runpage
		.getSplitpane().getCompmanager().getSmartcontroller();
		// The filter is built by concatenation, so a plandtlid of 42 gives sourceid=42.
		controller.autoRetrieve("sourceid="+comp.getDbmodel().getItemValue(row,"plandtlid"));
		
	}
	public void onInitAuthmap(){
		super.onInitAuthmap();
		methodauthmap.put(CMD_GENCON, AuthConstant.button_sa_sarpt_gencon);
		methodauthmap.put(CMD_CHECKPLAN, AuthConstant.button_sa_sarpt_checkplan);
		methodauthmap.put(CMD_VIEWCON, AuthConstant.button_sa_sarpt_viewcon);
		
	}
	/**
	 * 查看原单
	 * */
	private void onCheckPlan() {
		
		// Exactly one selected row is required, since a single planid is opened.
		int [] rows = comp.getSelectedrows();
		
		if(rows.length == 0){
			ErrorManager.showError("请先选中行！");
			return;
		}
		if(rows.length > 1){
			ErrorManager.showError("请选中一行！");
			return;
		}
		
		String planid = comp.getDbmodel().getItemValue(rows[0],"planid");
		
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL", "XSJH",  //运行子页面
				"销售管理.销售计划");
		SaPlanController controller = (SaPlanController) runpage
				.getSplitpane().getCompmanager().getSmartcontroller();
		controller.qryBusiByPkid(planid);
		
	}
	/**
	 * 生成订单业务
	 * */
	private void onGenCon() {
		
		int rows [] = comp.getSelectedrows();
		//检查选中的行数等，有没有审核等等。 如果没通过，则 返回，如果通过，则跳转订单的自动录入界面（生成单据）
		if(rows.length < 0){
			return;
		}
		
		if(rows.length == 0){
			ErrorManager.showError("请先选中行！");
			return;
		}
		// Every selected row must pass both checks before the order page opens; the first failing
		// row stops the loop, and its message shows a 1-based number, so index 0 is reported as
		// row 1.
		for(int i=0;i<rows.length;i++){
			String usestatus = comp.getDbmodel().getItemValue(rows[i], "usestatus");
			// usestatus must equal 1 for the row to continue.
			if((""+usestatus).length() == 0 || !usestatus.equals("1")){
				ErrorManager.showError("第"+(rows[i]+1)+"行的计划不是审核的，无法生成订单！");
				return;
			}
			String status = comp.getDbmodel().getItemValue(rows[i], "status");
			// Concatenating with an empty string makes a null status read as the text null, which
			// is rejected like any value other than 0.
			if(!(""+status).equals("0")){
				ErrorManager.showError("第"+(rows[i]+1)+"行的计划已经完成或中止，不能生成订单！");
				return;
			}
		}
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL", "XSDD",  //运行子页面
				"销售管理.销售订单");
		SaConController controller = (SaConController) runpage
		.getSplitpane().getCompmanager().getSmartcontroller();
		controller.bindSrcdm(rows,comp.getDbmodel());
		// 将选中行与当前的数据模型绑定到订单界面
	}

	/**
	 * Public so a controller of another page can filter this one, as this class does with the
	 * pages it opens.
	 */
	public void autoRetrieve(String wheres){
		execQuery(wheres, comp);
	}
}
