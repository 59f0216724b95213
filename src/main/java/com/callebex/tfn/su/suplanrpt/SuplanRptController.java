/*
 * Drives the purchase plan query page. It turns three commands into actions on the selected plan
 * rows: open the original plan, list orders sourced from a plan detail, or start a new order from
 * several approved, open plans. Each action opens a page through RunFreepageHelper.onRun and
 * passes a key, a where-clause or the selected rows to that page's controller. Unlike the invoice
 * controller, doInitialPage sets up the table before calling the base setup.
 */
package com.callebex.tfn.su.suplanrpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.su.sucon.SuconController;
import com.callebex.tfn.su.suconrpt.SuConPerDtlRptController;
import com.callebex.tfn.su.suplan.SuplanController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import org.apache.log4j.Category;

public class SuplanRptController extends STEditmodeController {
     Category logger = Category.getInstance(SuplanRptController.class);
    private static String CMD_GENCON = "生成订单";
    private static String CMD_CHECKPLAN = "查看原单";
    private static String CMD_VIEWCON = "查看订单";

    public SuplanRptController() {
    }

    /**
     * Query results are sorted by busidate and then by billno.
     */
    public String getSqlOrderby() {
        return "busidate,billno";
    }
    /**
     * Multi-select and the cell renderer are applied before the base setup, and the base result is
     * returned.
     */
    public int doInitialPage() {
        setTableMultSelect(comp);
        BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase) comp).getTable(),
                                                                 "billno",
                                                                 "busidate,billno");
        render.installCellRender();
        return super.doInitialPage();
    }

    /**
     * The checks are separate ifs rather than an else-if chain. The command strings all differ, so
     * at most one action runs per call.
     */
    protected void onKeycmdHandler(String cmd) {
        super.onKeycmdHandler(cmd);
        if (cmd.equals(CMD_GENCON)) {
            onGenCon();
        }
        if (cmd.equals(CMD_CHECKPLAN)) {
            onCheckPlan();
        }
        if (cmd.equals(CMD_VIEWCON)) {
            onViewCon();
        }
    }

    /**
     * Uses the current row rather than the selection list. The order detail page is filtered on
     * sourceid equal to that row's plandtlid, so 42 gives "sourceid=42".
     */
    private void onViewCon() {
        int row = comp.getRow();
        if (row < 0) {
            ErrorManager.showError("请先选中行！");
            return;
        }
        SplitpagerunJpane runpage = RunFreepageHelper.onRun("5",
                                                            "CGGL",
                                                            "CGDDMX", "采购管理.采购订单明细");
        SuConPerDtlRptController controller = (SuConPerDtlRptController) runpage.
                getSplitpane().getCompmanager().getSmartcontroller();
        controller.autoRetrieve("sourceid=" +
                                comp.getDbmodel().getItemValue(row,
                "plandtlid") );

    }
    public void onInitAuthmap() {

        super.onInitAuthmap();
        methodauthmap.put(CMD_CHECKPLAN, AuthConstant.button_su_suplanrpt_checkplan);
        methodauthmap.put(CMD_GENCON,     AuthConstant.button_su_suplanrpt_gencon);
        methodauthmap.put(CMD_VIEWCON,     AuthConstant.button_su_suplanrpt_viewcon);
    }
    /**
     * Exactly one row must be selected: none and several each show their own message. The plan
     * page is then loaded by that row's planid.
     */
    private void onCheckPlan() {
        int[] rows = comp.getSelectedrows();
        if (rows.length==0){
            ErrorManager.showError("请先选中行！");
            return;
        }
        if (rows.length > 1) {
            ErrorManager.showError("请选中一行！");
            return;
        }
        String planid = comp.getDbmodel().getItemValue(rows[0], "planid");
        SplitpagerunJpane runpage = RunFreepageHelper.onRun("5",
                                                            "CGGL",
                                                            "CGJH", "采购管理.采购计划");
        SuplanController controller = (SuplanController) runpage.getSplitpane().
                getCompmanager().
                getSmartcontroller();
        controller.qryBusiByPkid(planid);
    }
    /**
     * Every selected row must have usestatus "1" and status "0". The first row that fails stops
     * the whole action and reports its 1-based number, so index 4 is reported as row 5. Only when
     * all rows pass is the order page opened. bindSrcdm then receives the row indices together
     * with this page's data model, so the order page reads the plan rows from this model.
     */
    private void onGenCon() {
        int[] rows = comp.getSelectedrows();
        if (rows.length < 0) {
            return;
        }
        if (rows.length == 0) {
            ErrorManager.showError("请先选中行！");
            return;
        }
        for (int i = 0; i < rows.length; i++) {
            String usestatus = comp.getDbmodel().getItemValue(rows[i], "usestatus");

            if ((usestatus+"").length() == 0 || !usestatus.equals("1")) {
                ErrorManager.showError("第" + (rows[i] + 1) + "行的计划不是审核的，无法生成订单！");
                return;
            }

           String status = comp.getDbmodel().getItemValue(rows[i], "status");
           // Concatenating with "" turns a null status into "null", which fails the "0" test and
           // is rejected like any other status.
           if (!(status+"").equals("0")) {
               ErrorManager.showError("第" + (rows[i] + 1) + "行的计划已经完成或中止，不能生成订单！");
               return;
           }

        }
        SplitpagerunJpane runpage = RunFreepageHelper.onRun("5",
                "CGGL", "CGDD", "采购管理.采购订单");
       SuconController controller = (SuconController) runpage.getSplitpane().
               getCompmanager().
               getSmartcontroller();
       controller.bindSrcdm(rows, comp.getDbmodel());

    }

    /**
     * Other pages call this after opening this one to run a query on comp with the given
     * where-clause.
     */
    public void autoRetrieve(String wheres) {
        execQuery(wheres,comp);
    }


}
