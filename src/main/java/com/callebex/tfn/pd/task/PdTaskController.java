/*
 * Runs the production task card, which has one head row with the product and its quantity, a body
 * of material lines, and a tail with entry data. Choosing a product clears the body and rebuilds
 * it from the one active bill of materials for that product and aux code. Changes to the head's
 * use unit or use quantity convert to the base quantity and rescale every material line by its
 * per-unit rate. Approve, unapprove, stop, clear and purchase-plan actions go to the server as the
 * task status request, a sub-command followed by parameters. Only a "+OK" reply lets the card
 * change usestatus locally and lock or unlock head, body and tail.
 */
package com.callebex.tfn.pd.task;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.base.tfnhelper.UnitManager;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.pd.rpt.PdTaskRptController;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.util.Vector;

/**
 * Edit-mode controller for the task card; comphead, compbody and comptail are the head, body and
 * tail components it inherits. The overrides below hook into the parent's add, copy, save, delete,
 * navigation and cell-change cycle. Across this class, usestatus "0" is the only state that allows
 * editing, adding or deleting.
 */
public class PdTaskController extends BREditmodeController {

    /**
     * Runs three gates before the parent initialisation: a business start period must be set, the
     * account set's busicheckout flag must be "1", and the operator's date must map to an
     * accounting period. Each failure shows a message and returns -100 without calling
     * super.doInitialPage().
     */
    @Override
    public int doInitialPage() {
        TAccyearmonthInfo accyearmonthInfo = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
        // A null year or month and an empty year or month both count as unset.
        if (accyearmonthInfo.getAccyear() == null || accyearmonthInfo.getAccyear().equals("") || accyearmonthInfo.getAccmonth() == null || accyearmonthInfo.getAccmonth().equals("")) {
            CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
            return -100;
        }
        String busicheckout = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
        if (!"1".equals(busicheckout)) {
            CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
            return -100;
        }
        // The variable is reused here: the start period was only needed for the check above, and
        // now it holds the period for the login date, where null means no period matches that
        // date.
        accyearmonthInfo = BusidateToAcc.getAccYearMonth(
                TUserinfo.getCurrentoperator().getOperatedate());
        if (accyearmonthInfo == null) {
            CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
            return -100;
        }
        return super.doInitialPage();
    }

    // 命令字定义
    private static String CMD_COPY = "复制";
    /**
     * Command labels compared with equals against the cmd string in onKeycmdHandler. The first six
     * are also the keys of methodauthmap in onInitAuthmap.
     */
    private static String cmd_app = "审核";
    private static String cmd_unapp = "弃审";
    private static String cmd_stop = "中止";
    private static String cmd_cresal = "由销售订单生成";
    private static String cmd_fin = "完工";
    private static String cmd_tosuplan = "采购建议";
    private static String cmd_seesource = "执行情况查询";

    @Override
    public void onInitAuthmap() {
        // Each label is tied to its button authority constant. super.onInitAuthmap() runs after
        // these puts, so if the parent puts one of the same keys, its value replaces the one set
        // here.
        methodauthmap.put(cmd_app, AuthConstant.button_pd_taskapp);
        methodauthmap.put(cmd_unapp, AuthConstant.button_pd_taskunapp);
        methodauthmap.put(cmd_stop, AuthConstant.button_pd_taskstop);
        methodauthmap.put(cmd_cresal, AuthConstant.button_pd_tasksa);
        methodauthmap.put(cmd_fin, AuthConstant.button_pd_taskfin);
        methodauthmap.put(cmd_tosuplan, AuthConstant.button_pd_tasksu);
        super.onInitAuthmap();
    }

    @Override
    protected void onKeycmdHandler(String cmd) {
        // The parent handles the command first. Only the four labels below get extra handling
        // here, and approve and unapprove are not matched in this chain.
        super.onKeycmdHandler(cmd);
        if (cmd.equals(cmd_cresal)) {
            cresal();  //由销售生成
        } else if (cmd.equals(cmd_stop)) {
            stop(); //中止
        } else if (cmd.equals(cmd_tosuplan)) {
            tosuplan();  //采购建议
        } else if (cmd.equals(cmd_seesource)) {
            seesource();
        }
    }

