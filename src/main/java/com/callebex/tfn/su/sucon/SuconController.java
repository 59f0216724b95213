/*
 * Runs a purchase-order editing screen made of a header, a body of order lines and a tail, on top
 * of the BREditmodeController hooks. doInitialPage refuses to open unless the account set and
 * login date allow business entry, then loads operator settings that later drive buyer defaults,
 * list filters and read-only rules. Edit hooks fill defaults and chain quantity, unit, price and
 * money recalculation into the header totals. Approve, unapprove, line stop and finish check the
 * header usestatus, send a command through onUpdate, and on "+OK" update the local models and lock
 * the panes. Plan lines can be pulled in through a dialog or bindSrcdm, and save checks cover aux
 * attributes, price limits and arrival date.
 */
package com.callebex.tfn.su.sucon;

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
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.base.tfnhelper.pricehelper.PriceHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.su.suconrpt.SuConPerDtlRptController;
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

public class SuconController extends BREditmodeController {

    /**
     * Log4j category; used only to log a failed employee lookup in getOperatorAuth.
     */
    Category logger = Category.getInstance(SuconController.class);

    /**
     * Each command label is a key in methodauthmap. All of them except CMD_COPY are also either
     * matched in onKeycmdHandler or sent as the command string by onUpdate, so renaming a label
     * changes what the server receives.
     */
    private static String CMD_COPY ="复制";
    
    private static String CMD_APPROVE="审核";
    private static String CMD_UNAPPROVE = "弃审";
    private static String CMD_DTLSTOP = "明细中止";
    private static String CMD_FINI = "完成";
    private static String CMD_CHOOSESUPLAN = "选择采购计划";
    private static String CMD_CONPER="执行情况查询";
    
    /**
     * Three gates each return -100 before super.doInitialPage runs: a start period must be set,
     * the business system must be enabled, and the login date must fall in a period.
     * getOperatorAuth runs only once all three pass.
     */
    public int doInitialPage() {
        //判断是否可以启用业务数据的录入
        TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
        // Both year and month of the start period must be non-null and non-empty; a gap in either
        // refuses to open.
        if(info.getAccyear()==null || info.getAccyear().equals("")
            	||info.getAccmonth()==null || info.getAccmonth().equals("")) {
            CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
            return -100;
        }
    	
        //如果业务系统没有启用,不能进行数据处理
        TAccountsetInfo oinfo = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid());
        String busicheckout = oinfo.getBusicheckout();
        // Only the exact string "1" counts as enabled, so a null or any other value refuses to
        // open.
        if(!"1".equals(busicheckout)) {
            CMessageDialog.infoMessage("提示","业务系统没有启用，不能进行数据处理!");
            return -100;
        }

