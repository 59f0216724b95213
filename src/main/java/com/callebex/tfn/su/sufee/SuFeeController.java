/*
 * Runs the edit screen for a purchase fee bill, made of one head row, body rows and a tail, by
 * overriding the lifecycle hooks of an edit-mode base controller. Opening is refused unless the
 * business start period is set, the business system flag is "1" and the login date falls in a
 * period. New bills are stamped with account set, date, period, bill number, currency and rate.
 * Body edits convert quantities and recompute row money and head totals. Rows can be pulled from
 * ticked purchase receipts through onChoPur and bindPurdm. Approve and unapprove go to the server
 * through onUpdate, and usestatus ("0" temporary, "1" approved) decides which edits, deletes and
 * locks apply.
 */
package com.callebex.tfn.su.sufee;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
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
import com.callebex.tfn.su.suinvoice.SuInvAutoPayDialog;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
 * <p>
 * Title: 采购费用控制器
 * </p>
 */

public class SuFeeController extends BREditmodeController
{
  /**
   * Per-instance log4j category; within this class it is written to only from approval.
   */
  Category logger = Category.getInstance(SuFeeController.class);

  /*
   * 复制
   */
  private static String CMD_COPY = "复制";

  /*
   * 审核
   */
  private static String CMD_APPROVE = "审核";

  /*
   * 弃审
   */
  private static String CMD_UNAPPROVE = "弃审";

  /*
   * 选择采购进货单
   */
  private static String CMD_CHOPUR = "选择采购进货单";

  /**
   * Runs three gates in order before the base page setup, and each failing gate shows a message
   * and returns -100 so super.doInitialPage is never reached.
   */
  public int doInitialPage()
  {
    // 取现行期间
    TAccyearmonthInfo info = null;
    //取业务启用期间
    info = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
    // A null or blank year or month means no business start period has been configured for the
    // current account set.
    if (info.getAccyear() == null
        || info.getAccyear().equals("")
        || info.getAccmonth() == null
        || info.getAccmonth().equals(""))
    {
      CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
      return -100;
    }

    //先判断业务系统是否启用
    String busicheckout = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
    // Comparing from the literal side makes a null flag count as not enabled.
    if (!"1".equals(busicheckout))
    {
      CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
      return -100;
    }

    //检查当前登录日期是否在启用期间后
    info = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
    // A null period for the operator's login date is treated as that date lying before business
    // start.
    if (info == null)
    {
      CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
      return -100;
    }

    return super.doInitialPage();
  }

  /**
   * The base handler runs first for every command, and only the choose-purchase label gets extra
   * handling here.
   */
  protected void onKeycmdHandler(String cmd)
  {
    super.onKeycmdHandler(cmd);
    if (cmd.equals(CMD_CHOPUR))
    {
      onChoPur();
    }
  }

  /**
   * Maps each of the four command labels to its permission constant in the inherited map, so keys
   * must equal the same label strings used by onKeycmdHandler and onUpdate.
   */
  public void onInitAuthmap()
  {
    methodauthmap.put(CMD_COPY, AuthConstant.button_su_sufee_copy);
    methodauthmap.put(CMD_APPROVE, AuthConstant.button_su_sufee_app);
    methodauthmap.put(CMD_UNAPPROVE, AuthConstant.button_su_sufee_unapp);
    methodauthmap.put(CMD_CHOPUR, AuthConstant.button_su_sufee_chopur);
  }

  /**
   * 新增头表后事件
   * @return int
   */
  protected int onAddedHeadAfter()
  {
    //账套代码
    setHeadTailItemValues(0, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());

    //单据日期
    setHeadTailItemValues(0, "busidate", TUserinfo.getCurrentoperator().getOperatedate());

    //会计期间
    String accyear = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccyear();
    // Both parts come from the operator date, which doInitialPage has already checked maps to a
    // period.
    String accmonth = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccmonth();
    setHeadTailItemValues(0, "accyear", accyear);
    setHeadTailItemValues(0, "accmonth", accmonth);

    //钩兑标志
    setHeadTailItemValues(0, "usestatus", "0");

    //单据类型
    setHeadTailItemValues(0, "billtypes", "2");

    // The bill number depends on type "1" plus the period, which is why onHeadItemchangeAfter
    // regenerates it when busidate changes; billtypes "2" above matches the filter in
    // getOtherWheres, so new bills appear in this screen's list.
    setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("1", accyear, accmonth));

