/*
 * Drives the edit screen for an other-inbound stock bill: it fills head, tail and line defaults
 * when a bill is added or copied, re-derives the account period, bill number, quantities, money
 * and stock label as fields change, and validates the bill before the framework saves it. Approval
 * and unapproval each send the same server command with the bill's inid and account year and
 * month, then reload the bill by inid and lock or unlock the head, body and tail. The head field
 * usestatus gates the flow: "1" blocks line adds, line and bill deletes and re-approval, and
 * navigation locks all panes unless it is "0". Opening the page is refused unless the business
 * start period is set, the business system flag is "1" and the operator date maps to a period.
 */
package com.callebex.tfn.st.stin;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.LotHelper.LotHelperService;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

/**
 * 其他入库单Controller
 *
 */
public class StInController extends BREditmodeController {

    /**
     * Command names used as keys in methodauthmap; onInitAuthmap maps each one to its button
     * permission.
     */
    private static String cmd_app = "审核";
    private static String cmd_unapp = "弃审";
    private static String cmd_copy = "复制";

    @Override
    public void onInitAuthmap() {
        methodauthmap.put(cmd_app, AuthConstant.button_st_stin_app);
        methodauthmap.put(cmd_unapp, AuthConstant.button_st_stin_unapp);
        methodauthmap.put(cmd_copy, AuthConstant.button_st_stin_copy);
        super.onInitAuthmap();
    }

    /**
     * 复制后的业务处理
     */
    @Override
    protected void onCopyAfter() {
        // After the superclass copy, the approval man id, name and date are blanked, so the copy
        // does not carry the source bill's approval.
        super.onCopyAfter();
        setHeadTailItemValues(0, "appmanid", "");
        setHeadTailItemValues(0, "appmanname", "");
        setHeadTailItemValues(0, "appdate", "");

        // Each copied line is made current and passed through onAddedBodyAfter, which reads
        // compbody.getRow(), so every line gets the current operator's accountsetid just as a
        // newly added line would.
        for (int i = 0; i < compbody.getRowcount(); i++) {
            compbody.setRow(i);

            onAddedBodyAfter();
        }
    }

    @Override
    public int doInitialPage() {


        //当前业务启用期间
        TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator()
        .getAccountsetid());
        // The three checks run in this order and the first failure returns -100 without calling
        // the superclass; a null or empty year or month counts as unset.
        if (null == info.getAccyear() || "".equals(info.getAccyear()) ||
        null == info.getAccmonth() || "".equals(info.getAccmonth())) {
            CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
            return -100;
        }

        //判断业务系统是否启用
        String busicheckout = TAccountsetInfo.getAccountset(
        TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
        if (!"1".equals(busicheckout)) {
            CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
            return -100;
        }

        //若当前登录日期在业务启用期间之前不能打开业务系统
        info = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
        // The info variable is reused here; a null result for the operator date is treated as a
        // date before the business start period, as the message says.
        if (info == null) {
            CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
            return -100;

        }

        return super.doInitialPage();
    }

    @Override
    protected int onAddedHeadAfter() {
        // 新增单据的时候，给关键字段设置默认值
        String date = TUserinfo.getCurrentoperator().getOperatedate();
        String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
        String accyear = BusidateToAcc.getAccYearMonth(date).getAccyear();
        String accmonth = BusidateToAcc.getAccYearMonth(date).getAccmonth();
        String billno = BillNoHelper.getBillNo("3", accyear, accmonth);
        setHeadTailItemValues(0, "busidate", date);
        setHeadTailItemValues(0, "billno", billno);
        setHeadTailItemValues(0, "usestatus", "0");
        setHeadTailItemValues(0, "intypes", "1");
        setHeadTailItemValues(0, "accountsetid", accountsetid);
        setHeadTailItemValues(0, "accyear", accyear);
        setHeadTailItemValues(0, "accmonth", accmonth);
        return super.onAddedHeadAfter();
    }

