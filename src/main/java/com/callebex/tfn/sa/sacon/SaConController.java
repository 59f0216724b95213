/*
 * Drives the sales order edit screen: a header (comphead), a detail grid (compbody) and a tail
 * (comptail), built on the inherited edit-mode controller. doInitialPage checks the business start
 * period, that the business system is switched on and that the login date maps to a period, then
 * getOperatorAuth fills param, isappauth and the employee and department fields, which later
 * decide salesperson defaults, read-only flags and the list filter. Item-change hooks chain unit,
 * quantity, price, money and total recalculation. The state commands (approve, unapprove, stop one
 * detail, finish) check usestatus, send a command through onUpdate, and on "+OK" update local
 * statuses and locks. Detail rows can also be filled from sales-plan rows, through the picking
 * dialog or from outside through bindSrcdm.
 */
package com.callebex.tfn.sa.sacon;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.CreAndArrHelper;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.base.tfnhelper.pricehelper.PriceHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.sa.saconrpt.SaConPerDtlRptController;
import com.callebex.tfn.sa.sagrofit.CheckGrofitDlg;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
 * 销售订单控制器
 */
public class SaConController extends BREditmodeController {

    //命令常量
    private static String CMD_COPY = "复制";
    /**
     * Command texts are the keys in methodauthmap. For approve, unapprove, detail stop and finish,
     * the same text is also the command word that onUpdate sends to the server, so renaming one
     * changes both the button right and the server command.
     */
    private static String CMD_APPROVE = "审核"; //审批
    private static String CMD_UNAPPROVE = "弃审"; //弃审
    private static String CMD_DTLSTOP = "明细中止";  //中止
    private static String CMD_FINI = "完成";
    private static String CMD_CHOPLAN = "选择销售计划";
    private static String CMD_CONRPT = "执行情况查询";
    private static String CMD_GROFIT = "预估毛利";


    /**
     * Log4j category, used only when the employee lookup in getOperatorAuth fails.
     */
    Category logger = Category.getInstance(getClass());

    /**
     * 初始化
     * @return 0:成功
     */
    public int doInitialPage() {
        //检查业务系统是否启用
        TAccyearmonthInfo accym = BusiStartHelper.getBusiStartAcc(
                                            TUserinfo.getCurrentoperator().getAccountsetid());
        // Both the year and the month of the business start period must be set. A null or empty
        // value on either side keeps the page closed.
        if(accym.getAccyear() == null || accym.getAccyear().equals("") ||
                           accym.getAccmonth()==null || accym.getAccmonth().equals("")){
            CMessageDialog.infoMessage("提示","业务启用期间没有设置，请在系统参数中设置业务启用期间!");
            // The three refusals all return -100. The method's contract treats any result other
            // than 0 as failure.
            return -100;
        }

        //判断本系统是否被启用上
        TAccountsetInfo accountset = TAccountsetInfo.getAccountset(
                                                        TUserinfo.getCurrentoperator().getAccountsetid());
        String busicheckout = accountset.getBusicheckout();
        // Only the literal "1" counts as switched on. Null or any other value blocks the page.
        if(!"1".equals(busicheckout)){
            CMessageDialog.infoMessage("提示","业务系统没有启用，不能进行数据处理!");
            return -100;
         }
        //只能在启用期之后进行账期打开.
        TAccyearmonthInfo busiStartAcc = BusidateToAcc.getAccYearMonth(
                                          TUserinfo.getCurrentoperator().getOperatedate());
        // A null period for the operator's login date is read, per the message, as a date before
        // the business start.
        if(busiStartAcc == null){
            CMessageDialog.infoMessage("提示","当前登录日期在业务系统启用期间之前，不能打开业务系统!");
            return -100;
        }
        // Rights are loaded before the base initialisation, so param, isappauth and the employee
        // fields are set before any later hook in this class reads them.
        getOperatorAuth();
        return super.doInitialPage();
    }

    /**
     * 自定义命令
     * @param cmd
     */
    protected void onKeycmdHandler(String cmd) {
        // The base handler runs first for every command. The branches below only add the
        // sales-order commands, and an unknown command falls through with nothing more done.
        super.onKeycmdHandler(cmd);

        if (cmd.equals(CMD_DTLSTOP)) {
            onDtlStop();
        }

        else if (cmd.equals(CMD_FINI)) {
            onFini();
        }

        else if(cmd.equals(CMD_CHOPLAN)){
            onChoosePlan();
        }

        else if(cmd.equals(CMD_CONRPT)){
            onCheckConRpt();
        }

        else if(cmd.equals(CMD_GROFIT)){
            checkGrofit();
        }

    }

    /**
     * 权限设置
     */
    //操作员权限
    private boolean isappauth = false;
    /**
     * employeeid, employeename, deptid and deptname come from row 0 of the pub_employee_v lookup.
     * They stay empty strings when SA.02 is "0", when the lookup fails or when no row matches.
     */
    private String employeeid = "";
    private String employeename="";
    private String deptid = "";
    private String deptname = "";
    /**
     * Holds the SA.02 value once getOperatorAuth has run. "0" turns salesperson control off.
     * getOtherWheres filters for any other value, while the default and check paths test for "1"
     * exactly.
     */
    private String param = "";

    /**
     * Reads SA.02. Unless it is "0", it records whether the operator holds the approve right and
     * which employee and department the operator is linked to. It is called only from
     * doInitialPage.
     */
    private void getOperatorAuth() {
        //是否按业务员控制
        param = SysparamManager.getInstance(TUserinfo.getCurrentoperator().
                                                 getAccountsetid()).getSysParam("SA.02");
        // Under "0", isappauth stays false and the employee fields stay empty. Every caller tests
        // param first, so these defaults are not used for control in that mode.
        if ("0".equals(param)) { //不按业务员控制
            return;
        }

        //判断操作员是否有审核权限

         boolean fd = ClientauthManager.getInstance().isActionenable("销售管理.销售订单.能否审核");
          // isappauth only moves from false to true here. Holders of the right may edit the
          // salesperson name and are given the unfiltered order list by getOtherWheres.
          if(fd){
           isappauth=true;
          }

        //关联到业务员
        RemoteSelectHelper re = new RemoteSelectHelper("pub_employee_v");
        // The employee view is filtered by the logged-in operator id. If several rows match, only
        // row 0 is used below.
        re.addparam("operatorid",TUserinfo.getCurrentoperator().getOperatorid());
        DBTableModel dm = null;
        try {
            dm = re.select();
        } catch (Exception e) {
             // A lookup error is logged and leaves the employee fields empty. The page still
             // opens, and a save by a user without approve right then fails the salesperson check
             // in onCheckSaveDbmodel.
             logger.error(e);
            return ;
        }
        if(dm == null || dm.getRowCount() == 0){ //没有找到相关信息。
            return;
        }
        // Values are read by column name from the first matching row.
        employeename = dm.getItemValue(0,"employeename");
        employeeid = dm.getItemValue(0,"employeeid");
        deptid = dm.getItemValue(0,"deptid");
        deptname = dm.getItemValue(0,"deptname");

    }

    /**
     * 预估毛利
     */
    private void checkGrofit(){
        // The dialog is built over the current header and detail models, not over a fresh reload
        // from the server.
        CheckGrofitDlg dlg = new CheckGrofitDlg(comphead.getDbmodel(),compbody.getDbmodel());
        dlg.pack();
        dlg.setVisible(true);
    }