    //生产任务单明细表
    private void seesource() {
        // Opens the task detail report page and makes it retrieve at once, using a where fragment
        // built from the current head taskid.
        String taskid;
        taskid = comphead.getItemvalue(0, "taskid");
        SplitpagerunJpane runpage = RunFreepageHelper.onRun("11", "SCGL","SCRWMXB","生产管理.生产任务单明细表");
        // The cast assumes the report page's controller is a PdTaskRptController; any other
        // controller type throws ClassCastException here.
        PdTaskRptController controller = (PdTaskRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
        StringBuilder query = new StringBuilder();
        // For taskid 42 the filter reads " taskid=42"; the value is put in unquoted.
        query.append(" taskid=").append(taskid);
        controller.autoRetrieve(query.toString());

    }

    /**
     * Checks the preconditions in this order: the period is not closed, the body has material
     * rows, the head is saved (db status 0) and usestatus is "1". It then shows the purchase
     * suggestion dialog over a copy of the body and passes the confirmed rows on to
     * tosuplan(DBTableModel).
     */
    private void tosuplan() {
        if (isCheckOut()) {
            ErrorManager.showError("本业务期间已结账，不能反记账。");
            return;
        }
        // getSrcdm keeps only rows with a materialid, so a body holding nothing but blank rows
        // counts as empty here.
        DBTableModel dbtest = getSrcdm();
        if (dbtest.getRowCount() <= 0) {
            ErrorManager.showError("没有细单单据，无法查询采购建议。");
            return;
        }
        Integer dbStatus = comphead.getDbmodel().getdbStatus(
                0);
        if (dbStatus != 0) {
            ErrorManager.showError("没有保存单据，无法查询采购建议。");
            return;
        }
        // Ends any cell edit still open before the head's usestatus is read.
        stopEdit();
        String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
        // A null usestatus ends the action without a message.
        if (usestatus == null) {
            return;
        }
        if (!usestatus.equals("1")) {
            ErrorManager.showError("该单据没有审核，不能生成采购建议。");
            return;
        } else {
            Pagedefine page = Pagefactory.createPage(
                    "生产管理.采购建议");
            PdTaskToSuplanDialog dlg = new PdTaskToSuplanDialog(
                    page, true, getSrcdm());
            dlg.pack();
            dlg.setVisible(true);
            // Any dialog result other than RESULT_AFFIRMED counts as a cancel, and no request is
            // sent.
            if (dlg.getDialogResult() != PdTaskToSuplanDialog.RESULT_AFFIRMED) {
                return;
            } else {
                DBTableModel srcdm = dlg.getSrcdm();
                tosuplan(srcdm);
            }
        }
    }

    /**
     * Turns the rows ticked in the dialog into a five-column parameter table and sends it with the
     * "generate plan" sub-command and the head's accyear and accmonth. An empty input, or a table
     * left empty after filtering, returns before any request is made.
     */
    private void tosuplan(DBTableModel srcdm) {
        if (srcdm.getRowCount() <= 0) {
            return;
        }

        /* 生成系统参数的DbTableModel */
        DBTableModel db = this
                .createSystemParamDbmodel();

        /*
         * 先从srcdm中取出来checkflag为"1"的goodsid、goodsunitid、 goodsauxname、
         * goodsauxcode、goodsqty,不过滤物料类别，加入到db中。
         */
        for (int i = 0; i < srcdm.getRowCount(); i++) {
            // Only rows whose checkflag is exactly "1" are used. The material columns are renamed
            // to the goods columns that createSystemParamDbmodel declares.
            String checkflag = srcdm.getItemValue(i, "checkflag");
            if ("1".equals(checkflag)) {
                String goodsid = srcdm.getItemValue(i,
                        "materialid");
                String goodsunitid = srcdm.getItemValue(i,
                        "matunitid");
                String goodsauxname = srcdm.getItemValue(i,
                        "matauxname");
                String goodsauxcode = srcdm.getItemValue(i,
                        "matauxcode");
                String goodsqty = srcdm.getItemValue(i,
                        "suggsuqty"); // 使用建议采购量

                // A ticked row with a zero suggested quantity is dropped, and the message shows
                // once for each such row. Ticked rows with quantities 5, 0 and 0 send one row and
                // show the message twice.
                if (DecimalHelper.comparaDecimal(goodsqty, "0") == 0) {
                    ErrorManager.showError("您选择的有建议采购量为0的数据，已自动过滤。");
                } else {
                    /* 形成集合 */
                    int row = db.getRowCount();
                    // row is read before appendRow, so it indexes the new row. With 2 rows
                    // present, row is 2 and the append creates index 2.
                    db.appendRow();
                    db.setItemValue(row, "goodsid", goodsid);
                    db.setItemValue(row, "goodsunitid", goodsunitid);
                    db.setItemValue(row, "goodsauxname", goodsauxname);
                    db.setItemValue(row, "goodsauxcode", goodsauxcode);
                    db.setItemValue(row, "goodsqty", goodsqty);
                }
            }
        }

        // Stops when every ticked row was filtered out or nothing was ticked.
        if (db.getRowCount() <= 0) {
            return;
        }

        /* 提交服务器，处理任务单 */
        DataCommand da = new DataCommand();
        da.setDbmodel(db);

        // Command order matches the other status requests: the sub-command string first, then the
        // parameters, then the data table.
        ClientRequest cs = new ClientRequest("PD:任务单修改状态");

        StringCommand sMethod = new StringCommand("生成计划");
        cs.addCommand(sMethod);

        ParamCommand pc = new ParamCommand();
        pc.addParam("accyear", this.comphead.getItemvalue(0, "accyear"));
        pc.addParam("accmonth", this.comphead.getItemvalue(0, "accmonth"));
        cs.addCommand(pc);

        cs.addCommand(da);

        ServerResponse sr = null;
        // A send failure prints the stack trace, shows the exception text and returns without
        // telling the user of success.
        try {
            sr = SendHelper.sendRequest(cs);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorManager.showError(e.toString());
            return;
        }

        // Any reply text other than "+OK" is shown to the user as the error message.
        String quest = sr.getCommand();
        if (quest.equals("+OK") == false) {
            ErrorManager.showError(quest);
            return;
        }
        CMessageDialog.infoMessage("提示", "已成功生成采购计划");
    }

    /**
     * Builds an empty table whose five column names must match the names that
     * tosuplan(DBTableModel) writes with setItemValue. A renamed column here would leave that data
     * out of the request.
     */
    private DBTableModel createSystemParamDbmodel() {
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();

        DBColumnDisplayInfo col = new DBColumnDisplayInfo("goodsid", "number",
                "货品ID");
        cols.add(col);

        col = new DBColumnDisplayInfo("goodsunitid", "number", "货品基本单位ID");
        cols.add(col);

        col = new DBColumnDisplayInfo("goodsauxname", "varchar", "货品辅助属性");
        cols.add(col);

        col = new DBColumnDisplayInfo("goodsauxcode", "varchar", "货品辅助属性编码");
        cols.add(col);

        col = new DBColumnDisplayInfo("goodsqty", "number", "货品数量");
        cols.add(col);

        return new DBTableModel(cols);
    }

    /**
     * Allows a stop only from the executing state "1". The status check runs before the saved
     * check, and a successful reply sets usestatus "3" locally and locks the whole card.
     */
    private void stop() {
        if (isCheckOut()) {
            // The period-closed check comes before stopEdit, so a closed period refuses the stop
            // without touching any open cell edit.
            ErrorManager.showError("业务期间已结账，不能完工操作");
            return;
        }
        stopEdit();
        String usestatus = comphead.getDbmodel()
                .getItemValue(0, "usestatus");
        if (usestatus == null) {
            return;
        }
        // Example: "2" shows the finished message, "3" shows the already-stopped message, "0" or
        // any other value shows the not-executing message, and only "1" goes on.
        if (usestatus.equals("2")) {
            ErrorManager.showError("该单据已经完工，不能中止！");
            return;
        } else if (!usestatus.equals("1")) {
            // 中止状态
            if (usestatus.equals("3")) {
                ErrorManager.showError("该单据已经中止，不需要再中止！");
                return;
            }
            ErrorManager.showError("该单据不是执行状态，无法中止！");
            return;
        }
        Integer dbStatus = comphead.getDbmodel().getdbStatus(
                0);
        // The db status must be 0, which is the value these checks treat as saved; any other value
        // asks the user to save first.
        if (dbStatus != 0) {
            ErrorManager.showError("该单据还没有保存，请先保存！");
            return;
        }
        String taskid = comphead.getItemvalue(0, "taskid");

        ParamCommand pc = new ParamCommand();
        pc.addParam("accyear", this.comphead.getItemvalue(0, "accyear"));
        pc.addParam("accmonth", this.comphead.getItemvalue(0, "accmonth"));
        // value "3" is the stopped state that the local update below also writes into usestatus.
        pc.addParam("value", "3"); // 设置其中止状态。
        pc.addParam("taskid", taskid);

        ClientRequest rc = new ClientRequest("PD:任务单修改状态");
        StringCommand sc = new StringCommand("中止");
        rc.addCommand(sc);
        rc.addCommand(pc);

        ServerResponse sr = null;
        try {
            sr = SendHelper.sendRequest(rc);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorManager.showError(e.toString());
            return;
        }

        String quest = sr.getCommand();
        if (quest.equals("+OK") == false) {
            ErrorManager.showError(quest);
            return;
        }

        // The local usestatus now mirrors the server. Head and tail are then marked saved so this
        // write is not seen as an unsaved edit before the card is locked.
        this.setHeadTailItemValues(0, "usestatus", "3");
        this.cardDataChanged();
        this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        this.comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        this.LockHead(true);
        this.LockBody(true);
        this.LockTail(true);
    }

    /**
     * Fills a task from sales order lines, and only while the head is still new and unsaved. After
     * the dialog is confirmed, bindConSrc writes the head and reloads the BOM body, and the four
     * quantity and spec columns are disabled because their values now come from the selection.
     */
    private void cresal() {
        if (isCheckOut()) {
            ErrorManager.showError("业务期间已结账，不能选择销售订单");
            return;
        }
        /* 先检查一下状态 */
        stopEdit();
        int dbs = comphead.getDbmodel().getdbStatus(0);
        // Only STATUS_NEW passes, so a task that has been saved once cannot be relinked through
        // this action.
        if (dbs != DBTableModel.STATUS_NEW) {
            ErrorManager.showError("该单据总单不是新增状态，不能选择销售订单！");
            return;
        }
        Pagedefine page = Pagefactory.createPage("生产管理.生产任务勾兑销售订单");
        PdTaskTickConDialog dlg = new PdTaskTickConDialog(page, true);
        dlg.pack();
        dlg.setVisible(true);
        if (dlg.getDialogResult() != PdTaskTickConDialog.RESULT_AFFIRMED) {
            return;
        }

        DBTableModel srcdm = dlg.getSrcdm();
        // bindConSrc clears the body and fires the productid change, which may append BOM rows.
        // compbody.dataChanged and setRow(0) below refresh the view after that.
        this.bindConSrc(srcdm);
        //货品使用数量、规格型号、辅助名称和使用单位不可编辑
        comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseqty").setEnable(false);
        comphead.getDbmodel().getDBColumnDisplayInfo("productcode").setEnable(false);
        comphead.getDbmodel().getDBColumnDisplayInfo("progoodsauxname").setEnable(false);
        comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseunit").setEnable(false);
        //刷新自动生成的子表
        compbody.dataChanged();
        compbody.setRow(0);
        // Refreshes the stock label for the first body row, or just clears it when the body is
        // empty.
        this.setLableInfo(0); 
    }

    /**
     * Writes the ticked selection rows into the head. Goods fields are overwritten by each ticked
     * row, so the last ticked row's product, unit and aux values win. Quantities are summed after
     * unit conversion, and bill numbers, line ids and raw quantities are joined with commas.
     */
    private void bindConSrc(DBTableModel srcdm) {
        //首先清除下面子表，因为可能已经加载了BOM
        compbody.getDbmodel().clearAll();
        /* 定义要显示的变量 */
        String goodsid = "";
        String goodstype = "";
        String goodsname = "";
        String goodscode = "";
        String goodsauxcode = "";
        String goodsauxname = "";
        String goodsunitid = "";
        String goodsunit = "";
        String sumtickproduseqty = "";
        String sumbillno = "";
        String sumconid = "";
        String strtickproduseqty = "";

        // If no row is ticked, every value stays "" and the head fields below are all set to empty
        // strings.
        for (int i = 0; i < srcdm.getRowCount(); i++) {
            String checkflag = srcdm.getItemValue(i, "checkflag");
            if ("1".equals(checkflag)) {
                //单位转换率
                String converrate = srcdm.getItemValue(i, "converrate");
                goodsid = srcdm.getItemValue(i,
                        "goodsid");
                goodstype = srcdm.getItemValue(i,
                        "goodstype");
                goodsname = srcdm.getItemValue(i,
                        "goodsname");
                goodscode = srcdm.getItemValue(i,
                        "goodscode");
                goodsauxcode = srcdm.getItemValue(i,
                        "goodsauxcode");
                goodsauxname = srcdm.getItemValue(i,
                        "goodsauxname");
                goodsunitid = srcdm.getItemValue(i,
                        "goodsunitid");
                goodsunit = srcdm.getItemValue(i, "goodsunit");

                //计划使用量
                if (sumtickproduseqty.equals("")) {
                    if ("1".equals(converrate)) {
                        sumtickproduseqty = srcdm.getItemValue(i, "tickproduseqty");
                    } else {
                        String fristtickproduseqty = srcdm.getItemValue(i, "tickproduseqty");
                        sumtickproduseqty = DecimalHelper.multi(converrate, fristtickproduseqty, 4);
                    }
                } else {
                    String nowtickproduseqty = "";
                    if ("1".equals(converrate)) {
                        nowtickproduseqty = srcdm.getItemValue(i, "tickproduseqty");
                    } else {
                        String fristtickproduseqty = srcdm.getItemValue(i, "tickproduseqty");
                        nowtickproduseqty = DecimalHelper.multi(converrate, fristtickproduseqty, 4);
                    }
                    // The running sum is added at scale 2, while each converted row is computed at
                    // scale 4.
                    sumtickproduseqty = DecimalHelper.add(sumtickproduseqty, nowtickproduseqty, 2);
                }

                //计划单号
                if (sumbillno.equals("")) {
                    // Bill numbers are joined in row order, so rows B1 and B2 give "B1,B2".
                    sumbillno = srcdm.getItemValue(i, "billno");
                } else {
                    String nowbillno = srcdm.getItemValue(i, "billno");
                    sumbillno = sumbillno + "," + nowbillno;
                }

                //生产计划明细表id
                if (sumconid.equals("")) {
                    sumconid = srcdm.getItemValue(i, "condtlid");
                } else {
                    String nowconid = srcdm.getItemValue(i, "condtlid");
                    sumconid = sumconid + "," + nowconid;
                }

                //计划使用量子串
                if (strtickproduseqty.equals("")) {
                    // This list keeps the unconverted quantities, so the example above yields
                    // "10,5" even though goodsqty becomes 70.00.
                    strtickproduseqty = srcdm.getItemValue(i, "tickproduseqty");
                } else {
                    String nowtickproduseqty = srcdm.getItemValue(i, "tickproduseqty");
                    strtickproduseqty = strtickproduseqty + "," + nowtickproduseqty;
                }
            }
        }
        //设置界面的货品信息
        this.setHeadTailItemValues(0, "productid", goodsid);  //货品ID
        this.setHeadTailItemValues(0, "producttype", goodstype);  //货品类别
        this.setHeadTailItemValues(0, "productname", goodsname);  //货品名称
        this.setHeadTailItemValues(0, "productcode", goodscode);  //规格型号
        this.setHeadTailItemValues(0, "progoodsauxcode", goodsauxcode);  //辅助属性
        this.setHeadTailItemValues(0, "progoodsauxname", goodsauxname);  //辅助属性名称
        this.setHeadTailItemValues(0, "goodsunitid", goodsunitid);  //货品基本单位ID
        this.setHeadTailItemValues(0, "goodsunit", goodsunit);  //基本单位
        this.setHeadTailItemValues(0, "goodsqty", sumtickproduseqty);  //货品数量
        this.setHeadTailItemValues(0, "saconinfo", sumbillno);  //计划单号
        // Use unit and use quantity are set to the base unit and base quantity, so the head starts
        // with a one-to-one use unit.
        this.setHeadTailItemValues(0, "goodsuseunitid", goodsunitid);  //货品使用单位ID
        this.setHeadTailItemValues(0, "goodsuseunit", goodsunit);  //货品使用单位
        this.setHeadTailItemValues(0, "goodsuseqty", sumtickproduseqty);  //货品使用数量
        this.setHeadTailItemValues(0, "condtlinfo", sumconid);  //生产计划明细表id
        this.setHeadTailItemValues(0, "tickproduseqtyinfo", strtickproduseqty);  //计划使用数量 
        // The hook is called directly for productid, so the body is cleared and the BOM lookup
        // runs for the chosen product.
        this.onHeadItemchangeAfter(0, "productid", goodsid);  //触发货品
    }

    /**
     * Fills a new head with the operator's date, the accounting period for that date, a bill
     * number for that period, the account set and usestatus "0", so the task starts editable.
     */
    @Override
    protected int onAddedHeadAfter() {
        String date = TUserinfo.getCurrentoperator().getOperatedate();
        String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
        // doInitialPage already refused to open when this date maps to no period, so these calls
        // have a period to read here.
        String accyear = BusidateToAcc.getAccYearMonth(date).getAccyear();
        String accmonth = BusidateToAcc.getAccYearMonth(date).getAccmonth();
        String billno = BillNoHelper.getBillNo("11", accyear,
                accmonth);

        this.setHeadTailItemValues(0, "accyear", accyear);
        this.setHeadTailItemValues(0, "accmonth", accmonth);
        this.setHeadTailItemValues(0, "accountsetid", accountsetid);
        this.setHeadTailItemValues(0, "begindate", date);
        this.setHeadTailItemValues(0, "billno", billno);
        this.setHeadTailItemValues(0, "busidate", date);
        this.setHeadTailItemValues(0, "planfindate", date);
        this.setHeadTailItemValues(0, "usestatus", "0");

        return super.onAddedHeadAfter();
    }

    /**
     * The save has added the task's quantity to the sales order lines it was made from: their links are cleared, so a
     * later save of the task does not add it again.
     */
    protected int onAfterDoSave() {
        // The two link fields are emptied before the head and tail are marked saved, so clearing
        // them does not leave the card looking modified.
        this.setHeadTailItemValues(0, "condtlinfo", "");
        this.setHeadTailItemValues(0, "tickproduseqtyinfo", "");
        this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        this.comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        return super.onAfterDoSave();
    }

    /**
     * After the parent copy, the approver, completion and sales-link fields are emptied so the
     * copy starts as a fresh task. Each body rate is then re-derived from the copied quantities.
     */
    protected void onCopyAfter() {
        super.onCopyAfter();
        this.setHeadTailItemValues(0, "appmanid", ""); //审核人ID
        this.setHeadTailItemValues(0, "appmanname", ""); //审核人名称
        this.setHeadTailItemValues(0, "appdate", ""); //审核日期
        this.setHeadTailItemValues(0, "finishqty", ""); //完工数量
        this.setHeadTailItemValues(0, "finishuseqty", ""); //完工使用数量
        this.setHeadTailItemValues(0, "realfindate", ""); //实际完工日期
        //钩兑时加入，单独复制单据时要清空
        this.setHeadTailItemValues(0, "condtlinfo", "");  //生产计划明细表id
        this.setHeadTailItemValues(0, "tickproduseqtyinfo", "");  //计划使用数量  
        this.setHeadTailItemValues(0, "saconinfo", "");
        // Disables the aux name for a product without aux attributes; it never re-enables the
        // column.
        String value = comphead.getItemvalue(0, "productid");
        //辅助属性名称的可编辑性
        cardauxedit(value);
        //重新计算BOM用量（根据BOM主表的货品数量）
        for (int i = 0; i < this.compbody.getRowcount(); i++) {
            // rate becomes matqty / goodsqty at 6 decimals and is written only when it differs.
            // Example: matqty 10 with goodsqty 4 gives 2.500000.
            String rate = this.compbody.getItemvalue(i, "rate");
            String goodsqty = this.comphead.getItemvalue(0, "goodsqty");
            String matqty = this.compbody.getItemvalue(i, "matqty");
            if (null != matqty && !matqty.equals("")) {
                String rate2 = DecimalHelper.divide(matqty, goodsqty, 6);
                if (DecimalHelper.comparaDecimal(rate, rate2) != 0) {
                    this.compbody.setItemvalue(i, "rate", rate2);
                }
            }
        } //for
    }

    @Override
    protected String getBodyNotCopyCols() {
        // Pick quantities are left out of copied body rows. unapproval checks these same columns
        // to block a reversal once material has been picked.
        return "pickqty,pickuseqty";
    }

    @Override
    protected int onAddedTailAfter() {
        // Entry operator, operator id and creation date all come from the current login.
        this.setHeadTailItemValues(0, "inputmanname", TUserinfo.getCurrentoperator().
                getOperatorname());
        this.setHeadTailItemValues(0, "inputmanid", TUserinfo.getCurrentoperator().
                getOperatorid());
        this.setHeadTailItemValues(0, "credate", TUserinfo.getCurrentoperator().
                getOperatedate());
        return super.onAddedTailAfter();
    }

    @Override
    protected int onAddedBodyAfter() {  
        // Stamps the account set on the body row that getRow() points at, which the parent's add
        // is expected to have selected.
        String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
        this.compbody.setItemvalue(this.compbody.getRow(), "accountsetid", accountsetid);
        return super.onAddedBodyAfter();
    }

    /**
     * Cascades head edits. A date change resets the period and bill number, a product or aux code
     * change reloads the BOM body, unit changes flow into the use unit, and a use quantity change
     * converts to the base quantity and rescales every material line. The goodsunitid branch
     * re-enters this method for goodsuseunitid, which re-enters it for goodsuseqty, so one unit
     * pick updates the whole body.
     */
    @Override
    protected int onHeadItemchangeAfter(int row, String colname, String value) {
        if (colname.equals("busidate") && ! (value + "").equals("")) {
            TAccyearmonthInfo accYearMonth = BusidateToAcc.getAccYearMonth(
                    value);
            // A date that maps to no accounting period is replaced by the operator's date, whose
            // period is then used.
            if (accYearMonth == null) {
                value = TUserinfo.getCurrentoperator().getOperatedate();
                this.setHeadTailItemValues(0, "busidate", value);
                accYearMonth = BusidateToAcc.getAccYearMonth(value);
            }
            String accyear = accYearMonth.getAccyear();
            String accmonth = accYearMonth.getAccmonth();
            this.setHeadTailItemValues(0, "accyear", accyear);
            this.setHeadTailItemValues(0, "accmonth", accmonth);
            // The bill number is drawn again on every date change, because it depends on the
            // period.
            this.setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo(
                    "11", accyear, accmonth));
        }
        if (colname.equals("productcode")) {
            // A new product spec makes the old aux code and name invalid, so both are emptied.
            this.setHeadTailItemValues(0, "progoodsauxcode", "");
            this.setHeadTailItemValues(0, "progoodsauxname", "");
        }

        //当货品改变就自动到BOM中去找。
        if (colname.equals("productid")) {
            String taskid = comphead.getItemvalue(0, "taskid");
            String progoodsauxcode = comphead.getItemvalue(0, "progoodsauxcode"); //获取辅助属性的编码
            if (!(value + "").equals("")) {
                String productid = value;
                cardauxedit(productid);
            }

            //调用判断
            if ((value + "").equals("")) { //为空时候，就清除掉该Task了
                // An empty product clears the body and, for a stored task, the server rows.
                // insertintotable returns before any BOM lookup when the product is empty.
                this.insertintotable(taskid, "", progoodsauxcode);
            }
            this.insertintotable(taskid, value, progoodsauxcode);
        }
        if (colname.equals("progoodsauxcode")) {
            String taskid = comphead.getItemvalue(0, "taskid");
            String productid = comphead.getItemvalue(0, "productid");
            // Reloads the BOM body for the new aux code only when a product is set.
            if (productid != null) {
                String progoodsauxcode = value;
                this.insertintotable(taskid, productid, progoodsauxcode);
            }
        }
        //货品单位改变，默认改变货品使用单位
        if (colname.equals("goodsunit")) {
            this.setHeadTailItemValues(0, "goodsuseunit", value);
        }
        if (colname.equals("goodsunitid")) {
            this.setHeadTailItemValues(0, "goodsuseunitid", value);
            // The method calls itself so the goodsuseunitid branch converts the current use
            // quantity with the new unit.
            this.onHeadItemchangeAfter(row, "goodsuseunitid", value);
        }

        //货品使用单位改变，默认改变货品使用数量，并转换成货品数量(基本)
        if ("goodsuseunitid".equals(colname) && !((value + "").equals(""))) {
            //调用其自动触发转换
            String useqty = comphead.getItemvalue(row, "goodsuseqty");
            // Re-running the goodsuseqty branch with the current value applies the new unit's
            // conversion to the base goodsqty.
            this.onHeadItemchangeAfter(row, "goodsuseqty", useqty);

        }

        //货品使用数量改变，将其转换成货品数量，并调用相关计算。
        if ("goodsuseqty".equals(colname) && !((value + "").equals(""))) {
            String goodsuseunitid = comphead.getItemvalue(row, "goodsuseunitid");
            //计算基本用量（先计算单位转换率，再计算基本用量)
            String goodsqty = comphead.getItemvalue(row, "goodsqty");
            //如原来是空值，基本用量就是默认原来使用单位用量
            if (goodsqty.equals("")) {
                // When goodsqty is still empty, it is first filled by converting a quantity of
                // "1". The real value is then converted just below and replaces it.
                UnitDynLoad.converrateQty(comphead, row, goodsuseunitid, "1",
                                          "goodsqty");
                goodsqty = comphead.getItemvalue(row, "goodsqty");
            }
            UnitDynLoad.converrateQty(comphead, row, goodsuseunitid, value,
                                          "goodsqty");
            goodsqty = comphead.getItemvalue(row, "goodsqty");
            // setBodyQty rescales every BOM-based body line to the new base quantity.
            this.setBodyQty(goodsqty);

        }
        
        //批号逻辑
        if (colname.equals("pdlotno")) {
        	String productid = comphead.getDbmodel().getItemValue(0,"productid");
        	if (value == null || value.equals("")) {
        		compbody.getDbmodel().setItemValue(row, "pdlotno", "");
        	} else {
        		// A non-empty lot number is handed to TaskLotHelper together with the head model
        		// and the product id.
        		TaskLotHelper se = new TaskLotHelper(comphead.getDbmodel(),value,productid);
        		se.setLotno();
        	}
        }
        return super.onHeadItemchangeAfter(row, colname, value);
    }
    String masterqty = "";