        //如果给出的日期不在当前所开放使用的账间，报错，并退出
        info=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
        // A null period means the login date lies before the business start period.
        // onAddedHeadAfter relies on this check when it dereferences the same lookup without
        // testing for null.
        if(info==null){
            CMessageDialog.infoMessage("提示","当前登录日期在业务系统启用期间之前，不能打开业务系统!");
            return -100;
        }
        // Fills param, isappauth and the employee fields, which onAddedTailAfter, onChoosePlan,
        // getOtherWheres, bindSrcdm and onCheckSaveDbmodel read later.
        getOperatorAuth();
        return super.doInitialPage();
    }

    /**
     * 初始化 权限的注册
     */
    public void onInitAuthmap() {
        // Links each command label to its permission constant so the base controller can check the
        // operator's rights per command.
        methodauthmap.put(CMD_COPY, AuthConstant.button_su_sucon_copy);
        methodauthmap.put(CMD_APPROVE, AuthConstant.button_su_sucon_app);
        methodauthmap.put(CMD_UNAPPROVE,AuthConstant.button_su_sucon_unapp);
        methodauthmap.put(CMD_DTLSTOP,AuthConstant.button_su_sucon_dtlstop);
        methodauthmap.put(CMD_FINI,AuthConstant.button_su_sucon_fin);
        methodauthmap.put(CMD_CHOOSESUPLAN,AuthConstant.button_su_sucon_choosesuplan);
        methodauthmap.put(CMD_CONPER,AuthConstant.button_su_sucon_conper);
    }

    /**
     * isappauth becomes true only when SU.01 is not "0" and the operator has the approve action.
     * Otherwise it stays false, which makes the buyer field read-only and restricts lists to the
     * operator's own orders.
     */
    private boolean isappauth = false;
    /**
     * The employee fields stay "" when SU.01 is "0", when the lookup throws, or when no employee
     * row matches the operator.
     */
    private String employeeid = "";
    private String employeename = "";
    /**
     * Holds system parameter SU.01. "0" skips all operator handling. "1" turns on buyer defaults
     * in onAddedTailAfter and bindSrcdm. getOtherWheres filters by buyer for any value other than
     * "0".
     */
    private String param = "";
    private String deptid = "";
    private String deptname = "";

    /**
     * 取得当前操作员的一些信息
     */
    private void getOperatorAuth() {
        //取得系统参数判断是否按照操作员来处理
        param = SysparamManager.getInstance(
                TUserinfo.getCurrentoperator().getAccountsetid())
            .getSysParam("SU.01");
        // An early return leaves isappauth false and the employee fields empty.
        if ("0".equals(param))
            return;
        ClientauthManager lm=ClientauthManager.getInstance();
        // Only an operator with this approve action may act for other buyers; see
        // onAddedTailAfter, onChoosePlan and getOtherWheres.
        if(lm.isActionenable("采购管理.采购订单.能否审核"))
        	isappauth=true;
        
        //加载操作员的信息
        RemoteSelectHelper re = new RemoteSelectHelper("pub_employee_v");
        // Looks up the employee view by the current operator id. Only row 0 of the result is used.
        re.addparam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
        DBTableModel dm = null;
        try {
            dm = re.select();
        }
        catch(Exception e) {
            // A failed lookup is only logged. The employee fields stay empty, so getOtherWheres
            // filters on buyerid=0 and onCheckSaveDbmodel refuses a save by a non-approver.
            logger.error(e);
            return;
        }
        if (dm == null || dm.getRowCount() == 0)
            return;
        // Copies name, id and department from the first matching employee row.
        employeename = dm.getItemValue(0, "employeename");
        employeeid = dm.getItemValue(0, "employeeid");
        deptid = dm.getItemValue(0, "deptid");
        deptname = dm.getItemValue(0, "deptname");
    }

    /**
     * 新增表头后的处理
     * @return int   是否继续新增操作 0:继续 -1:不继续
     */
    protected int onAddedHeadAfter() {
    	//默认为当前账套号
        setHeadTailItemValues(0, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
        
    	//默认以登录日期作为业务日期
        setHeadTailItemValues(0, "busidate", TUserinfo.getCurrentoperator().getOperatedate());

        //取该业务日期对应的账间,作为年份和账间的缺省值
        String accyear=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccyear();
        // The period is looked up twice from the same login date, and both lookups give the same
        // year and month.
        String accmonth=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccmonth();
        setHeadTailItemValues(0, "accyear", accyear);
        setHeadTailItemValues(0, "accmonth", accmonth);

        //设置默认单据状态
        setHeadTailItemValues(0, "usestatus", "0");

        //根据账间取单据号
        setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("1",accyear,accmonth));

        //根据币别赋值
        String fmid = FormoneyManager.getInstance(this.comphead.getAccountsetid()).getCur_fmid();
        // The currency defaults to the account set's current one, and its exchange rate is stored
        // so calculateMoney can derive curtotal.
        setHeadTailItemValues(0, "fmid", fmid);
        String exchange = FormoneyManager.getInstance(this.comphead.getAccountsetid()).searchFormoneyByid(fmid, "exchange");
        setHeadTailItemValues(0, "exchange", exchange);
        return 0;
    }

    /**
     * 新增表尾后的处理
     * @return int   是否继续新增操作 0:继续 -1:不继续
     */
    protected int onAddedTailAfter() {
        setHeadTailItemValues(0, "inputmanid", TUserinfo.getCurrentoperator().getOperatorid());
        setHeadTailItemValues(0, "inputmanname", TUserinfo.getCurrentoperator().getOperatorname());
        // Stamps the operator as the person who entered the order, and uses the login date as the
        // creation date.
        setHeadTailItemValues(0, "credate", TUserinfo.getCurrentoperator().getOperatedate());
        //按操作员处理时，以操作员对应的职员作为采购员的默认值
        if ("1".equals(param)) {
            setHeadTailItemValues(0, "buyername", employeename);
            setHeadTailItemValues(0, "buyerid", employeeid);
            setHeadTailItemValues(0, "deptid", deptid);
            setHeadTailItemValues(0, "deptname", deptname);
            // A non-approver cannot change the buyer, so getOtherWheres will still find the order
            // under their own buyerid.
            if (!isappauth) {
                this.comptail.getDbmodel().getDBColumnDisplayInfo("buyername").
                    setReadonly(true);
            }
            else {
                this.comptail.getDbmodel().getDBColumnDisplayInfo("buyername").
                    setReadonly(false);
            }
        }
        return 0;
    }

    /**
     * 新增表体后的处理
     * @return int   是否继续新增操作 0:继续 -1:不继续
     */
    protected int onAddedBodyAfter() {
        //表体强置的缺省值放在这里处理
        this.compbody.setItemvalue(this.compbody.getRow(),"accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
        return 0;
    }

    /**
     * Returns 0 in every case. The year, month and bill number are re-derived from a changed
     * busidate. For example, a busidate with no open period is replaced by the operator's login
     * date, and that date's period then fills year, month and bill number.
     */
    protected int onHeadItemchangeAfter(int row, String colname, String value) {
        //当业务日期发生变化的时候，自动取该日期对应的账间作为账间和年份，同时取单据号
        if(colname.equals("busidate")){
            TAccyearmonthInfo info = BusidateToAcc.getAccYearMonth(value);
            // A null lookup triggers the fallback. The login date is known to have a period
            // because doInitialPage checked it.
            if(info == null) {
                value = TUserinfo.getCurrentoperator().getOperatedate();
                setHeadTailItemValues(0, "busidate", value);
                info = BusidateToAcc.getAccYearMonth(value);
            }
            String accyear = info.getAccyear();
            String accmonth = info.getAccmonth();
            setHeadTailItemValues(0, "accyear", accyear);
            setHeadTailItemValues(0, "accmonth", accmonth);
            //修改单据号
            setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("1",accyear,accmonth));
        }
        //当币别变化时，处理汇率
        if (colname.equals("fmid")) {
            // A new currency id fetches its exchange rate from FormoneyManager. Once the body has
            // money, calculateMoney makes fmid read-only.
            String exchange = FormoneyManager.getInstance(this.comphead.getAccountsetid()).searchFormoneyByid(value, "exchange");
            setHeadTailItemValues(0, "exchange", exchange);
        }

        return 0;
    }

    /**
     * Supplies extra lookup conditions for the unit and aux lookup columns so they list only
     * entries tied to the current row's goods. Any other column defers to the base class.
     */
    protected String getBodyHovOtherWheres(ISppaneComponent wherescomp, String colname) {
        int row = this.compbody.getRow();
        // With no current body row there is no goods to filter by.
        if (row < 0)
            return "";
        String goodsid = this.compbody.getDbmodel().getItemValue(row, "goodsid");
        if (colname.equals("goodsuseunit")) {
            // An empty goodsid gives no extra condition. For goodsid 42 the unit lookup gets "
            // exists (... pub_goods.goodsid=42)".
            if ((goodsid + "").length() == 0)
                return "";
            return
                " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid=" +goodsid +")";
        }
        else if (colname.equals("goodsauxname")) {
            if ((goodsid + "").length() == 0)
                return "";
            return
                " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid=" + goodsid + ")";
        }
        else
            return super.getBodyHovOtherWheres(wherescomp, colname);
    }

    /**
     * 必须要录入内容的字段列表,以逗号分隔
     * @return String
     */
    protected String getHeadNoEmptyCol() {
        // Header columns that must be filled, comma separated with no spaces.
        return "busidate,supplyname,fmid,arrivaldate,settlemode";
    }

    protected String getBodyNoEmptyCol() {
        // Body columns that must be filled on each line.
        return "goodscode,useprice,goodsuseqty,goodsuseunit";
    }

    /**
     * 明细项目选择后的处理
     * @param row int
     * @param colname String
     * @param value String
     * @return int
     */
    protected int onBodyItemchangeAfter(int row, String colname, String value) {
        //计量单位变化的处理  在单位id赋值完成后
        //将unit的名称一并赋值
        if (colname.equals("goodsunitid"))
        {
            (this.compbody.getDbmodel()).setItemValue(row, "goodsuseunitid",
                value);
            // Recursive call so the copied use-unit id goes through the same handling as a direct
            // change to goodsuseunitid.
            this.onBodyItemchangeAfter(row, "goodsuseunitid", value);
        }
        else if (colname.equals("goodsunit"))
        {
            (this.compbody.getDbmodel()).setItemValue(row, "goodsuseunit",
                value);
        }
        //计量单位变化的处理
        else if (colname.equals("goodsuseunitid")) {
            String goodsuseqty = compbody.getItemvalue(row, "goodsuseqty");
            // Hands the current use quantity back to onItemchangedAfter so the quantity is
            // reconverted under the new unit.
            onItemchangedAfter(compbody, row, "goodsuseqty", goodsuseqty);
        }
        else if (colname.equals("goodsuseqty")) {
            String goodsuseunitid = compbody.getItemvalue(row, "goodsuseunitid");
            String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
            String supplyid = this.comphead.getDbmodel().getItemValue(this.
                comphead.getRow(), "supplyid");
            String busidate = this.comphead.getDbmodel().getItemValue(this.
                comphead.getRow(), "busidate");
            //如果录入数量，则将该数量转换成基本数量

            UnitDynLoad.converrateQty(compbody, row, goodsuseunitid,
                                      value, "goodsqty");
            //需要根据转换后的数量和供应商调用价格管理
            String goodsqty = compbody.getDbmodel().getItemValue(row,"goodsqty");
            //取供应商的采购价格，取不到价格时保留原单价
            String useprice = PriceHelper.getSuPrice(goodsid, supplyid, busidate,
                                                     goodsqty, goodsuseunitid);
            // A looked-up price equal to 0 means none was found, and the row's existing useprice
            // is kept. For example, entering 5 for goods with no supplier price keeps a manual
            // price of 12.5.
            if (DecimalHelper.comparaDecimal(useprice,"0")==0)
                useprice = compbody.getDbmodel().getItemValue(row,"useprice");
            (this.compbody.getDbmodel()).
                setItemValue(row, "useprice", useprice);
            //接下面就是单价变化的处理
            this.onItemchangedAfter(this.compbody, row, "useprice", useprice);
        }
        else if (colname.equals("useprice")) {
            calculateMoney(row);
        }
        else if (colname.equals("goodsid")) {
            // Aux code and name belong to a specific goods item, so they are cleared when the
            // goods changes.
            compbody.getDbmodel().setItemValue(row,"goodsauxcode","");
            compbody.getDbmodel().setItemValue(row,"goodsauxname","");
        }
        // Changes to goods, aux, store or lot columns refresh the stock label for this row.
        if ((colname.equals("goodsid"))||
            (colname.equals("goodsname"))||
            (colname.equals("goodsauxname"))||
            (colname.equals("goodsauxcode"))||
            (colname.equals("storeid"))||
            (colname.equals("lotno"))||
            (colname.equals("storename"))||
            (colname.equals("lotid")))
        {
            setLableInfo(row);
        }
        compbody.dataChanged(row);
        return 0;
    }

    /**
     * 重新计算金额(单价、数量发生变化)
     * @param row int
     */
    public void calculateMoney(int row) {
        if (row < 0)
            return;
        String useprice = compbody.getDbmodel().getItemValue(row,"useprice");
        String goodsuseqty = compbody.getDbmodel().getItemValue(row,"goodsuseqty");
        String exchange = comphead.getDbmodel().getItemValue(0,"exchange");
        //单价乘以数量得出金额
        compbody.getDbmodel().setItemValue(row,"money","");
        String money = DecimalHelper.multi(useprice,
            goodsuseqty,2);
        compbody.getDbmodel().setItemValue(row,"money",money);
        //最后重新计算合计金额
        String total = "";
        boolean hasmoney=false;
        for (int i = 0; i<compbody.getRowcount(); i++) {
            String smoney = compbody.getDbmodel().getItemValue(i,"money");
            // total starts as "" and each row's money is added with 2-place rounding, so rows
            // other than the edited one count too.
            total = DecimalHelper.add(total,
                smoney,2);
        }
        // fmid becomes read-only as soon as the total is non-zero, so the currency cannot change
        // once lines carry money. It becomes editable again when the total returns to 0.
        if(DecimalHelper.comparaDecimal(total,"0")!=0)
            hasmoney=true;

        //将合计金额刷入表头中
        setHeadTailItemValues(0,"total",total);
        setHeadTailItemValues(0, "curtotal", DecimalHelper.multi(total, exchange, 2));
        (this.comphead.getDbmodel()).getDBColumnDisplayInfo("fmid").setReadonly(hasmoney);

    }

    /**
     * 删除明细前的处理
     * @return int
     */
    protected int onDeleteBodyBefore() {
        String usestatus = comphead.getDbmodel().getItemValue(0,"usestatus");
        // Deletion needs the header in state 0. Any other value, such as 1 approved, 2 finished or
        // 3 stopped, is refused.
        if(DecimalHelper.comparaDecimal(usestatus,"0")!=0) {
            ErrorManager.showError("该单据不是临时状态，不能删除！");
            return -1;
        }

        //状态为空或0的才可以删除
        String status = compbody.getDbmodel().getItemValue(compbody.getRow(),"status");
        // A null, empty or "0" line status allows deleting the selected row. Any other status,
        // such as 1 finished or 2 stopped, is refused.
        if(status!=null && !status.equals("") && !"0".equals(status)) {
            ErrorManager.showError("该条数据已经完成或中止，不能删除!");
            return -1;
        }

        return super.onDeleteBodyBefore();
    }

    /**
     * 新增明细前的处理
     * @return int
     */
    protected int onAddedBodyBefore() {
        String usestatus = comphead.getDbmodel().getItemValue(0,"usestatus");
        // A null header status refuses the add silently. Status 1, 2 and 3 are refused with a
        // message, and any other value goes on to the base class check.
        if(usestatus==null)
            return -1;

        if(usestatus.equals("1")) {
        	ErrorManager.showError("该单据已经审核，不能新增！");
        	return -1;
        }
        else if(usestatus.equals("3")) {
        	ErrorManager.showError("该单据已经中止，不能新增！");
            return -1;
        }
        else if(usestatus.equals("2")) {
            ErrorManager.showError("该单据已经完成，不能新增！");
            return -1;
        }

        return super.onAddedBodyBefore();
    }

    protected void onKeycmdHandler(String cmd) {
        // The base handler runs first for every command. Then this class handles stop, finish,
        // choose plan and execution query itself.
        super.onKeycmdHandler(cmd);
        if (cmd.equals(CMD_DTLSTOP))
            onDtlStop();
        else if (cmd.equals(CMD_FINI))
            onFini();
        else if (cmd.equals(CMD_CHOOSESUPLAN))
            onChoosePlan();
        else if(cmd.equals(this.CMD_CONPER))
        	onCheckConPer();
    }
    /**
     * 执行情况查询
     */
    public void onCheckConPer( ){
    	// The execution query is refused once the business period is closed.
    	if(this.isCheckOut()){
    		ErrorManager.showError("业务期间已结账，不能完成");
    	return;
    	}
    	// Ends any cell edit in progress before the report page opens.
    	this.stopEdit();
    	// Opens the purchase-order detail page and casts its controller to
    	// SuConPerDtlRptController. The report then loads with a condition on this order's conid.
    	SplitpagerunJpane runpage = RunFreepageHelper.onRun("5","CGGL","CGDDMX","采购管理.采购订单明细");
    	SuConPerDtlRptController controller =(SuConPerDtlRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
    	controller.autoRetrieve("conid="+this.comphead.getDbmodel().getItemValue(0,"conid"));

    }

    protected void approval() {
        // The base approval runs before these checks. Only header state 0 may go on, and the
        // header must already be saved, because the server works from the stored conid.
        super.approval();
        String usestatus = comphead.getDbmodel().getItemValue(0,"usestatus");
        if (usestatus == null)
            return ;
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
        if ((this.comphead.getDbmodel()).getdbStatus(0) != DBTableModel.STATUS_SAVED) {
            ErrorManager.showError("该单据还没有保存，请先保存！");
            return;
        }
        String conid = comphead.getDbmodel().getItemValue(0,"conid");
        ParamCommand pc = new ParamCommand();
        pc.addParam("conid",conid);
        // Any reply other than "+OK" is shown as the failure reason, and nothing local changes.
        String cmd = onUpdate(CMD_APPROVE,pc);
        if (!cmd.equals("+OK")) {
            ErrorManager.showError("审核失败:" + cmd);
            return;
        }
        //审核通过，设置审核人信息和单据状态
        setHeadTailItemValues(0, "appmanid", TUserinfo.getCurrentoperator().getOperatorid());
        setHeadTailItemValues(0, "appdate", TUserinfo.getCurrentoperator().getOperatedate());
        setHeadTailItemValues(0, "appmanname", TUserinfo.getCurrentoperator().getOperatorname());
        setHeadTailItemValues(0, "usestatus", "1");
        for (int i = 0; i < compbody.getRowcount(); i++) {
            String goodsid = compbody.getDbmodel().
                getItemValue(i, "goodsid");
            if (goodsid == null || goodsid.equals(""))
                continue;
            String status = compbody.getDbmodel().getItemValue(i,"status");
            // Each line with goods and a blank status gets 0, the open line state that onDtlStop
            // and onFini later change. Lines with no goodsid are skipped.
            if(status==null ||  status.equals("")) {
                compbody.getDbmodel().setItemValue(i,"status","0");
                compbody.dataChanged(i);
            }
        }
        // Head and tail are marked saved so these local stamps do not count as unsaved edits. Then
        // all three panes are locked against editing.
        this.comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
        this.comptail.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
        cardDataChanged();
        LockHead(true);
        LockBody(true);
        LockTail(true);
    }

    protected void unapproval() {
        // The base unapproval runs first. State 0 is refused, while 1, 2 and 3 pass this check.
        super.unapproval();
        String usestatus = comphead.getDbmodel().getItemValue(0,"usestatus");
        if (usestatus == null)
            return ;
        //判断是否可以弃审
        if (usestatus.equals("0")) {
            ErrorManager.showError("该单据不是审核状态，无法弃审！");
            return;
        }
        if ((this.comphead.getDbmodel()).getdbStatus(0) != DBTableModel.STATUS_SAVED) {
            ErrorManager.showError("该单据还没有保存，请先保存！");
            return;
        }
        //判断是否已经下单
        int rowcount = this.compbody.getDbmodel().getRowCount();
        boolean isordered = false;
        // If any line has a non-zero orders value the whole order is refused; the loop stops at
        // the first such line.
        for (int i = 0; i < rowcount; i++) {
            //该明细是否已经下单
            String orders = compbody.getDbmodel().getItemValue(i,"orders");
            if (DecimalHelper.comparaDecimal(orders,"0")!=0) {
                isordered = true;
                break;
            }
        }
        if (isordered) {
            ErrorManager.showError("该单据已经下单，不能弃审！");
            return;
        }

        //上述问题都不存在，则请求服务器端进行相关处理
        String conid = comphead.getDbmodel().getItemValue(0,"conid");
        ParamCommand pc = new ParamCommand();
        pc.addParam("conid",conid);
        String cmd = this.onUpdate(CMD_UNAPPROVE, pc);
        if (!cmd.equals("+OK")) {
            ErrorManager.showError("弃审失败:" + cmd);
            return;
        }
        //弃审通过，重新查询单据
        this.qryBusiByPkid(conid);
        LockHead(false);
        LockBody(false);
        LockTail(false);
    }

    /**
     * 明细中止
     */
    public int onDtlStop() {
        if(this.isCheckOut()){
            ErrorManager.showError("业务期间已结账，不能进行操作");
            return -1;
        }
        String usestatus = this.comphead.getDbmodel().getItemValue(0,"usestatus");
        if(usestatus == null)
            return -1;
        if(usestatus.equals("2")) {
            ErrorManager.showError("该单据已经完成，不能中止！");
            return -1;
        }
        if ((this.comphead.getDbmodel()).getdbStatus(0) != DBTableModel.STATUS_SAVED) {
            ErrorManager.showError("该单据还没有保存，请先保存！");
            return -1;
        }
        if(usestatus.equals("3"))
            return -1;
        if(usestatus.equals("0")) {
            ErrorManager.showError("该单据还没有审核，不能中止！");
            return -1;
        }

        //当前选中的明细行
        int row = this.compbody.getRow();
        
        String status = compbody.getItemvalue(row,"status");
        if ("2".equals(status)) {
            ErrorManager.showError("该条明细已经中止");
            return -1;
        }
        //判断所有存在的明细是否全部中止，全部中止则将主表的使用状态修改
        String delallflag = "1"; //参数“是否全部中止其他未中止状态的明细”
        for (int i = 0; i < compbody.getRowcount(); i++) {
            if (i == row)
                continue;
            String goodsid = compbody.getItemvalue(i, "goodsid");
            if (goodsid == null || goodsid.equals(""))
                continue;
            status = compbody.getDbmodel().getItemValue(i, "status");
            if(status != null && !status.equals("2")) {
                delallflag = "0";
                break;
            }
        }

        //请求服务器中止明细
        String conid = comphead.getDbmodel().getItemValue(0,"conid");
        String condtlid = this.compbody.getDbmodel().getItemValue(row,"condtlid");
        ParamCommand pc = new ParamCommand();
        pc.addParam("conid",conid);
        pc.addParam("condtlid",condtlid);
        pc.addParam("delallflag",delallflag);
        // onUpdate adds accyear and accmonth to this ParamCommand before sending it.
        String cmd = this.onUpdate(CMD_DTLSTOP, pc);
        if (!cmd.equals("+OK")) {
            ErrorManager.showError("明细中止失败:" + cmd);
            return -1;
        }
        //成功，更新明细状态
        (this.compbody.getDbmodel()).setItemValue(row, "status", "2");
        if ("1".equals(delallflag)) {
            setHeadTailItemValues(0,"usestatus", "3");
            LockHead(true);
            LockBody(true);
            LockTail(true);
        }
        (this.comphead.getDbmodel()).setdbStatus(0, DBTableModel.STATUS_SAVED);
        (this.compbody.getDbmodel()).setdbStatus(row, DBTableModel.STATUS_SAVED);
        cardDataChanged();
        this.bodyDataChanged(row);
        return 0;
    }

    /**
     * 执行完成
     * @return int
     */
    public int onFini() {
        if(this.isCheckOut()){
            ErrorManager.showError("业务期间已结账，不能进行操作");
            return -1;
        }
        String usestatus = this.comphead.getDbmodel().getItemValue(0,"usestatus");
        if(usestatus == null)
            return -1;
        if(!usestatus.equals("1")) {

            if (usestatus.equals("2")) {
                ErrorManager.showError("该单据已经完成，不需要再完成！");
                return -1;
            }
            ErrorManager.showError("该单据不是审核状态，无法完成！");
            return -1;
        }

        String conid = comphead.getDbmodel().getItemValue(0,"conid");
        ParamCommand pc = new ParamCommand();
        pc.addParam("conid",conid);
        String cmd = this.onUpdate(CMD_FINI, pc);
        if (!cmd.equals("+OK")) {
            ErrorManager.showError("执行完成失败:" +cmd);
            return -1;
        }
        setHeadTailItemValues(0,"usestatus", "2");
        // Lines without condtlid are skipped. Lines at status 2 keep their stopped state, and
        // every other line becomes 1 and is marked saved. (status+"") lets a null status reach the
        // "1" branch.
        for(int i=0;i<compbody.getRowcount();i++) {
            String status = compbody.getDbmodel().getItemValue(i,"status");
            String condtlid = compbody.getDbmodel().getItemValue(i,"condtlid");
            if(condtlid==null || condtlid.equals(""))
                continue;
            if(!(status+"").equals("2")) {
                compbody.getDbmodel().setItemValue(i,"status","1");
                compbody.dataChanged(i);
                compbody.getDbmodel().setdbStatus(i,DBTableModel.STATUS_SAVED);
            }
        }
        this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        cardDataChanged();
        LockBody(true);
        LockHead(true);
        LockTail(true);
        return 0;
    }

    /**
     * 向服务器发送单据状态处理命令
     * @param cmd String
     * @param pc ParamCommand
     * @return String
     */
    public String  onUpdate(String cmd,ParamCommand pc) {
        ClientRequest req = new ClientRequest("SU:采购订单命令处理");
        // The request carries the command label first, then the ParamCommand. That ParamCommand is
        // the caller's own object, extended here with the header year and month.
        req.addCommand(new StringCommand(cmd));
        pc.addParam("accyear",comphead.getItemvalue(0,"accyear"));
        pc.addParam("accmonth",comphead.getItemvalue(0,"accmonth"));
        req.addCommand(pc);
        ServerResponse resp = null;
        try{
            resp = SendHelper.sendRequest(req);
        }catch(Exception e) {
            e.printStackTrace();
            ErrorManager.showError(e.getMessage());
            return "";
        }
        return resp.getCommand();
    }

    /**
     * 选择采购计划 弹出对话框 选择采购计划明细信息，生成采购订单明细
     */
    private void onChoosePlan() {
        if(this.isCheckOut()){
            ErrorManager.showError("业务期间已结账，不能进行操作");
            return;
        }
        //完整性检查
        if (onCheckHeadNoEmptyCol(this.comphead.getDbmodel()) == -1)
            return;
        //检测细单是否存在已经保存的记录
        int dtlcount = this.compbody.getRowcount();
        boolean hassaveflag = false;
        for (int i = 0; i < dtlcount; i++) {
            int dbstatus = (this.compbody.getDbmodel()).getdbStatus(i);
            // Any row whose db status differs from 1 sets the flag, because clearAll below would
            // discard that row.
            if (dbstatus != 1) {
                hassaveflag = true;
                break;
            }
        }
        if(hassaveflag){
            CMessageDialog.errorMessage("提示:","细单存在已经保存的记录,不能再选择采购计划");
            return ;
        }
        //获取必须的内容
        String buyerid = "";
        // The buyer filter passed to the dialog is "" unless SU.01 is "1" and the operator cannot
        // approve. In that case it is the operator's employee id, or "0" when none was found.
        if ("1".equals(param) && !isappauth) {
            if (this.employeeid.length()>0)
                buyerid = this.employeeid;
            else
                buyerid = "0";
        }

        Pagedefine page = Pagefactory.createPage("采购管理.选择采购计划");

        SuConTickPlanDialog dlg = new SuConTickPlanDialog(page, true, buyerid);
        dlg.pack();
        dlg.setVisible(true);

        // Anything other than an affirmed dialog leaves the body untouched.
        if (dlg.getDialogResult() != SuConTickPlanDialog.RESULT_AFFIRMED)
            return ;

        DBTableModel tickdm = dlg.getTickdm();
        int count = tickdm.getRowCount();
        //参照订单的选择给出的数据都是新增的
        compbody.getDbmodel().clearAll();
        for (int i = 0; i < count; i++) {
            String checkflag = tickdm.getItemValue(i, "checkflag");
            // Only dialog rows with checkflag "1" become order lines.
            if (checkflag.equals("1")) {
                int row = this.compbody.getDbmodel().getRowCount();
                this.compbody.getDbmodel().appendRow();

                (this.compbody.getDbmodel())
                    .setItemValue(row, "conid",
                                  this.comphead.getDbmodel().getItemValue(0, "conid"));
                (this.compbody.getDbmodel())
                    .setItemValue(row, "accountsetid",
                                  TUserinfo.getCurrentoperator().getAccountsetid());
                (this.compbody.getDbmodel())
                    .setItemValue(row, "sourcetable", "11");
                (this.compbody.getDbmodel())
                    .setItemValue(row, "sourceid",
                                  tickdm.getItemValue(i, "plandtlid"));

                (this.compbody.getDbmodel())
                    .setItemValue(row, "goodsid", tickdm.getItemValue(i, "goodsid"));
                (this.compbody.getDbmodel())
                    .setItemValue(row, "goodsname", tickdm.getItemValue(i, "goodsname"));
                (this.compbody.getDbmodel())
                    .setItemValue(row, "goodscode", tickdm.getItemValue(i, "goodscode"));
                (this.compbody.getDbmodel())
                    .setItemValue(row, "goodstype", tickdm.getItemValue(i, "goodstype"));
                (this.compbody.getDbmodel())
                    .setItemValue(row, "goodsunitid", tickdm.getItemValue(i, "goodsunitid"));
                (this.compbody.getDbmodel())
                    .setItemValue(row, "goodsunit", tickdm.getItemValue(i, "goodsunit"));
                (this.compbody.getDbmodel())
                    .setItemValue(row, "goodsuseunitid", tickdm.getItemValue(i, "goodsuseunitid"));
                (this.compbody.getDbmodel())
                    .setItemValue(row, "goodsuseunit", tickdm.getItemValue(i, "goodsuseunit"));
                (this.compbody.getDbmodel())
                    .setItemValue(row, "goodsauxcode", tickdm.getItemValue(i, "goodsauxcode"));
                (this.compbody.getDbmodel())
                    .setItemValue(row, "goodsauxname", tickdm.getItemValue(i, "goodsauxname"));
                (this.compbody.getDbmodel())
                    .setItemValue(row, "goodsuseqty", tickdm.getItemValue(i, "tickuseqty"));
                //不按操作员处理或有审核权限时，采购员和部门取计划明细的值
                if ("0".equals(param) || isappauth) {
                    setHeadTailItemValues(0, "buyerid",
                                          tickdm.getItemValue(i,
                        "buyerid"));
                    setHeadTailItemValues(0, "buyername",
                                          tickdm.getItemValue(i,
                        "buyername"));
                    setHeadTailItemValues(0, "deptid",
                                          tickdm.getItemValue(i,
                        "deptid"));
                    setHeadTailItemValues(0, "deptname",
                                          tickdm.getItemValue(i,
                        "deptname"));
                }
                // Replays the picked quantity through the change chain so base quantity, price,
                // money and totals get filled.
                this.onItemchangedAfter(this.compbody, row, "goodsuseqty",
                                        tickdm.getItemValue(i,
                    "tickuseqty"));
            }
        }

        //表头未修改时，将其设置为已修改状态
        if ((this.comphead.getDbmodel()).getdbStatus(0) == DBTableModel.STATUS_SAVED)
            this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
        //防止为空,compbody需要显示内容
        compbody.setRow(0);

        setHeadTickRead();

        //设置表体、表尾地标签信息
        setLableInfo(0);
    }

    /**
     * 保存
     * @return String
     */
    protected String getSaveCommand() {
        // Server command names for save, header delete and line delete.
        return "SU:采购订单保存处理";
    }

    protected String getMasterDeleteCommand() {
        return "SU:采购订单总单删除处理";
    }

    protected String getDetailDeleteCommand() {
        return "SU:采购订单删除处理";
    }

    protected void afterPrevNext() {
        // Lock state follows usestatus after moving to another order: only state 0 stays editable.
        super.afterPrevNext();
        String usestatus = comphead.getItemvalue(0, "usestatus");
        if (!usestatus.equals("0")) {
            LockHead(true);
            LockBody(true);
            LockTail(true);
        }
        else {
            LockHead(false);
            LockBody(false);
            LockTail(false);
        }
    }

    /**
     * 复制后的操作:
     */
    protected void onCopyAfter() {
        // A copy must start unapproved, so the approver id, name and date are cleared.
        super.onCopyAfter();
        setHeadTailItemValues(0,"appmanid","");
        setHeadTailItemValues(0,"appmanname","");
        setHeadTailItemValues(0,"appdate","");
    }

    /**
     * 复制时不复制的明细列
     * @return String
     */
    protected String getBodyNotCopyCols() {
        // Line progress columns (status, plan source, orders, invoiced and stored quantities) are
        // not copied.
        return "STATUS,SOURCEID,SOURCETABLE,ORDERS,INVOICEQTY,STORAGEQTY";
    }

    /**
     * 取得具体的过滤条件
     * @return
     */
    public String getOtherWheres() {
        // List filter. When SU.01 is "0" or the operator can approve, it is "1=1". Otherwise it is
        // limited to the operator's buyerid. For example, employee 15 gives "1=1 and  buyerid=15",
        // and no employee gives buyerid=0.
        String wheres = "1=1";
        if("0".equals(param)){
            return wheres;
        }else{
            if(!isappauth){
                if(this.employeeid.equals("")){
                    wheres = wheres + " and buyerid=0";
                }else{
                    wheres = wheres + " and  buyerid=" + employeeid;
                }
                return wheres;
            }else{
                return wheres;
            }
        }

    }

    /**
     * Starts a new order from the given plan rows. rows holds indexes into tickdm and must have at
     * least one entry, because rows[0] supplies the department and, unless SU.01 is "1", the
     * buyer. Line quantities come from remuseqty.
     */
    public void bindSrcdm(int[] rows,DBTableModel tickdm) {
        // Adds a new header record through the add command, then ends editing before defaults are
        // overwritten.
        this.doAdded(this.comphead,new CompEventDefine("命令:新增记录"));
        this.stopEdit();
        //如果是业务人员 则直接定义缺省值
        if ("1".equals(this.param)) {
            // With SU.01 "1" the buyer is the operator's employee, read-only for non-approvers,
            // instead of the plan line's buyer.
            setHeadTailItemValues(0, "buyerid", this.employeeid);
            setHeadTailItemValues(0, "buyername", this.employeename);
            if (!this.isappauth) {
                this.comptail.getDbmodel().getDBColumnDisplayInfo("buyername").
                    setReadonly(true);
            }

            this.comptail.getDbmodel().getDBColumnDisplayInfo("buyername").
                setReadonly(!this.isappauth);
        }
        else {
            setHeadTailItemValues(0, "buyerid", tickdm.getItemValue(rows[0],
                "buyerid"));
            setHeadTailItemValues(0, "buyername",
                                  tickdm.getItemValue(rows[0],
                "buyername"));
        }
        //增加部门默认值
        setHeadTailItemValues(0, "deptid",
                              tickdm.getItemValue(rows[0],
            "deptid"));
        setHeadTailItemValues(0, "deptname",
                              tickdm.getItemValue(rows[0],
            "deptname"));
        //刷新表头
        this.cardDataChanged();
        // The body is cleared, and then one line is appended per selected plan row with the same
        // fields onChoosePlan copies.
        compbody.getDbmodel().clearAll();

        for (int i = 0; i < rows.length; i++) {
            int row = this.compbody.getDbmodel().getRowCount();
            this.compbody.getDbmodel().appendRow();

            (this.compbody.getDbmodel()).setItemValue(row, "conid",
                this.comphead.getDbmodel().getItemValue(0, "conid"));
            (this.compbody.getDbmodel()).setItemValue(row, "accountsetid",
                TUserinfo.getCurrentoperator().getAccountsetid());
            (this.compbody.getDbmodel()).setItemValue(row, "sourcetable", "11");
            (this.compbody.getDbmodel()).setItemValue(row, "sourceid",
                tickdm.getItemValue(rows[i], "plandtlid"));

            (this.compbody.getDbmodel()).setItemValue(row, "goodsid",
                tickdm.getItemValue(rows[i], "goodsid"));
            (this.compbody.getDbmodel()).setItemValue(row, "goodsname",
                tickdm.getItemValue(rows[i], "goodsname"));
            (this.compbody.getDbmodel()).setItemValue(row, "goodscode",
                tickdm.getItemValue(rows[i], "goodscode"));
            (this.compbody.getDbmodel()).setItemValue(row, "goodstype",
                tickdm.getItemValue(rows[i], "goodstype"));
            (this.compbody.getDbmodel()).setItemValue(row, "goodsunitid",
                tickdm.getItemValue(rows[i], "goodsunitid"));
            (this.compbody.getDbmodel()).setItemValue(row, "goodsunit",
                tickdm.getItemValue(rows[i], "goodsunit"));
            (this.compbody.getDbmodel()).setItemValue(row, "goodsuseunitid",
                tickdm.getItemValue(rows[i], "goodsuseunitid"));
            (this.compbody.getDbmodel()).setItemValue(row, "goodsuseunit",
                tickdm.getItemValue(rows[i], "goodsuseunit"));
            (this.compbody.getDbmodel()).setItemValue(row, "goodsauxcode",
                tickdm.getItemValue(rows[i], "goodsauxcode"));
            (this.compbody.getDbmodel()).setItemValue(row, "goodsauxname",
                tickdm.getItemValue(rows[i], "goodsauxname"));
            (this.compbody.getDbmodel()).setItemValue(row, "goodsuseqty",
                tickdm.getItemValue(rows[i], "remuseqty"));
            // Replays remuseqty through the change chain so price and money get computed for each
            // new line.
            this.onItemchangedAfter(this.compbody, row, "goodsuseqty",
                                    tickdm.getItemValue(rows[i],
                "remuseqty"));

        }
        this.compbody.setRow(0);
    }

    /**
     * 删除表头前的处理
     * @return int
     */
    protected int onDeleteHeadBefore() {
        String usestatus = this.comphead.getDbmodel().getItemValue(0,"usestatus");
        // Only a temporary order (0) may be deleted. (usestatus+"") turns a null into a refusal.
        if (!(usestatus + "").equals("0")) {
            ErrorManager.showError("该单据不是临时状态，无法删除！");
            return -1;
        }

        //判断细单是否全部是可删除状态
        for (int i = 0; i < compbody.getRowcount(); i++) {
            String status = compbody.getDbmodel().
                getItemValue(i, "status");
            // Any line with status 2 refuses the whole delete. The message gives the line as i+1,
            // so the first row is reported as 1.
            if ((status + "").equals("2")) {
                ErrorManager.showError("第" + (i + 1) + "条数据已经中止，不能删除!");
                return -1;
            }
        }
        return super.onDeleteHeadBefore();
    }

    protected int onBodyRowchangedAfter(ISppaneComponent eventcomp,
                                        int orirow,
                                        int row) {
        // The stock label is refreshed only when the body itself changed row.
        if(eventcomp.equals(this.compbody))
            setLableInfo(row);

        String status = compbody.getDbmodel().getItemValue(row,"status");
        String usestatus = this.comphead.getDbmodel().getItemValue(0,"usestatus");
        // In the temporary state a stopped line (2) locks the body and any other line unlocks it.
        // Other header states leave the lock as it is.
        if ((usestatus + "").equals("0")) {
            if (status.equals("2")) {
                this.LockBody(true);
            }
            else {
                this.LockBody(false);
            }
        }
        return super.onBodyRowchangedAfter(eventcomp, orirow, row);

    }

    /**
     * Returns true for the business label whose text setLableInfo sets.
     */
    protected boolean isAddBusiLable() {
        return true;
    }

    private void setLableInfo(int row) {
        // The label is cleared first, so a negative row leaves it blank.
        getJlb().setText("");
        if (row < 0)
            return;
        String goodsid = compbody.getItemvalue(row,"goodsid");
        String goodsname = compbody.getItemvalue(row,"goodsname");
        String goodstype = compbody.getItemvalue(row,"goodstype");
        String goodsauxcode = compbody.getItemvalue(row,"goodsauxcode");
        String goodsauxname = compbody.getItemvalue(row, "goodsauxname");
        // Stock info comes from the row's goods id, name, type and aux values. Every other
        // argument is passed as "".
        String info = GoodsManger.getStockQty(goodsid,
                                              goodsname,
                                              "",
                                              goodstype,
                                              goodsauxname,
                                              "",
                                              "",
                                              goodsauxcode,
                                              "",
                                              "",
                                              "",
                                              "",
                                              "", "");
        getJlb().setText(info);
    }

    protected TAccyearmonthInfo getAccyearMonth() {
        // The period comes from the header busidate, or from the login date when busidate is null
        // or empty.
        String busidate = this.comphead.getDbmodel().getItemValue(0,"busidate");
        if(busidate==null || busidate.length()==0)
            busidate = TUserinfo.getCurrentoperator().getOperatedate();
        return BusidateToAcc.getAccYearMonth(busidate);
    }

    /**
     * Recomputes total and curtotal from the remaining rows after a delete. For example, remaining
     * money 37.50 at exchange 7 gives 37.50 and 262.50. With no rows left both become "".
     */
    protected int onDeleteBodyAfter(ISppaneComponent eventcomp) {
        //金额改变合计金额
        String total = "";
        String curtotal = "";
        String exchange = comphead.getDbmodel().getItemValue(0,"exchange");
        for(int i=0;i<compbody.getRowcount();i++){
            String smoney = compbody.getDbmodel().getItemValue(i,"money");
            total = DecimalHelper.add(total,smoney,2);
            // curtotal is recomputed from the running total on each pass, so after the loop it
            // reflects the full sum.
            curtotal = DecimalHelper.multi(total,exchange,2);
        }
        setHeadTailItemValues(0,"total",total);
        setHeadTailItemValues(0,"curtotal",curtotal);
        cardDataChanged();
        return super.onDeleteBodyAfter(eventcomp);
    }

    protected int onAfterDoSave() {
        super.onAfterDoSave();
        // When SU.14 is "1" every save is followed at once by approval, which still applies its
        // own status and saved-state checks.
        String r = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SU.14");
        if ("1".equals(r)) {
            approval();
        }
        return 0;
    }

    protected String getLimitCol() {
        // Column lists used by the base class: limit columns, the component used for calculation
        // (the body), and the columns that feed calculation.
        return "goodsname,goodsauxname";
    }

    protected Compbase getCalcComp() {
        return compbody;
    }

    protected String getCalculateCols() {
        return "goodsuseqty,useprice";
    }

    protected int onBeforeTableEdit(int row, String colname) {
        // The aux name cell can be edited only for goods that have aux attributes; otherwise -1
        // blocks the edit.
        if(colname.equals("goodsauxname")){
            String goodsid = compbody.getItemvalue(row,"goodsid");
            if(!GoodsManger.isGoodsAuxed(goodsid))
                return -1;
        }
        return super.onBeforeTableEdit(row, colname);
    }

    /**
     * Save checks run in order: a buyer must be present for a non-approver under SU.01 "1", then
     * each line passes the aux and price-limit checks, then the arrival date. The first failure
     * returns -1 before the base checks run.
     */
    protected int onCheckSaveDbmodel(DBTableModel masterdm,DBTableModel dtldm){
        int count = dtldm.getRowCount();


        
        if("1".equals(param)){
            String buyerid = masterdm.getItemValue(0,"buyerid");
            if (!(isappauth) && buyerid.equals("")) {
                ErrorManager.showError("请联系系统管理员，在职员管理功能维护您本人与系统中职员的关系");
                return -1;
            }
        }

        SysparamManager manager = SysparamManager.getInstance(this.comphead.getAccountsetid());
        // This local param holds SU.12, the price-limit mode, and hides the SU.01 field for the
        // rest of the method.
        String param = manager.getSysParam("SU.12");
        for(int i=0;i<count;i++){

            if(this.checkGoodsaux(i,dtldm)==-1)
                return-1;
            if(this.checkLimitPrice(param,i,dtldm)==-1)
                return -1;
        }
        //到货日期不能在业务日期之前
        boolean isbefore = this.checkArrivaldate();
        if (isbefore) {
            ErrorManager.showError("到货日期不能在业务日期之前");
            return -1;
        }
        return super.onCheckSaveDbmodel(masterdm, dtldm);
    }
    /**
     * Returns true when the arrival date is before the business date, with both parsed as
     * yyyy-MM-dd. A parse failure also returns true, so an unparsable date blocks the save with
     * the same message.
     */
    private boolean checkArrivaldate() {
        String busidate = comphead.getItemvalue(0,"busidate");
        String arrivaldate = comphead.getItemvalue(0,"arrivaldate");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(arrivaldate);
            Date dt2 = df.parse(busidate);
            if(dt1.getTime() < dt2.getTime())
                return true;
            else
                return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
    /**
     * Unit price is curmoney ÷ goodsqty to 10 places, or 0 when the quantity is 0. Mode "0" skips
     * the check, and a limit of 0 means no limit. For example, curmoney 300 and goodsqty 4 give
     * 75. Against a limit of 70, mode "1" asks for confirmation and mode "2" refuses. Any other
     * mode passes.
     */
    private int checkLimitPrice(String param,int i,DBTableModel dtldm){

        String money = dtldm.getItemValue(i,"curmoney");
        String goodsname = dtldm.getItemValue(i,"goodsname");
        String goodsqty = dtldm.getItemValue(i,"goodsqty");
        String goodsid = dtldm.getItemValue(i,"goodsid");
        String curprice="";
        //数量为0时不做除法
        if(DecimalHelper.comparaDecimal(goodsqty,"0")==0)
            curprice= "0";
        else
            curprice = DecimalHelper.divide(money,goodsqty,10);

        if(param.equals("0"))
            return 0;

        String liprice = PriceHelper.getSuLimitPrice(goodsid);
        if(DecimalHelper.comparaDecimal(liprice,"0")!=0){
            if(DecimalHelper.comparaDecimal(curprice,liprice)>0) {

                if("1".equals(param)) {
                    int r = JOptionPane.showConfirmDialog(null,"提示:货品:"+goodsname+"超过采购最高限价，是否继续？");
                    // Anything but YES, including cancel or closing the dialog, stops the save.
                    if(r!=JOptionPane.YES_OPTION)
                        return -1;
                }
                if(param.equals("2")) {
                    CMessageDialog.errorMessage("提示","货品:"+goodsname+"超过采购最高限价"+liprice);
                    return -1;
                }

            }
        }
        return 0;
    }

    /**
     * Lines without goods pass. Goods that have aux attributes must have a non-empty goodsauxname,
     * or the save stops with a message.
     */
    private int checkGoodsaux(int i, DBTableModel dtldm){
        String goodsid = dtldm.getItemValue(i,"goodsid");
        if(goodsid==null || goodsid.equals(""))
            return 0;
        String goodsname = dtldm.getItemValue(i,"goodsname");
        //如果指定了辅助属性的，辅助属性不能为空。
        if(GoodsManger.isGoodsAuxed(goodsid)) {
            String goodsauxname = dtldm.getItemValue(i,"goodsauxname");
            if(goodsauxname==null || goodsauxname.equals("")) {
                CMessageDialog.errorMessage("提示","货品"+goodsname+"指定了辅助属性，请选择辅助属性");
                return -1;
            }
        }

        return 0;
    }
    /**
     * 不允许为负的明细列。
     * @return
     */
	    protected String getBodyNotNegativeCol(){
	        // useprice may not be negative on any line.
	        return "useprice";
	    }
	    /**
	     * 录单生成时，可以帮助，检验的列。
	     * @return String.
	     */
	    protected String getTickLimitCol(){
	        // goodscode is the column checked when lines are generated from a picked source.
	        return "goodscode";
	    }

}
