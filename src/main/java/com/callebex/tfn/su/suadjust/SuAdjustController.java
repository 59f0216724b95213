/*
 * Drives the edit page for one kind of supplier price-adjustment bill: a head row, body lines and
 * a tail row, with approve and unapprove sent to a server. doInitialPage guards entry by checking
 * the business start period, the account set's business switch and the login date's period. The
 * add and change hooks fill defaults, recompute money per line and keep the head totals in step. A
 * usestatus of "0" marks a bill that may still be edited or deleted, and approval sets "1";
 * approval, unapproval and navigation also lock or unlock the head, body and tail. Approve and
 * unapprove both go through onUpdate, which sends the command name and the bill keys and returns
 * the server's reply text.
 */
package com.callebex.tfn.su.suadjust;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.su.supur.SupurController;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import org.apache.log4j.Category;

public class SuAdjustController extends BREditmodeController {
  Category logger = Category.getInstance(SupurController.class);
  
  /**
   * The three command names serve as keys in methodauthmap and, for approve and unapprove, as the
   * command text that onUpdate sends to the server.
   */
  private static String CMD_COPY = "复制";
  
  private static String CMD_APPROVE = "审核";
  
  private static String CMD_UNAPPROVE = "弃审";
  
  /**
   * Links each command name to its permission constant, so renaming a CMD_ value changes both the
   * permission lookup and the command text sent by onUpdate.
   */
  public void onInitAuthmap() {
    this.methodauthmap.put(CMD_COPY, AuthConstant.button_su_suadjust_copy);
    this.methodauthmap.put(CMD_APPROVE, AuthConstant.button_su_suadjust_app);
    this.methodauthmap.put(CMD_UNAPPROVE,
        AuthConstant.button_su_suadjust_unapp);
  }
  
  /**
   * Runs three checks in order and returns -100 without calling super at the first failure, so the
   * page opens only when all pass. Later hooks depend on the last check, because they assume the
   * login date maps to an accounting period.
   */
  public int doInitialPage() {
    TAccyearmonthInfo acc = BusiStartHelper.getBusiStartAcc(TUserinfo
        .getCurrentoperator().getAccountsetid());
    if (acc.getAccyear() == null || acc.getAccyear().equals("")
        || acc.getAccmonth() == null || acc.getAccmonth().equals("")) {
      CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
      return -100;
    }
    TAccountsetInfo info = TAccountsetInfo.getAccountset(
        TUserinfo.getCurrentoperator().getAccountsetid());
    String busicheckout = info.getBusicheckout();
    if (!"1".equals(busicheckout)) {
      CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
      return -100;
    } 
    // acc is reused here for the login date's period, which is null when that date lies before the
    // business start period.
    acc = BusidateToAcc
        .getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
    if (acc == null) {
      CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
      return -100;
    } 
    return super.doInitialPage();
  }
  
