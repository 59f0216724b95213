/*
 * Drives the editing screen for a receipt bill made of a head row, a tail row and body rows. On
 * opening, it checks that the business period is configured. When a bill is added, it fills in
 * defaults. When head or body cells change, it recalculates home-currency amounts, discounts and
 * totals, and it sends approve and unapprove requests to the server. Body rows cannot be added by
 * hand: the select-invoice command opens an invoice dialog, and bindInvSrc spreads each chosen
 * invoice's tick amount over that invoice's detail rows. Most branches depend on billtypes, where
 * "1" is a regular bill whose head total follows the body sum and "2" is an advance receipt whose
 * total is typed in and written off row by row until finishflag is "1". usestatus "0" (temporary)
 * or "1" (approved) decides what is locked.
 */
package com.callebex.tfn.ss.saacc;

import com.callebex.auth.client.enginer.AuthConstant;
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
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import org.apache.log4j.Category;

/**
 * Overrides the hooks of BREditmodeController; the fields comphead, compbody and comptail and the
 * Lock/setHeadTailItemValues helpers come from that base class.
 */
public class SaaccController extends BREditmodeController {

    /**
     * Command texts used both as keys in methodauthmap and as the cmd string compared in
     * onKeycmdHandler, so a text and its permission entry must stay in step.
     */
    private static String CMD_COPY = "复制";
    private static String cmd_app = "审核";
    private static String cmd_unapp = "弃审";
    private static String cmd_choose = "选择销售发票";

    /**
     * Used only when the invoice detail query in bindInvSrc throws; that failure is logged rather
     * than shown.
     */
    Category logger = Category.getInstance(SaaccController.class);

    @Override
    public void onInitAuthmap() {
        // Maps each of the four commands to its permission constant before the base class builds
        // the rest of the map.
        methodauthmap.put(cmd_app, AuthConstant.button_ss_sarec_app);
        methodauthmap.put(cmd_unapp, AuthConstant.button_ss_sarec_unapp);
        methodauthmap.put(cmd_choose, AuthConstant.button_ss_sarec_choose);
        methodauthmap.put(CMD_COPY, AuthConstant.button_ss_sarec_copy);
        super.onInitAuthmap();

    }

    @Override
    public int doInitialPage() {

        // Three gates, each showing a message and returning -100 so the page does not open: the
        // business start period needs both year and month, the account set's busicheckout flag
        // must be "1", and the operator's login date must map to an accounting period.
        TAccyearmonthInfo busystartacc = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator()
                .getAccountsetid());

        // A null or empty year or month counts as not configured.
        if (busystartacc.getAccyear() == null || busystartacc.getAccyear().equals("")
                || busystartacc.getAccmonth() == null || busystartacc.getAccmonth().equals("")) {

            CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
            return -100;
        } else {

            String strbusicheckout = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid())
                    .getBusicheckout();
            // The literal goes first so that a null flag also blocks opening.
            if (!"1".equals(strbusicheckout)) {
                CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
                return -100;
            }