    /**
     *销售订单执行情况查询
     */
    public void onCheckConRpt(){

        //检查账期的有效性
        if(isCheckOut()){
            // isCheckOut is inherited and reports a closed period. The report is then refused.
            ErrorManager.showError("业务期间已结账，不能完成");
                return ;
        }

        // Pending cell edits are committed first, so the conid read below is the one on screen.
        stopEdit();
        // Opens the sales-order detail report page. The cast requires that page's controller to be
        // a SaConPerDtlRptController.
        SplitpagerunJpane runpage = RunFreepageHelper.onRun("6","XSGL","XSDDZXMX","销售管理.销售订单明细");
        SaConPerDtlRptController controller = (SaConPerDtlRptController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
        // The report is retrieved for this order only, by its header conid. For example, conid 123
        // gives the condition conid=123.
        controller.autoRetrieve("conid="+comphead.getDbmodel().getItemValue(0,"conid"));

    }

    /**
     * 初始化控制器与功能的映射
     */
    public void onInitAuthmap() {
        // Each command text is tied to its button right. The keys are the CMD_ strings themselves,
        // so they must stay equal to the texts that reach the handlers.
        methodauthmap.put(CMD_COPY, AuthConstant.button_sa_sacon_copy);
        methodauthmap.put(CMD_APPROVE, AuthConstant.button_sa_sacon_app);
        methodauthmap.put(CMD_UNAPPROVE, AuthConstant.button_sa_sacon_unapp);
        methodauthmap.put(CMD_DTLSTOP, AuthConstant.button_sa_sacon_dtlstop);
        methodauthmap.put(CMD_CHOPLAN, AuthConstant.button_sa_sacon_choplan);
        methodauthmap.put(CMD_FINI, AuthConstant.button_sa_sacon_fin);
        methodauthmap.put(CMD_CONRPT, AuthConstant.button_sa_sacon_conper);
        methodauthmap.put(CMD_GROFIT, AuthConstant.button_sa_sacon_grofit);

    }

    /**
     * 增加记录后自动填写信息
     *
     * @return 0:处理成功
     */
    protected int onAddedHeadAfter() {
        //多帐套处理
        setHeadTailItemValues(0, "accountsetid",
                              TUserinfo.getCurrentoperator().getAccountsetid());
        // 业务日期
        setHeadTailItemValues(0, "busidate",
                              TUserinfo.getCurrentoperator().getOperatedate());
        //账期年
        String accyear = BusidateToAcc.getAccYearMonth(
                                TUserinfo.getCurrentoperator().getOperatedate()).getAccyear();
        //账期月
        String accmonth = BusidateToAcc.getAccYearMonth(
                              TUserinfo.getCurrentoperator().getOperatedate()).getAccmonth();
        //账期年
        setHeadTailItemValues(0, "accyear", accyear);
        //账期月
        setHeadTailItemValues(0, "accmonth", accmonth);
        //单据状态
        setHeadTailItemValues(0, "usestatus", "0");
        //单据号
        setHeadTailItemValues(0, "billno",
                              BillNoHelper.getBillNo("2", accyear, accmonth));

        //币种
        String fmid = FormoneyManager.getInstance(comphead.getAccountsetid()).getCur_fmid();
        // The default currency comes from the account set's currency manager. The rate set next is
        // looked up for that same id, so a new order starts with a matching currency and rate.
        setHeadTailItemValues(0,"fmid",fmid);
        //汇率
        String exchange = FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(fmid,"exchange");
        setHeadTailItemValues(0,"exchange",exchange);

        // Returning 0 lets the base add continue.
        return 0;
    }

    /**
     * 增加记录后，自动填写信息
     *
     * @return 0／正常，-1／退出
     */
    protected int onAddedTailAfter() {
        //操作员
        setHeadTailItemValues(0, "inputmanid",
                              TUserinfo.getCurrentoperator().getOperatorid());
        //操作员名称
        setHeadTailItemValues(0, "inputmanname",
                              TUserinfo.getCurrentoperator().getOperatorname());
        //操作日期
        setHeadTailItemValues(0, "credate",
                              TUserinfo.getCurrentoperator().getOperatedate());
        //业务员拿不到权限并且是按业务员控制
        if("1".equals(param)){
            // Under salesperson control, a new order defaults to the operator's own employee and
            // department. These are empty strings if getOperatorAuth found no link.
            setHeadTailItemValues(0, "salername",
                                  employeename);
            setHeadTailItemValues(0, "salerid",
                                  employeeid);
            setHeadTailItemValues(0, "deptid",
                                   deptid);
             setHeadTailItemValues(0, "deptname",
                                    deptname);

            // Without the approve right the salesperson name becomes read-only. The flag sits on
            // the column display info, so it stays until it is set again here or in bindSrcdm.
            if (!isappauth) { //没有权限
                comptail.getDbmodel().getDBColumnDisplayInfo("salername").setReadonly(true);
            } else {
                comptail.getDbmodel().getDBColumnDisplayInfo("salername").setReadonly(false);
            }
        }

        // Returning 0 lets the base add continue.
        return 0;
    }

    /**
     * 增加记录一行明细记录（增加一行之后）
     *
     * @return 0／正常，-1／退出
     */
    protected int onAddedBodyAfter() {
        // The current detail row is taken to be the row just added.
        compbody.setItemvalue(compbody.getRow(),"accountsetid",
                               TUserinfo.getCurrentoperator().getAccountsetid());
        // Returning 0 lets the base add continue.
        return 0;
    }

    /**
     * 主表录入信息后增值处理
     *
     * @param row     当前主表行Id
     * @param colname 录入值的列数
     * @param value   录入值内容
     * @return 0／正常， -1／数据有误，通知控制器取消当次行操作
     */
    protected int onHeadItemchangeAfter(int row, String colname, String value) {
       //业务日期
        if (colname.equals("busidate")) {
            //账期年
            TAccyearmonthInfo accYearMonth = BusidateToAcc.getAccYearMonth(value);
                        // An entered date with no accounting period is replaced by the operator's
                        // login date. doInitialPage has already checked that this date maps to a
                        // period, which the second lookup relies on.
                        if (accYearMonth == null) {
                            value = TUserinfo.getCurrentoperator().getOperatedate();
                            setHeadTailItemValues(0, "busidate",value);
                            accYearMonth = BusidateToAcc.getAccYearMonth(value);
                        }
            // The year and month feed a fresh bill number of type "2". Every change of the
            // business date regenerates billno, even within the same period.
            String accyear = accYearMonth.getAccyear();
            //账期月
            String accmonth = accYearMonth.getAccmonth();
            //账期年
            setHeadTailItemValues(0, "accyear", accyear);
            //账期月
            setHeadTailItemValues(0, "accmonth", accmonth);
            //单据号
            setHeadTailItemValues(0, "billno",
                                      BillNoHelper.getBillNo("2",
                                      accyear, accmonth));
        }

        //币种
        if (colname.equals("fmid")) {
            //汇率
            String exchange = FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(value,"exchange");
            // Changing the currency only refreshes the exchange rate and does not recompute the
            // totals. CalculateMoney makes fmid read-only once the details carry a non-zero total.
            setHeadTailItemValues(0,"exchange",exchange);
          }

         // Returning 0 keeps the header edit.
         return 0;
     }

    /**
     * 子表录入项增值处理
     *
     * @param row     当前子表行Id
     * @param colname 录入值的列数
     * @param value   录入值
     * @return 0／正常，-1／数据有误，取消当次行操作
     */
    protected int onBodyItemchangeAfter(int row, String colname, String value) {
        //基本单位改变
        if (colname.equals("goodsunitid")) {
            // The base unit id is copied into the use unit id, and the hook recurses once with
            // goodsuseunitid. That branch re-feeds the current quantity, so quantity, price and
            // money follow the new unit.
            compbody.getDbmodel().setItemValue(row,"goodsuseunitid",value);
            onBodyItemchangeAfter(row,"goodsuseunitid",value);
        }

         //基本单位改变
        else if (colname.equals("goodsunit")) {
            // Only the display name is copied here. The id branch above does the recalculation.
            compbody.getDbmodel().setItemValue(row,"goodsuseunit",value);
        }


        //单位改变
         else  if(colname.equals("goodsuseunitid")){
            String goodsuseqty = compbody.getItemvalue(row, "goodsuseqty");
            // Re-runs the item-changed path with the unchanged use quantity, so that it is
            // converted again under the new unit.
            this.onItemchangedAfter(compbody, row, "goodsuseqty", goodsuseqty);
        }

        // 单位数量一栏
        else if (colname.equals("goodsuseqty")) {
            //单位id
            String goodsuseunitid = compbody.getItemvalue(row,"goodsuseunitid");
            //货品档案id
            String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
            //获得客户
            String customid = comphead.getDbmodel().getItemValue(comphead.getRow(),"customid");
            //获得业务日期
            String busidate = comphead.getDbmodel().getItemValue(comphead.getRow(),"busidate");
            //数量
            UnitDynLoad.converrateQty(compbody,row ,goodsuseunitid,value,"goodsqty");
            // converrateQty writes the base-unit quantity into goodsqty using the row's use unit.
            // It is read back so that the price lookup works on the base quantity.
            String goodsqty = compbody.getDbmodel().getItemValue(row ,"goodsqty");
                    //单价
            String useprice = PriceHelper.getSaPrice(goodsid,customid,busidate,goodsqty,goodsuseunitid);
            // A zero list price keeps the price already on the row. For example, a hand-typed
            // 12.50 survives a quantity change when the price list has no entry for this goods
            // item, customer and date.
            if(DecimalHelper.comparaDecimal(useprice,"0") ==0 ){
                useprice=compbody.getDbmodel().getItemValue(row,"useprice");
            }
            // The price is written to the model, then passed on through onItemchangedAfter so that
            // money is recomputed from it.
            compbody.getDbmodel().setItemValue(row,"useprice",useprice);

                //按单价重新计算金额
                onItemchangedAfter(compbody,row,"useprice",useprice);

        }

        else if (colname.equals("useprice")) {
               // Recomputes the money of this row and the totals of the whole order.
               CalculateMoney(row);
        }

        //货品档案id改变
        else if(colname.equals("goodsid")){
                // A new goods item clears the auxiliary attribute code and name, because the
                // attribute help is limited per goods item (see getBodyHovOtherWheres).
                compbody.getDbmodel().setItemValue(row,"goodsauxcode","");
                compbody.getDbmodel().setItemValue(row,"goodsauxname","");
         }

        // This test is separate from the chain above, so it also runs after the goodsid branch. A
        // change of goods, attribute, store or lot refreshes the stock label for the row.
        if(colname.equals("goodsid")||colname.equals("goodsname")||colname.equals("goodsauxname")||
            colname.equals("goodsauxcode")||colname.equals("storeid")||colname.equals("storename")||
            colname.equals("lotno") ||colname.equals("lotid")){
            setLableInfo(row);
        }

        // Always returns 0, so no body edit is cancelled here.
        return 0;
    }

    /**
     * 子表hov弹出前，和返回前的值来处理
     *
     * @param wherescomp 帮助生成器
     * @param colname    要hov帮助的列名
     * @return 相关查询条件
     */
    protected String getBodyHovOtherWheres(ISppaneComponent wherescomp,
                                           String colname) {

        //子表当前行
        int row = compbody.getRow();
        // With no current detail row, no extra filter is added.
        if (row < 0)
            return "";

        //货品档案id
        String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
        //辅助单位
        if (colname.equals("goodsuseunit")) {

            // Without a chosen goods item, the unit help gets no extra filter.
            if (("" + goodsid).length() == 0)
                return "";

            // Limits the unit help to units in the unit group of the row's goods item. For
            // example, goodsid 42 ends the condition with pub_goods.goodsid=42).
            return
                    " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="
                    + goodsid + ")";

        }
        //此货品对用的辅助属性
        else if (colname.equals("goodsauxname")) {
            if (("" + goodsid).length() == 0)
                return "";
            // Limits the attribute help to attribute classes listed for the row's goods item in
            // pub_goods_dtl.
            return
                    " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid="
                    + goodsid + ")";

        }
        // All other columns use the base filter.
        return super.getBodyHovOtherWheres(wherescomp,colname);
    }

    /**
     * 主表不许为空列
     *
     * @return 主表非空列以西文逗号分隔
     */
    protected String getHeadNoEmptyCol() {
        // Required header columns, as a comma list. onChoosePlan runs the inherited
        // onCheckHeadNoEmptyCol before it opens the plan dialog.
        return "busidate,customname,fmid,arrivaldate,settlemode";
    }

    /**
     * 子表非空列
     *
     * @return 子表非空列以西文逗号分隔
     */
    protected String getBodyNoEmptyCol() {
        // Required detail columns. These include goodsqty, which is derived from goodsuseqty by
        // unit conversion.
        return "goodscode,goodsuseqty,goodsqty,goodsuseunit,useprice";
    }

    /**
     * 子表不许为负数列
     *
     * @return 子表不能为负数列
     */
    protected String getBodyNotNegativeCol() {
        // Only the price is checked for negatives. Quantities are not listed.
        return "useprice";
    }

    /**
     * 删除明细前完成的一些处理
     *
     * @return -1:不继续删除　0:继续删除
     */
    protected int onDeleteBodyBefore() {
        //判断单据状态是否是临时状态
        String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
        // The header status is compared as a number, so only a status equal to 0 lets details be
        // deleted.
        if (DecimalHelper.comparaDecimal(usestatus, "0") != 0) {
            ErrorManager.showError("该单据不是临时状态，不能删除！");
            return -1;
        }

        String status = compbody.getDbmodel().getItemValue(compbody.getRow(),
                "status");
        // A null or empty detail status counts as open. Any other value except "0" blocks the
        // delete.
        if (status != null && !status.equals("") && !"0".equals(status)) {
            ErrorManager.showError("该条数据已经完成或中止，不能删除!");
            return -1;
        }

        // The base check decides once both status checks pass.
        return super.onDeleteBodyBefore();
    }

    /**
     *   子表增新行前完成一些处理
     *
     *   @return
     */
    protected int onAddedBodyBefore() {

        //判断单据是否可以修改

         String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
            // A missing header status blocks adding without a message.
            if(usestatus==null){
                return -1;
            }
            // Codes 3, 2 and 1 mean stopped, finished and approved, and each gets its own message.
            // Only 0, or a code not listed, reaches the base check.
            if(usestatus.equals("3")){
                   ErrorManager.showError("该单据已经中止，不能新增！");
               return -1;
            }

            if(usestatus.equals("2")){
               ErrorManager.showError("该单据已经完成，不能新增！");
               return -1;
              }
            if(usestatus.equals("1")){
               ErrorManager.showError("该单据已经审核，不能新增！");
               return -1;
             }

        return super.onAddedBodyBefore();
    }

    /**
     * 业务保存完成的一些事后处理.
     *
     * @return
     */
    protected int onAfterDoSave() {
        // The base save runs first. With SA.14 set to "1", the order is then approved at once.
        super.onAfterDoSave();

        String r = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SA.14");
        if("1".equals(r)){
           // approval() checks the saved state itself. If the header is still unsaved after the
           // base save, it shows the not-saved message instead of approving.
           approval();
        }
        // Returns 0 whatever the approval outcome.
        return 0;
    }

    /**
     * master and entry are cleared and refilled by each state command before it calls onUpdate.
     * master holds a header conid or "notall"; entry holds a detail condtlid or an empty string.
     */
    String master;
    String entry;

    /**
     * 审批处理
     */
    public void approval() {
        // The base approval runs before the checks below, whatever their outcome.
        super.approval();
            master = "";
            entry = "";

            //判断单据是否可以审批
            String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
            // Checked in order: a null status stops silently, then 1, 2 and 3 each stop with a
            // message. Only 0, or an unlisted code, goes on.
            if (usestatus == null) {
                return;
            }

            if ("1".equals(usestatus)) {
                ErrorManager.showError("该单据已经审核，不需要再审核！");
                return;
            }

            if ("2".equals(usestatus)) {
                ErrorManager.showError("该单据已经完成，不能审核！");
                return;
            }

            if ("3".equals(usestatus)) {
                ErrorManager.showError("该单据已经中止，不能审核！");
                return;
            }

            //检查是否保存输入信息
            if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
                ErrorManager.showError("该单据还没有保存，请先保存！");
                return;
            }
        // Only the header id is sent; entry stays empty for approval.
        master = comphead.getDbmodel().getItemValue(0, "conid");

        // Only the exact reply "+OK" counts as success. Any other text, including an exception
        // text from onUpdate, is shown, and nothing changes locally.
        String cmd = onUpdate(CMD_APPROVE, master, entry);
        if (!cmd.equals("+OK")) {
            ErrorManager.showError("审核失败:" + cmd);
            return;
        }

        //设置单据状态
        setHeadTailItemValues(0, "appmanid",
                              TUserinfo.getCurrentoperator().getOperatorid());
        // 审批日期
        setHeadTailItemValues(0, "appdate",
                              TUserinfo.getCurrentoperator().getOperatedate());
        // 审批人名称
        setHeadTailItemValues(0, "appmanname",
                              TUserinfo.getCurrentoperator().getOperatorname());
        // The local approver fields and status are set here without a reload from the server.
        setHeadTailItemValues(0, "usestatus", "1");

        //设置明细的状态为0
        for (int i = 0; i < compbody.getRowcount(); i++) {
            String goodsid = compbody.getDbmodel().getItemValue(i, "goodsid");

            if (goodsid != null && !goodsid.equals("")) {
                String status = compbody.getDbmodel().getItemValue(i, "status");
                if (status == null || status.equals("")) {
                    compbody.getDbmodel().setItemValue(i, "status", "0");
                    compbody.dataChanged(i);
                }
            }
        }

        //设置dbstatus
        comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        // An approved order is locked in all three panels.
        LockHead(true);
        LockBody(true);
        LockTail(true);
        cardDataChanged();
    }

