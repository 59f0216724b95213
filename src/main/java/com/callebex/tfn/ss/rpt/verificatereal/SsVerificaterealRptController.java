/*
 * Drives a read-only report of verification records from which the user opens related pages for
 * the selected row. Button captions double as command keys. onInitAuthmap ties three of them to
 * permission constants, and onKeycmdHandler dispatches all four before passing each command on to
 * the superclass. Each viewer reads the selected row of comp's model and opens another page
 * through RunFreepageHelper.onRun. It then casts that page's smart controller to its known type
 * and hands it either a bill number or an IN filter built from detail ids.
 */
package com.callebex.tfn.ss.rpt.verificatereal;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.sa.sainvoicerpt.SaInvRptController;
import com.callebex.tfn.ss.verificate.VerificateController;
import com.callebex.tfn.su.suinvoicerpt.SuInvRptController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

public class SsVerificaterealRptController extends STEditmodeController {

    public int doInitialPage() {
        // Casting comp to TablecompBase assumes this page's component is a table component; the
        // renderer is given billno and the column list busidate,billno.
        BsuiInstallCellRender tr = new BsuiInstallCellRender(((TablecompBase) comp).getTable(), "billno",
                "busidate,billno");
        tr.installCellRender();
        return super.doInitialPage();
    }

    /**
     * Command strings are compared with equals against the incoming command and used as keys in
     * methodauthmap, so each must match the button's command text exactly.
     */
    private static String CMD_viewsource = "查看原单";

    private static String CMD_viewvou = "查看凭证";

    private static String CMD_viewsainv = "查看销售发票明细";

    private static String CMD_viewsuinv = "查看采购发票明细";

    public void onInitAuthmap() {
        // The view-voucher command gets no entry here, so only the other three commands are mapped
        // to permission constants.
        methodauthmap.put(CMD_viewsource, AuthConstant.button_ss_veri_vieworg);
        methodauthmap.put(CMD_viewsainv, AuthConstant.button_ss_veri_viewsainv);
        methodauthmap.put(CMD_viewsuinv, AuthConstant.button_ss_veri_viewsuinv);
        super.onInitAuthmap();
    }

    /**
     * 按钮事件
     */
    protected void onKeycmdHandler(String cmd) {
        if (cmd.equals(CMD_viewsource)) {
            viewsource();

        } else if (cmd.equals(CMD_viewvou)) {

            BusiViewVouHelper.viewVou(comp, compmgr.getPagename(), getProdname());

        } else if (cmd.equals(CMD_viewsainv)) {
            viewsainv();
        } else if (cmd.equals(CMD_viewsuinv)) { // 核销发票明细。采购发票
            viewsuinv();
        }
        // The superclass handler runs for every command, including the four handled above, after
        // the local action has finished.
        super.onKeycmdHandler(cmd);
    }

    /**
     * 核销发票明细。采购发票
     */
    private void viewsuinv() {
        // A negative row means nothing is selected; the user is told and no page is opened.
        int row = comp.getRow();
        if (row < 0) {
            CMessageDialog.errorMessage("提示", "请选择一条记录!");
            return;
        }
        String billtypes = comp.getDbmodel().getItemValue(row, "billtypes");
        String sourcedtlid = "";
        // billtypes picks which id column names the purchase invoice details: type 2 uses
        // sourcedtlid, type 1 uses todtlid, type 3 joins both, and any other type stops with an
        // error.
        if ("2".equals(billtypes)) {
            sourcedtlid = comp.getDbmodel().getItemValue(row, "sourcedtlid");
        } else if ("1".equals(billtypes)) {
            sourcedtlid = comp.getDbmodel().getItemValue(row, "todtlid");
        } else if ("3".equals(billtypes)) {
            sourcedtlid = comp.getDbmodel().getItemValue(row, "sourcedtlid");
            if ("".equals(sourcedtlid) || sourcedtlid == null) {
                sourcedtlid = comp.getDbmodel().getItemValue(row, "todtlid");
            } else {
                // For type 3 with sourcedtlid 101 and todtlid 205 the list becomes 101,205, giving
                // the filter INVOICEDTLID in (101,205); with an empty sourcedtlid only 205 is
                // used.
                sourcedtlid += "," + comp.getDbmodel().getItemValue(row, "todtlid");
            }
        } else {
            ErrorManager.showError("该核销类型没有采购发票，不能查看采购发票。");
            return;
        }
        SplitpagerunJpane runpage = RunFreepageHelper.onRun("5", "CGGL", "CGFPMX", "采购管理.采购发票明细");
        SuInvRptController controller = (SuInvRptController) (runpage.getSplitpane().getCompmanager()
                .getSmartcontroller());
        // The opened purchase invoice detail page is queried at once with the id list as its
        // filter.
        controller.autoRetrieve("INVOICEDTLID in (" + sourcedtlid + ")");
    }

    /**
     * 核销发票明细。销售发票
     */
    private void viewsainv() {
        int row = comp.getRow();
        if (row < 0) {
            CMessageDialog.errorMessage("提示", "请选择一条记录!");
            return;
        }
        String billtypes = comp.getDbmodel().getItemValue(row, "billtypes");
        String sourcedtlid = "";
        // Mirrors viewsuinv with the roles swapped: type 1 takes sourcedtlid, type 2 takes
        // todtlid, type 4 joins both with a comma, and every other type, including 3, shows an
        // error.
        if ("1".equals(billtypes)) {
            sourcedtlid = comp.getDbmodel().getItemValue(row, "sourcedtlid");
        } else if ("2".equals(billtypes)) {
            sourcedtlid = comp.getDbmodel().getItemValue(row, "todtlid");
        } else if ("4".equals(billtypes)) {
            sourcedtlid = comp.getDbmodel().getItemValue(row, "sourcedtlid");
            if ("".equals(sourcedtlid) || sourcedtlid == null) {
                sourcedtlid = comp.getDbmodel().getItemValue(row, "todtlid");
            } else {
                sourcedtlid += "," + comp.getDbmodel().getItemValue(row, "todtlid");
            }
        } else {
            ErrorManager.showError("该核销类型没有销售发票，不能查看销售发票。");
            return;
        }
        SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL", "XSFPMX", "销售管理.销售发票明细");
        SaInvRptController controller = (SaInvRptController) (runpage.getSplitpane().getCompmanager()
                .getSmartcontroller());
        controller.autoRetrieve("invoicedtlid  in (" + sourcedtlid + ")");
    }

    /**
     * 查看原单
     */
    private void viewsource() {
        if (comp.getRow() < 0) {
            CMessageDialog.errorMessage("提示", "请选择一条记录!");
            return;
        }
        String billno = comp.getDbmodel().getItemValue(comp.getRow(), "billno");
        // A row without a bill number returns silently, with no message, because there is no bill
        // to open.
        if (billno == null || "".equals(billno)) {
            return;
        }
        SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "WLHX", "应收应付.核销单");
        VerificateController controller = (VerificateController) (runpage.getSplitpane().getCompmanager()
                .getSmartcontroller());
        // The opened verification page's controller is handed the bill number through setpage.
        controller.setpage(billno);
    }

    /**
     * Sorts the report rows by busidate in ascending order.
     */
    public String getSqlOrderby() {
        return " busidate asc";
    }

    String wheres;

    @Override
    public void autoRetrieve(String wheres) {
        // The filter is kept in the wheres field and then run against comp; the viewers above call
        // this same method on the pages they open.
        this.wheres = wheres;
        this.execQuery(wheres, comp);
    }

}