    //当前币别
    String fmid = FormoneyManager.getInstance(comphead.getAccountsetid()).getCur_fmid();
    // Defaults the head currency to the account set's current currency.
    setHeadTailItemValues(0, "fmid", fmid);
    // The rate stored here is the divisor calculateMoney later uses to turn foreign money into
    // local money.
    String exchange = FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(fmid, "exchange");
    setHeadTailItemValues(0, "exchange", exchange);

    // Returning 0 lets the base add sequence continue.
    return 0;
  }

  /**
   * 新增尾表后事件
   * @return int
   */
  protected int onAddedTailAfter()
  {
    //记录人
    setHeadTailItemValues(0, "inputmanid", TUserinfo.getCurrentoperator().getOperatorid());
    // The tail records who entered the bill, and on which operator date.
    setHeadTailItemValues(0, "inputmanname", TUserinfo.getCurrentoperator().getOperatorname());

    //记录时间
    setHeadTailItemValues(0, "credate", TUserinfo.getCurrentoperator().getOperatedate());

    return 0;
  }

  /**
   * 新增明细后事件
   * @return int
   */
  protected int onAddedBodyAfter()
  {
    // Stamps the account set on the body row the cursor is on after the add.
    compbody.setItemvalue(compbody.getRow(), "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
    return 0;
  }

  /**
   * 表头item改变后事件
   */
  protected int onHeadItemchangeAfter(int row, String colname, String value)
  {
    //修改期间
    if (colname.equals("busidate"))
    {
      // A business date change must move the period and bill number with it.
      TAccyearmonthInfo info = BusidateToAcc.getAccYearMonth(value);

      // A date that maps to no period is replaced by the operator date, which is written back to
      // the head and looked up again.
      if (info == null)
      {
        value = TUserinfo.getCurrentoperator().getOperatedate();
        setHeadTailItemValues(0, "busidate", value);
        info = BusidateToAcc.getAccYearMonth(value);
      }
      String accyear = info.getAccyear();
      String accmonth = info.getAccmonth();
      setHeadTailItemValues(0, "accyear", accyear);
      setHeadTailItemValues(0, "accmonth", accmonth);
      // Regenerated because the number is built from the period just changed.
      setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("1", accyear, accmonth));
    }
    //修改币别
    if (colname.equals("fmid"))
    {
      // Only the head rate is refreshed; existing row money keeps the old rate until a cost column
      // is edited and calculateMoney runs.
      String exchange = FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(value, "exchange");
      setHeadTailItemValues(0, "exchange", exchange);
    }

    // Always 0, so the base never rejects the change.
    return 0;
  }

  /**
   * 获取表体wheres帮助条件
   * @param wherescomp ISppaneComponent
   * @param colname String
   * @return String
   */
  protected String getBodyHovOtherWheres(ISppaneComponent wherescomp, String colname)
  {
    // Without a current body row no extra lookup condition is added.
    int row = compbody.getRow();
    if (row < 0)
    {
      return "";
    }
    // The goods of the current row scope the unit and auxiliary lookups below.
    String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
    // For goods 15, for example, the unit lookup gets " exists (select 1 from pub_goods where
    // pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid=15)", limiting choices to
    // that goods' unit set.
    if (colname.equals("goodsuseunit"))
    {
      // An empty goods id means no filter, so every unit is offered.
      if ((goodsid + "").length() == 0)
      {
        return "";
      }
      return new StringBuilder(
          " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid=").append(
              goodsid).append(")").toString();
    }
    else if (colname.equals("goodsauxname"))
    {
      if ((goodsid + "").length() == 0)
      {
        return "";
      }
      // Limits auxiliary items to the auxiliary classes linked to the row's goods.
      return new StringBuilder(
          " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid=").append(
              goodsid).append(")").toString();
    }
    else
    {
      // Columns other than these two use the base conditions.
      return super.getBodyHovOtherWheres(wherescomp, colname);
    }
  }

  /**
   * 获取表头不能为空的字段
   * @return String
   */
  protected String getHeadNoEmptyCol()
  {
    // Comma-separated head columns the base checks for emptiness; onChoPur runs the same check
    // before opening its dialog.
    return "busidate,supplyname,fmid,settlemode";
  }

  /**
   * 获取表体不能为空的字段
   * @return String
   */
  protected String getBodyNoEmptyCol()
  {
    // In this class money is written only by calculateMoney, so a row carries money only after one
    // of its cost columns has been edited.
    return "money";
  }

  /**
   * 表体item改变后事件
   */
  protected int onBodyItemchangeAfter(int row, String colname, String value)
  {
    // Setting the base unit also sets the use unit, then recurses with goodsuseunitid so the
    // quantity conversion runs for the new unit.
    if (colname.equals("goodsunitid"))
    {
      //使用单位=基本单位
      compbody.getDbmodel().setItemValue(row, "goodsuseunitid", value);
      //基本单位名称的设置
      onBodyItemchangeAfter(row, "goodsuseunitid", value);
    }
    else if (colname.equals("goodsunit"))
    {
      //使用单位=基本单位
      compbody.getDbmodel().setItemValue(row, "goodsuseunit", value);
    }
    else if (colname.equals("goodsuseunitid"))
    {
      //1、检查商品使用数量是否为空,如果为空不能录入使用单位，必须先录入使用数量
      String goodsuseqty = compbody.getItemvalue(row, "goodsuseqty");
      // Returning -1 skips both the conversion and the row refresh below until a use quantity
      // exists; a quantity typed later is converted by its own change.
      if (goodsuseqty == null || goodsuseqty.equals(""))
      {
        return -1;
      }
      //2、当使用单位录入后，商品基本数量刷新
      UnitDynLoad.converrateQty(compbody, row, value, goodsuseqty, "goodsqty");
    }
    else if (colname.equals("goodsuseqty"))
    {
      // Converts the new use quantity through the row's current use unit into goodsqty.
      UnitDynLoad.converrateQty(compbody, row, compbody.getItemvalue(row, "goodsuseunitid"), value, "goodsqty");
    }
    else if (colname.equals("costs") || colname.equals("nocosts") || colname.equals("freighttax"))
    {
      // Any of the three cost columns recomputes this row's money and the head totals; these are
      // the columns getCalculateCols returns.
      calculateMoney(row);
    }
    else if (colname.equals("goodsid"))
    {
      //商品变化后，清空辅助项编码、辅助项名称
      compbody.getDbmodel().setItemValue(row, "goodsauxcode", "");
      // Auxiliary code and name belong to the previous goods, and the auxiliary lookup is filtered
      // by goodsid, so both are cleared.
      compbody.getDbmodel().setItemValue(row, "goodsauxname", "");
    }
    // Refreshes the row display for every branch except the early -1 return.
    compbody.dataChanged(row);
    return 0;
  }

  /**
   * 计算当前行金额并重算表头合计
   * @param int row 当前行
   * @return void
   */
  public void calculateMoney(int row)
  {
    // The rate comes from the head's current row, while each body row supplies its own costs.
    int mrow = comphead.getRow();
    String exchange = comphead.getDbmodel().getItemValue(mrow, "exchange");

    // Clears both amounts first so the row never shows values computed from its previous inputs.
    compbody.getDbmodel().setItemValue(row, "money", "");
    compbody.getDbmodel().setItemValue(row, "curmoney", "");

    if (exchange == null || exchange.length() == 0)
    {
      // A missing rate is treated as 1, making local money equal foreign money.
      exchange = "1";
    }

    //应计费用
    String costs = compbody.getDbmodel().getItemValue(row, "costs");
    //不应计费用
    String nocosts = compbody.getDbmodel().getItemValue(row, "nocosts");
    //运费
    String freighttax = compbody.getDbmodel().getItemValue(row, "freighttax");

    //外币费用和=应计费用+不应计费用+运费
    String curmoney = DecimalHelper.add(freighttax, DecimalHelper.add(costs, nocosts, 2), 2);

    //外币费用
    compbody.getDbmodel().setItemValue(row, "curmoney", curmoney);
    //本币费用=外币费用/汇率
    compbody.getDbmodel().setItemValue(row, "money", DecimalHelper.divide(curmoney, exchange, 2));

    //循环计算表头合计
    String total = "";
    // Example: costs 100, nocosts 20, freighttax 5 and rate 2 give curmoney 125.00 and money 62.50
    // above; totals are then rebuilt from every row, including this one.
    String curtotal = "";
    boolean dtlhasmoney = false;
    // Sums at scale 2, starting from empty strings.
    for (int i = 0; i < compbody.getRowcount(); i++)
    {
      String smoney = compbody.getDbmodel().getItemValue(i, "money");
      String cursmoney = compbody.getDbmodel().getItemValue(i, "curmoney");

      total = DecimalHelper.add(total, smoney, 2);
      curtotal = DecimalHelper.add(curtotal, cursmoney, 2);
    }

    //判断是否设定金额
    if (DecimalHelper.comparaDecimal(total, "0") != 0)
    {
      // Any nonzero local total, positive or negative, counts as the bill having money.
      dtlhasmoney = true;
    }

    //设置表头金额
    setHeadTailItemValues(mrow, "total", total);
    // Writes both totals, then sets fmid read-only while money exists, because row money was
    // converted at the current currency's rate.
    setHeadTailItemValues(mrow, "curtotal", curtotal);

    //如果金额不为“0”，币别不能设置
    comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(dtlhasmoney);
  }

  /**
   * 删除明细前事件
   * @return int
   */
  protected int onDeleteBodyBefore()
  {
    //判断单据状态
    String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
    // A null status skips the status message, but the delete is still refused below.
    if (usestatus != null)
    {
      if (!usestatus.equals("0"))
      {
        ErrorManager.showError("该单据不是临时状态，不能删除！");
        return -1;
      }
    }
    // Every path returns -1, so single body rows are never deleted here: fees are spread over the
    // bill as a whole.
    ErrorManager.showError("采购费用按总单分摊，不能删除明细");

    return -1;
  }

  /**
   * 新增表体前事件
   * @return int
   */
  protected int onAddedBodyBefore()
  {
    //判断单据状态
    String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
    // A head with no status silently blocks adding rows.
    if (usestatus == null)
    {
      return -1;
    }
    // Only approved bills are blocked here; every other status is left to the base check.
    if (usestatus.equals("1"))
    {
      ErrorManager.showError("该单据已经审核，不能新增！");
      return -1;
    }

    return super.onAddedBodyBefore();
  }

  /**
   * 审核
   */
  protected void approval()
  {
    // stopEdit commits any cell being edited before head values are read.
    super.approval();
    logger.error("");
    stopEdit();

    //判断单据状态
    String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
    // A null status ends approval with no message.
    if (usestatus == null)
    {
      return;
    }

    // Only temporary "0" bills proceed, and an already approved "1" gets its own message.
    if (!usestatus.equals("0"))
    {
      if (usestatus.equals("1"))
      {
        ErrorManager.showError("该单据已经审核，不需要再审核！");
        return;
      }
      ErrorManager.showError("该单据不是临时状态，无法审核！");
      return;
    }

    //判断单据是否已保存
    if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED)
    {
      // Approval is sent by invoiceid, so a head that is new or modified must be saved first.
      ErrorManager.showError("该单据还没有保存，请先保存！");
      return;
    }

    // These head values feed the request parameters and the write-off dialog.
    String invoiceid = comphead.getDbmodel().getItemValue(0, "invoiceid");
    String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
    String supplyid = comphead.getDbmodel().getItemValue(0, "supplyid");
    String fmid = comphead.getDbmodel().getItemValue(0, "fmid");
    String total = comphead.getDbmodel().getItemValue(0, "total");
    //是否付款标志
    String payflag = "0";
    // Starts with no data model; it gets one only on the write-off path, and onUpdate adds it to
    // the request only then.
    DataCommand dc = new DataCommand();
    //如果启用供应商自动核销,需要选择付款单进行核销
    if (SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SU.06").equals("1"))
    {
      // When system parameter SU.06 is "1", the user must pick payments to write off against this
      // supplier, currency and total, and cancelling ends approval before any request is sent.
      Pagedefine page = Pagefactory.createPage("采购管理.采购发票自动核销");
      SuInvAutoPayDialog dlg = new SuInvAutoPayDialog(page, false, supplyid, fmid, total);
      dlg.pack();
      dlg.setVisible(true);
      if (dlg.getDialogResult() != JOptionPane.OK_OPTION)
      {
        return;
      }
      // The ticked payment rows travel with the request, and payflag "1" marks that they are
      // present.
      DBTableModel paydm = dlg.getTickdm();
      payflag = "1";
      dc.setDbmodel(paydm);

    }
    // onUpdate adds accyear and accmonth to these parameters before sending.
    ParamCommand pc = new ParamCommand();
    pc.addParam("invoiceid", invoiceid);
    pc.addParam("billtypes", billtypes);
    pc.addParam("payflag", payflag);

    // Goes through onUpdate, which returns "" when sending fails.
    String cmd = onUpdate(CMD_APPROVE, pc, dc);

    // Any reply other than "+OK", including "", leaves the bill unchanged locally.
    if (!cmd.equals("+OK"))
    {
      ErrorManager.showError("审核失败:" + cmd);
      return;
    }

    //审核人
    setHeadTailItemValues(0, "appmanid", TUserinfo.getCurrentoperator().getOperatorid());
    //审核日期
    setHeadTailItemValues(0, "appdate", TUserinfo.getCurrentoperator().getOperatedate());
    //审核人
    setHeadTailItemValues(0, "appmanname", TUserinfo.getCurrentoperator().getOperatorname());
    //钩兑标志
    setHeadTailItemValues(0, "usestatus", "1");

    //设置数据状态
    comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
    // The approver fields were written after the server accepted the command, so head and tail are
    // put back to saved rather than left pending.
    comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);

    // Pushes the new head and tail values to the display.
    cardDataChanged();

    //锁定数据
    LockHead(true);
    // Locks all three parts; afterPrevNext reapplies the same status rule when moving between
    // bills.
    LockBody(true);
    LockTail(true);
  }

  /**
   * 弃审
   */
  protected void unapproval()
  {
    // stopEdit commits the edit in progress before the checks read the head.
    super.unapproval();
    stopEdit();

    //判断单据状态
    String voucherflag = comphead.getDbmodel().getItemValue(0, "voucherflag");
    // A bill with a voucher generated ("1") can't be unapproved.
    if ("1".equals(voucherflag))
    {
      ErrorManager.showError("该单据已经生成凭证，无法弃审！");
      return;
    }

    //判断单据状态
    String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
    String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
    if (usestatus == null)
    {
      return;
    }

    // Only approved "1" bills can be unapproved.
    if (!usestatus.equals("1"))
    {
      ErrorManager.showError("该单据不是审核状态，无法弃审！");
      return;
    }

    //判断单据是否已保存
    if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED)
    {
      ErrorManager.showError("该单据还没有保存，请先保存！");
      return;
    }

    //单据明细里如果有已经付款，就不能再弃审
    int rowcount = compbody.getDbmodel().getRowCount();
    // A row with nonzero ordersqty or ordersmoney counts as paid, and the first such row ends the
    // scan.
    boolean ispay = false;
    for (int i = 0; i < rowcount; i++)
    {
      String ordersmoney = compbody.getDbmodel().getItemValue(i, "ordersmoney");
      String ordersqty = compbody.getDbmodel().getItemValue(i, "ordersqty");
      if (DecimalHelper.comparaDecimal(ordersqty, "0") != 0 || DecimalHelper.comparaDecimal(ordersmoney, "0") != 0)
      {
        ispay = true;
        break;
      }
    }

    if (ispay)
    {
      ErrorManager.showError("该单据已经付款，不能弃审！");
      return;
    }

    //弃审
    String invoiceid = comphead.getDbmodel().getItemValue(0, "invoiceid");

    // Unapproval sends no payflag and a null data command, which onUpdate touches only for
    // approval.
    ParamCommand pc = new ParamCommand();
    pc.addParam("invoiceid", invoiceid);
    pc.addParam("billtypes", billtypes);

    String cmd = onUpdate(CMD_UNAPPROVE, pc, null);

    if (!cmd.equals("+OK"))
    {
      ErrorManager.showError("弃审失败:" + cmd);
      return;
    }

    // Clears approver and date and returns the bill to temporary "0".
    setHeadTailItemValues(0, "appmanid", "");
    setHeadTailItemValues(0, "appmanname", "");
    setHeadTailItemValues(0, "appdate", "");
    setHeadTailItemValues(0, "usestatus", "0");

    //设置数据状态
    comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
    // Reset to saved because these local writes mirror what the server already accepted.
    comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);

    cardDataChanged();

    //解除锁定
    LockHead(false);
    // Unlocks head, body and tail so the temporary bill is editable again.
    LockBody(false);
    LockTail(false);
  }

  /**
   * Sends one request to the server handler: first the command label, then the caller's
   * parameters, to which head row 0's accyear and accmonth are added in place, then the data
   * command for approval only. Returns the reply's command string, "+OK" on success, or "" after
   * showing the error when sending throws.
   */
  public String onUpdate(String cmd, ParamCommand pc, DataCommand dc)
  {
    ClientRequest req = new ClientRequest("SU:采购费用命令处理");

    req.addCommand(new StringCommand(cmd));
    pc.addParam("accyear", comphead.getItemvalue(0, "accyear"));
    pc.addParam("accmonth", comphead.getItemvalue(0, "accmonth"));
    req.addCommand(pc);

    if (cmd.equals(CMD_APPROVE))
    {
      // Approval always passes a data command, but it holds a model only when write-off payments
      // were chosen.
      if (dc.getDbmodel() != null)
      {
        req.addCommand(dc);
      }
    }

    ServerResponse resp = null;
    try
    {
      resp = SendHelper.sendRequest(req);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ErrorManager.showError(e.getMessage());

      // The empty string is how callers detect a failed send, since it is never "+OK".
      return "";
    }

    return resp.getCommand();
  }

  //选择采购进货单
  private void onChoPur()
  {
    //检查系统启用期间
    if (isCheckOut())
    {
      // A closed business period blocks filling rows.
      ErrorManager.showError("业务期间已结账，不能进行操作");
      return;
    }

    //检查表头必填项
    if (onCheckHeadNoEmptyCol(comphead.getDbmodel()) == -1)
    {
      // Stops when a required head column is empty.
      return;
    }

    // stopEdit commits the pending edit so the currency read next is current.
    stopEdit();

    //选择
    String fmid = comphead.getDbmodel().getItemValue(0, "fmid");

    // The purchase dialog is filtered by currency, so one must be set first.
    if (fmid == null || fmid.length() == 0)
    {
      CMessageDialog.errorMessage("提示:", "请先录入币别信息");

      return;
    }

    //判断明细是否已经保存(保存之后不能再新增)
    int dtlcount = compbody.getRowcount();
    // Any body row whose db status differs from 1 stops selection, and the first such row ends the
    // scan.
    boolean hassaveflag = false;
    for (int i = 0; i < dtlcount; i++)
    {
      int dbstatus = compbody.getDbmodel().getdbStatus(i);
      if (dbstatus != 1)
      {
        hassaveflag = true;
        break;
      }
    }

    if (hassaveflag)
    {
      CMessageDialog.errorMessage("提示:", "细单存在已经保存的记录,不能再选择采购进货单");

      return;
    }

    Pagedefine page = Pagefactory.createPage("采购管理.采购费用勾兑采购进货");

    // Opens the receipt selection dialog with an empty second filter and the head currency.
    SuFeeTickPurDialog dlg = new SuFeeTickPurDialog(page, true, "", fmid);

    dlg.pack();
    dlg.setVisible(true);

    // Anything other than the affirmed result leaves the bill untouched.
    if (dlg.getDialogResult() != SuFeeTickPurDialog.RESULT_AFFIRMED)
    {
      return;
    }
    DBTableModel tickdm = dlg.getTickdm();

    // The body is cleared next, before any receipt is fetched.
    int count = tickdm.getRowCount();

    //删除明细
    compbody.getDbmodel().clearAll();

    //填充各行
    for (int i = 0; i < count; i++)
    {
      // Only rows ticked with "1" are used.
      String checkflag = tickdm.getItemValue(i, "checkflag");
      if (!checkflag.equals("1"))
      {
        continue;
      }

      //获得进货单参照内容
      String purchaseid = tickdm.getItemValue(i, "purchaseid");
      // Loads the detail lines of the ticked receipt from the purchase detail view.
      RemoteSelectHelper sh = new RemoteSelectHelper("t_su_purchase_dtl_v");
      sh.addparam("purchaseid", purchaseid);
      DBTableModel dm = null;
      try
      {
        // A failed select is printed and then handled like an empty result.
        dm = sh.select();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      if (dm == null || dm.getRowCount() == 0)
      {
        // Rows are shown 1-based, so tick row index 2 is reported as row 3.
        int r = JOptionPane.showConfirmDialog(null, new StringBuilder("您选中的第").append(i + 1).append("行没有数据,是否跳过！").toString());
        // Declining returns at once: the body stays cleared apart from receipts already bound, and
        // the head status change and refresh below are skipped.
        if (r != JOptionPane.OK_OPTION)
        {
          return;
        }

        continue;
      }

      // Buyer and department are overwritten for each receipt, so the last bound receipt's values
      // stay on the head.
      setHeadTailItemValues(0, "buyerid", tickdm.getItemValue(i, "buyerid"));
      setHeadTailItemValues(0, "buyername", tickdm.getItemValue(i, "buyername"));

      setHeadTailItemValues(0, "deptid", tickdm.getItemValue(i, "deptid"));
      setHeadTailItemValues(0, "deptname", tickdm.getItemValue(i, "deptname"));

      // Appends this receipt's lines, then sets the head read-only for ticked bills.
      bindPurdm(dm);
      //锁定表头信息
      setHeadTickRead();

    }

    //设置数据状态
    if (comphead.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_SAVED)
    {
      // A saved head is marked modified so the next save sends the new rows.
      comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
    }
    cardDataChanged();

    // Puts the cursor on the first body row.
    compbody.setRow(0);

  }

  //将选择的单据信息填入单据中
  private void bindPurdm(DBTableModel tickdm)
  {
    // Appends one body row for each detail line of one receipt.
    for (int i = 0; i < tickdm.getRowCount(); i++)
    {
      //赠品不能参照到采购费用单中
      String giftflag = tickdm.getItemValue(i, "giftflag");
      // Gift lines ("1") are skipped, and a null flag counts as not a gift.
      if (giftflag == null || !giftflag.equals("1"))
      {
        //不是赠品则填入明细
        int row = compbody.getDbmodel().getRowCount();
        // The row index is the count taken before the append, so it addresses the new row.
        compbody.getDbmodel().appendRow();

        // Links the row to the head bill.
        compbody.getDbmodel().setItemValue(row, "invoiceid", comphead.getDbmodel().getItemValue(0, "invoiceid"));
        compbody.getDbmodel().setItemValue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
        // sourcetable "13" with the receipt line id records where the row came from; both are
        // excluded by getBodyNotCopyCols so copies lose the link.
        compbody.getDbmodel().setItemValue(row, "sourcetable", "13");
        compbody.getDbmodel().setItemValue(row, "sourceid", tickdm.getItemValue(i, "purchasedtlid"));

        compbody.getDbmodel().setItemValue(row, "goodsid", tickdm.getItemValue(i, "goodsid"));
        compbody.getDbmodel().setItemValue(row, "goodscode", tickdm.getItemValue(i, "goodscode"));
        compbody.getDbmodel().setItemValue(row, "storeid", tickdm.getItemValue(i, "storeid"));
        compbody.getDbmodel().setItemValue(row, "storename", tickdm.getItemValue(i, "storename"));
        compbody.getDbmodel().setItemValue(row, "goodsname", tickdm.getItemValue(i, "goodsname"));
        compbody.getDbmodel().setItemValue(row, "goodstype", tickdm.getItemValue(i, "goodstype"));
        compbody.getDbmodel().setItemValue(row, "goodsunitid", tickdm.getItemValue(i, "goodsunitid"));
        compbody.getDbmodel().setItemValue(row, "goodsunit", tickdm.getItemValue(i, "goodsunit"));
        compbody.getDbmodel().setItemValue(row, "goodsuseunitid", tickdm.getItemValue(i, "goodsuseunitid"));
        compbody.getDbmodel().setItemValue(row, "goodsuseunit", tickdm.getItemValue(i, "goodsuseunit"));
        compbody.getDbmodel().setItemValue(row, "lotid", tickdm.getItemValue(i, "lotid"));
        compbody.getDbmodel().setItemValue(row, "lotno", tickdm.getItemValue(i, "lotno"));
        compbody.getDbmodel().setItemValue(row, "batchid", tickdm.getItemValue(i, "batchid"));
        compbody.getDbmodel().setItemValue(row, "batchno", tickdm.getItemValue(i, "batchno"));

        // Quantity and prices start blank so the user enters the fee data.
        compbody.getDbmodel().setItemValue(row, "goodsuseqty", "");
        compbody.getDbmodel().setItemValue(row, "useprice", "");
        compbody.getDbmodel().setItemValue(row, "costprice", "");

        compbody.getDbmodel().setItemValue(row, "taxrate", tickdm.getItemValue(i, "taxrate"));

        // Each bound row starts with slinvflag "0".
        compbody.getDbmodel().setItemValue(row, "slinvflag", "0");

        compbody.dataChanged(row);
        // Sends the row through the base item-change path as if use quantity were set to empty.
        onItemchangedAfter(compbody, row, "goodsuseqty", "");
      }
    }

  }

  protected String getDetailDeleteCommand()
  {
    // Server command name the base uses to delete body rows.
    return "SU:采购费用删除处理";
  }

  protected String getMasterDeleteCommand()
  {
    // Server command name the base uses to delete the whole bill.
    return "SU:采购费用总单删除处理";
  }

  protected String getSaveCommand()
  {
    // Server command name the base uses to save.
    return "SU:采购费用保存处理";
  }

  /**
   * 上一笔、下一笔后的列锁定处理
   */
  protected void afterPrevNext()
  {
    // Any status other than temporary "0" locks the card; "0" unlocks it.
    super.afterPrevNext();
    String usestatus = comphead.getItemvalue(0, "usestatus");
    if (!usestatus.equals("0"))
    {
      //锁定数据
      LockHead(true);
      LockBody(true);
      LockTail(true);
    }
    else
    {
      //解除锁定
      LockHead(false);
      LockBody(false);
      LockTail(false);
    }
  }

  /**
   * 获取wheres过滤条件
   * @return String
   */
  public String getOtherWheres()
  {
    // List filter: nvl treats a null initflag as 0, so only rows flagged 1 are dropped, and only
    // billtypes 2, the type new bills get, is shown.
    return " nvl(initflag,0)<>1 and billtypes=2";
  }

  protected void onCopyAfter()
  {
    // A copy starts with no approver or approval date.
    super.onCopyAfter();

    //审核人
    setHeadTailItemValues(0, "appmanid", "");
    setHeadTailItemValues(0, "appmanname", "");
    //审核日期
    setHeadTailItemValues(0, "appdate", "");
  }

  /**
   * 获得明细单中不复制的字段
   * @return String
   */
  protected String getBodyNotCopyCols()
  {
    // Payment quantities and money and the source link are not copied, so unapproval's paid check
    // starts clear on the copy.
    return "ORDERSQTY,SOURCETABLE,SOURCEID,ORDERSMONEY,NOFILLFLAG,CURORDERSMONEY";
  }

  //====================================================================
  //删除头前事件
  //====================================================================
  protected int onDeleteHeadBefore()
  {
    //判断单据状态
    String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
    //单据不是临时状态的不能删除
    if (!(usestatus + "").equals("0"))
    {
      // usestatus + "" turns null into "null", so a bill with no status is refused too.
      ErrorManager.showError("该单据不是临时状态，无法删除！");
      return -1;
    }
    // Temporary bills go on to the base delete checks.
    return super.onDeleteHeadBefore();
  }

  /**
   * 表体移行后事件
   * @param eventcomp ISppaneComponent
   * @param orirow int
   * @param row int
   * @return int
   */
  protected int onBodyRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row)
  {
    // Only moves in the body component re-evaluate the currency lock.
    if (eventcomp.equals(compbody))
    {
      String total = comphead.getDbmodel().getItemValue(0, "total");
      // Here only a positive head total locks fmid; zero or negative totals unlock it.
      if (DecimalHelper.comparaDecimal(total, "0") > 0)
      {
        comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);
      }
      else
      {
        comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(false);
      }
      // Refreshes the head so the read-only change shows.
      comphead.dataChanged();
    }
    return super.onBodyRowchangedAfter(eventcomp, orirow, row);

  }

  /**
   * 获得期间信息
   * @return TAccyearmonthInfo
   */
  protected TAccyearmonthInfo getAccyearMonth()
  {
    //取单据日期
    String busidate = comphead.getDbmodel().getItemValue(0, "busidate");
    // An empty business date falls back to the operator date.
    if (busidate == null || busidate.length() == 0)
    {
      busidate = TUserinfo.getCurrentoperator().getOperatedate();
    }
    // May return null when the date maps to no period.
    return BusidateToAcc.getAccYearMonth(busidate);
  }

  /**
   * 删除明细后要重新计算表头合计
   * @param eventcomp ISppaneComponent
   * @return int
   */
  protected int onDeleteBodyAfter(ISppaneComponent eventcomp)
  {
    //循环计算表头合计
    String total = "";
    // Rebuilds both head totals from the remaining rows at scale 2, as calculateMoney does,
    // without changing the currency lock.
    String curtotal = "";
    for (int i = 0; i < compbody.getRowcount(); i++)
    {
      String smoney = compbody.getDbmodel().getItemValue(i, "money");
      String cursmoney = compbody.getDbmodel().getItemValue(i, "curmoney");

      total = DecimalHelper.add(total, smoney, 2);
      curtotal = DecimalHelper.add(curtotal, cursmoney, 2);
    }

    //设置表头金额
    setHeadTailItemValues(0, "total", total);
    setHeadTailItemValues(0, "curtotal", curtotal);
    // Refreshes the card before the base post-delete step.
    cardDataChanged();
    return super.onDeleteBodyAfter(eventcomp);

  }

  /**
   * 获得特殊数量处理的列
   * @return String
   */
  protected String getLimitCol()
  {
    // Goods and auxiliary name columns the base treats as special-quantity columns.
    return "goodsname,goodsauxname";
  }

  /**
   * 获取计算所用的组件
   * @return Compbase
   */
  protected Compbase getCalcComp()
  {
    // Calculations run on the body component.
    return compbody;
  }

  /**
   * 获取需要计算的列
   * @return String
   */
  protected String getCalculateCols()
  {
    // The same three cost columns whose change triggers calculateMoney.
    return "costs,freighttax,nocosts";
  }

  /**
   * 获得大刷入特殊数量处理的列
   * @return String
   */
  protected String getTickLimitCol()
  {
    // Goods code is the special column for bulk fill-in.
    return "goodscode";
  }
}
