/*
 * Controller for the sales-order expiry alert report. Results are ordered by business date and
 * bill number. Rows whose remdate is below zero are coloured red, and the view-order command opens
 * the order-detail page filtered by the selected row's conid. doInitialPage reads system parameter
 * SA.04 into param, which getOtherWheres compares remdate against. When parameter SU.01 is not "0"
 * and the operator lacks audit permission, rows are limited to the operator's first employee
 * record, or to none.
 */
package com.callebex.tfn.sa.saconrpt;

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

/**
 * 销售订单到期预警查询
 *
 **/
public class SaConAlertRptController extends STEditmodeController implements TablecontrolIF{

    /**
     * 查看订单
     */
    private static String VIEW_CON = "查看订单";

    protected void onKeycmdHandler(String cmd) {
        // After the view-order branch, the command still passes to super.onKeycmdHandler, as every
        // other command does.
        if(cmd.equals(VIEW_CON)){
            int row = comp.getRow();
            if(row<0){
                ErrorManager.showError("请先选中行！");
                return ;
            }
            // Opens the order-detail page and casts its controller to SaConPerDtlRptController.
            // That controller is handed a condition such as conid=105.
            SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL", "XSDDMX", "销售管理.销售订单明细");
            SaConPerDtlRptController controller = (SaConPerDtlRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
            String conid  = comp.getItemvalue(row, "conid");
            controller.autoRetrieve("conid="+conid);


        }
        super.onKeycmdHandler(cmd);
    }

    @Override
               public void onInitAuthmap() {
                 methodauthmap.put(VIEW_CON,AuthConstant.button_sa_saalert_viewcon);
               }


    public String getSqlOrderby() {
           return "busidate,billno";
       }

    String param ="";
     public int doInitialPage() {
        ((TablecompBase)comp).getTable().setTablecontrolif(this);
        BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase)comp).getTable(),"billno","settledate,busidate,billno,customcode,customname");
        render.installCellRender();

        // Read once per page initialisation, so a later change to SA.04 takes effect only after
        // the page is initialised again.
        param = SysparamManager.getInstance(comp.getAccountsetid()).getSysParam("SA.04");

        return super.doInitialPage();
    }

    public boolean isCelleditable(int row, String colname) {
        return true;
    }

    public Color getCellcolor(int row, String colname) {
        // Rows outside the model's range get no colour, which also keeps the getItemValue call
        // below within bounds.
        if(row <0 ) return null;
        if(row>= comp.getDbmodel().getRowCount()) return null;
        String remdate = comp.getDbmodel().getItemValue(row, "remdate");
        // A remdate of, say, -3 sets the record's negative flag and returns red for every column
        // of that row. Zero or more keeps the default colour.
        if(DecimalHelper.comparaDecimal(remdate,"0")<0){
           comp.getDbmodel().getRecordThunk(row).setNegflag(1);
          return Color.RED;
        }
        return null;
    }

    public Color getCellbgcolor(int row, String colname) {
        return null;
    }
    public String getOtherWheres() {
        // With SA.04 set to 7, this is " remdate<=7  and usestatus=1".
        String wheres = " remdate<="+ this.param +"  and usestatus=1";
        String param = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SU.01");
        // SU.01 equal to "0", or the audit permission checked next, returns the base filter with
        // no salesperson restriction.
        if ("0".equals(param)) {
            return wheres;
        }
        // 判断是否具备审核权限
        if (ClientauthManager.getInstance().isActionenable("销售管理.销售订单.能否审核")) {
                return wheres;
        }
        //取当前操作员对应的第一条职员记录
        RemoteSelectHelper re = new RemoteSelectHelper("pub_employee");
        re.addparam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
        DBTableModel dm = null;
        try {
            dm = re.select();
        } catch (Exception e) {
            // A failed lookup or an operator with no employee record yields the always-false 1=2,
            // so no rows are returned instead of unrestricted rows.
            return "1=2";
        }
        if (dm != null && dm.getRowCount() != 0) {
            String employeeid = dm.getItemValue(0,"employeeid");
            return wheres +"  and  salerid="+ employeeid;
        } else {
            return "1=2";
        }
    }


}
