/*
 * Drives the purchase invoice query page: it turns toolbar commands into drill-downs to related
 * pages and colours rows in the table. Each drill-down reads the selected row from comp's data
 * model and opens another page through RunFreepageHelper.onRun. It then hands that page's
 * controller either a where-clause for autoRetrieve or a primary key for qryBusiByPkid.
 * doInitialPage registers this controller with the table, and only after that does the table call
 * getCellcolor and the other TablecontrolIF callbacks.
 */
package com.callebex.tfn.su.suinvoicerpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.ss.rpt.supaydtl.SupayDtlRptController;
import com.callebex.tfn.su.sufee.SuFeeController;
import com.callebex.tfn.su.suinvoice.SuInvoiceController;
import com.callebex.tfn.su.suplanrpt.SuplanRptController;
import com.callebex.tfn.su.supurrpt.SupurRptController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import java.awt.Color;

import org.apache.log4j.Category;

public class SuInvRptController extends STEditmodeController implements TablecontrolIF {
     Category logger = Category.getInstance(SuplanRptController.class);
    private static String CMD_CHECKINV = "查看原单";
    private static String CMD_viewpurch = "查看进货";
    private static String CMD_viewsupay = "查看付款";
    private static String CMD_viewvou   = "查看凭证";

    public SuInvRptController() {
    }

    /**
     * Query results are sorted by busidate and then by billno.
     */
    public String getSqlOrderby() {
        return "busidate,billno";
    }
    /**
     * The base handler always runs first. Because of the else-if chain, at most one branch fires,
     * and a command that matches none of them is ignored.
     */
    protected void onKeycmdHandler(String cmd) {
        super.onKeycmdHandler(cmd);

        if(cmd.equals(CMD_CHECKINV)){
            onCheckInv();
        } else if(cmd.equals(CMD_viewpurch)){
            viewpurch();
        } else if(cmd.equals(CMD_viewsupay)){
            viewsupay();
        }else if(cmd.equals(CMD_viewvou)){
            BusiViewVouHelper.viewVou(comp,compmgr.getPagename(),getProdname());
        }
    }

    /**
     * An empty or null INVOICEDTLID returns without a message. Otherwise the payment detail page
     * is filtered by the raw id, so an id of 305 gives "SOURCEID =305 and SOURCETABLE = 14".
     */
    private void viewsupay() {
        int row = comp.getRow();
        if(row<0){
            ErrorManager.showError("请先选中行！");
            return;
        }
        String INVOICEDTLID =  comp.getDbmodel().getItemValue(row,"INVOICEDTLID");
        if("".equals(INVOICEDTLID) || INVOICEDTLID == null){
            return;
        }
        SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "FKDMX", "应收应付.付款单明细");
        SupayDtlRptController controller = (SupayDtlRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
        controller.autoRetrieve("SOURCEID ="+INVOICEDTLID +" and SOURCETABLE = 14");
    }
    /**
     * Only rows whose sourcetable is "13" open the purchase receipt detail page, filtered for
     * example as "purchasedtlid =88". Any other sourcetable does nothing and shows no message.
     */
    private void viewpurch() {
        int row = comp.getRow();
        if(row<0){
            ErrorManager.showError("请先选中行！");
            return;
        }
        String sourceid =  comp.getDbmodel().getItemValue(row,"sourceid");
        String sourcetable =  comp.getDbmodel().getItemValue(row,"sourcetable");

        if("".equals(sourceid) || sourceid == null){
            ErrorManager.showError("该单据不是由进货生成的！");
            return;
        }
        if("13".equals(sourcetable)){
            SplitpagerunJpane runpage = RunFreepageHelper.onRun("5", "CGGL", "CGJHMX1", "采购管理.采购进货明细");
            SupurRptController controller = (SupurRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
            controller.autoRetrieve("purchasedtlid ="+sourceid);
        }
    }

    /**
     * Adds permission keys for three commands on top of the base map; the voucher command gets no
     * entry here.
     */
    public void onInitAuthmap() {
        super.onInitAuthmap();
        methodauthmap.put(CMD_CHECKINV, AuthConstant.button_su_suinvrpt_checkorg);
        methodauthmap.put(CMD_viewpurch, AuthConstant.button_su_suinvrpt_viewpurch);
        methodauthmap.put(CMD_viewsupay, AuthConstant.button_su_suinvrpt_viewsupay);
    }
    /**
     * Only works when the business system counts as started for comp's account set. billtypes "1"
     * opens the invoice page and "2" opens the fee page, and both load the same invoiceid. Any
     * other value does nothing.
     */
    private void onCheckInv() {
        int row  = comp.getRow();
        if(row<0){
            ErrorManager.showError("请先选中行！");
            return ;
        }
        //判断启用日期
        boolean ischeckout = BusiCheckoutManager.onCheckBusiOut(comp.getAccountsetid());
        if(!ischeckout ){
            ErrorManager.showError("业务系统没有启用，不能查看初始数据");
            return;
        }

        String invoiceid  =  comp.getDbmodel().getItemValue(row,"invoiceid");
        String billtypes  =  comp.getDbmodel().getItemValue(row,"billtypes");

        if( "1".equals(billtypes)){
            SplitpagerunJpane runpage = RunFreepageHelper.onRun("5", "CGGL", "CGFP", "采购管理.采购发票");
            SuInvoiceController controller = (SuInvoiceController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
            controller.qryBusiByPkid(invoiceid);
        }else if(  "2".equals(billtypes)){
            SplitpagerunJpane runpage = RunFreepageHelper.onRun("5", "CGGL", "CGFY", "采购管理.采购费用");
            SuFeeController controller = (SuFeeController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
            controller.qryBusiByPkid(invoiceid);
        }
    }
    public boolean isCelleditable(int row, String colname) {

        return true;
    }

    /**
     * Rows outside 0..rowCount-1 return null, which leaves the default colour. When slinvflag is
     * "1", the method also sets negflag 1 on that row's record before returning red. Because the
     * table calls this for every cell, that flag is set again on each call.
     */
    public Color getCellcolor(int row, String colname) {
        if(row<0){
            return null;
        }
        if(row>= comp.getDbmodel().getRowCount() ){
            return null;
        }

        String slinvflag =  comp.getDbmodel().getItemValue(row,"slinvflag");
        if(slinvflag.equals("1")){
            comp.getDbmodel().getRecordThunk(row).setNegflag(1);
            return  Color.RED;
        }
        return null;
    }

    /**
     * No background override; every cell keeps the table default.
     */
    public Color getCellbgcolor(int row, String colname) {
        return null;
    }


    /**
     * The base page setup runs first. Then this controller is registered as the table's control,
     * so getCellcolor and isCelleditable take effect, multi-select is enabled and the cell
     * renderer is installed. The base result is returned unchanged.
     */
    public int doInitialPage() {
        int ret = super.doInitialPage();
        ((TablecompBase)comp).getTable().setTablecontrolif(this);
        setTableMultSelect(comp);
        BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase)comp).getTable(),"billno","busidate,billtypes,billno,supplyname,supplycode");
        render.installCellRender();
        return ret;
    }
    /**
     * Other pages call this after opening this one to run a query on comp with the given
     * where-clause.
     */
    public void autoRetrieve(String wheres) {
        execQuery(wheres,comp);
    }
}