    /**
     * 弃审处理
     */
    public void unapproval() {

        // As in approval, the base call comes first.
        super.unapproval();
        master = "";
        entry = "";

        //判断单据是否可以弃审
        String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
        if (usestatus == null) {
            return;
        }

        // Only status 0 is refused. 1, 2 and any other code go on to the checks below.
        if (usestatus.equals("0")) {
            ErrorManager.showError("该单据不是审核状态，无法弃审！");
            return;
        }

        //检查是否保存输入信息
        if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
            ErrorManager.showError("该单据还没有保存，请先保存！");
            return;
        }

        //判断是否被发货或下单
        boolean isordered = false;
        // Any detail whose orders value is non-zero blocks unapproval. One such row is enough; the
        // loop keeps scanning, but the result does not change.
        int row = compbody.getDbmodel().getRowCount();

        for (int i = 0; i < row; i++) {
            String orders = compbody.getDbmodel().getItemValue(i, "orders");
            //被下单
            if (DecimalHelper.comparaDecimal(orders, "0") != 0) {
                isordered = true;
            }

        }

        if (isordered) {
            ErrorManager.showError("该单据已经下单，不能弃审！");
            return;
        }

        master = comphead.getDbmodel().getItemValue(0, "conid");

        // The command carries only the header conid; entry stays empty.
        String cmd = onUpdate(CMD_UNAPPROVE, master, entry);
        if (!cmd.equals("+OK")) {
            ErrorManager.showError("审核失败:" + cmd);
            return;
        }