    /**
     * For each body row with a rate, sets matqty to goodsqty × rate at 6 decimals and matuseqty to
     * matqty / the use unit's conversion rate. Example: goodsqty 4, rate 2.5 and rate 5 give
     * matqty 10.000000 and matuseqty 2.000000.
     */
    private void setBodyQty(String goodsqty) {
        int count = this.compbody.getRowcount();
        for (int i = 0; i < count; i++) {
            String rate = this.compbody.getItemvalue(i, "rate");
            // Rows with an empty rate, such as lines without a BOM ratio, keep the quantities they
            // already have.
            if (rate.length() == 0) {
                continue;
            }
            String matqty = DecimalHelper.multi(goodsqty, rate, 6);
            this.compbody.setItemvalue(i, "matqty", matqty);

            String matuseunitid = this.compbody.getItemvalue(i, "matuseunitid");
            String converate = UnitManager.getInstance(
                    this.compbody.getAccountsetid()).getConverrate(matuseunitid);
            String matuseqty = DecimalHelper.divide(matqty, converate, 6);
            this.compbody.setItemvalue(i, "matuseqty", matuseqty);

            // Firing the matuseqty hook recomputes realuseqty and realqty and re-derives rate from
            // the new matqty.
            this.onBodyItemchangeAfter(i, "matuseqty", matuseqty);
        }
    }