    @Override
    protected int onAddedTailAfter() {
        // 新增单据的时候，给关键字段设置默认值
        setHeadTailItemValues(0, "inputmanname", TUserinfo.getCurrentoperator().getOperatorname());
        // The input man and creation date come from the current operator at the moment the tail is
        // added.
        setHeadTailItemValues(0, "inputmanid", TUserinfo.getCurrentoperator().getOperatorid());
        setHeadTailItemValues(0, "credate", TUserinfo.getCurrentoperator().getOperatedate());
        return super.onAddedTailAfter();
    }

    @Override
    protected int onAddedBodyAfter() {
        // The row is the current body row, which onCopyAfter sets before each call.
        int row=compbody.getRow();
        // 明细行新增单据的时候，给关键字段设置默认值
        String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
        compbody.setItemvalue(row, "accountsetid", accountsetid);
        return super.onAddedBodyAfter();
    }

    @Override
    protected String getMasterDeleteCommand() {
        return "ST:其他入库单删除单据";
    }

    @Override
    protected String getSaveCommand() {
        return "ST:其他入库单保存";
    }

    @Override
    protected int onHeadItemchangeAfter(int row, String colname, String value) {
        if (colname.equals("busidate")) {
            // An empty date leaves the period and the bill number unchanged.
            if ((value + "").equals("")) {

            } else {

                TAccyearmonthInfo info = BusidateToAcc.getAccYearMonth(value);
                // A date with no matching period is replaced by the operator date, which is
                // written back to the head and looked up again, so accyear and accmonth always
                // come from a date that has a period.
                if (info == null) {
                    value = TUserinfo.getCurrentoperator().getOperatedate();
                    setHeadTailItemValues(0, "busidate", value);
                    info = BusidateToAcc.getAccYearMonth(value);
                }

                String accyear = info.getAccyear();
                String accmonth = info.getAccmonth();
                setHeadTailItemValues(0, "accyear", accyear);
                setHeadTailItemValues(0, "accmonth", accmonth);
                // The bill number is regenerated on every non-empty date change, even when the
                // period stays the same.
                setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("3", accyear, accmonth));
            }
            //当仓库变化时，把货位货号设为空
        } else if (colname.equals("storeid")) {
            for (int i = 0; i < compbody.getRowcount(); i++) {
                String goodsid = compbody.getItemvalue(i, "goodsid");
                // Lines with no goodsid are skipped; every other line loses posid and posno, so a
                // position picked under the old store does not remain.
                if (goodsid == null || goodsid.length() == 0) {
                    continue;
                }

                compbody.setItemvalue(i, "posid", "");
                compbody.setItemvalue(i, "posno", "");
            }
        }
        return super.onHeadItemchangeAfter(row, colname, value);
    }

    /**
     * 单身值改变后
     */
    @Override
    protected int onBodyItemchangeAfter(int row, String colname, String value) {

        //单位变化
        if (colname.equals("goodsunitid")) {
            // A goodsunitid change is mirrored into goodsuseunitid, and the method recurses with
            // that column, so the quantity conversion below runs for the new unit.
            compbody.getDbmodel().setItemValue(row, "goodsuseunitid", value);
            onBodyItemchangeAfter(row, "goodsuseunitid", value);
        } else if (colname.equals("goodsunit")) {
            compbody.getDbmodel().setItemValue(row, "goodsuseunit", value);
        } else if (colname.equals("goodsuseunitid")) {
            String goodsuseqty = compbody.getItemvalue(row, "goodsuseqty");
            //数量为空
            if (goodsuseqty == null || goodsuseqty.equals("")) {
                return -1;
            }
            // converrateQty gets the row's unit id and use quantity and writes the converted
            // result into the goodsqty column.
            UnitDynLoad.converrateQty(compbody, row, value, goodsuseqty, "goodsqty");
            //数量变化
        } else if (colname.equals("goodsuseqty")) {
            String goodsuseunitid = compbody.getItemvalue(row, "goodsuseunitid");
            // A quantity change converts goodsqty with the row's current unit, then re-fires the
            // price handling through onItemchangedAfter with the stored useprice, so money follows
            // the new quantity.
            UnitDynLoad.converrateQty(compbody, row, goodsuseunitid, value, "goodsqty");

            String useprice = compbody.getDbmodel().getItemValue(row, "useprice");
            onItemchangedAfter(compbody, row, "useprice", useprice);
            //单价变化
        } else if (colname.equals("useprice")) {
            String useprice = compbody.getDbmodel().getItemValue(row, "useprice");
            String goodsuseqty = compbody.getDbmodel().getItemValue(row, "goodsuseqty");

            //先清空金额
            compbody.getDbmodel().setItemValue(row, "money", "");

            if (useprice == null || goodsuseqty == null || goodsuseqty.equals("")
                    || useprice.equals("")) {
                return -1;
            }
            // For example, price 12.5 times quantity 3 gives 37.5, computed with the precision
            // argument 2.
            String money = DecimalHelper.multi(useprice, goodsuseqty, 2);
            compbody.getDbmodel().setItemValue(row, "money", money);

            //批号
        } else if (colname.equals("lotno")) {
            String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
            // A non-empty lot number is resolved by LotHelperService against the row's goodsid;
            // clearing the lot number also clears lotid, so the two stay paired.
            if (value != null && !value.equals("")) {
                LotHelperService se = new LotHelperService(compbody.getDbmodel(), value, goodsid, row);
                se.setLotno();
            } else {
                compbody.getDbmodel().setItemValue(row, "lotid", "");
            }
        } else if (colname.equals("goodsid")) {
            // A new goods invalidates the old goods' auxiliary attribute and lot, so those four
            // columns are emptied.
            compbody.getDbmodel().setItemValue(row, "goodsauxcode", "");
            compbody.getDbmodel().setItemValue(row, "goodsauxname", "");
            compbody.getDbmodel().setItemValue(row, "lotno", "");
            compbody.getDbmodel().setItemValue(row, "lotid", "");
        }

        // Any change to a goods, aux, lot, batch or position column refreshes the stock label for
        // the row; the branches above run first, so the label reflects the values they cleared.
        if (colname.equals("goodsid") || colname.equals("goodsname")
                || colname.equals("goodsauxcode")
                || colname.equals("goodsauxname")
                || colname.equals("lotid")
                || colname.equals("lotno")
                || colname.equals("posno")
                || colname.equals("batchid")
                || colname.equals("batchno")
                || colname.equals("posid")) {
            setLableInfo(row);
        }


        // dataChanged is reached only by branches that did not return -1 above.
        compbody.dataChanged(row);
        return super.onBodyItemchangeAfter(row, colname, value);
    }

    @Override
    public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
        int row = compbody.getRow();
        // With no current body row there is no line to filter on, so no extra condition is given.
        if (row < 0) {
            return "";
        }

        String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
        String storeid = comphead.getDbmodel().getItemValue(0, "storeid");

        if (colname.equals("goodsauxname")) {
            // The aux attribute lookup is limited to aux classes listed in pub_goods_dtl for the
            // line's goods; an empty goodsid gives no filter.
            if ("".equals(goodsid)) {
                return "";
            }

            return new StringBuilder(" exists (select 1 from pub_goods_dtl ").append(
                    "where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid ").append(
                    "and pub_goods_dtl.goodsid=").append(goodsid).append(")").toString();

        } else if (colname.equals("goodsuseunit")) {
            // Appending goodsid to an empty builder turns null into the text "null", so only an
            // empty string yields no filter here.
            if ((new StringBuilder()).append(goodsid).toString().length() == 0) {
                return "";
            }
            // The units offered are those of the unit group set on the line's goods in pub_goods.
            return new StringBuilder(
                    " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid ")
                    .append("and pub_goods.goodsid=").append(goodsid).append(")").toString();


        } else if (colname.equals("posno")) {
            // The position lookup gets a key=value list separated by ';' rather than SQL, for
            // example goodsid=7;storeid=2.
            return new StringBuilder("goodsid=").append(goodsid).append(";").append("storeid=")
                    .append(storeid).toString();
        } else if (colname.equals("batchno")) {

            // Batch lookup is narrowed to the line's goods only when a goodsid is present.
            if (goodsid != null && goodsid.length() > 0) {
                return new StringBuilder(" goodsid=").append(goodsid).toString();
            }
            return "";
        }

        return super.getHovOtherWheres(wherescomp, colname);
    }

    @Override
    protected int onItemchangedBefore(ISppaneComponent eventcomp, int row, String colname,
            String value) {
        // The superclass check runs first, and its result is returned unless the position check
        // below refuses.
        int ret = super.onItemchangedBefore(eventcomp, row, colname, value);
        if (colname.equals("posno")) {
            String storeid = comphead.getDbmodel().getItemValue(0, "storeid");
            // A position cannot be entered before the head has a store, because the position
            // filter and the clearing on store change both use storeid.
            if (storeid == null || storeid.length() == 0) {
                ErrorManager.showError("请先选择仓库！");
                return -1;
            }
        }
        return ret;
    }

    //弃审
    @Override
    protected void unapproval() {
        // 增加停止编辑功能
        super.unapproval();
        stopEdit();

        //凭证生成标记
        String voucherflag = comphead.getDbmodel().getItemValue(0, "voucherflag");
        // A bill with voucherflag "1" cannot be unapproved; this check comes before the status
        // check.
        if ("1".equals(voucherflag)) {
            ErrorManager.showError("该单据已经生成凭证，无法弃审！");
            return;
        }

        String status = comphead.getItemvalue(0, "usestatus");
        String inid = comphead.getItemvalue(0, "inid");
        // A null or empty usestatus passes this check; only a non-empty value other than "1" is
        // refused.
        if (status != null && !"".equals(status)) {
            if (!"1".equals(status)) {
                ErrorManager.showError("该单据未被审核，不能弃审。");
                return;
            }
        }
        // Only a bill whose head row is in STATUS_SAVED is sent, because the request identifies
        // the bill by its stored inid.
        if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
            ErrorManager.showError("该单据还没有保存，请先保存！");
            return;
        }
        // The request carries a StringCommand naming the action and a ParamCommand with inid,
        // value "0", accyear and accmonth; approval sends the same command name without a value
        // parameter.
        ParamCommand pc = new ParamCommand();
        pc.addParam("inid", inid);
        pc.addParam("value", "0");
        pc.addParam("accyear", comphead.getItemvalue(0, "accyear"));
        pc.addParam("accmonth", comphead.getItemvalue(0, "accmonth"));
        ClientRequest rc = new ClientRequest("ST:其他入库单修改审核标记");
        rc.addCommand(new StringCommand("弃审"));
        rc.addCommand(pc);

        ServerResponse sr = null;
        try {
            sr = SendHelper.sendRequest(rc);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorManager.showError("弃审失败：" + e.getMessage());
            return;
        }

        String quest = sr.getCommand();
        // Any reply other than "+OK" is shown as the error text itself.
        if (!quest.equals("+OK")) {
            ErrorManager.showError(quest);
            return;
        }
        //弃审完成后回显到界面
        qryBusiByPkid(inid);
        LockHead(false);
        LockBody(false);
        LockTail(false);
    }

    //审核
    @Override
    protected void approval() {
        // 增加停止编辑功能
        super.approval();
        stopEdit();
        String usestatus = comphead.getItemvalue(0, "usestatus");
        // A bill already at usestatus "1" is refused; any other value, including empty, goes on to
        // the save check.
        if ("1".equals(usestatus)) {
            ErrorManager.showError("该单据已审核，不能再审核。");
            return;
        }
        if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
            ErrorManager.showError("该单据还没有保存，不能审核。");
            return;
        }
        ParamCommand pc = new ParamCommand();
        pc.addParam("inid", comphead.getItemvalue(0, "inid"));

        String accyear = comphead.getItemvalue(0, "accyear");
        String accmonth = comphead.getItemvalue(0, "accmonth");
        pc.addParam("accmonth", accmonth);
        pc.addParam("accyear", accyear);
        ClientRequest rc = new ClientRequest("ST:其他入库单修改审核标记");
        rc.addCommand(new StringCommand("审核"));
        rc.addCommand(pc);

        ServerResponse sr = null;
        try {
            sr = SendHelper.sendRequest(rc);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorManager.showError("审核失败：" + e.getMessage());
            return;
        }

        String quest = sr.getCommand();
        if (!quest.equals("+OK")) {
            ErrorManager.showError(quest);

            return;
        }
        //审核完成后回显到界面
        qryBusiByPkid(comphead.getItemvalue(0, "inid"));
        LockHead(true);
        LockBody(true);
        LockTail(true);
    }

    @Override
    protected int onCheckSaveDbmodel(DBTableModel masterdm, DBTableModel dtldm) {
        // 计算合计金额: over all the lines, dtldm holding only the changed ones
        String money = linesTotal();
        // The total is computed before validation but written to masterdm only after every line in
        // dtldm passes checkGoodsaux, so a failed check leaves the head total untouched.
        int count = dtldm.getRowCount();
        for (int i = 0; i < count; i++) {
            if (checkGoodsaux(i, dtldm) == -1) {
                return -1;
            }
        }

        masterdm.setItemValue(0, "total", money);
        return super.onCheckSaveDbmodel(masterdm, dtldm);
    }

    /** 删行: the head shows the total of the lines left, saved by 保存 as after a line edit. */
    @Override
    protected int onDeleteBodyAfter(ISppaneComponent eventcomp) {
        setHeadTailItemValues(0, "total", linesTotal());
        return super.onDeleteBodyAfter(eventcomp);
    }

    /** The sum of the money of all the lines shown. */
    private String linesTotal() {
        // The sum starts from "0" and adds each line's money with the precision argument 4; for
        // example, lines of 37.5 and 10 give 47.5.
        String money = "0";
        for (int i = 0; i < compbody.getDbmodel().getRowCount(); i++) {
            String moneys = compbody.getDbmodel().getItemValue(i, "money");
            money = DecimalHelper.add(money, moneys, 4);
        }
        return money;
    }

    @Override
    protected String getHeadNoEmptyCol() {
        // Head columns that the framework must find non-empty before saving, separated by commas.
        return "intypes,storename";
    }

    @Override
    protected String getBodyNoEmptyCol() {
        // Body columns that every line must fill before saving, separated by commas.
        return "goodscode,goodsuseunit,goodsuseqty,useprice";
    }

    @Override
    protected String getBodyNotNegativeCol() {
        return "useprice";
    }

    @Override
    protected int onDeleteBodyBefore() {
        //如果单据已经审核，不能删除
        String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
        // A null usestatus lets the delete go on to the superclass, whereas onAddedBodyBefore
        // refuses a null status.
        if (usestatus != null && usestatus.equals("1")) {
            ErrorManager.showError("该单据已经审核，不能删除！");
            return -1;
        }
        return super.onDeleteBodyBefore();
    }

    @Override
    protected void afterPrevNext() {
        super.afterPrevNext();
        String usestatus = comphead.getItemvalue(0, "usestatus");
        // Any status other than "0", including empty, locks all three panes after moving to
        // another bill.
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

    @Override
    protected int onAddedBodyBefore() {
        //如果单据已经审核，不能新增
        String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
        // A null usestatus refuses the new line without showing any message.
        if (usestatus == null) {
            return -1;
        }
        if (usestatus.equals("1")) {
            ErrorManager.showError("该单据已经审核，不能新增！");

            return -1;
        }

        return super.onAddedBodyBefore();
    }

    @Override
    protected String getDetailDeleteCommand() {
        return "ST:其他入库单删除细单";
    }

    //明细行切换时刷新备注栏信息
    @Override
    protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row) {

        // Only row moves in the body refresh the label; head row changes pass straight to the
        // superclass.
        if (eventcomp.equals(compbody)) {
            setLableInfo(row);
        }

        return super.onRowchangedAfter(eventcomp, orirow, row);
    }

    @Override
    protected boolean isAddBusiLable() {
        return true;
    }

    /**
     * 设置单据备注信息栏货号 货品名称 仓库 货品代码货品批次/批号，货位代码
     *
     * @param row 明细行号
     */
    private void setLableInfo(int row) {
        // The label is cleared first, so a negative row leaves it empty instead of showing the
        // previous line.
        getJlb().setText("");
        if (row < 0) {
            return;
        }

        String storeid = comphead.getItemvalue(0, "storeid");
        String storename = comphead.getItemvalue(0, "storename");
        String goodsid = compbody.getItemvalue(row, "goodsid");
        String goodsname = compbody.getItemvalue(row, "goodsname");
        String goodstype = compbody.getItemvalue(row, "goodstype");
        String goodscode = compbody.getItemvalue(row, "goodscode");

        String goodsauxcode = compbody.getItemvalue(row, "goodsauxcode");
        String goodsauxname = compbody.getItemvalue(row, "goodsauxname");

        String lotid = compbody.getItemvalue(row, "lotid");
        String lotno = compbody.getItemvalue(row, "lotno");
        String batchid = compbody.getItemvalue(row, "batchid");
        String batchno = compbody.getItemvalue(row, "batchno");

        String posid = compbody.getItemvalue(row, "posid");
        String posno = compbody.getItemvalue(row, "posno");

        // The head store and the line's goods, aux, lot, batch and position values all go to
        // GoodsManger.getStockQty, whose returned text becomes the label.
        String info = GoodsManger.getStockQty(goodsid, goodsname, goodscode,
                goodstype, goodsauxname, storeid, storename,
                goodsauxcode, lotid, lotno, batchid, batchno, posid, posno);

        getJlb().setText(info);
    }

    @Override
    protected int onDeleteHeadBefore() {
        String usestatus = comphead.getItemvalue(0, "usestatus");
        // Deleting the whole bill is refused only for usestatus "1"; other values go on to the
        // superclass.
        if ("1".equals(usestatus)) {
            ErrorManager.showError("单据已审核，不能删除。");
            return -1;
        }
        return super.onDeleteHeadBefore();
    }

    @Override
    protected TAccyearmonthInfo getAccyearMonth() {
        String busidate = comphead.getDbmodel().getItemValue(0, "busidate");
        // An empty or null busidate falls back to the operator date, the same date used when a
        // changed busidate has no period.
        if (busidate == null || busidate.length() == 0) {
            busidate = TUserinfo.getCurrentoperator().getOperatedate();
        }
        TAccyearmonthInfo info = BusidateToAcc.getAccYearMonth(busidate);

        return info;
    }

    /**
     * The body is the component whose goodsuseqty and useprice columns are named for calculation
     * below.
     */
    @Override
    protected Compbase getCalcComp() {
        return compbody;
    }

    @Override
    protected String getCalculateCols() {
        return "goodsuseqty,useprice";
    }

    /**
     * Returns -1 after showing an error when GoodsManger.isGoodsAuxed reports aux attributes for
     * the goods and the line has no goodsauxname; lines without a goodsid return 0 and pass.
     */
    private int checkGoodsaux(int i, DBTableModel dtldm) {
        String goodsid = dtldm.getItemValue(i, "goodsid");
        if (goodsid == null || goodsid.equals("")) {
            return 0;
        }
        String goodsname = dtldm.getItemValue(i, "goodsname");
        if (GoodsManger.isGoodsAuxed(goodsid)) {
            String goodsauxname = dtldm.getItemValue(i, "goodsauxname");
            if (goodsauxname == null || goodsauxname.equals("")) {
                CMessageDialog.errorMessage("提示", "货品" + goodsname + "指定了辅助属性，请选择辅助属性");
                return -1;
            }
        }
        return 0;
    }

    @Override
    protected int onBeforeTableEdit(int row, String colname) {
        String goodsid = compbody.getItemvalue(row, "goodsid");
        // Returning -1 makes the column uneditable for this row: lotno when the goods' islot is
        // "0", and batchno when isbatch is "0"; any other value, including empty, allows editing.
        if (colname.equals("lotno")) {
            String islot = GoodsManger.getGoodsColValue(goodsid, "islot");
            if ("0".equals(islot)) {
                return -1;
            }
        } else if (colname.equals("batchno")) {
            String isbatch = GoodsManger.getGoodsColValue(goodsid, "isbatch");
            if ("0".equals(isbatch)) {
                return -1;
            }
        }

        // goodsauxname is editable only for goods that have aux attributes, the same condition
        // checkGoodsaux enforces at save.
        if (colname.equals("goodsauxname")) {
            if (GoodsManger.isGoodsAuxed(goodsid)) {
            } else {
                return -1;
            }
        }
        return super.onBeforeTableEdit(row, colname);
    }
}