        // On "+OK" the order is reloaded from the server by conid instead of being patched
        // locally, so the statuses shown are the ones the server left.
        qryBusiByPkid(master);

        // All panels are unlocked after the reload.
        LockHead(false);
        LockTail(false);
        LockBody(false);

    }

    /**
     * 明细中止
     */
    public int onDtlStop() {
        //检查账期的有效性
        if(isCheckOut()){
            // Returns -1 on every refusal and 0 on success.
            ErrorManager.showError("业务期间已结账，不能明细中止");
                return -1;
        }

        master = "";
        entry = "";

        String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
        if (usestatus == null) {
            return -1;
        }

        // Checks run in this order: finished, unsaved, already stopped, not approved. Only an
        // approved header reaches the detail step.
        if (usestatus.equals("2")) {
            ErrorManager.showError("该单据已经完成，不能中止！");
            return -1;
        }

        //检查是否保存输入信息
        if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
            ErrorManager.showError("该单据还没有保存，请先保存！");
            return -1;
        }

        if (usestatus.equals("3")) {
            ErrorManager.showError("该单据已经中止，不需继续中止！");
            return -1;
        }

        if (usestatus.equals("0")) {
            ErrorManager.showError("该单据还没有审核，不能中止！");
            return -1;
        }

        // Acts on the detail row currently selected in the grid.
        int row = compbody.getRow();

        //判断是否已经中止
        String status = compbody.getItemvalue(row, "status");
        // A detail already at 2 (stopped) is refused.
        if ("2".equals(status)) {
            ErrorManager.showError("该条明细已经中止");
            return -1;
        }

        //判断是否为最后一条中止
        compbody.getDbmodel().setItemValue(row, "status", "2");
        boolean isAllstop = true;
        for (int i = 0; i < compbody.getRowcount(); i++) {
            if (i == row) {
                continue;
            }

            String goodsid = compbody.getItemvalue(i, "goodsid");
            if (goodsid == null || goodsid.equals("")) {
                continue;
            }

            String status1 = compbody.getDbmodel().getItemValue(i, "status");
            if (status1 != null && !status1.equals("2")) {
                isAllstop = false;
            }

        }
        // With other rows still open, "notall" plus the condtlid stops one detail. When all rows
        // end up stopped, master becomes the header conid, and the same condtlid is sent with it.
        master = "notall";
        entry = compbody.getDbmodel().getItemValue(row, "condtlid");

        if (isAllstop) {
            master = comphead.getDbmodel().getItemValue(0, "conid");
        }

        String cmd = onUpdate(CMD_DTLSTOP, master, entry);
        if (!cmd.equals("+OK")) {
            // On failure the row status is set back to 0, and the reply text is shown.
            compbody.getDbmodel().setItemValue(row, "status", "0");
            ErrorManager.showError("弃审失败:" + cmd);
            return -1;
        }

        if (isAllstop) {
            // Stopping the last open detail stops the whole order (status 3) and locks all panels.
            setHeadTailItemValues(0, "usestatus", "3");
            LockBody(true);
            LockHead(true);
            LockTail(true);
        }

        // The header and the changed detail row are marked saved, so the local status change is
        // not sent again as an edit.
        comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        compbody.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);

        cardDataChanged();
        bodyDataChanged(row);

        // Returns 0 on success.
        return 0;
    }


    /**
     * 完成功能
     * @return
     */
    public int onFini() {

        //判断账期是否过账
        if(isCheckOut()){
            // Returns -1 on every refusal and 0 on success.
            ErrorManager.showError("业务期间已结账，不能完成");
                return -1;
        }

        master = "";
        entry = "";

        String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
        if (usestatus == null) {
            return -1;
        }

        // Only approved orders (1) can be finished. Status 2 gets its own message; every other
        // code gets the generic one.
        if (!usestatus.equals("1")) {
            if (usestatus.equals("2")) {
                ErrorManager.showError("该单据已经完成，不需要再完成！");
                return -1;
            }

            ErrorManager.showError("该单据不是审核状态，无法完成！");
            return -1;
        }

        master = comphead.getDbmodel().getItemValue(0, "conid");

        // Only the header conid is sent; entry stays empty.
        String cmd = onUpdate(CMD_FINI, master, entry);
        if (!cmd.equals("+OK")) {
            ErrorManager.showError("完成失败:" + cmd);
            return -1;
        }

        //设置单据状态
        setHeadTailItemValues(0, "usestatus", "2");

        //设置明细的状态为1
        for (int i = 0; i < compbody.getRowcount(); i++)

        {
            // Each row with a condtlid becomes 1 (finished) unless it is 2 (stopped). (status +
            // "") turns a null status into "null", so such rows are also set to 1. Rows without
            // condtlid are left alone.
            String status = compbody.getDbmodel().getItemValue(i, "status");
            String condtlid = compbody.getDbmodel().getItemValue(i, "condtlid");
            if (condtlid != null && !condtlid.equals("") &&
                !(status + "").equals("2")) {
                compbody.getDbmodel().setItemValue(i, "status", "1");
                compbody.dataChanged(i);
                compbody.getDbmodel().setdbStatus(i, DBTableModel.STATUS_SAVED);
            }
        }

        // The header is marked saved, so the local status change is not sent again as an edit.
        comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);

        // A finished order is locked in all three panels.
        LockBody(true);
        LockHead(true);
        LockTail(true);
        cardDataChanged();

        return 0;
    }

    /**
     * 选择销售计划
     */
    private void onChoosePlan(){

        //检查账期的有效性
        if(isCheckOut()){
            // Picking is refused in a closed period.
            ErrorManager.showError("业务期间已结账，不能选择销售计划");
               return ;
        }

        //判断必输列是否为空
        if(onCheckHeadNoEmptyCol(comphead.getDbmodel())==-1){
         return ;
        }

        //子表停止编辑
        compbody.stopEdit();
        //已有明细时不能勾兑
        for(int i=0;i<compbody.getRowcount();i++){
            // Every existing row must still have dbStatus 1; any other value means the order
            // already has details, and picking is refused. For example, a grid holding one row
            // loaded from the server is rejected.
            int dbs = compbody.getDbmodel().getdbStatus(i);
            if(dbs !=  1){
                ErrorManager.showError("该单据已经存在明细，不能勾兑！");
                return ;
            }

        }
        String salerid="";
        // Under salesperson control without the approve right, the dialog gets the operator's
        // employee id, or "0" when no employee is linked. Otherwise salerid stays empty.
        if("1".equals(param)&&!isappauth){
            if(employeeid.length()>0){
                salerid=employeeid;
            }
            else{
                salerid ="0";
            }
        }

        Pagedefine page = Pagefactory.createPage("销售管理.销售计划勾兑");
        SaConTickDialog dlg = new SaConTickDialog(page, true,salerid);
        dlg.pack();
        dlg.setVisible(true);

        //看用户是否取消勾兑.
        if (dlg.getDialogResult() != SaConTickDialog.RESULT_AFFIRMED) {
               return;
        }

         // The picked rows are bound first; the inherited setHeadTickRead is called afterwards.
         bindSrc(dlg.getSrcdm());
         setHeadTickRead();

    }

    /**
     * 从勾兑项目填入到数据库
     * @param srcdm
     * @return
     */
    private int bindSrc(DBTableModel srcdm){
        //清除原有信息.
        compbody.getDbmodel().clearAll();
        // All existing detail rows were cleared above. Only source rows with checkflag "1" and a
        // non-empty tickqty become detail rows; checkflag must be non-null for every source row.
        int rows = srcdm.getRowCount();
        for (int i = 0; i < rows; i++) {

            // row is read before appendRow, so it is the index the appended row takes.
            int row = compbody.getRowcount();
            //构造勾兑标志
            String checkflag = srcdm.getItemValue(i, "checkflag");
            if (checkflag.equals("1")) {

                String tickqty = srcdm.getItemValue(i, "tickqty");
                if (tickqty == null || tickqty.equals("")) {
                    continue;
                }

                //只有勾兑上的处理..

                //增加一行
                compbody.getDbmodel().appendRow();

                // The picked quantity in use units, tickuseqty, becomes goodsuseqty. tickqty
                // serves only as the presence test above.
                String goodsuseqty= srcdm.getItemValue(i,"tickuseqty");

                //勾兑上的会显示到表体,并默认勾兑上
                compbody.getDbmodel().setItemValue(row, "conid", comphead.getDbmodel().getItemValue(0,"conid"));

                compbody.getDbmodel().setItemValue(row, "goodsuseqty", srcdm.getItemValue(i, "tickuseqty"));
                //电帐套id
                compbody.getDbmodel().setItemValue(row, "accountsetid", comphead.getAccountsetid());
                //货品档案id
                compbody.getDbmodel().setItemValue(row, "goodsid", srcdm.getItemValue(i, "goodsid"));
                //货品编号.
                compbody.getDbmodel().setItemValue(row, "goodscode", srcdm.getItemValue(i, "goodscode"));
                //货品名称
                compbody.getDbmodel().setItemValue(row, "goodsname", srcdm.getItemValue(i, "goodsname"));
                //基本单位id
                compbody.getDbmodel().setItemValue(row, "goodsunitid", srcdm.getItemValue(i, "goodsunitid"));
                //基本单位
                compbody.getDbmodel().setItemValue(row, "goodsunit", srcdm.getItemValue(i, "goodsunit"));

                //销售单位
                compbody.getDbmodel().setItemValue(row, "goodsuseunit",
                                                   srcdm.getItemValue(i, "goodsuseunit"));
                //销售单位id
                compbody.getDbmodel().setItemValue(row, "goodsuseunitid",
                                                   srcdm.getItemValue(i, "goodsuseunitid"));
                //销售换算率
                compbody.getDbmodel().setItemValue(row, "converrate",
                                                   srcdm.getItemValue(i, "converrate"));

               //类别
              compbody.getDbmodel().setItemValue(row, "goodstype",srcdm.getItemValue(i, "goodstype"));
              //辅助属性编号
              compbody.getDbmodel().setItemValue(row, "goodsauxcode",srcdm.getItemValue(i, "goodsauxcode"));
              //辅助属性
              compbody.getDbmodel().setItemValue(row, "goodsauxname",srcdm.getItemValue(i, "goodsauxname"));

                //来源单据类型
                compbody.getDbmodel().setItemValue(row, "sourcetable", "21");

                //来源单据Id
                compbody.getDbmodel().setItemValue(row, "sourceid",srcdm.getItemValue(i, "plandtlid"));

                //设定当前行
                compbody.setRow(row);
                //处理计算
                //按勾兑来源填写业务员和部门
                if("0".equals(param)||isappauth){
                    // Without salesperson control, or with the approve right, the header
                    // salesperson and department are copied from each picked row in turn. When the
                    // picked rows name two salespeople, the header keeps the last one.
                    setHeadTailItemValues(0,"salerid",srcdm.getItemValue(i, "salerid"));
                    setHeadTailItemValues(0,"salername",srcdm.getItemValue(i, "salername"));
                    setHeadTailItemValues(0,"deptid",srcdm.getItemValue(i, "deptid"));
                    setHeadTailItemValues(0,"deptname",srcdm.getItemValue(i, "deptname"));
                }

                // The quantity is passed through onItemchangedAfter, the same call the unit-change
                // branch makes for its recalculation, with sourcetable "21" and sourceid set
                // above.
                this.onItemchangedAfter(compbody,row,"goodsuseqty",goodsuseqty);

                }
        }
        //主表设为修改状态
        if (comphead.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_SAVED) {
            // A saved header is switched to modified, so the new details are saved with it.
            comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
        }

        //重新设定焦点.
        compbody.setRow(0);
        // Focus and the stock label return to the first row.
        setLableInfo(0);
        return 0;

    }

    /**
     * 保存数据时进行的附加检查。
     *
     * @param masterdm
     * @param dtldm
     * @return
     */
    protected int onCheckSaveDbmodel(DBTableModel masterdm, DBTableModel dtldm) {

        //数据不需要保存
        if (masterdm.getdbStatus(0) == DBTableModel.STATUS_SAVED) {
            // An unchanged header skips every check below, including the credit and date checks.
            return 0;
        }

        //判断一下业务员代码是否为空
        if("1".equals(param)){
            // Under salesperson control, a user without the approve right must have a salesperson.
            // An empty salerid means getOperatorAuth found no employee link.
            String salerid = masterdm.getItemValue(0,"salerid");
            if(!isappauth&&salerid.equals("")){
                ErrorManager.showError("请联系系统管理员，在职员管理功能维护您本人与系统中职员的关系");
                return -1;
            }

        }

        // This local param shadows the field. From here on it holds SA.03, the credit-limit mode.
        SysparamManager manager = SysparamManager.getInstance(comphead.getAccountsetid());
        String param = manager.getSysParam("SA.03");

        String customid = masterdm.getItemValue(0, "customid");
        // beyonddebt is the amount by which the customer's debt exceeds the credit limit. Only a
        // positive value triggers the SA.03 rule.
        String beyonddebt = CreAndArrHelper.getBeyondDebt(customid);

        //需要判断
        if (param.equals("1")) //只提示.
        {
            // Mode "1" asks and continues only on OK. Mode "2" refuses outright and shows the
            // excess; for example, 500 over the limit puts 500 in the message. Any other mode
            // skips the credit check.
            if (DecimalHelper.comparaDecimal(beyonddebt, "0") > 0) {
                int r = JOptionPane.showConfirmDialog(null,
                        "该客户的欠款已超过信用额度，是否继续?", "询问",
                        JOptionPane.OK_CANCEL_OPTION);
                if (r != JOptionPane.OK_OPTION) { //不继续
                    return -1;
                }
            }
        } else if (param.equals("2")) //不让继续
        {
            if (DecimalHelper.comparaDecimal(beyonddebt, "0") > 0) {
                ErrorManager.showError("该客户的欠款已超过信用额度 " + beyonddebt +
                                       "元！");
                return -1;
            }
        }

        // Each detail row with a goods item that uses auxiliary attributes must have one chosen.
        // The first row that lacks it stops the save.
        int count = dtldm.getRowCount();
        for(int i=0;i<count;i++){
            if(checkGoodsaux(i,dtldm)==-1){
                return -1;
            }
        }

        // An arrival date before the business date stops the save.
        boolean isbefore = checkArrivaldate();
        if(isbefore){
            ErrorManager.showError("到货日期不能在业务日期之前");
            return -1;
        }

        // The base checks run only after all checks here pass.
        return super.onCheckSaveDbmodel(masterdm, dtldm);
    }

    /**
     * 判断到货日期不能在业务日期之前
     * @return
     */
    private boolean checkArrivaldate(){
        //取业务日期
        String busidate = comphead.getItemvalue(0, "busidate");
        //如到货期
        String arrivaldate = comphead.getItemvalue(0,"arrivaldate");

        // Both dates must be in yyyy-MM-dd form. Arrival on the same day or later returns false,
        // because the comparison is >=.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try{
            Date dt1 = df.parse(arrivaldate);
            Date dt2 = df.parse(busidate);
            if(dt1.getTime()>=dt2.getTime()){
                return false;
            }
            return true;
        }
        catch(Exception e){
            e.printStackTrace();
        }

          // A parse failure prints the stack trace and ends here with true, so the caller refuses
          // the save with the arrival-date message.
          return true;
    }


    /**
     * 翻页等处理后改变一些状态
     */
    protected void afterPrevNext() {
        // The base paging runs first, then locks are set for the record now shown.
        super.afterPrevNext();

        //判断是否需要控制只读属性.
        String usestatus = comphead.getItemvalue(0, "usestatus");
        // usestatus must be non-null here. Any status other than 0 locks all three panels; 0
        // unlocks them.
        if (!usestatus.equals("0")) {
            LockHead(true);
            LockBody(true);
            LockTail(true);
        } else {
            LockHead(false);
            LockBody(false);
            LockTail(false);
        }
    }

    /**
     * 覆盖
     * @return
     */
     public String getOtherWheres(){
        // Builds the list filter. Without salesperson control, or with the approve right, all
        // orders are listed; otherwise only the operator's own. For example, employeeid 15 gives
        // "1=1 and  salerid=15", and no linked employee gives salerid=0.
        String wheres = "1=1";
        if("0".equals(param)){
            return wheres;
        }
        if (!isappauth) {
            if(employeeid.equals("")){
                return wheres+" and salerid=0";
            }
            return wheres + " and  salerid="+employeeid;
        } else {
            return wheres;
        }

    }

    /**
    * 发送命令
    * @param cmd 命令
    * @param master 主单Id/All
    * @param entry 子单Id
    * @return +OK /错误内容。
    */
   public String onUpdate(String cmd,String master,String entry){
       // Sends one request: the command word, then a parameter block with master, entry and the
       // header's accounting year and month.
       ClientRequest req = new ClientRequest("SA:销售订单命令处理");
       req.addCommand(new StringCommand(cmd));
       //参数
       ParamCommand pc = new ParamCommand();
       pc.addParam("master",master);
       pc.addParam("entry",entry);
       //增加年月参数.
       pc.addParam("accyear", comphead.getItemvalue(0, "accyear"));
       pc.addParam("accmonth", comphead.getItemvalue(0, "accmonth"));
       req.addCommand(pc);
       ServerResponse resp = null;
       try {
           // A send failure returns the exception text. Callers treat that like a server error,
           // because it is not "+OK".
           resp = SendHelper.sendRequest(req);
       } catch (Exception e) {
           e.printStackTrace();
           return e.toString();
       }
       // The callers take the reply's command text "+OK" as success.
       return resp.getCommand();
  }

  /**
   * Sets row money to useprice × goodsuseqty, rounded to 2 places, then sums money over all rows
   * into total and curtotal (total × exchange). For example, 12.5 × 3 gives 37.50; with a second
   * row of 10.00 and a rate of 6.5, total is 47.50 and curtotal is 308.75.
   */
  public void CalculateMoney(int row){//row当前行
         // 主表当前行
       int mrow = comphead.getRow();
       //单价
       String useprice = compbody.getDbmodel().getItemValue(row, "useprice");
       //单位数量
       String goodsuseqty = compbody.getDbmodel().getItemValue(row, "goodsuseqty");
       //结算金额
       compbody.getDbmodel().setItemValue(row,"money","");
       // Money is cleared first. A row without a use quantity therefore ends with empty money, and
       // the totals are not recomputed in that call.
       if(goodsuseqty==null||goodsuseqty.equals(""))
             return ;
       String money =DecimalHelper.multi(useprice, goodsuseqty, 2);
       //设置本行money
       compbody.getDbmodel().setItemValue(row,"money",money);
       //汇率
       String exchange = comphead.getDbmodel().getItemValue(0, "exchange");
       // A missing exchange rate counts as 1.
       if(exchange == null || exchange.equals("")){
        exchange = "1";
       }
         // 合计
         String total="";
         //本位币合计
         String curtotal ="";
        //有明细的时候不能修改币种.
        boolean dtlhasmoney = false;

        // curtotal is recomputed on each pass from the running total. After the loop it equals the
        // full total times the rate.
        for (int i = 0; i < compbody.getRowcount(); i++) {
           String smoney = compbody.getDbmodel().getItemValue(i, "money");
           total = DecimalHelper.add(total,smoney,2);
           curtotal = DecimalHelper.multi(total,exchange,2);
        }

        // Any non-zero total marks the details as carrying money.
        if(DecimalHelper.comparaDecimal(total,"0")!=0){
           dtlhasmoney = true;
         }
       // The totals are written to the header row that is current in comphead.
       setHeadTailItemValues(mrow,"total",total);
       setHeadTailItemValues(mrow,"curtotal",curtotal);
        // Once the details carry a non-zero total, the currency becomes read-only; a zero total
        // unlocks it again.
        comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(dtlhasmoney);

    }

     /**
     * 复制完后清空审批信息。
     */
    protected void onCopyAfter(){
        // After the base copy, the approver id, name and date are cleared.
        super.onCopyAfter();
        setHeadTailItemValues(0,"appmanid","");
        setHeadTailItemValues(0,"appmanname","");
        setHeadTailItemValues(0,"appdate","");
    }

     /**
      * Detail columns not carried into a copy: status, the source link, and the orders, invoiced
      * and storage quantities.
      */
     protected String getBodyNotCopyCols() {
        return "STATUS,SOURCEID,SOURCETABLE,ORDERS,INVOICEQTY,STORAGEQTY";
    }

    /**
     * 从外部勾兑来源生成订单
     * @param rows
     * @param tickdm
     */
    public void bindSrcdm(int[] rows,DBTableModel tickdm){

        //新增的处理
        this.doAdded(comphead,new CompEventDefine("命令:新增记录"));
        //停止编辑
        stopEdit();

        //按业务员控制
        if("1".equals(param)){
            // Under salesperson control the new order gets the operator's employee. Otherwise the
            // salesperson comes from the first selected source row, so rows must hold at least one
            // index.
            setHeadTailItemValues(0,"salerid",employeeid);
            setHeadTailItemValues(0,"salername",employeename);

          if (!isappauth) { //没有权限
            comptail.getDbmodel().getDBColumnDisplayInfo("salername").setReadonly(true);
          } else {
            comptail.getDbmodel().getDBColumnDisplayInfo("salername").setReadonly(false);
          }
        }
        else{
            setHeadTailItemValues(0,"salerid",tickdm.getItemValue(rows[0], "salerid"));
            setHeadTailItemValues(0,"salername",tickdm.getItemValue(rows[0], "salername"));
        }

        // The department always comes from rows[0] and overwrites any default set when the record
        // was added.
        setHeadTailItemValues(0,"deptid",tickdm.getItemValue(rows[0], "deptid"));
        setHeadTailItemValues(0,"deptname",tickdm.getItemValue(rows[0], "deptname"));
        // Refreshes the header card before the details are rebuilt.
        cardDataChanged();

        //清空子表所有记录
        compbody.getDbmodel().clearAll();
        for (int i = 0; i < rows.length; i++) {
            int row = compbody.getDbmodel().getRowCount();
            // Each index in rows picks a row of tickdm. Each becomes one detail row that links to
            // plandtlid with source table "21" and takes its use quantity from remuseqty, which is
            // then recalculated through onItemchangedAfter.
            compbody.getDbmodel().appendRow();
            //设置新增行的数据
            //单据号
            compbody.getDbmodel().setItemValue(row, "conid",comphead.getDbmodel().getItemValue( 0,"conid"));
            //电帐套id
            compbody.getDbmodel().setItemValue(row, "accountsetid",
                                               TUserinfo.getCurrentoperator().
                                               getAccountsetid());
            //来源单据类型
            compbody.getDbmodel().setItemValue(row, "sourcetable", "21");
            //来源单据Id
            compbody.getDbmodel().setItemValue(row, "sourceid",
                                               tickdm.getItemValue(rows[i], "plandtlid"));
            //货品档案id
            compbody.getDbmodel().setItemValue(row, "goodsid",
                                               tickdm.getItemValue(rows[i], "goodsid"));
            //货品编号
            compbody.getDbmodel().setItemValue(row, "goodscode",
                                               tickdm.getItemValue(rows[i], "goodscode"));
            //货品名称
            compbody.getDbmodel().setItemValue(row, "goodsname",
                                               tickdm.getItemValue(rows[i], "goodsname"));
            //类别
            compbody.getDbmodel().setItemValue(row, "goodstype",
                                               tickdm.getItemValue(rows[i], "goodstype"));
            //基本单位id
            compbody.getDbmodel().setItemValue(row, "goodsunitid",
                                               tickdm.getItemValue(rows[i], "goodsunitid"));
            //基本单位
            compbody.getDbmodel().setItemValue(row, "goodsunit",
                                               tickdm.getItemValue(rows[i], "goodsunit"));

            //销售单位id
            compbody.getDbmodel().setItemValue(row, "goodsuseunitid",
                                               tickdm.getItemValue(rows[i], "goodsuseunitid"));

            //销售单位
            compbody.getDbmodel().setItemValue(row, "goodsuseunit",
                                               tickdm.getItemValue(rows[i], "goodsuseunit"));

            //辅助编号。
            compbody.getDbmodel().setItemValue(row, "goodsauxcode",
                                               tickdm.getItemValue(rows[i], "goodsauxcode"));

            //辅助属性
            compbody.getDbmodel().setItemValue(row, "goodsauxname",
                                               tickdm.getItemValue(rows[i], "goodsauxname"));

            //单位数量
            compbody.getDbmodel().setItemValue(row, "goodsuseqty",
                                               tickdm.getItemValue(rows[i], "remuseqty"));
            //处理计算
            this.onItemchangedAfter(compbody,row,"goodsuseqty",tickdm.getItemValue(rows[i], "remuseqty"));
        }

        // Focus returns to the first detail row.
        compbody.setRow(0);

    }


    /*
     *
     * 删除之前
     * */
    protected int onDeleteHeadBefore() {
        // (usestatus + "") lets a null status through as "null", which is refused like every
        // status other than 0.
        String usestatus = comphead.getDbmodel().getItemValue(0,"usestatus");
        if (!(usestatus + "").equals("0")) {
            ErrorManager.showError("该单据不是临时状态，无法删除！");
            return -1;

        }

        //判断是否有明细已经中止。
        for (int i = 0; i < compbody.getRowcount(); i++) {

            // A stopped detail blocks deleting the whole order. The message counts rows from 1.
            String status = compbody.getDbmodel().getItemValue(i, "status");
            if ((status + "").equals("2")) {
                ErrorManager.showError("第" + (i + 1) + "条数据已经中止，不能删除!");
                return -1;
            }
        }

        // The base check decides once no detail is stopped.
        return super.onDeleteHeadBefore();

    }



    protected int onBodyRowchangedAfter(ISppaneComponent eventcomp, int orirow,
                                        int row) {
              // The stock label follows the new row only when the event comes from the detail
              // grid. The lock logic below runs for any component.
              if(eventcomp.equals(compbody)){
                  setLableInfo(row);
             }
             String status = compbody.getDbmodel().getItemValue(row,"status");
             String usestatus = comphead.getDbmodel().getItemValue(0,"usestatus");
             // On orders with status 0, the body is locked while a stopped detail (2) is selected
             // and unlocked for any other row. On other orders the lock is left as it was.
             if((usestatus+"").equals("0")){

                  if("2".equals(status)){
                     LockBody(true);
               }
                 else{
                     LockBody(false);
                }
             }

        // The header is refreshed on every row change.
        comphead.dataChanged();

        return super.onBodyRowchangedAfter(eventcomp, orirow, row);
    }


    /*
     * 是否是显示即时库存
     * */
    protected boolean isAddBusiLable() {
        // Turns on the inherited business label, which setLableInfo fills with stock information
        // through getJlb.
        return true;
    }

      /**
     * 动态显示相关信息到标签上(同时就是选中一行)
     *
     * @param row int
     */
    private void setLableInfo(int row) {
        // The label is cleared first, so a negative row leaves it blank.
        this.getJlb().setText("");
        if (row < 0)
            return;
        //货品档案id
        String goodsid = compbody.getItemvalue(row, "goodsid");
        //货品名称
        String goodsname = compbody.getItemvalue(row, "goodsname");
         //类别
        String goodstype = compbody.getItemvalue(row, "goodstype");
        //辅助属性编号
        String goodsauxcode = compbody.getItemvalue(row, "goodsauxcode");
        //辅助属性
        String goodsauxname = compbody.getItemvalue(row, "goodsauxname");

        //取即时库存
        String info = GoodsManger.getStockQty(goodsid,goodsname,"",goodstype,goodsauxname,"","",goodsauxcode,"","","","","","");
        // Stock is looked up by goods id, name, type and auxiliary attribute name and code. The
        // other arguments are passed as empty strings.
        this.getJlb().setText(info);
    }

      /////////////////////////////////////////////////////
     //                 需要重载的方法                  //
    ////////////////////////////////////////////////////

    /**
     *得到主单删除的命令.
     * */
    protected String getMasterDeleteCommand() {
        // Server command used when a whole order is deleted.
        return "SA:销售订单总单删除处理";
    }

    /**
     * 得到子单删除的处理.
     * */
    protected String getDetailDeleteCommand() {
        // Server command used when a detail row is deleted.
        return "SA:销售订单删除处理";
    }

    //  保存的命令。
    protected String getSaveCommand() {
      // Server command used when the order is saved.
      return "SA:销售订单保存处理";
    }

    /**
     * 取得主表当前记录的核算期
     *
     * @return TAccyearmonthInfo
     */
    protected TAccyearmonthInfo getAccyearMonth() {
        //得到业务发生日期
        String busidate = comphead.getDbmodel().getItemValue(0, "busidate");
        //若为空则取当前登陆操作员的业务日期

        if (busidate == null || busidate.length() == 0)
            busidate = TUserinfo.getCurrentoperator().getOperatedate();

        //获得账期
        return BusidateToAcc.getAccYearMonth(busidate);
    }

     /**
     * 子表删除后的处理
     * @param eventcomp 控制器
     * @return 0:继续进行父处理
     */
    protected int onDeleteBodyAfter(ISppaneComponent eventcomp){
        // 合计
         String total="";
         //本位币合计
         String curtotal ="";
               //汇率
        String exchange = comphead.getDbmodel().getItemValue(0, "exchange");
        // Recomputes total and curtotal from the remaining rows, in the same way as
        // CalculateMoney. A missing exchange rate counts as 1, and the currency lock is not
        // touched.
        if(exchange == null || exchange.equals("")){
         exchange = "1";
        }

        for (int i = 0; i < compbody.getRowcount(); i++) {
           String smoney = compbody.getDbmodel().getItemValue(i, "money");
           total = DecimalHelper.add(total,smoney,2);
           curtotal = DecimalHelper.multi(total,exchange,2);
         }

          // Totals go to header row 0, and the card is refreshed before the base handling runs.
          setHeadTailItemValues(0,"total",total);
          setHeadTailItemValues(0,"curtotal",curtotal);
        cardDataChanged();

        return super.onDeleteBodyAfter(eventcomp);

    }

     /**
     * 有些列要限定在某一个页面中使用.
     * @return 能管理的列
     */
    protected String getLimitCol(){
        // Detail columns that the base controller limits, named as in the detail grid.
        return "goodsname,goodsauxname";
    }

     /**
     * 当数量，或者单价变化后将被使用到的控件
     * @return 子表控制器 或 null
     */
    protected Compbase getCalcComp() {
        // The detail grid is the component whose quantity and price changes lead to calculation.
        return compbody;
    }


    /**
     * 获取,当这些列的值变化后,将被计算的列.
     *
     * @return 字符窜
     *   col1 , col2 , col3
     */
    protected String getCalculateCols() {
        // goodsuseqty and useprice are the two inputs of the money formula in CalculateMoney.
        return "goodsuseqty,useprice";
    }

    /**
     * Returns -1 and shows a message when row i has a goods item with auxiliary attributes but no
     * attribute name. Rows without goodsid, and goods without auxiliary attributes, return 0.
     */
    private int checkGoodsaux(int i,DBTableModel dtldm){
      String goodsid = dtldm.getItemValue(i,"goodsid");
        if(goodsid == null || goodsid.equals("")){
            return 0;
        }

        String goodsname = dtldm.getItemValue(i,"goodsname");

      if(GoodsManger.isGoodsAuxed(goodsid)){
          String goodsauxname = dtldm.getItemValue(i,"goodsauxname");
          if(goodsauxname == null || goodsauxname.equals("")){
          CMessageDialog.errorMessage("提示","货品"+goodsname+"指定了辅助属性，请选择辅助属性");
          return -1;
          }
      }

        return 0;
  }

  /**
   * 检查是否进行辅助属性编辑
   * @param row 表格行
   * @param colname 列名
   * @return -1:不允许编辑当前列
   */
  protected int onBeforeTableEdit(int row,String colname){

     // Editing the attribute cell is refused when the row's goods item has no auxiliary
     // attributes. All other columns go to the base check.
     if(colname.equals("goodsauxname")){
        String goodsid = compbody.getItemvalue(row,"goodsid");
        if(!GoodsManger.isGoodsAuxed(goodsid)){
            return -1;
        }
     }
      return super.onBeforeTableEdit(row,colname);
  }


    /**
     * 勾兑方式录单时的限定列
     * @return
     */
    protected String getTickLimitCol() {
        // Column the base controller limits when an order is entered by picking from a plan.
        return "goodscode";
    }
}