    /**
     * Rebuilds the body for a product and aux code. It clears the body locally, asks the server to
     * clear the stored rows of a task that is not new, then loads exactly one active BOM and its
     * detail lines into the body. An empty product stops after the clearing step.
     */
    private void insertintotable(String taskid, String value,
                                 String progoodsauxcode) {
        this.compbody.getDbmodel().clearAll();
        ParamCommand pc = new ParamCommand();
        pc.addParam("taskid", taskid);

        int t = this.comphead.getDbmodel().getdbStatus(0);
        // A new task has no stored rows yet, so the server clear request is sent only for tasks
        // that are not new.
        if (t != DBTableModel.STATUS_NEW) {
            ClientRequest cs = new ClientRequest("PD:任务单修改状态");
            StringCommand sc = new StringCommand("清除原单");
            cs.addCommand(sc);
            pc.addParam("accyear", this.comphead.getItemvalue(0, "accyear"));
            pc.addParam("accmonth", this.comphead.getItemvalue(0, "accmonth"));
            cs.addCommand(pc);

            ServerResponse resp = null;

            try {
                resp = SendHelper.sendRequest(cs);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorManager.showError(e.toString());
                return;
            }
            // 处理结果
            String cmd = resp.getCommand();
            // When the clear fails, the body stays empty locally and no BOM is loaded.
            if (cmd.equals("+OK") == false) {
                ErrorManager.showError(cmd);
                return;
            }
        }
        if ( (value + "").equals("")) { //为空就不再从BOM中去找了。
            return;
        }
        RemoteSelectHelper rem = new RemoteSelectHelper("T_BUSI_BOM");
        rem.addparam("accountsetid",
                     TUserinfo.getCurrentoperator().getAccountsetid());
        rem.addparam("productid", value);
        // With an aux code, the BOM must match it. Without one, the parameter name holds an
        // is-null test on productauxcode, so only BOMs without an aux code are matched.
        if (progoodsauxcode != null && progoodsauxcode.length() != 0) {
            rem.addparam("productauxcode", progoodsauxcode); //按BOM中辅助属性查找
        } else { //辅助属性为空时加上此条件，否则查找不出符合条件的记录。
            rem.addparam("productauxcode is null and 1", "1");
        }
        // Only BOMs with usestatus "1" are considered.
        rem.addparam("usestatus", "1");
        DBTableModel db = null;
        try {
            db = rem.select();
        } catch (Exception e1) {
            e1.printStackTrace();
            ErrorManager.showError(e1.toString());
            return;
        }
        //如果找不到唯一的BOM 就不再加入
        if (db.getRowCount() != 1) {
            return;
        }
        String bomid = db.getItemValue(0, "bomid");
        String qty = db.getItemValue(0, "productqty");
        RemoteSelectHelper rems = new RemoteSelectHelper("T_BUSI_BOM_DTL_V");
        rems.addparam("accountsetid",
                      TUserinfo.getCurrentoperator().getAccountsetid());
        rems.addparam("bomid", bomid);
        DBTableModel dbs = null;
        try {
            dbs = rems.select();
        } catch (Exception e1) {
            e1.printStackTrace();
            ErrorManager.showError(e1.toString());
            return;
        }

        if (dbs.getRowCount() <= 0) { //如果BOM子表中没有记录就不再加入
            return;
        }

        for (int i = 0; i < dbs.getRowCount(); i++) {
            String materialid = dbs.getItemValue(i, "materialid"); //物资Id
            String materialcode = dbs.getItemValue(i, "materialcode"); //物资编码
            String materialname = dbs.getItemValue(i, "materialname"); //物资名称
            String materialtype = dbs.getItemValue(i, "materialtype"); //物资类别
            String materialunitid = dbs.getItemValue(i, "materialunitid");
            String materialunit = dbs.getItemValue(i, "materialunit");
            String materialuseunitid = dbs.getItemValue(i, "materialuseunitid");
            String materialuseunit = dbs.getItemValue(i, "materialuseunit");
            String materialqty = dbs.getItemValue(i, "materialqty"); //BOM基本用量
            String lossrate = dbs.getItemValue(i, "lossrate"); //损耗
            String storeid = dbs.getItemValue(i, "storeid"); //仓库Id
            String storecode = dbs.getItemValue(i, "storecode"); //仓库号
            String storename = dbs.getItemValue(i, "storename"); //仓库名
            String materialauxcode = dbs.getItemValue(i, "materialauxcode");
            String materialauxname = dbs.getItemValue(i, "materialauxname");

            // The body was cleared at the start, so row i of the BOM detail is also body row i
            // after this append.
            this.compbody.getDbmodel().appendRow();
            String rate = "";
            // rate is the per-unit share: materialqty / productqty at 6 decimals. Example:
            // productqty 4 and materialqty 1 give 0.250000. When productqty is not above zero,
            // rate stays "" and setBodyQty later skips the row.
            if(DecimalHelper.comparaDecimal(qty, "0")>0){
                rate=DecimalHelper.divide(materialqty, qty, 6);
            }

            String goodsqty = this.comphead.getItemvalue(0, "goodsqty");
            // With a head quantity filled in, this scales to the task: 2.500000 × goodsqty 4 gives
            // 10.0000. That value is written to matqty below; rate keeps the per-unit value.
            String matqty = rate;
            if (!"".equals(goodsqty)) {
                matqty = DecimalHelper.multi(rate, goodsqty, 4);
            }

            this.compbody.getDbmodel().setItemValue(i, "accountsetid",
                    TUserinfo.getCurrentoperator().getAccountsetid());
            this.compbody.getDbmodel().setItemValue(i, "materialcode", materialcode);
            this.compbody.getDbmodel().setItemValue(i, "materialname", materialname);
            // Each loaded line starts with a loss rate of "0".
            this.compbody.getDbmodel().setItemValue(i, "lossrate", "0");

            this.compbody.getDbmodel().setItemValue(i, "materialtype", materialtype);
            this.compbody.getDbmodel().setItemValue(i, "matauxcode", materialauxcode);
            this.compbody.getDbmodel().setItemValue(i, "matunit", materialunit);
            this.compbody.getDbmodel().setItemValue(i, "matauxname", materialauxname);
            this.compbody.getDbmodel().setItemValue(i, "matuseunit", materialuseunit);
            this.compbody.getDbmodel().setItemValue(i, "materialid", materialid);
            this.compbody.getDbmodel().setItemValue(i, "storecode", storecode);
            this.compbody.getDbmodel().setItemValue(i, "matqty", matqty);
            this.compbody.getDbmodel().setItemValue(i, "rate", rate); //BOM元素用量
            this.compbody.getDbmodel().setItemValue(i, "storename", storename);
            this.compbody.getDbmodel().setItemValue(i, "matunitid", materialunitid);
            this.compbody.getDbmodel().setItemValue(i, "matuseunitid", materialuseunitid);
            this.compbody.getDbmodel().setItemValue(i, "storeid", storeid);
            this.compbody.getDbmodel().setItemValue(i, "taskid", taskid);
            // The matqty hook derives matuseqty first. The lossrate hook that follows needs
            // matuseqty, and returns -1 without computing realuseqty when matuseqty is empty.
            this.onBodyItemchangeAfter(i, "matqty", matqty);

            this.onBodyItemchangeAfter(i, "lossrate", "0"); //计算材料使用量,正好自动添加另两个值的默认值。
            this.compbody.dataChanged(i);
        }

        // A saved task whose body was just rebuilt is marked modified, so the new rows count as an
        // unsaved change.
        if (this.comphead.getDbmodel().getdbStatus(0) ==
            DBTableModel.STATUS_SAVED) {
            this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
        }
        this.compbody.setRow(0); //默认定位在第一行上
    }