  /**
   * Fills head defaults for a new bill: account set, the login date as business date, its
   * accounting year and month, the "0" status, the fixed bill type and a bill number built from
   * that period. The currency and its exchange rate come from the account set's current currency,
   * and billtypes is then made read-only so the type cannot be changed.
   */
  protected int onAddedHeadAfter() {
    setHeadTailItemValues(0, "accountsetid",
        TUserinfo.getCurrentoperator().getAccountsetid());
    setHeadTailItemValues(0, "busidate",
        TUserinfo.getCurrentoperator().getOperatedate());
    String accyear = BusidateToAcc
        .getAccYearMonth((TUserinfo.getCurrentoperator().getOperatedate()))
        .getAccyear();
    String accmonth = BusidateToAcc
        .getAccYearMonth((TUserinfo.getCurrentoperator().getOperatedate()))
        .getAccmonth();
    setHeadTailItemValues(0, "accyear", accyear);
    setHeadTailItemValues(0, "accmonth", accmonth);
    setHeadTailItemValues(0, "usestatus", "0");
    setHeadTailItemValues(0, "billtypes", "4");
    setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("1", accyear,
        accmonth));
    String fmid = FormoneyManager
        .getInstance(comphead.getAccountsetid()).getCur_fmid();
    setHeadTailItemValues(0, "fmid", fmid);
    String exchange = FormoneyManager
        .getInstance(comphead.getAccountsetid())
        .searchFormoneyByid(fmid, "exchange");
    setHeadTailItemValues(0, "exchange", exchange);
    comphead.getDbmodel().getDBColumnDisplayInfo("billtypes")
        .setReadonly(true);
    return 0;
  }
  
  /**
   * Records the current operator and login date as the bill's creator and creation date.
   */
  protected int onAddedTailAfter() {
    setHeadTailItemValues(0, "inputmanid",
        TUserinfo.getCurrentoperator().getOperatorid());
    setHeadTailItemValues(0, "inputmanname",
        TUserinfo.getCurrentoperator().getOperatorname());
    setHeadTailItemValues(0, "credate",
        TUserinfo.getCurrentoperator().getOperatedate());
    return 0;
  }
  
  /**
   * Stamps the account set on the body's current row; onCopyAfter moves that row pointer before
   * each call so every copied line gets stamped.
   */
  protected int onAddedBodyAfter() {
    this.compbody.setItemvalue(this.compbody.getRow(), "accountsetid",
        TUserinfo.getCurrentoperator().getAccountsetid());
    return 0;
  }
  
  /**
   * When busidate changes, the period and the bill number follow the new date. A date with no
   * period is replaced by the login date, which doInitialPage has already shown to map to a
   * period.
   */
  protected int onHeadItemchangeAfter(int row, String colname,
      String value) {
    if (colname.equals("busidate")) {
      TAccyearmonthInfo acc = BusidateToAcc.getAccYearMonth(value);
      if (acc == null) {
        value = TUserinfo.getCurrentoperator().getOperatedate();
        setHeadTailItemValues(0, "busidate", value);
        acc = BusidateToAcc.getAccYearMonth(value);
      } 
      String accyear = acc.getAccyear();
      String accmonth = acc.getAccmonth();
      setHeadTailItemValues(0, "accyear", accyear);
      setHeadTailItemValues(0, "accmonth", accmonth);
      setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("1", accyear,
          accmonth));
    } 
    // A new currency brings its exchange rate into the head. Lines already priced are not
    // recomputed here; calculateMoney reads the new rate the next time a line's money or tax rate
    // changes.
    if (colname.equals("fmid")) {
      String exchange = FormoneyManager.getInstance(
              this.comphead.getAccountsetid())
          .searchFormoneyByid(value, "exchange");
      setHeadTailItemValues(0, "exchange", exchange);
    } 
    return 0;
  }
  
  /**
   * Returns an extra SQL condition that narrows a body lookup to values that fit the current
   * line's goods or store, and returns "" when no row is selected or nothing should narrow it.
   */
  protected String getBodyHovOtherWheres(ISppaneComponent wherescomp,
      String colname) {
    int row = this.compbody.getRow();
    if (row < 0)
      return ""; 
    String goodsid = this.compbody.getDbmodel().getItemValue(row, "goodsid");
    String storeid = this.compbody.getDbmodel().getItemValue(row,
        "storeid");
    if (colname.equals("goodsuseunit")) {
      // append(null) yields the text "null", so a null goodsid still counts as filled here and
      // only an empty string skips the filter.
      if ((new StringBuilder()).append(goodsid).toString().length() == 0)
        return ""; 
      return " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="
          + sqlLiteral(goodsid) + ")";
    } 
    if (colname.equals("goodsauxname")) {
      if ((new StringBuilder()).append(goodsid).toString().length() == 0)
        return ""; 
      return " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid="
          + sqlLiteral(goodsid) + ")";
    } 
    if (colname.equals("posno")) {
      if (storeid != null && storeid.length() > 0)
        return " storeid=" + sqlLiteral(storeid); 
      return "";
    } 
    if (colname.equals("batchno")) {
      if (goodsid != null && goodsid.length() > 0)
        return " goodsid=" + sqlLiteral(goodsid); 
      return "";
    } 
    if (colname.equals("lotno")) {
      if (goodsid != null && goodsid.length() > 0)
        return " goodsid=" + sqlLiteral(goodsid); 
      return "";
    } 
    return super.getBodyHovOtherWheres(wherescomp, colname);
  }
  
  /**
   * Quotes a value as an SQL string literal and doubles embedded quotes, e.g. O'Neil becomes
   * 'O''Neil'; null becomes the bare keyword null.
   */
  private static String sqlLiteral(String value) {
    if (value == null)
      return "null";
    return "'" + value.replace("'", "''") + "'";
  }
  
  protected String getHeadNoEmptyCol() {
    return "busidate,supplyname,fmid,billtypes,exchange";
  }
  
  protected String getBodyNoEmptyCol() {
    return "storename";
  }
  
  protected String getLimitCol() {
    return "goodsname,goodsauxname";
  }
  
  /**
   * super runs first, then the follow-up for the changed column, and dataChanged refreshes the row
   * in every case.
   */
  protected int onBodyItemchangeAfter(int row, String colname,
      String value) {
    super.onBodyItemchangeAfter(row, colname, value);
    // A new goods item clears its old auxiliary attributes, takes the tax rate set for this
    // supplier and goods pair, and reprices the line.
    if (colname.equals("goodsid")) {
      this.compbody.getDbmodel().setItemValue(row, "goodsauxcode", "");
      this.compbody.getDbmodel().setItemValue(row, "goodsauxname", "");
      String goodsid = this.compbody.getItemvalue(row, "goodsid");
      String supplyid = this.comphead.getItemvalue(0, "supplyid");
      String taxrate = GoodsManger.getSurate(supplyid, goodsid);
      this.compbody.getDbmodel().setItemValue(row, "taxrate", taxrate);
      calculateMoney(row);
    } else if (colname.equals("goodsunitid")) {
      // the goods' unit is the line's use unit until another is picked
      this.compbody.getDbmodel().setItemValue(row, "goodsuseunitid", value);
    } else if (colname.equals("goodsunit")) {
      this.compbody.getDbmodel().setItemValue(row, "goodsuseunit", value);
    } else if (colname.equals("storeid")) {
      // Changing the store clears the position, since a position is filtered by store in
      // getBodyHovOtherWheres.
      this.compbody.setItemvalue(this.compbody.getRow(), "posid", "");
      this.compbody.setItemvalue(this.compbody.getRow(), "posno", "");
    } else if (colname.equals("taxrate") || colname.equals("money")) {
      calculateMoney(row);
    } 
    this.compbody.dataChanged(row);
    return 0;
  }
  
  // Splits the tax-inclusive money of a row into cost and tax, converts it
  // with the head's exchange rate and refreshes the head totals.
  private void calculateMoney(int row) {
    // Worked example: tax rate "13" and money "113" give a rate of 0.13 and a divisor of 1.13, so
    // costmoney is 100.00 and taxmoney is 13.00. With an exchange rate of 1 the line's curmoney is
    // 113.00 and curtaxmoney 13.00.
    String taxrate = this.compbody.getDbmodel().getItemValue(row,
        "taxrate");
    String money = this.compbody.getDbmodel().getItemValue(row,
        "money");
    taxrate = DecimalHelper.divide(taxrate, "100", 2);
    String costmoney = DecimalHelper.divide(money, DecimalHelper
        .add("1", taxrate, 6), 2);
    String taxmoney = DecimalHelper.sub(money, costmoney, 2);
    this.compbody.setItemvalue(row, "costmoney", costmoney);
    this.compbody.setItemvalue(row, "taxmoney", taxmoney);
    String exchange = this.comphead.getDbmodel().getItemValue(0,
        "exchange");
    // An empty or missing exchange rate is treated as 1, so converted amounts equal the entered
    // ones.
    if (exchange == null || exchange.equals(""))
      exchange = "1"; 
    this.compbody.setItemvalue(row, "curmoney",
        DecimalHelper.multi(money, exchange, 2));
    this.compbody.setItemvalue(row, "curtaxmoney",
        DecimalHelper.multi(taxmoney, exchange, 2));
    // Both totals are rebuilt from every body row rather than adjusted by this row's change, so
    // they stay right after any earlier edit; onDeleteBodyAfter repeats the same loop.
    String total = "";
    String curtotal = "";
    for (int i = 0; i < this.compbody.getRowcount(); i++) {
      String smoney = this.compbody.getDbmodel().getItemValue(i,
          "money");
      String cursmoney = this.compbody.getDbmodel().getItemValue(i,
          "curmoney");
      total = DecimalHelper.add(total, smoney, 2);
      curtotal = DecimalHelper.add(curtotal, cursmoney, 2);
    } 
    setHeadTailItemValues(0, "total", total);
    setHeadTailItemValues(0, "curtotal", curtotal);
    cardDataChanged();
  }
  
  /**
   * Only a bill whose status is "0" may lose body lines; a null status is let through to super.
   */
  protected int onDeleteBodyBefore() {
    String usestatus = this.comphead.getDbmodel().getItemValue(0,
        "usestatus");
    if (usestatus != null && !usestatus.equals("0")) {
      ErrorManager.showError("该单据不是临时状态，不能删除！");
      return -1;
    } 
    return super.onDeleteBodyBefore();
  }
  
  /**
   * A null status refuses a new line, and so does an approved status of "1".
   */
  protected int onAddedBodyBefore() {
    String usestatus = this.comphead.getDbmodel().getItemValue(0,
        "usestatus");
    if (usestatus == null)
      return -1; 
    if (usestatus.equals("1")) {
      ErrorManager.showError("该单据已经审核，不能新增！");
      return -1;
    } 
    return super.onAddedBodyBefore();
  }
  
  /**
   * stopEdit runs first so a pending cell edit is committed before the status is read. Approval
   * needs status "0" and a saved head, so the server works on stored data.
   */
  protected void approval() {
    this.logger.error("");
    stopEdit();
    String usestatus = this.comphead.getDbmodel().getItemValue(0,
        "usestatus");
    if (usestatus == null)
      return; 
    if (!usestatus.equals("0")) {
      if (usestatus.equals("1"))
        ErrorManager.showError("该单据已经审核，不需要再审核！");
      else
        ErrorManager.showError("该单据不是临时状态，无法审核！");
      return;
    } 
    if (this.comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
      ErrorManager.showError("该单据还没有保存，请先保存！");
      return;
    } 
    String purchaseid = this.comphead.getDbmodel().getItemValue(0,
        "purchaseid");
    String billtypes = this.comphead.getDbmodel().getItemValue(0,
        "billtypes");
    String accyear = this.comphead.getDbmodel().getItemValue(0,
        "accyear");
    String accmonth = this.comphead.getDbmodel().getItemValue(0,
        "accmonth");
    ParamCommand pc = new ParamCommand();
    pc.addParam("purchaseid", purchaseid);
    pc.addParam("billtypes", billtypes);
    pc.addParam("accyear", accyear);
    pc.addParam("accmonth", accmonth);
    // onUpdate returns "" when sending fails, so that case also reaches this message, with nothing
    // after the colon.
    String cmd = onUpdate(CMD_APPROVE, pc);
    if (!cmd.equals("+OK")) {
      ErrorManager.showError((new StringBuilder()).append("审核失败:")
          .append(cmd).toString());
      return;
    } 
    // The approver fields and status are set locally only after the server answers "+OK". The head
    // and tail are then marked saved so these writes do not count as unsaved edits, and the whole
    // card is locked.
    setHeadTailItemValues(0, "appmanid",
        TUserinfo.getCurrentoperator().getOperatorid());
    setHeadTailItemValues(0, "appdate",
        TUserinfo.getCurrentoperator().getOperatedate());
    setHeadTailItemValues(0, "appmanname",
        TUserinfo.getCurrentoperator().getOperatorname());
    setHeadTailItemValues(0, "usestatus", "1");
    this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
    this.comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
    cardDataChanged();
    LockHead(true);
    LockBody(true);
    LockTail(true);
  }
  
  /**
   * Mirrors approval: it needs status "1" and a saved head, sends the unapprove command, and after
   * "+OK" clears the approver fields, resets the status to "0", marks the head and tail saved and
   * unlocks them.
   */
  protected void unapproval() {
    String usestatus = this.comphead.getDbmodel().getItemValue(0,
        "usestatus");
    String billtypes = this.comphead.getDbmodel().getItemValue(0,
        "billtypes");
    if (usestatus == null)
      return; 
    if (!usestatus.equals("1")) {
      ErrorManager.showError("该单据不是审核状态，无法弃审！");
      return;
    } 
    if (this.comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
      ErrorManager.showError("该单据还没有保存，请先保存！");
      return;
    } 
    String purchaseid = this.comphead.getDbmodel().getItemValue(0,
        "purchaseid");
    String accyear = this.comphead.getDbmodel().getItemValue(0,
        "accyear");
    String accmonth = this.comphead.getDbmodel().getItemValue(0,
        "accmonth");
    ParamCommand pc = new ParamCommand();
    pc.addParam("purchaseid", purchaseid);
    pc.addParam("billtypes", billtypes);
    pc.addParam("accyear", accyear);
    pc.addParam("accmonth", accmonth);
    String cmd = onUpdate(CMD_UNAPPROVE, pc);
    if (!cmd.equals("+OK")) {
      ErrorManager.showError((new StringBuilder()).append("弃审失败:")
          .append(cmd).toString());
      return;
    } 
    setHeadTailItemValues(0, "appmanid", "");
    setHeadTailItemValues(0, "appmanname", "");
    setHeadTailItemValues(0, "appdate", "");
    setHeadTailItemValues(0, "usestatus", "0");
    this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
    this.comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
    cardDataChanged();
    LockHead(false);
    LockBody(false);
    LockTail(false);
  }
  
  /**
   * Sends the command name followed by the parameters in one request and returns the command text
   * of the reply. On an exception it shows the message and returns "", which callers treat as a
   * failure because it is not "+OK".
   */
  public String onUpdate(String cmd, ParamCommand pc) {
    ClientRequest req = new ClientRequest(
        "SU:采购调价单命令处理");
    req.addCommand(new StringCommand(cmd));
    req.addCommand(pc);
    ServerResponse resp = null;
    try {
      resp = SendHelper.sendRequest(req);
    } catch (Exception e) {
      e.printStackTrace();
      ErrorManager.showError(e.getMessage());
      return "";
    } 
    return resp.getCommand();
  }
  
  /**
   * After moving to another bill, the head, body and tail are locked regardless of the bill's
   * status.
   */
  protected void afterPrevNext() {
    super.afterPrevNext();
    this.comphead.getItemvalue(0, "usestatus");
    LockHead(true);
    LockBody(true);
    LockTail(true);
  }
  
  public boolean isAuthCheck() {
    return false;
  }
  
  /**
   * Limits the bill list to bill type 4 rows whose initflag is not 1; nvl turns a null initflag
   * into 0, so such rows stay in the list.
   */
  public String getOtherWheres() {
    return " nvl(initflag,0)<>1 and billtypes =4";
  }
  
  /**
   * A copy keeps the source's values but drops its approver fields, then restamps the account set
   * on each line through onAddedBodyAfter.
   */
  protected void onCopyAfter() {
    super.onCopyAfter();
    setHeadTailItemValues(0, "appmanid", "");
    setHeadTailItemValues(0, "appmanname", "");
    setHeadTailItemValues(0, "appdate", "");
    for (int i = 0; i < this.compbody.getRowcount(); i++) {
      this.compbody.setRow(i);
      onAddedBodyAfter();
    } 
  }
  
  protected int onDeleteHeadBefore() {
    String usestatus = this.comphead.getDbmodel().getItemValue(0,
        "usestatus");
    // Building the string turns a null status into "null", which is not "0", so a bill without a
    // status cannot be deleted.
    if (!(new StringBuilder()).append(usestatus).toString().equals("0")) {
      ErrorManager.showError("该单据不是临时状态，无法删除！");
      return -1;
    } 
    return super.onDeleteHeadBefore();
  }
  
  /**
   * Once the head total is above zero, the currency is locked so that amounts already entered stay
   * in that currency; it unlocks when the total falls back to zero or below.
   */
  protected int onBodyRowchangedAfter(ISppaneComponent eventcomp,
      int orirow, int row) {
    if (eventcomp.equals(this.compbody)) {
      String total = this.comphead.getDbmodel().getItemValue(0,
          "total");
      if (DecimalHelper.comparaDecimal(total, "0") > 0) {
        this.comphead.getDbmodel().getDBColumnDisplayInfo("fmid")
            .setReadonly(true);
      } else {
        this.comphead.getDbmodel().getDBColumnDisplayInfo("fmid")
            .setReadonly(false);
      } 
      this.comphead.dataChanged();
    } 
    return super.onBodyRowchangedAfter(eventcomp, orirow, row);
  }
  
  /**
   * Uses the bill's business date and falls back to the login date when that date is empty or
   * missing.
   */
  protected TAccyearmonthInfo getAccyearMonth() {
    String busidate = this.comphead.getDbmodel().getItemValue(0,
        "busidate");
    if (busidate == null || busidate.length() == 0)
      busidate = null; 
    if (busidate == null)
      busidate = TUserinfo.getCurrentoperator().getOperatedate(); 
    return BusidateToAcc.getAccYearMonth(busidate);
  }
  
  /**
   * Recomputes both head totals from the lines that remain, since a deleted line's money no longer
   * counts.
   */
  protected int onDeleteBodyAfter(ISppaneComponent eventcomp) {
    String total = "";
    String curtotal = "";
    for (int i = 0; i < this.compbody.getRowcount(); i++) {
      String smoney = this.compbody.getDbmodel().getItemValue(i,
          "money");
      String cursmoney = this.compbody.getDbmodel().getItemValue(i,
          "curmoney");
      total = DecimalHelper.add(total, smoney, 2);
      curtotal = DecimalHelper.add(curtotal, cursmoney, 2);
    } 
    setHeadTailItemValues(0, "total", total);
    setHeadTailItemValues(0, "curtotal", curtotal);
    cardDataChanged();
    return super.onDeleteBodyAfter(eventcomp);
  }
}
