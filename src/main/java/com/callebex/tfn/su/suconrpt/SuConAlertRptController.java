/*
 * Report controller that limits rows to a remdate at most the "SU.02" system parameter and colours
 * rows with a negative remdate red. Its where clause narrows to the current operator's buyer rows
 * when "SU.01" is not "0" and the operator lacks the audit action. The view command opens the
 * order-detail page and retrieves it by the selected row's conid. getOtherWheres reads the "SU.02"
 * value that doInitialPage loads; before that the field is empty.
 */
package com.callebex.tfn.su.suconrpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import java.awt.Color;

public class SuConAlertRptController extends STEditmodeController implements TablecontrolIF{
	
	private static String VIEW_CON = "查看订单" ;
	
	@Override
	protected void onKeycmdHandler(String cmd) {
		if(cmd.equals(VIEW_CON)){
			int row = comp.getRow() ;
			if(row<0){
				ErrorManager.showError("请先选中一行！") ;
				return;
			}
			// 跳转 到订单明细表
			SplitpagerunJpane runpage = RunFreepageHelper.onRun(
					"5", "CGGL", "CGDDMX", "采购管理.采购订单明细") ;
			SuConPerDtlRptController controller = (SuConPerDtlRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller() ;
			String conid = comp.getItemvalue(row, "conid") ;
			controller.autoRetrieve("conid="+conid) ;
		}
		// Called after the view handling too, so every command also reaches the parent handler.
		super.onKeycmdHandler(cmd);
	}

	
	@Override
	public void onInitAuthmap() {
		methodauthmap.put(VIEW_CON,AuthConstant.button_su_sualert_viewcon);
	}
	
	//默认的排序子串
	public String getSqlOrderby() {
		return "busidate,billno";
	}
	
	String param = "";
	public String getOtherWheres(){//增加where子句
		// This uses the field param, since the local param declared next is not yet in scope; with
		// "SU.02" of 7 this gives "remdate<=7 and usestatus=1".
		String wheres = "remdate<=" + param +" and usestatus=1" ;
		String param = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SU.01");
		if("0".equals(param))
			return wheres;
		//如果没有审核权限 则按采购员过滤
		if(!ClientauthManager.getInstance().isActionenable("采购管理.采购订单.能否审核")){
			RemoteSelectHelper re = new RemoteSelectHelper("pub_employee");
			re.addparam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
			DBTableModel dm = null;
			try {
				dm = re.select();
			} catch (Exception e) {
				// A failed lookup, or no employee row for the operator, returns "1=2", which
				// matches no rows.
				return "1=2" ;
			}
			if(dm == null || dm.getRowCount()==0)
				return "1=2" ;
			else{
				String employeeid = dm.getItemValue(0, "employeeid");
				wheres += " and buyerid="+ employeeid ;
			}
		}
		return wheres;
	}
	
	@Override
	public int doInitialPage() {
		((TablecompBase) comp).getTable().setTablecontrolif(this);	
		BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase) comp).getTable(),"billno","settledate,busidate,billno,supplyname,supplycode");
		render.installCellRender();
		param = SysparamManager.getInstance(comp.getAccountsetid()).getSysParam("SU.02");
		return super.doInitialPage();
	}
	
	@Override
	public boolean isCelleditable(int row, String colname) {
		return true;
	}

	@Override
	public Color getCellbgcolor(int row, String colname) {
		return null;
	}

	@Override
	public Color getCellcolor(int row, String colname) {
		if(row<0)
			return null;
		if(row>=comp.getDbmodel().getRowCount())
			return null;
		String remdate = comp.getDbmodel().getItemValue(row, "remdate");
		if (DecimalHelper.comparaDecimal(remdate, "0") < 0){
			// The record is flagged as negative as a side effect of colouring, so the flag is set
			// only for rows the table has asked to colour.
			comp.getDbmodel().getRecordThunk(row).setNegflag(1);
			return Color.RED;
		}
		return null;
	}
}