    /**
     * Runs the parent approval, then its own checks: usestatus "0", a saved head, and a product
     * whose accounting mode is not "2" or "3". The request carries the period, value "1", the
     * taskid and both head and body data. On "+OK" the approver fields and usestatus "1" are set
     * locally and the card is locked.
     */
    @Override
    protected void approval() {
        super.approval();
        stopEdit(); 
        String usestatus = comphead.getDbmodel()
                .getItemValue(0, "usestatus");
        if (usestatus == null) {
            return;
        }
        // "1" gets the already-approved message; any other value that is not "0" gets the
        // not-temporary message.
        if (!usestatus.equals("0")) {
            if (usestatus.equals("1")) {
                ErrorManager.showError("该单据已经审核，不需要再审核！");
                return;
            }
            ErrorManager.showError("该单据不是临时状态，无法审核！");
            return;
        }
        Integer dbStatus = comphead.getDbmodel().getdbStatus(
                0);
        if (dbStatus != 0) {
            ErrorManager.showError("该单据还没有保存，请先保存！");
            return;
        }
        // 判断货品的计价方式
        String goodsid = comphead.getItemvalue(0, "productid");
        // Modes "2" and "3" are refused with the message that requires month-end weighted or
        // specific costing.
        String type = GoodsManger.getAccmode(goodsid);

        if ("2".equals(type) || "3".equals(type)) {
            ErrorManager.showError("生产的产品必须为月底加权或个别计价，请修改产品的计价方式再进行任务单审核。");

            return;
        }
        String taskid = comphead.getItemvalue(0, "taskid");

        ParamCommand pc = new ParamCommand();
        pc.addParam("accyear", this.comphead.getItemvalue(0, "accyear"));
        pc.addParam("accmonth", this.comphead.getItemvalue(0, "accmonth"));
        pc.addParam("value", "1"); //设置其审核状态。

        pc.addParam("taskid", taskid);

        DataCommand dc1 = new DataCommand();
        // The head and body models are sent as they are on screen, after the parameter command.
        dc1.setDbmodel(this.comphead.getDbmodel());

        DataCommand dc2 = new DataCommand();
        dc2.setDbmodel(this.compbody.getDbmodel());

        ClientRequest cs = new ClientRequest("PD:任务单修改状态");
        StringCommand sc = new StringCommand("审核");
        cs.addCommand(sc);
        cs.addCommand(pc);

        cs.addCommand(dc1);
        cs.addCommand(dc2);

        ServerResponse sr = null;
        try {
            sr = SendHelper.sendRequest(cs);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorManager.showError(e.toString());
            return;
        }

        String quest = sr.getCommand();
        if (quest.equals("+OK") == false) {
            ErrorManager.showError(quest);
            return;
        }

        this.setHeadTailItemValues(0, "appmanid",
                                   TUserinfo.getCurrentoperator().getOperatorid());
        this.setHeadTailItemValues(0, "appmanname",
                                   TUserinfo.getCurrentoperator().getOperatorname());
        this.setHeadTailItemValues(0, "appdate",
                                   TUserinfo.getCurrentoperator().getOperatedate());
        this.setHeadTailItemValues(0, "usestatus", "1");
        this.cardDataChanged();
        // Marked saved after the local approver writes, so they are not treated as pending edits.
        this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        this.comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        this.LockHead(true);
        this.LockBody(true);
        this.LockTail(true);
    }