            // A null result is taken to mean the login date lies before the business start period,
            // as the message says.
            TAccyearmonthInfo info = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
            if (info == null) {
                CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
                return -100;
            }

        }

        // The base initialization runs only after all three gates pass.
        return super.doInitialPage();
    }

    protected String getHeadHovOtherWheres(ISppaneComponent wherescomp, String colname) {
        // The settlement account lookup is narrowed by this SQL fragment to leaf rows with
        // cashflag 1 or 2; every other lookup column keeps the base filter.
        if ("settleaccname".equals(colname)) {
            return " cashflag in(1,2) and isleaf=1";
        } else
            return super.getHeadHovOtherWheres(wherescomp, colname);
    }

    protected void onKeycmdHandler(String cmd) {
        // The base handler sees every command first; only the select-invoice text adds the choose
        // flow.
        super.onKeycmdHandler(cmd);
        if (cmd.equals(cmd_choose)) {
            choose();
        }

    }

    @Override
    protected int onAddedHeadAfter() {
        // Defaults for a new bill: account set, business date, and the accounting year and month
        // derived from the operator's date.
        super.onAddedHeadAfter();
        // 帐套
        setHeadTailItemValues(0, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
        // 业务日期
        setHeadTailItemValues(0, "busidate", TUserinfo.getCurrentoperator().getOperatedate());
        // 会计年份
        String accyear = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccyear();
        // 会计月份
        String accmonth = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccmonth();
        // The year and month also feed the bill number below, so the number follows the period the
        // date falls in.
        setHeadTailItemValues(0, "accyear", accyear);
        setHeadTailItemValues(0, "accmonth", accmonth);
        // 使用状态=0，临时状态=1，审核状态
        setHeadTailItemValues(0, "usestatus", "0");
        // 单据号
        setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("7", accyear, accmonth));
        // 币别
        String fmid = FormoneyManager.getInstance(comphead.getAccountsetid()).getCur_fmid();
        // The currency defaults to the account set's current currency, and the exchange rate is
        // looked up by that currency id.
        setHeadTailItemValues(0, "fmid", fmid);

        // 汇率
        String exchange = FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(fmid, "exchange");
        setHeadTailItemValues(0, "exchange", exchange);

        // 单据编辑方式，1：常规，2：预收款单
        setHeadTailItemValues(0, "billtypes", "1");

        // A regular bill's total is computed from the body, so it is read-only, while the bill
        // type stays selectable until the body carries money.
        comphead.getDbmodel().getDBColumnDisplayInfo("total").setReadonly(true);
        comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(false);

        // Refreshes the head display after the batch of value changes.
        comphead.dataChanged();
        return 0;
    }

    @Override
    protected int onAddedTailAfter() {
        // 制单号章
        setHeadTailItemValues(0, "inputmanid", TUserinfo.getCurrentoperator().getOperatorid());
        // 制单人名
        setHeadTailItemValues(0, "inputmanname", TUserinfo.getCurrentoperator().getOperatorname());
        // 建单日期
        setHeadTailItemValues(0, "credate", TUserinfo.getCurrentoperator().getOperatedate());
        // Stamps the creator id, name and creation date from the current operator.
        return 0;
    }

    @Override
    protected int onAddedBodyAfter() {

        // Stamps the account set onto the current body row.
        int row = compbody.getRow();

        compbody.setItemvalue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
        return 0;
    }

    @Override
    protected int onHeadItemchangeAfter(int row, String colname, String value) {

        // The base handling runs before the column-specific updates below.
        super.onHeadItemchangeAfter(row, colname, value);
        // 平台业务日期检查。根据业务日期得到会计年份月份
        if (colname.equals("busidate")) {
            // A business date with no accounting period is reverted to the operator's date, and
            // the lookup is repeated so that info is not null afterwards.
            TAccyearmonthInfo info = BusidateToAcc.getAccYearMonth(value);

            if (info == null) {
                value = TUserinfo.getCurrentoperator().getOperatedate();
                setHeadTailItemValues(0, "busidate", value);

                info = BusidateToAcc.getAccYearMonth(value);
            }

            String accyear = info.getAccyear();
            String accmonth = info.getAccmonth();
            setHeadTailItemValues(0, "accyear", accyear);
            setHeadTailItemValues(0, "accmonth", accmonth);
            // The bill number is regenerated with the new year and month, so changing the date
            // into another month gives a new number.
            setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("7", accyear, accmonth));
        }

        // 币别变化的时候，自动刷新汇率
        if (colname.equals("fmid")) {
            // A new currency id immediately replaces the exchange rate with that currency's rate.
            String exchange = FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(value,
                    "exchange");
            setHeadTailItemValues(0, "exchange", exchange);
        }

        // 单据编辑方式
        if (colname.equals("billtypes")) {
            // Switching to an advance receipt clears all body rows, makes the total editable and
            // locks the bill type, so this screen offers no way back to a regular bill.
            if (value.equals("2")) {
                compbody.getDbmodel().clearAll();
                comphead.getDbmodel().getDBColumnDisplayInfo("total").setReadonly(false);
                comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(true);
                // The body change notice is sent before the four amount fields are emptied.
                this.bodyDataChanged(row);
                // 实收金额
                setHeadTailItemValues(0, "total", "");
                // 本位币实收金额
                setHeadTailItemValues(0, "curtotal", "");
                // 冲销金额
                setHeadTailItemValues(0, "dtlmoney", "");
                // 本位币冲销金额
                setHeadTailItemValues(0, "curdtlmoney", "");
            }
        } else if (colname.equals("total")) {
            // 根据实收金额的变化改变本位币实收金额
            String exchange = comphead.getDbmodel().getItemValue(0, "exchange");
            // An empty rate counts as 1. For example, a total of 100 at rate 6.5 gives curtotal
            // 650.00 at 2 decimal places.
            if (exchange == null || exchange.equals(""))
                exchange = "1";
            comphead.getDbmodel().setItemValue(row, "curtotal", DecimalHelper.multi(value, exchange, 2));

        }

        return 0;
    }

    @Override
    protected void unapproval() {

        // After the base step and ending the edit, the checks run in order: no voucher on the
        // head, the head is saved, the state is approved, no body row has a voucher, and for
        // advance receipts no detail rows exist on the server.
        super.unapproval();
        // 停止编辑
        this.stopEdit();

        // 判断是否生成凭证
        String voucherflag = comphead.getDbmodel().getItemValue(0, "voucherflag");
        // A voucherflag of "1" means a voucher was generated, which blocks unapproving.
        if ("1".equals(voucherflag)) {
            ErrorManager.showError("该单据已经生成凭证，无法弃审！");
            return;
        }

        // 判断单据是否已保存
        if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
            ErrorManager.showError("单据没有保存，不能审核");
            return;
        }

        // Only an approved bill (usestatus "1") can be unapproved.
        if (!comphead.getItemvalue(0, "usestatus").equals("1")) {
            ErrorManager.showError("单据不是审核状态，不能弃审");
            return;
        }
        // 判断明细是否生成凭证
        for (int i = 0; i < this.compbody.getRowcount(); i++) {
            // A single body row with a voucher is enough to refuse.
            voucherflag = compbody.getDbmodel().getItemValue(i, "voucherflag");
            if ("1".equals(voucherflag)) {
                ErrorManager.showError("该单据已经有明细生成凭证，无法弃审！");
                return;
            }
        }
        		 // For an advance receipt, t_acc_sarec_dtl is queried by account set and sarecid;
        		 // any row found blocks unapproving, and a failed query aborts with its message.
        		 if(comphead.getItemvalue(0,"billtypes").equals("2"))
		 {
		  String sarecid= comphead.getItemvalue(0,"sarecid");
		  //使用预收款单开收款单 ，如果有细单，不能弃审		  
		  RemoteSelectHelper rem=new RemoteSelectHelper("t_acc_sarec_dtl");
		  rem.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		  rem.addparam("sarecid",sarecid);
		  	DBTableModel db=null;
		  	try {
		  		db=rem.select();
		  	 } catch (Exception e) {
		  		e.printStackTrace();
		  		ErrorManager.showError("弃审失败：" + e.getMessage());
		  		return;
		  	}
		  	// db is set here, because a failed select has already returned.
		  	if(db.getRowCount()>0) { 
		  		ErrorManager.showError("该预收款单据存在细单，不能弃审。");
				   return;
	       }
		 }
            String sarecid = comphead.getItemvalue(0, "sarecid");

            // The server command carries the action text, then a ParamCommand with sarecid,
            // accyear and accmonth; only a "+OK" reply counts as success.
            ClientRequest req = new ClientRequest("SS:更改收款单状态");
            req.addCommand(new StringCommand("弃审"));
            ParamCommand pc = new ParamCommand();
            pc.addParam("sarecid", sarecid);
            pc.addParam("accyear", comphead.getItemvalue(0, "accyear"));
            pc.addParam("accmonth", comphead.getItemvalue(0, "accmonth"));
            req.addCommand(pc);

            ServerResponse resp = null;
            try {
                resp = SendHelper.sendRequest(req);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorManager.showError("弃审失败：" + e.getMessage());
                return;
            }
            // Any other reply text is shown to the user and leaves the bill unchanged on screen.
            String cmd = resp.getCommand();
            if (!cmd.equals("+OK")) {
                ErrorManager.showError("审核失败：" + cmd);
                return;
            }

            // 审核人
            setHeadTailItemValues(0, "appmanid", "");
            // 审核人名称
            setHeadTailItemValues(0, "appmanname", "");
            // 审核日期
            setHeadTailItemValues(0, "appdate", "");
            // On success, the approver fields are cleared and the state goes back to temporary.
            setHeadTailItemValues(0, "usestatus", "0");
            // Head and tail are marked saved again after these field writes, matching the server
            // state that was just changed.
            comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
            comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);

            // Unlocking all three parts makes the temporary bill editable again.
            this.LockHead(false);
            this.LockBody(false);
            this.LockTail(false);
            // 尾部精确控制
            this.setHeadTickRead();

    }

    @Override
    protected int onAfterDoSave() {
        // After the base save, the bill is approved automatically when system parameter ACC.05 of
        // the account set equals "1".
        super.onAfterDoSave();
        String param = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("ACC.05");
        if ("1".equals(param)) {
            this.approval();
        }

        return 0;
    }

    @Override
    protected void approval() {

        // 停止编辑
        this.stopEdit();
        // Editing is stopped before the base approval and the checks, so any cell still being
        // typed is committed first.
        super.approval();

        // 判断单据是否已保存
        if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
            // Only a saved bill in temporary state (usestatus "0") can be approved.
            ErrorManager.showError("单据没有保存，不能审核。");
            return;
        }

        if (!comphead.getItemvalue(0, "usestatus").equals("0")) {
            ErrorManager.showError("单据不是临时状态，不能审核。");
            return;
        }

        String voucherflag = comphead.getItemvalue(0, "voucherflag");

        String sarecid = comphead.getItemvalue(0, "sarecid");

            // Sends the same server command as unapproval, but with the approve action text and
            // the same sarecid, accyear and accmonth parameters.
            ClientRequest req = new ClientRequest("SS:更改收款单状态");
            req.addCommand(new StringCommand("审核"));
            ParamCommand pc = new ParamCommand();
            pc.addParam("sarecid", sarecid);
            pc.addParam("accyear", comphead.getItemvalue(0, "accyear"));
            pc.addParam("accmonth", comphead.getItemvalue(0, "accmonth"));
            req.addCommand(pc);

            ServerResponse resp = null;
            try {
                resp = SendHelper.sendRequest(req);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorManager.showError("审核失败：" + e.getMessage());
                return;
            }
            // A reply other than "+OK" is shown as the error text itself.
            String cmd = resp.getCommand();
            if (!cmd.equals("+OK")) {
                ErrorManager.showError(cmd);
                return;
            }


        // 审核人
        String appmanid = TUserinfo.getCurrentoperator().getOperatorid();

        // 审核人名称
        String appmanname = TUserinfo.getCurrentoperator().getOperatorname();

        // 审核日期
        String date = TUserinfo.getCurrentoperator().getOperatedate();

        // The approver id, name and date come from the current operator, and the state becomes
        // "1".
        setHeadTailItemValues(0, "appmanid", appmanid);
        setHeadTailItemValues(0, "appmanname", appmanname);
        setHeadTailItemValues(0, "appdate", date);
        setHeadTailItemValues(0, "usestatus", "1");

        // Head and tail are marked saved so that the approval stamps are not treated as pending
        // edits.
        comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);

        // 让 工具栏状态重新刷新
        this.cardDataChanged();
        // An approved bill is fully locked; afterPrevNext and choose can reopen the body for
        // advance receipts.
        this.LockHead(true);
        this.LockBody(true);
        this.LockTail(true);

    }

    private void choose() {
        // Checks run before the dialog opens: the period is not closed, the base required-column
        // check passes, currency and customer are set, and each column from getHeadNoEmptyCol is
        // non-empty.
        if (this.isCheckOut()) {
            ErrorManager.showError("本业务期间已结账，不能选择销售发票。");
            return;
        }

        this.stopEdit();
        if (this.onCheckHeadNoEmptyCol(comphead.getDbmodel()) == -1)
            return;

        String customid = comphead.getItemvalue(0, "customid");
        String fmid = comphead.getItemvalue(0, "fmid");

        if (fmid == null || fmid.equals("")) {
            ErrorManager.showError("币别信息不能为空");
            return;
        }

        if (customid == null || customid.equals("")) {
            ErrorManager.showError("选择销售发票前，请首先录入客户信息.");
            return;
        }

        // 非空检查
        String headnoemptycols = this.getHeadNoEmptyCol();
        // Splits "busidate,customname,fmid,billtypes,settlemode" into five columns; any of them
        // holding "" stops the flow.
        String[] headnoemptycol = headnoemptycols.split(",");
        for (int i = 0; i < headnoemptycol.length; i++) {
            String value = comphead.getItemvalue(0, headnoemptycol[i]);
            if ("".equals(value)) {
                ErrorManager.showError("请先填写非空的数据项。");
                return;
            }
        }

        String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
        String finishflag = comphead.getItemvalue(0, "finishflag");

        // For a regular bill, any body row whose db status is not 1 stops selection; advance
        // receipts may add rows over several rounds.
        for (int i = 0; i < compbody.getRowcount(); i++) {

            int dbs = compbody.getDbmodel().getdbStatus(i);
            if (dbs != 1) {
                // 对于预收款单可以多次添加细单
                if (!billtypes.equals("2")) {
                    ErrorManager.showError("该单据已经存在保存的记录，不能再选择销售发票！");
                    return;

                }
            }
        }

        // An advance receipt can only be written off once approved and not yet finished; the body
        // is then unlocked so new rows can be appended.
        if (billtypes.equals("2")) {
            String usestatus = comphead.getItemvalue(0, "usestatus");

            // Appending "" turns a null status into "null", which also fails the check.
            if (!(usestatus + "").equals("1")) {
                ErrorManager.showError("该单据没有审核不能核销预收款");
                return;
            }

            if ("1".equals(finishflag)) {
                ErrorManager.showError("该单据已经核销完成");
                return;
            } else {
                this.LockBody(false);
            }
        }

        // 生成发票对话框

        Pagedefine page = Pagefactory.createPage("应收应付.收款单勾兑销售发票");
        // The dialog gets the customer and currency; the result is read right after setVisible
        // returns, and only RESULT_AFFIRMED goes on to build rows.
        SaaccTickInvDialog dlg = new SaaccTickInvDialog(page, true, customid, fmid);
        dlg.pack();
        dlg.setVisible(true);
        if (dlg.getDialogResult() != SaaccTickInvDialog.RESULT_AFFIRMED) {

            return;
        }

        // 生成源单

        bindInvSrc(dlg.getSrcdm());
        // 尾部精确控制
        this.setHeadTickRead();

    }

    /**
     * 从选择的源单生成目标单的明细单 界面刷新 后台保存前检查
     *
     * @param srcdm 选择的发票
     *
     */
    private void bindInvSrc(DBTableModel srcdm) {

        // 如果是常规单，增加明细单前，就清空;
        // 如果是预收款单，就直接追加
        String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
        // A regular bill is rebuilt from scratch on every selection, while an advance receipt
        // keeps its earlier rows and appends to them.
        if (billtypes.equals("1"))
            compbody.getDbmodel().clearAll();

        // 如果收款金额为0的情况
        // 如果选择的发票对应的核销金额为0或无核销记录，加过滤信息
        for (int i = 0; i < srcdm.getRowCount(); i++) {

            String tickmoney = srcdm.getItemValue(i, "tickmoney");

            // Invoices with an empty or zero tick amount produce no rows.
            if (tickmoney == null || tickmoney.equals("") || DecimalHelper.comparaDecimal(tickmoney, "0") == 0) {
                continue;
            }

            // Each invoice processed overwrites the head salesman and department, so the last
            // invoice with a non-zero amount decides them.
            setHeadTailItemValues(0, "salerid", srcdm.getItemValue(i, "salerid"));
            setHeadTailItemValues(0, "salername", srcdm.getItemValue(i, "salername"));
            setHeadTailItemValues(0, "deptid", srcdm.getItemValue(i, "deptid"));
            setHeadTailItemValues(0, "deptname", srcdm.getItemValue(i, "deptname"));

            String invoiceid = srcdm.getItemValue(i, "invoiceid");

            // Fetches the invoice's detail rows whose remaining amount is not zero, smallest
            // remaining amount first, so smaller lines are settled fully before larger ones.
            RemoteSelectHelper sh = new RemoteSelectHelper("t_sa_invoicedtl_rec_v");
            sh.addparam("invoiceid", "=", invoiceid, RemoteSelectHelper.NUMBER);
            sh.addparam("nvl(remmoney,0)", "<>", "0", RemoteSelectHelper.NUMBER);
            sh.orderAsc("remmoney");// 按照金额从小到大排序

            DBTableModel dtldm = null;

            try {
                dtldm = sh.select();
            } catch (Exception e) {
                // On failure dtldm stays null and is handled as if no records were found.
                logger.error(e.getMessage());
            }

            // break also skips every later invoice, while rows already appended for earlier
            // invoices remain.
            if (dtldm == null || dtldm.getRowCount() == 0) {
                ErrorManager.showError("提示：没有找到符合条件的发票记录");
                break;
            }

            // 总核销金额
            String tmpremcost = tickmoney;
            String thismoney = "";
            // Allocates the tick amount over the detail rows by magnitude. For example, tickmoney
            // 150 over remmoney 40, 80 and 100 gives rows of 40 (110 left) and 80 (30 left), then
            // 30 against the 100 line, and the remainder of 0 ends the loop. Any amount left after
            // the last detail row is not allocated.
            for (int j = 0; j < dtldm.getRowCount() && DecimalHelper.comparaDecimal(tmpremcost, "0") != 0; j++) {

                // The index is read before appendRow, so it addresses the newly appended last row.
                int row = compbody.getRowcount();
                compbody.getDbmodel().appendRow();

                // Comparing absolute values lets negative amounts follow the same
                // take-whole-or-take-rest rule by size.
                String dtlremmoney = dtldm.getItemValue(j, "remmoney");

                // 剩余金额=剩余金额减核销金额 |剩余金额|>=|核销金额|
                if (DecimalHelper.comparaDecimal(DecimalHelper.toDec(tmpremcost).abs().toPlainString(), DecimalHelper
                        .toDec(dtlremmoney).abs().toPlainString()) >= 0) {
                    thismoney = dtlremmoney;
                    tmpremcost = DecimalHelper.sub(tmpremcost, dtlremmoney, 2);
                } else {
                    thismoney = tmpremcost;
                    tmpremcost = "0";
                }

                // Each new row is tied to the head's sarecid and copies the goods, unit and price
                // data of the detail line.
                compbody.getDbmodel().setItemValue(row, "sarecid", comphead.getDbmodel().getItemValue(0, "sarecid"));
                compbody.getDbmodel().setItemValue(row, "accountsetid",
                        TUserinfo.getCurrentoperator().getAccountsetid());
                compbody.getDbmodel().setItemValue(row, "goodsuseqty", dtldm.getItemValue(j, "goodsuseqty"));

                compbody.getDbmodel().setItemValue(row, "goodsid", dtldm.getItemValue(j, "goodsid"));
                // 物品名称
                compbody.getDbmodel().setItemValue(row, "goodsname", dtldm.getItemValue(j, "goodsname"));
                // 物品编码
                compbody.getDbmodel().setItemValue(row, "goodscode", dtldm.getItemValue(j, "goodscode"));

                compbody.getDbmodel().setItemValue(row, "goodsunitid", dtldm.getItemValue(j, "goodsunitid"));

                compbody.getDbmodel().setItemValue(row, "goodsuseunitid", dtldm.getItemValue(j, "goodsuseunitid"));
                // 物品大类1：商品，6：费用
                compbody.getDbmodel().setItemValue(row, "goodstype", dtldm.getItemValue(j, "goodstype"));

                // 物品自定义编码
                compbody.getDbmodel().setItemValue(row, "goodsauxcode", dtldm.getItemValue(j, "goodsauxcode"));
                // 物品自定义名称
                compbody.getDbmodel().setItemValue(row, "goodsauxname", dtldm.getItemValue(j, "goodsauxname"));

                // 基本单位
                compbody.getDbmodel().setItemValue(row, "goodsunit", dtldm.getItemValue(j, "goodsunit"));

                // 使用单位
                compbody.getDbmodel().setItemValue(row, "goodsuseunit", dtldm.getItemValue(j, "goodsuseunit"));
                // 参考成本单价
                compbody.getDbmodel().setItemValue(row, "useprice", dtldm.getItemValue(j, "useprice"));

                // 本次核销金额
                compbody.getDbmodel().setItemValue(row, "thismoney", thismoney);

                // 来源单据ID.
                compbody.getDbmodel().setItemValue(row, "sourceid", dtldm.getItemValue(j, "invoicedtlid"));
                // 来源单据表名
                compbody.getDbmodel().setItemValue(row, "sourcetable", "25");

                // 目标：收款单
                // 会计年份
                if ("1".equals(billtypes)) {
                    // A regular bill takes the row's period and dates from its own head, while an
                    // advance receipt takes the period and business date from the invoice line and
                    // the creation date from the operator.
                    compbody.getDbmodel().setItemValue(row, "daccyear", comphead.getItemvalue(0, "accyear"));
                    compbody.getDbmodel().setItemValue(row, "daccmonth", comphead.getItemvalue(0, "accmonth"));
                    compbody.getDbmodel().setItemValue(row, "dbusidate", comphead.getItemvalue(0, "busidate"));
                    compbody.getDbmodel().setItemValue(row, "dcredate", comphead.getItemvalue(0, "credate"));
                } else {
                    compbody.getDbmodel().setItemValue(row, "daccyear", dtldm.getItemValue(j, "accyear"));
                    compbody.getDbmodel().setItemValue(row, "daccmonth", dtldm.getItemValue(j, "accmonth"));

                    // 业务日期
                    compbody.getDbmodel().setItemValue(row, "dbusidate", dtldm.getItemValue(j, "busidate"));

                    // 建单日期
                    compbody.getDbmodel().setItemValue(row, "dcredate",
                            TUserinfo.getCurrentoperator().getOperatedate());
                }

                // Sends the new amount through the change handler as if thismoney had been typed,
                // so home-currency, discount and total recalculation follow the same path as
                // manual input.
                onItemchangedAfter(this.compbody, row, "thismoney", thismoney);
            }

        }
        // 刷新列表，改变按钮状态
        if (comphead.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_SAVED)
            comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
        // The body is refreshed once after all rows are built, and the first row is selected.
        compbody.dataChanged();
        compbody.setRow(0);
    }

    @Override
    protected int onBodyItemchangeAfter(int row, String colname, String value) {
        // A unit id change is copied to the use-unit id and handled again under that column name,
        // which matches no branch and so only reaches the base handler.
        if (colname.equals("goodsunitid")) {
            compbody.getDbmodel().setItemValue(row, "goodsuseunitid", value);
            this.onBodyItemchangeAfter(row, "goodsuseunitid", value);
        } else if (colname.equals("goodsunit")) {
            compbody.getDbmodel().setItemValue(row, "goodsuseunit", value);
        } else if ("thismoney".equals(colname) || colname.equals("disrate")) {
            // A change to the amount or the discount rate recomputes curthismoney at the head
            // rate, with an empty rate counting as 1, then the discount amounts, then the head
            // totals.
            String exchange = comphead.getDbmodel().getItemValue(0, "exchange");
            if (exchange == null || exchange.equals(""))
                exchange = "1";
            // 本次金额
            String curthismoney = DecimalHelper.multi(compbody.getItemvalue(row, "thismoney"), exchange, 2);
            compbody.getDbmodel().setItemValue(row, "curthismoney", curthismoney);

            this.calcDisMoney(row);
            // Once the body sum is non-zero, currency and bill type become read-only; this branch
            // never sets them back to editable.
            boolean hasmoney=this.setTotalMoney();//细单有金额时，币别和单据类型不能再改
			  if (hasmoney)
			  {
			    comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(hasmoney);			    
			    //表单类型
			    comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(hasmoney);
			  }
            
        }else if(colname.equals("dismoney")) {
            //折扣金改变 整单折扣率 变化，无折扣 金额不变
            this.changeDismoney(row);
            //重新计算金额
            this.setTotalMoney();
            
        }
        // Every branch ends in the base handler with the original column and value.
        return super.onBodyItemchangeAfter(row, colname, value);
    }

    /**
     * 计算大单的实收金额,冲销金额
     */
    private boolean setTotalMoney() {
        // 冲销金额
        String dtlmoney = "";
        // The running values start empty and are accumulated through DecimalHelper at 2 decimal
        // places.
        String curdtlmoney = "";
        String billtypes = comphead.getItemvalue(0, "billtypes");
        // 汇率
        String exchange = comphead.getItemvalue(0, "exchange");
        // An empty exchange rate counts as 1.
        if (exchange.equals(""))
            exchange = "1";
        boolean hasmoney=false;
        for (int i = 0; i < compbody.getRowcount(); i++) {

            // Sums the after-discount amount nodismoney, not thismoney; curdtlmoney is recomputed
            // from the running sum each pass, so its final value is the full sum times the rate.
            String smoney = compbody.getDbmodel().getItemValue(i, "nodismoney");
            // 本次冲销金额
            dtlmoney = DecimalHelper.add(dtlmoney, smoney, 2);
            // 本位币本次冲销金额
            curdtlmoney = DecimalHelper.multi(dtlmoney, exchange, 2);

            // 使用数量=总价/参考成本
            String useprice = compbody.getDbmodel().getItemValue(i, "useprice");
            String goodsuseunitid = compbody.getItemvalue(i, "goodsuseunitid");

            // With a positive reference price, the use quantity is the amount divided by the
            // price, e.g. 120 / 8 = 15.000000, and UnitDynLoad converts it into goodsqty for the
            // row's use unit.
            if (DecimalHelper.comparaDecimal(useprice, "0") > 0) {
                String goodsuseqty = DecimalHelper.divide(smoney, useprice, 6);
                compbody.getDbmodel().setItemValue(i, "goodsuseqty", goodsuseqty);
                UnitDynLoad.converrateQty(compbody, i, goodsuseunitid, goodsuseqty, "goodsqty");
            }
        }
        // A non-zero sum (positive or negative) is reported to the caller as having money.
        if (DecimalHelper.comparaDecimal(dtlmoney, "0") != 0) {
            hasmoney=true;
        }
        setHeadTailItemValues(0, "dtlmoney", dtlmoney);
        setHeadTailItemValues(0, "curdtlmoney", curdtlmoney);

        // For an advance receipt, the bill counts as finished only when the typed total equals the
        // body sum exactly; for example, a total of 500 against rows of 200 and 300 sets
        // finishflag "1" and locks the body.
        if (billtypes != null && billtypes.equals("2")) {
            // 是否核销完成
            setHeadTailItemValues(0, "finishflag", "0");

            String total = comphead.getDbmodel().getItemValue(0, "total");
            if (DecimalHelper.comparaDecimal(total, dtlmoney) == 0) {
                setHeadTailItemValues(0, "finishflag", "1");
                // 核销完成锁定body,预收款单只能修改明细金额
                this.LockBody(true);
            } else {
                this.LockBody(false);
            }
        } else {
            // 实收款
            setHeadTailItemValues(0, "total", dtlmoney);
            // 本位币实收款
            setHeadTailItemValues(0, "curtotal", curdtlmoney);
        }

        // A regular bill instead copies the sum into total and curtotal, as done just above.
        return hasmoney;
        

    }

    @Override
    protected int onCheckSaveDbmodel(DBTableModel masterdm, DBTableModel dtldm) {
        // Save checks for advance receipts: the total is required and non-zero, and a non-zero
        // written-off sum may not exceed it in the total's direction.
        String billtypes = masterdm.getItemValue(0, "billtypes");

        if ("2".equals(billtypes)) {
            String total = comphead.getItemvalue(0, "total");
            String dtlmoney = comphead.getItemvalue(0, "dtlmoney");

            if (total == null || total.trim().length() == 0) {
                ErrorManager.showError("预收款\"实收金额\"要求必填。");
                return -1;
            } else if (DecimalHelper.comparaDecimal(total, "0") == 0) {
                ErrorManager.showError("预收款\"实收金额\"不能为0。");
                return -1;
            } else if (dtlmoney != null && dtlmoney.trim().length() > 0
                    && DecimalHelper.comparaDecimal(dtlmoney, "0") != 0) {
                // 判断明细核销金额不能大于主单实收金额
                if (DecimalHelper.comparaDecimal(total, "0") > 0) {
                    // With a positive total, the written-off sum must not be larger than the
                    // total.
                    if (DecimalHelper.comparaDecimal(dtlmoney, total) > 0) {
                        ErrorManager.showError("细单的核销金额总和超出预收款金额，不能保存。");
                        return -1;
                    }
                } else {
                    // With a negative total, a positive written-off sum is refused at once.
                    if (DecimalHelper.comparaDecimal(dtlmoney, "0") > 0) {
                        ErrorManager.showError("细单的核销金额总和超出预收款金额，不能保存。");
                        return -1;

                    } else {
                        // A negative sum must not go below the total; for example, total -100 with
                        // sum -150 is refused, while -50 passes.
                        if (DecimalHelper.comparaDecimal(total, dtlmoney) > 0) {
                            ErrorManager.showError("细单的核销金额总和超出预收款金额，不能保存。");
                            return -1;
                        }
                    }
                }
            }
        }
        // For a regular bill, any row with a negative after-discount amount, meaning the discount
        // exceeds the amount written off, blocks the save.
        if ("1".equals(billtypes)) {//检查明细
            for (int i = 0; i < dtldm.getRowCount(); i++) {
                String nodismoney = dtldm.getItemValue(i, "nodismoney");
                if (DecimalHelper.comparaDecimal(nodismoney, "0") < 0) {
                    ErrorManager.showError("折扣金额不能超过核销金额");
                    return -1;
                }
            }
        }
        // The base checks run only after the checks for this bill type pass.
        return super.onCheckSaveDbmodel(masterdm, dtldm);
    }

    /**
     * 调用删除 所有细单的命令
     *
     */
    @Override
    protected String getDetailDeleteCommand() {
        return "SS:收款单删除处理";
    }

    /**
     * 保存命令
     */
    @Override
    protected String getSaveCommand() {
        return "SS:收款单保存处理";
    }

    /**
     * 总单删除命令
     */
    @Override
    protected String getMasterDeleteCommand() {
        return "SS:收款单总单删除命令";
    }

    @Override
    protected void afterPrevNext() {
        // After moving to another bill, the read-only state of the bill type and total columns and
        // the locks are rebuilt from that bill's type, state and finishflag.
        super.afterPrevNext();
        String usestatus = comphead.getItemvalue(0, "usestatus");
        String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
        if (billtypes.equals("2")) {
            comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(true);
            comphead.getDbmodel().getDBColumnDisplayInfo("total").setReadonly(false);
        } else {
            comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(false);
            comphead.getDbmodel().getDBColumnDisplayInfo("total").setReadonly(true);
        }

        String finishflag = comphead.getDbmodel().getItemValue(0, "finishflag");
        // Any state other than temporary locks head and tail, and the body stays open only while
        // the write-off is not finished.
        if (!usestatus.equals("0")) {
            this.LockHead(true);
            this.LockTail(true);
            if (!finishflag.equals("1"))
                this.LockBody(false);
            else
                this.LockBody(true);

        } else {

            this.LockHead(false);
            if (!finishflag.equals("1"))
                this.LockBody(false);
            else
                this.LockBody(true);
            // 尾部精确控制
            this.setHeadTickRead();

            this.LockBody(false);
            this.LockTail(false);
        }
    }

    @Override
    protected int onDeleteBodyBefore() {
        // A body row can be deleted only if the body has rows, the current row has no voucher, and
        // the bill is not an approved regular bill; approved advance receipts may still drop rows.
        super.onDeleteBodyBefore();

        // 使用单据如果生成凭证了，就不允许删除行和删除单据
        String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
        String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
        if (compbody.getRowcount() <= 0) {
            ErrorManager.showError("没有细单，无法删除细单。");
            return -1;
        }
        // Only the currently selected row is checked.
        int row = compbody.getRow();
        String voucherflag = compbody.getDbmodel().getItemValue(row, "voucherflag");

        if ("1".equals(voucherflag)) {
            ErrorManager.showError("该明细已经生成凭证，无法删除！");
            return -1;
        }
        // 审核通过后，非预收款单不能修改
        if ("1".equals(usestatus) && (billtypes != null && !billtypes.equals("2"))) {
            // 单据已经审核，不能删除行
            ErrorManager.showError("该单据已经审核，不能删除。");
            return -1;
        }

        return 0;
    }

    @Override
    protected int onDeleteHeadBefore() {
        String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
        // Only temporary bills can be deleted; a null status turns into "null" and is refused.
        if (!(usestatus + "").equals("0")) {
            ErrorManager.showError("该单据不是临时状态，无法删除！");
            return -1;
        }
        return super.onDeleteHeadBefore();
    }

    @Override
    protected int onBodyRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row) {

        super.onBodyRowchangedAfter(eventcomp, orirow, row);
        // Reacts only to row changes in the body; a bill that is not approved gets all three parts
        // unlocked.
        if (eventcomp.equals(compbody)) {
            if (!comphead.getItemvalue(0, "usestatus").equals("1")) {
                this.LockBody(false);
                this.LockHead(false);
                this.LockTail(false);
            }
    		   String dtltotal= comphead.getDbmodel().getItemValue(0, "dtlmoney");
    		   // The currency is read-only while the written-off sum is positive; a zero or
    		   // negative sum leaves it editable.
    		   if(DecimalHelper.comparaDecimal(dtltotal,"0")>0){
    		    comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);
    		   }else
    		    comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(false);
        }
        return 0;

    }
    
    /**
     * 不允许手工新增明细
     */
    protected int onAddedBodyBefore()
    {
      // Always refusing means body rows come only from bindInvSrc.
      return -1;
    }
    
    protected String getHeadNoEmptyCol()
    {
      // These five head columns are required, and choose also checks them one by one.
      return "busidate,customname,fmid,billtypes,settlemode";
    }
    
    protected String getBodyNoEmptyCol()
    {
      // Each body row needs a goods code and a written-off amount.
      return "goodscode,thismoney";
    }
    
    protected TAccyearmonthInfo getAccyearMonth()
    {
      // Uses the head business date, or the operator's date when it is empty; the result can be
      // null for a date before the business start period.
      String busidate = comphead.getDbmodel().getItemValue(0,"busidate");
      if (busidate == null || busidate.length() == 0)
      {
        busidate = TUserinfo.getCurrentoperator().getOperatedate();
      }
      TAccyearmonthInfo info = BusidateToAcc.getAccYearMonth(busidate);
    
      return info;
      
    }
    
    protected int onDeleteBodyAfter(ISppaneComponent eventcomp)
    {
      // After a row is removed, the head totals and finish state are recomputed from the remaining
      // rows.
      String exchange = comphead.getDbmodel().getItemValue(0,"exchange");
      if (exchange == null || exchange.equals(""))
      {
        exchange = "1";
      }
      this.setTotalMoney();
      
      return super.onDeleteBodyAfter(eventcomp);
    }
    
    
    //除了预收款单，细单必须要选择销售发票，常规单不存在选择销售发票后还有增行的情况
    protected boolean isAllowsaveNodetail(){
    	// An advance receipt may be saved with no body rows; any other type is left to the base
    	// rule.
    	String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
    	if ("2".equals(billtypes)) {
			return true;
		}
    	return super.isAllowsaveNodetail();
    }
    
    /**
     * Editing is allowed or refused per cell by returning 0 or -1.
     */
    protected int onBeforeTableEdit(int row,String colname){
    	String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
        String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
        String voucherflag = compbody.getDbmodel().getItemValue(row, "voucherflag");
    	// A body row with a voucher is never editable.
    	if ("1".equals(voucherflag)) { //生成凭证后，明细不能编辑
			return -1;
		}
    	// A regular bill is editable only while temporary, and then without consulting the base
    	// class.
    	if ("1".equals(billtypes)) {//常规单，只要不是临时状态都不能编辑
    		if (!"0".equals(usestatus)) {
    			return -1;
    		}
    		return 0;
    	}else if("2".equals(billtypes)){//预收款单，临时状态时明细不能编辑
    		// An advance receipt's rows cannot be edited while it is temporary; in other states
    		// the base class decides.
    		if ("0".equals(usestatus)) {
				return -1;
			}
    	}
    	return super.onBeforeTableEdit(row, colname);
    }
    
    
    
  protected String getLimitCol()
  {
    return "goodscode";
  }
  
  protected Compbase getCalcComp()
  {
    return compbody;
  }
  
  protected String getCalculateCols()
  {
    return  "thismoney";
  }
  
  /**
   * 更改整单折扣率
   * @param row
   */
  private void changeDismoney(int row){
    
      // Works back from a typed discount amount. For example, thismoney 200 and dismoney 10 give
      // nodismoney 190.00 and disrate 10 / 200 = 0.05, times 100 = 5.000000.
      String smoney= compbody.getDbmodel().getItemValue(row,"thismoney");
    
      String dismoney=compbody.getDbmodel().getItemValue(row,"dismoney");
      //折扣后金额=本次核销金额-本次折扣金额
      String nodismoney = DecimalHelper.sub(smoney, dismoney, 2);
    
      // 折扣率=折扣金额/本次核销金额*100%
      String disrate = DecimalHelper.divide(dismoney , smoney, 6);
      // The rate is kept as a percentage at 6 places, so the value 5 means 5 percent when
      // calcDisMoney reads it back.
      disrate = DecimalHelper.multi(disrate, "100", 6);
    
      //汇率
      String exchange = comphead.getDbmodel().getItemValue(0,"exchange");
      // 折扣金额（本位币）
      String curdismoney = DecimalHelper.multi(dismoney, exchange, 2);
      // 折扣后金额（本位币）
      String curnodismoney = DecimalHelper.multi(nodismoney, exchange, 2);
    
      // At a head rate of 6.5, the example yields curdismoney 65.00 and curnodismoney 1235.00.
      compbody.setItemvalue(row,"disrate",disrate);
      compbody.setItemvalue(row,"curdismoney",curdismoney);
      compbody.setItemvalue(row,"nodismoney",nodismoney);
      compbody.setItemvalue(row,"curnodismoney",curnodismoney);
    
    }
  
    /**
     * 计算整单金额（折扣后）
     */
    private  void calcDisMoney(int row){

      // 本次核销金额，根据本次核销金额自动计算本次实收金额
      String  smoney = compbody.getDbmodel().getItemValue(row,"thismoney");

      //整单折扣率
      String disrate= compbody.getDbmodel().getItemValue(row,"disrate");

      // The inverse of changeDismoney: a rate of 5 on 200 gives 5 / 100 = 0.05, times 200 = 10.00
      // discount, leaving 190.00.
      String dismoney = DecimalHelper.multi(smoney, DecimalHelper.divide(disrate, "100", 8), 2);

    // 折扣后金额
      String nodismoney = DecimalHelper.sub(smoney,dismoney,2);
      //汇率刷新
      String exchange  = comphead.getDbmodel().getItemValue(0,"exchange");
      // 折扣金额（本位币）
      String curdismoney = DecimalHelper.multi(dismoney, exchange, 2);
      // 折扣后金额（本位币）
      String curnodismoney = DecimalHelper.multi(nodismoney, exchange, 2);

      // These writes refresh the discount columns that setTotalMoney then sums through nodismoney.
      compbody.setItemvalue(row,"dismoney",dismoney);
      compbody.setItemvalue(row,"curdismoney",curdismoney);
      compbody.setItemvalue(row,"nodismoney",nodismoney);
      compbody.setItemvalue(row,"curnodismoney",curnodismoney);
    }
}