    /**
     * Reverses an approval, refusing only usestatus "0". It also requires a saved head, no task
     * reference in the pick, accept-detail or WIP tables, no non-zero pick quantity and a zero
     * finished quantity. On "+OK" it clears the approver fields, sets "0", unlocks the card and
     * reapplies the column rules for a task linked to sales orders.
     */
    @Override
    protected void unapproval() {
        super.unapproval();
        stopEdit();
        String status = comphead.getItemvalue(0, "usestatus");
        String taskid = comphead.getItemvalue(0, "taskid");
        if (status != null && !"".equals(status) && "0".equals(status)) { //未审核就不能再弃审了。
            ErrorManager.showError("该单据未被审核，不能弃审。");
            return;
        }

        // 单据未保存时不能弃审
        Integer dbStatus = comphead.getDbmodel().getdbStatus(
                0);
        if (dbStatus != 0) {
            ErrorManager.showError("该单据还没有保存，请先保存！");
            return;
        }

        // 如果被下游单据引用，就不能修改
        int a = check(taskid);
        if (a != 0) {
            return;
        }

        // 如果 领料数量不为0，不能弃审
        if (compbody.getRowcount() > 0) {
            for (int i = 0; i < compbody.getRowcount(); i++) {
                String pickqty = compbody.getItemvalue(i, "pickqty");
                // Empty pick quantities are skipped; any other value must compare equal to 0.
                if ("".contentEquals(pickqty)) {
                    continue;
                }
                if (DecimalHelper.comparaDecimal(pickqty, "0") != 0) {
                    ErrorManager.showError("该单据存在细单已领料，不能弃审。");
                    return;
                }
            }
        }

        String finishqty = comphead.getItemvalue(0, "finishqty");
        if (DecimalHelper.comparaDecimal(finishqty, "0") != 0) {
            ErrorManager.showError("该单据已入库，不能弃审");
            return;
        }
        ParamCommand pc = new ParamCommand();
        pc.addParam("accyear", this.comphead.getItemvalue(0, "accyear"));
        pc.addParam("accmonth", this.comphead.getItemvalue(0, "accmonth"));
        pc.addParam("value", "0"); //设置其临时状态。
        pc.addParam("taskid", taskid);

        ClientRequest rc = new ClientRequest("PD:任务单修改状态");
        // 将状态值改成0。
        StringCommand sc = new StringCommand("弃审");
        rc.addCommand(sc);
        rc.addCommand(pc);

        ServerResponse sr = null;
        try {
            sr = SendHelper.sendRequest(rc);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorManager.showError(e.toString());
            return;
        }

        String quest = sr.getCommand();
        if (quest.equals("+OK") == false) {
            ErrorManager.showError(quest);
            return;
        }

        this.setHeadTailItemValues(0, "appmanid", "");
        this.setHeadTailItemValues(0, "appmanname", "");
        this.setHeadTailItemValues(0, "appdate", "");
        this.setHeadTailItemValues(0, "usestatus", "0");
        this.cardDataChanged();
        this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        this.comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        this.LockHead(false);
        this.LockBody(false);
        this.LockTail(false);
        //重新调整货品使用数量、规格型号、辅助名称和使用单位的可编辑性
        String saconinfo = comphead.getItemvalue(0, "saconinfo");
        // A task filled from sales orders keeps the four derived head columns disabled even after
        // it is unlocked.
        if (saconinfo != null && saconinfo.length() > 0) {
            comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseqty").setEnable(false);
            comphead.getDbmodel().getDBColumnDisplayInfo("productcode").setEnable(false);
            comphead.getDbmodel().getDBColumnDisplayInfo("progoodsauxname").setEnable(false);
            comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseunit").setEnable(false);
        }
        String value = comphead.getItemvalue(0, "productid");
        cardauxedit(value);

    }

    /**
     * Keeps each body row's quantities consistent, with realuseqty = use qty × (1 + lossrate /
     * 100), where use qty is matuseqty or the converted matqty. Changes to the use unit, use
     * quantity, loss rate or base quantity each recompute the others, and a use quantity change
     * also re-derives rate from the head goodsqty. Store, material and aux changes refresh the
     * stock label.
     */
    protected int onBodyItemchangeAfter(int row, String colname, String value) {
        super.onBodyItemchangeAfter(row, colname, value);
        // A new material code makes every derived value on the row invalid, including the pick and
        // real quantities.
        if (colname.equals("materialcode")) { //切换编码时候清除掉所有的记录值。
            compbody.setItemvalue(row, "matauxcode", "");
            compbody.setItemvalue(row, "matauxname", "");
            compbody.setItemvalue(row, "materialtype", "");
            compbody.setItemvalue(row, "matqty", "");
            compbody.setItemvalue(row, "matunit", "");
            compbody.setItemvalue(row, "matunitid", "");
            compbody.setItemvalue(row, "matuseqty", "");
            compbody.setItemvalue(row, "matuseunit", "");
            compbody.setItemvalue(row, "matuseunitid", "");
            compbody.setItemvalue(row, "storecode", "");
            compbody.setItemvalue(row, "storeid", "");
            compbody.setItemvalue(row, "storename", "");
            //计划领料量
            compbody.setItemvalue(row, "pickqty", "");
            compbody.setItemvalue(row, "pickuseqty", "");
            compbody.setItemvalue(row, "realqty", ""); //实际用量
            compbody.setItemvalue(row, "realuseqty", "");
        }

        if (colname.equals("matunit")) {
            compbody.setItemvalue(row, "matuseunit", (value));
        }
        if (colname.equals("matunitid")) {
            compbody.setItemvalue(row, "matuseunitid", (value));
        }

        //实际使用量逻辑实现
        //1.使用单位计算
        if ("matuseunitid".equals(colname) && !((value + "").equals(""))) {
            //调用其自动触发转换
            String useqty = compbody.getItemvalue(row, "matuseqty");
            // Re-running the matuseqty branch converts the current use quantity with the new unit
            // before the loss is applied.
            this.onBodyItemchangeAfter(row, "matuseqty", useqty);

            String lossrate = compbody.getItemvalue(row, "lossrate");
            // The double negation reduces to returning -1 when lossrate is the empty string.
            // Example: useqty 10 and lossrate 5 give 0.0500, then 0.5000, then realuseqty 10.5000.
            if (!((lossrate + "").equals("")) == false) {
                return -1;
            }
            lossrate = DecimalHelper.divide(lossrate, "100", 4);
            String lossqty = DecimalHelper.multi(useqty, lossrate, 4);
            String planuseqty = DecimalHelper.add(lossqty, useqty, 4);
            compbody.setItemvalue(row, "realuseqty", planuseqty);

            this.onBodyItemchangeAfter(row, "realuseqty", planuseqty);
        }

        //2.基本数量计算
        if ("matuseqty".equals(colname) && !((value + "").equals(""))) {
            String goodsqty = comphead.getItemvalue(0, "goodsqty");
            // A zero head quantity is refused with a message and the cell is emptied, because rate
            // below divides by goodsqty.
            if (DecimalHelper.comparaDecimal(goodsqty, "0") == 0) {
                ErrorManager.showError("请先填写表头使用单位数量。");
                compbody.setItemvalue(row, colname, "");
                return -1;
            }

            String matuseunitid = compbody.getItemvalue(row, "matuseunitid");
            UnitDynLoad.converrateQty(compbody, row,
                    matuseunitid, value, "matqty");
            String lossrate = compbody.getItemvalue(row, "lossrate");
            lossrate = DecimalHelper.divide(lossrate, "100", 4);
            String lossqty = DecimalHelper.multi(value, lossrate, 4);
            String planuseqty = DecimalHelper.add(lossqty, value, 4);
            compbody.setItemvalue(row, "realuseqty", planuseqty);
            UnitDynLoad.converrateQty(compbody, row,
                    matuseunitid, planuseqty, "realqty");

            //重新计算BOM用量（根据BOM主表的货品数量）
            String rate = compbody.getItemvalue(row, "rate");
            String matqty = compbody.getItemvalue(row, "matqty");
            // rate follows the edited line: matqty 6 over goodsqty 4 gives 1.500000. Later head
            // rescales then use this per-unit value.
            String rate2 = DecimalHelper.divide(matqty, goodsqty, 6);
            if (DecimalHelper.comparaDecimal(rate, rate2) != 0) {
                compbody.setItemvalue(row, "rate", rate2);
            }

        }

        //3.损耗计算
        if ("lossrate".equals(colname)) {
            String matuseqty = compbody.getItemvalue(row, "matuseqty");
            // Returns -1 when matuseqty is empty, since no loss can be applied without a use
            // quantity.
            if (!((matuseqty + "").equals("")) == false) {
                return -1;
            }
            String lossrater = DecimalHelper.divide(value, "100", 4);
            String lossqty = DecimalHelper.multi(matuseqty, lossrater, 4);
            String planuseqty = DecimalHelper.add(lossqty, matuseqty, 4);
            compbody.setItemvalue(row, "realuseqty", planuseqty);

            String matuseunitid = compbody.getItemvalue(row, "matuseunitid");
            UnitDynLoad.converrateQty(compbody, row,
                    matuseunitid, planuseqty, "realqty");
        }

        //4.根据基本数量计算使用数量和实际用量
        if ("matqty".equals(colname) && !((value + "").equals(""))) {
            String matuseunitid = compbody.getItemvalue(row, "matuseunitid");
            // Without a use unit the conversion rate is unknown, so the row's use and real
            // quantities are left as they are.
            if (!(matuseunitid + "").equals("")) { //使用单位为空时候，就不根据基本数量来计算使用数量了。因为还不知道单位。
                UnitManager un = new UnitManager(TUserinfo.
                                                 getCurrentoperator().
                                                 getAccountsetid());
                String conrate = un.getConverrate(matuseunitid);
                // Example: matqty 24, rate 12 and lossrate 5 give matuseqty 2.0000, a loss of
                // 1.2000, realqty 25.20 and realuseqty 2.1000. matuseqty is written directly here,
                // so the matuseqty branch and its rate update do not run.
                String useqty = DecimalHelper.divide(value, conrate, 4);
                this.compbody.setItemvalue(row, "matuseqty", useqty);
                String lossrate = compbody.getItemvalue(row, "lossrate");
                // An empty loss rate clears both real quantities instead of computing them.
                if ("".equals(lossrate) || lossrate == null) { //损耗为空，就将实际使用量清空了。
                    this.compbody.setItemvalue(row, "realqty", "");
                    this.compbody.setItemvalue(row, "realuseqty", "");
                } else {
                    String qty = DecimalHelper.multi(value, DecimalHelper.divide(lossrate, "100", 4), 4);
                    String realqty = DecimalHelper.add(value, qty, 2);
                    String realuseqty = DecimalHelper.divide(realqty, conrate, 4);
                    this.compbody.setItemvalue(row, "realqty", realqty);
                    this.compbody.setItemvalue(row, "realuseqty", realuseqty);
                }
            }
        }
        if (colname.equals("storeid") || colname.equals("storename") || colname.equals("materialid") || 
                colname.equals("materialname")|| colname.equals("matauxcode")|| colname.equals("matauxname")) {
        	this.setLableInfo(row);
        }

        return super.onBodyItemchangeAfter(row, colname, value);
    }

    /**
     * Adds a where fragment to head lookups. The aux name list is limited to the aux class of the
     * head product, and the use unit list to the unit group of that product. Without a product, ""
     * adds no filter.
     */
    protected String getHeadHovOtherWheres(ISppaneComponent wherescomp,
                                           String colname) {
        String productid = this.comphead.getItemvalue(0, "productid");
        if (colname.equals("progoodsauxname")) {
            if ( (productid + "").length() == 0) {
                return "";
            }
            StringBuilder query = new StringBuilder();
            query.append(
                    " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid=");
            // The productid is appended unquoted, so for product 7 the fragment ends
            // "pub_goods_dtl.goodsid=7)".
            query.append(productid).append(")");
            return query.toString();
        }
        if (colname.equals("goodsuseunit")) { //货品使用单位的过滤实现
            if ( (productid + "").length() == 0) {
                return "";
            }
            StringBuilder query = new StringBuilder();
            query.append(" exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid=");
            query.append(productid).append(")");
            return query.toString();
        }
        return super.getHeadHovOtherWheres(wherescomp, colname);
    }

    /**
     * Same filters as the head lookups, keyed on the material of the selected body row. With no
     * row selected, "" is returned.
     */
    protected String getBodyHovOtherWheres(ISppaneComponent wherescomp,
                                           String colname) {
        int row = this.compbody.getRow();
        if (row < 0) {
            return "";
        }
        String materialid = this.compbody.getItemvalue(row, "materialid");
        if (colname.equals("matauxname")) {
            if ( (materialid + "").length() == 0) {
                return "";
            }
            StringBuilder query = new StringBuilder();
            query.append(
                    " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid=");
            query.append(materialid).append(")");
            return query.toString();
        }
        if (colname.equals("matuseunit")) {
            if ( (materialid + "").length() == 0) {
                return "";
            }
            StringBuilder query = new StringBuilder();
            query.append(" exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid=");
            query.append(materialid).append(")");
            return query.toString();
        }
        return super.getBodyHovOtherWheres(wherescomp, colname);
    }

    @Override
    protected String getHeadNoEmptyCol() {
        // Comma-separated head columns that must be filled before a save.
        return "busidate,productcode,goodsuseunit,goodsuseqty";
        
    }

    @Override
    protected String getBodyNoEmptyCol() {
        // Comma-separated body columns that must be filled on every row before a save.
        return "materialcode,matuseunit,matuseqty,storename";
    }

    @Override
    protected String getSaveCommand() {
        // Server request names the parent uses for saving and deleting a task and for deleting a
        // detail row.
        return "PD:任务单保存处理";
    }

    @Override
    protected String getMasterDeleteCommand() {
        return "PD:任务单删除单据处理";
    }

    @Override
    protected String getDetailDeleteCommand() {
        return "PD:任务单明细删除处理";
    }

    /**
     * After moving to another record, the card is locked unless usestatus is "0". For an editable
     * task, the four head columns are first re-enabled, because the enable flags stay on the
     * column info from the previous record. They are then disabled again when the task carries
     * sales order links, and the aux name rule is reapplied.
     */
    @Override
    protected void afterPrevNext() {
        super.afterPrevNext();
        String usestatus = comphead.getItemvalue(0, "usestatus");
        // A null usestatus here would throw NullPointerException, so every loaded record is
        // expected to carry a value.
        if (!usestatus.equals("0")) {
            this.LockHead(true);
            this.LockBody(true);
            this.LockTail(true);
        } else {
            this.LockHead(false);
            this.LockBody(false);
            this.LockTail(false);

            //重新调整货品使用数量、规格型号、辅助名称和使用单位的可编辑性
            comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseqty").setEnable(true);
            comphead.getDbmodel().getDBColumnDisplayInfo("productcode").setEnable(true);
            comphead.getDbmodel().getDBColumnDisplayInfo("progoodsauxname").setEnable(true);
            comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseunit").setEnable(true);
            String sa = comphead.getItemvalue(0, "saconinfo");
            if (sa != null && sa.length() > 0) {
                comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseqty").setEnable(false);
                comphead.getDbmodel().getDBColumnDisplayInfo("productcode").setEnable(false);
                comphead.getDbmodel().getDBColumnDisplayInfo("progoodsauxname").setEnable(false);
                comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseunit").setEnable(false);
            }
            String value = comphead.getItemvalue(0, "productid");
            cardauxedit(value);
        }
    }

    /**
     * Takes the period from the head's business date, or from the operator's date when the
     * business date is empty.
     */
    protected TAccyearmonthInfo getAccyearMonth() {
        String busidate = this.comphead.getDbmodel().getItemValue(
                0, "busidate");
        if (busidate == null || busidate.length() == 0) {
            busidate = TUserinfo.getCurrentoperator().getOperatedate();
        }
        // 从数据库服务器中取出业务日期对应的会计年月
        return BusidateToAcc.getAccYearMonth(busidate);
    }

    @Override
    protected int onAddedBodyBefore() {
        // A null usestatus refuses the add without a message; any value other than "0" shows one.
        String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
        if (usestatus == null) {
            return -1;
        }
        if (!usestatus.equals("0")) {
            ErrorManager.showError("该单据不是临时状态，不能新增！");
            return -1;
        }
        return super.onAddedBodyBefore();
    }

    @Override
    protected int onDeleteHeadBefore() {
        // Only a temporary task may be deleted, and only when check finds no downstream reference;
        // check's result is returned as is.
        String usestatus = comphead.getItemvalue(0, "usestatus");
        if (!usestatus.equals("0")) {
            ErrorManager.showError("该单据不是临时状态，不能删除！");
            return -1;
        }
        String taskid = comphead.getItemvalue(0, "taskid");

        int a = check(taskid);
        if (a != 0) {
            return a;
        }

        return super.onDeleteHeadBefore();
    }

    /**
     * Looks for the taskid in three tables within the current account set: pick by taskid, accept
     * detail by sourceid, and WIP by taskid. The first hit, or any failed query, shows a message
     * and returns -1. Only three empty results give 0.
     */
    private int check(String taskid) {
        for (int i = 0; i < 3; i++) {
            String tablename = "";
            String cloname = "";
            if (i == 0) {
                tablename = "t_pd_pick";
                cloname = "taskid";
            } else if (i == 1) {
                tablename = "t_pd_accept_dtl";
                cloname = "sourceid";
            } else if (i == 2) {
                tablename = "t_pd_wip";
                cloname = "taskid";
            }

            RemoteSelectHelper rem = new RemoteSelectHelper(tablename);
            rem.addparam(cloname, taskid);
            rem.addparam("accountsetid",
                         TUserinfo.getCurrentoperator().getAccountsetid());
            DBTableModel db = null;
            try {
                db = rem.select();
            } catch (Exception e) {
                e.printStackTrace();
                ErrorManager.showError(e.toString());
                return -1;
            }
            if (db.getRowCount() > 0) {
                ErrorManager.showError("任务单已经被引用，不能进行弃审或删除操作。");
                return -1;
            }
        }
        return 0;
    }

    protected int onDeleteBodyBefore() {
        // Body rows can be deleted only while the task is temporary.
        String usestatus = comphead.getItemvalue(0, "usestatus");
        if (!usestatus.equals("0")) {
            ErrorManager.showError("该单据不是临时状态，不能删除！");
            return -1;
        }
        return super.onDeleteBodyBefore();
    }


    /**
     * Returns a table with the body's structure holding only the rows that have a materialid.
     * tosuplan uses it to test for an empty body and to feed the suggestion dialog.
     */
    public DBTableModel getSrcdm() {
        /* 复制一个新的集合，用来填充形成的采购建议 */
        DBTableModel dbnew = this.compbody.getDbmodel().copyStruct();

        /* 遍历整个表体，对于每一个合格行，复制到新的集合 */
        for (int i = 0; i < this.compbody.getRowcount(); i++) {
            String materialid = this.compbody.getItemvalue(i,
                    "materialid");
            if (materialid == null || "".equals(materialid)) {
                continue;
            } else {
                dbnew.appendRecord(this.compbody.getDbmodel()
                                   .getRecordThunk(i));
            }
        }
        return dbnew;
    }

    /**
     * Names the body and its matuseqty column for the parent's calculation hooks.
     */
    protected Compbase getCalcComp() {
        return this.compbody;
    }

    protected String getCalculateCols() {
        return "matuseqty";
    }

    /**
     * Returns -1 after a message when the material on row i uses aux attributes but has no aux
     * name. Rows without a material, or whose material has no aux attributes, return 0.
     */
    private int checkGoodsaux(int i, DBTableModel dtldm) {
        /**
         * 当某个细单的物资指定了辅助属性，检查辅助属性是否为空。 如果为空，就给出消息提示。
         */

        // 获得物资ID

        String goodsid = dtldm.getItemValue(i, "materialid");
        if (goodsid == null || goodsid.equals("")) {
            return 0;
        }

        // 获得物资名称
        String goodsname = dtldm.getItemValue(i, "materialname");

        // 检查物资是否使用辅助属性
        boolean useaux = GoodsManger.isGoodsAuxed(goodsid);
        if (useaux == true) {
            // 进一步判断物资的辅助属性是否为空
            String goodsauxname = dtldm.getItemValue(i,
                    "matauxname");
            if (goodsauxname == null || goodsauxname.equals("")) {
                CMessageDialog.infoMessage("提示", "货品" + goodsname
                                           + "指定了辅助属性，您没有选择辅助属性");
                return -1;
            }
        }
        return 0;
    }

    /**
     * The aux name cell is editable only when the row's material uses aux attributes; -1 blocks
     * the edit.
     */
    protected int onBeforeTableEdit(int row, String colname) {
        /**
         * 判断物资辅助属性是否有效，如有效执行onBeforeTableEdit
         */
        if (colname.equals("matauxname")) {
            String goodsid = this.compbody.getItemvalue(row,
                    "materialid");
            if (GoodsManger.isGoodsAuxed(goodsid) == true) {
                return super.onBeforeTableEdit(row, colname);
            } else {
                return -1;
            }
        } else {
            return super.onBeforeTableEdit(row, colname);
        }
    }

    /**
     * Before the parent save, requires a head product and shows messages for missing aux names on
     * the head and on each material. It then looks up each material's default cost and writes it
     * into useprice.
     */
    @Override
    protected int onCheckSaveDbmodel(DBTableModel masterdm, DBTableModel dtldm) {
        // 检查表头是否填写完整
        String productid = masterdm.getItemValue(0, "productid");
        if (productid == null || productid.equals("")) {
            // A missing product refuses the save without a message.
            return -1;
        }
        // 检查货品是否使用辅助属性
        boolean useaux = GoodsManger.isGoodsAuxed(productid);
        if (useaux == true) {
            String progoodsauxname = masterdm.getItemValue(
                    0, "progoodsauxname");
            if ( (progoodsauxname + "").equals("")) {
                // The message is shown, but the check still goes on.
                CMessageDialog.infoMessage("提示：", "表头产品指定了辅助属性，您没有选择辅助属性。");
            }
        }
        // 检查物资是否填写完整
        if (dtldm.getRowCount() > 0) {
            for (int i = 0; i < dtldm.getRowCount(); i++) {
                checkGoodsaux(i, dtldm);
            }
        }
        // 按默认成本价设置物资使用单价
        if (dtldm.getRowCount() > 0) {
            for (int a = 0; a < dtldm.getRowCount(); a++) {
                String materialid = dtldm.getItemValue(a, "materialid");
                RemoteSelectHelper rem = new RemoteSelectHelper("T_SK_DEF_COST");
                rem.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
                rem.addparam("Goodsid", materialid);
                DBTableModel dbs = null;
                // A failed cost lookup prints the trace and leaves that row's useprice unchanged.
                try {dbs = rem.select();} catch (Exception e) { e.printStackTrace();}
                if (dbs != null && dbs.getRowCount()>0){
                   String Costprice = dbs.getItemValue(0, "Costprice");
                   if(Costprice!=null && Costprice.length()>0){
                       dtldm.setItemValue(a, "useprice", Costprice);
                   }
                }
           }
        }
        // 检查完毕调用父类 继续进行保存处理
        return super.onCheckSaveDbmodel(masterdm, dtldm);
    }

    /* 货品未使用辅助属性时，辅助属性名称不可编辑 */
    private void cardauxedit(String value) {
        // Disables the head aux name for a product without aux attributes. Empty or null product
        // ids are ignored, and nothing here enables the column again.
        if (value == null || value.equals("")) {
            return;
        }
        if (!GoodsManger.isGoodsAuxed(value)) {
            //辅助属性
            comphead.getDbmodel().getDBColumnDisplayInfo("progoodsauxname").
                    setEnable(false);
        }
    }

    /**
     * Tells the parent to provide the label that getJlb returns, which setLableInfo fills with
     * stock text.
     */
    protected boolean isAddBusiLable() {
        return true;
    }
    
    /**
     * Clears the label, and for a real row fills it with the stock text GoodsManger builds from
     * the row's material, store and aux fields. A negative row leaves it empty.
     */
    private void setLableInfo(int row) {
    	getJlb().setText("");
    	if(row < 0)
    		return;
		String storeid = compbody.getItemvalue(row,
				"storeid"); //仓库ID
		String storename = compbody.getItemvalue(row,
				"storename"); //仓库名称
		String goodsid = compbody.getItemvalue(row,
				"materialid"); //货品ID
		String goodsname = compbody.getItemvalue(row,
				"materialname"); //货品名称
		String goodstype = compbody.getItemvalue(row,
				"materialtype"); //货品类别
		String goodscode = compbody.getItemvalue(row,
				"materialcode"); //规格型号
		String goodsauxcode = compbody.getItemvalue(row,
				"matauxcode"); //辅助属性编码
		String goodsauxname = compbody.getItemvalue(row,
				"matauxname"); //辅助属性名称
		
		String info = GoodsManger.getStockQty(goodsid, goodsname, goodscode, goodstype,
				goodsauxname, storeid, storename, goodsauxcode, "", "", "", "","","");
		getJlb().setText(info);
    }
    
    @Override
    protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row) {
    	// Only row changes in the body refresh the stock label; head and tail row changes pass
    	// straight to the parent.
    	if (eventcomp.equals(compbody))
    		setLableInfo(row);
    	return super.onRowchangedAfter(eventcomp, orirow, row);
    }
}
