/*
 * Base component for cash-account book queries, such as a journal or a bank statement. It gives a
 * one-row condition form with a date range and an account picker, and it fills the default dates
 * from the current accounting period. doQuery copies the form into the model and validates it in
 * onBeforeQuery against the earliest period not yet checked out. It then sends the conditions plus
 * a business-type parameter to the server. onBuildBook turns the returned opening-balance and
 * detail models into a book with running balances. Subclasses supply the table model and the
 * business type. The accstandard value returned by the server decides the balance sign.
 */
package com.callebex.tfn.cm.book;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.cm.common.CnglHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * <p>Title: 出纳管理</p>
 *
 * <p>Description: 日记账元件</p>
 *
 */
public abstract class CnglbookComp extends CondtableBaseComp {
  Category logger = Category.getInstance(CnglbookComp.class);


  public CnglbookComp() {
  }

  @Override
  protected void initComp() {
    super.initComp();
    // Each row's balance is computed from the row above it, so the table is read-only and not
    // sortable, which keeps that order intact.
    table.setSortable(false);
    table.setReadonly(true);
    table.setHighlightselectedrow(true);
  }

  /**
   * The condition model is a single row; only the account-name column gets a lookup, which is
   * keyed on cashacccode.
   */
  protected DBTableModel createCondDBModel() {
    Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();
    DBColumnDisplayInfo col;
    // 开始时间
    col = new DBColumnDisplayInfo("begindate", "date", "开始日期");
    info.add(col);
    // 结束时间
    col = new DBColumnDisplayInfo("enddate", "date", "结束日期");
    info.add(col);
    // 账户ID
    col = new DBColumnDisplayInfo("cashaccid", "number", "账户ID");
    info.add(col);
    // 账户编码
    col = new DBColumnDisplayInfo("cashacccode", "varchar", "账户编码");
    info.add(col);
    // 账户
    col = new DBColumnDisplayInfo("cashaccname", "varchar", "账户");
    col.setUppercase(true);

    // Maps the lookup's id, code and name columns onto the same-named condition columns, so
    // picking one account fills all three.
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("cashaccid", "cashaccid");
    map.put("cashacccode", "cashacccode");
    map.put("cashaccname", "cashaccname");

    new CompHovHelp().SetColHov(
        col, "cashacccode", "com.callebex.tfn.cm.hov.CashaccHov",
        map, "card");
    info.add(col);

    return new DBTableModel(info);
  }

  protected void afterCondPanel() {
  // getDateYM returns a pair of dates, begin first and end second, for the component's account
  // set, year and month. They are written to row 0 and then pushed to the form before the parent
  // hook runs.
  String[] be = com.callebex.tfn.cm.common.CnglHelper.getDateYM(getAccountsetid(),
        getAccyear(), getAccmonth());
    condpane.getDbmodel().setItemValue(0, "begindate", be[0]);
    condpane.getDbmodel().setItemValue(0, "enddate", be[1]);
    condpane.dbmodel2form();
    super.afterCondPanel();
  }


  /**
   * Finds the t_sys_period row whose date range contains the given date for the operator's account
   * set and returns its logicmm. If the select fails or finds no row, it shows an error and
   * returns "".
   */
  private String getLogicmm(String date) {
    RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period");
    rsh.addparam("begindate", "<=", date, RemoteSelectHelper.DATE);
    rsh.addparam("enddate", ">=", date, RemoteSelectHelper.DATE);
    rsh.addparam("accountsetid",
                 TUserinfo.getCurrentoperator().getAccountsetid());
    DBTableModel dm = null;
    try {
      dm = rsh.select();
    }
    catch (Exception e) {
      // A failed select leaves dm null, so it falls into the not-found branch below.
      logger.error(e);
    }
    if (dm == null || dm.getRowCount() == 0) {
      ErrorManager.showError("没有找到日期" + date + "所在期间");
      return "";
    }
    return dm.getItemValue(0, "logicmm");
  }

  /**
   * 在执行查询前校验查询条件
   */
  protected int onBeforeQuery() {
    String begindate = condpane.getDbmodel().getItemValue(0, "begindate");
    // "0000-00-00" is the value that stands for an empty date here.
    if (begindate.equals("0000-00-00")) {
      ErrorManager.showError("开始日期不能为空！");
      return -1;
    }
    // Selects the earliest period, by ascending logicmm with only the first row fetched, whose
    // checkout flag is 0 or null for this account set.
    RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_checkout");
    rsh.addparam("nvl(checkout,0)", "0");
    rsh.addparam("accountsetid",
                 TUserinfo.getCurrentoperator().getAccountsetid());
    rsh.orderAsc("logicmm");
    DBTableModel dm = null;
    try {
      dm = rsh.select(0, 1);
    }
    catch (Exception e) {
      logger.error(e);
    }
    if (dm == null || dm.getRowCount() == 0) {
      ErrorManager.showError("没有找到出纳结账期间,检查期初结账是否被回退！");
      return -1;
    }
    String logicmm = dm.getItemValue(0, "logicmm");
    String logicbm = getLogicmm(begindate);
    // Rejects the query when the first open period's logicmm is larger than the logicmm of the
    // period containing the begin date. The end date is checked the same way next.
    if (DecimalHelper.comparaDecimal(logicmm, logicbm) > 0) {
      ErrorManager.showError("开始日期不能在启用月之前！");
      return -1;
    }
    String enddate = condpane.getDbmodel().getItemValue(0, "enddate");
    logicbm = getLogicmm(enddate);
    if (DecimalHelper.comparaDecimal(logicmm, logicbm) > 0) {
      ErrorManager.showError("结束日期不能在启用月之前！");
      return -1;
    }
    if (enddate.equals("0000-00-00")) {
      ErrorManager.showError("结束日期不能为空！");
      return -1;
    }
    String cashaccid = condpane.getDbmodel().getItemValue(0, "cashaccid");
    // The account is required; only after all local checks pass are the parent's checks run.
    if (cashaccid == null || cashaccid.length() == 0) {
      ErrorManager.showError("出纳账户不能为空！");
      return -1;
    }
    else {
      return super.onBeforeQuery();
    }
  }



  abstract protected DBTableModel createTableDBModel();

  abstract protected String getBusitype();

  protected String queryCommand() {
    return "CM:日记账或对账单报表查询";
  }

  /**
   * Returns 0 on success, the nonzero code from onBeforeQuery, or -1 on a server or client error.
   */
  public int doQuery() {
    // Any pending cell edit is committed and the form copied into the model before the conditions
    // are read.
    condpane.stopEdit();
    condpane.form2dbmodel();
    int r = onBeforeQuery();
    if (r != 0)
      return r;
    ClientRequest req = new ClientRequest(queryCommand());
    DataCommand dcmd = new DataCommand();
    dcmd.setDbmodel(condpane.getDbmodel());
    req.addCommand(dcmd);
    ParamCommand pc = new ParamCommand();
    this.getOtherParamcommand(pc);
    req.addCommand(pc);
    try {
      this.setWaitcursor();
      ServerResponse resp = SendHelper.sendRequest(req);
      // 检查执行错误
      if (!resp.getCommand().startsWith("+OK")) {
        ErrorManager.showError(resp.getCommand());
        return -1;
      }
      // The reply holds the opening-balance model at index 1, the detail model at index 2 and the
      // accstandard string at index 3. A different layout causes a cast exception, which the catch
      // below reports.
      DataCommand dcx1 = (DataCommand) resp.commandAt(1);
      DataCommand dcx2 = (DataCommand) resp.commandAt(2);
      // accstandard must be set before onBuildBook runs, because onCalcBalance reads it.
      accstandard = ( (StringCommand) resp.commandAt(3)).getString();

      DBTableModel beginmodel = dcx1.getDbmodel();
      DBTableModel bookmodel = dcx2.getDbmodel();
      this.onBuildBook(beginmodel, bookmodel);
      this.dataChanged();
    }
    catch (Exception e) {
      logger.error("error", e);
      ErrorManager.showError(e.getMessage());
      return -1;
    }
    finally {
      this.setDefaultcursor();
    }
    return 0;
  }

  /**
   * Adds the business type and then lets the parent add its own parameters.
   */
  protected void getOtherParamcommand(ParamCommand pc) {
    pc.addParam("busitype", this.getBusitype()); //设置业务类型
    super.getOtherParamcommand(pc);
  }

  protected String accstandard = "";
  /**
   * Builds the output as row 0 for the opening balance, then the detail rows, with a total row
   * after each run of consecutive rows from the same period. A final total row is always added,
   * even when there are no detail rows.
   */
  protected void onBuildBook(DBTableModel beginmodel, DBTableModel bookmodel) {
    dbmodel.clearAll();

    // 期初余额
    String beginbalance = "0";
    // With no opening-balance row, the opening balance is "0".
    if (beginmodel.getRowCount() > 0) {
      beginbalance = beginmodel.getItemValue(0, "balance");
    }
    dbmodel.appendRow();
    dbmodel.setItemValue(0, "summary", "期初余额");
    dbmodel.setItemValue(0, "balance", beginbalance);
    String accyear = "";
    String accmonth = "";
    String acclogicmm = "";
    String logicmm = "";
    // 本期合计
    String debitsum = "";
    String creditsum = "";
    for (int row = 0; row < bookmodel.getRowCount(); row++) {
      // 会计期间编码
      accyear = bookmodel.getItemValue(row, "accyear");
      accmonth = bookmodel.getItemValue(row, "accmonth");
      // The period key is accyear*100+accmonth; for example, year 2024 and month 3 give 202403.
      acclogicmm = DecimalHelper.add(DecimalHelper.multi(accyear,"100",0),accmonth,0);
      // The first detail row seeds the key, so no total row appears before the first group.
      if (logicmm.length() == 0)
        logicmm = acclogicmm;
      // On a period change, the previous group's total row is written before the current row, and
      // the running sums are cleared.
      if (!logicmm.equals(acclogicmm)) {
        // 本期期间合计
        int nr = dbmodel.getRowCount();
        dbmodel.appendRow();
        dbmodel.setItemValue(nr, "summary", "本期合计");
        dbmodel.setItemValue(nr, "fmdebit", debitsum);
        dbmodel.setItemValue(nr, "fmcredit", creditsum);
        // A total row only carries forward the balance of the row above it.
        this.onCalcBalance(nr, true);
        logicmm = acclogicmm; // 重置期间编码
        debitsum = ""; // 重置借贷合计
        creditsum = "";
      }
      int nr = dbmodel.getRowCount();
      dbmodel.appendRow();
      dbmodel.bindDbmodel(bookmodel, row, nr);
      // Debit and credit sums are kept to 2 decimals.
      debitsum = DecimalHelper.add(debitsum,
                                   bookmodel.getItemValue(row, "fmdebit"), 2);
      creditsum = DecimalHelper.add(creditsum,
                                    bookmodel.getItemValue(row, "fmcredit"), 2);

      // 计算余额
      this.onCalcBalance(nr, false);
    }
    // 本期期间合计
    int nr = dbmodel.getRowCount();
    dbmodel.appendRow();
    dbmodel.setItemValue(nr, "summary", "本期合计");
    dbmodel.setItemValue(nr, "fmdebit", debitsum);
    dbmodel.setItemValue(nr, "fmcredit", creditsum);
    this.onCalcBalance(nr, true);

    dataChanged();
  }

  /**
   * Sets balance to the previous row's balance plus debit minus credit. When busitype and
   * accstandard are both "2", it uses credit minus debit instead. For example, a previous balance
   * of 100.00 with debit 30 and credit 10 gives 120.00, or 80.00 when the sign is reversed. Row 0
   * starts from "0", and total rows copy the previous balance.
   */
  private void onCalcBalance(int row, boolean issum) {
    String beginbalance = "";
    int lr = row - 1;
    if (lr < 0)
      beginbalance = "0";
    else
      beginbalance = dbmodel.getItemValue(lr, "balance");
    if (issum == true) {
      dbmodel.setItemValue(row, "balance", beginbalance);
      return;
    }
    String debit = dbmodel.getItemValue(row, "fmdebit");
    String credit = dbmodel.getItemValue(row, "fmcredit");
    // 业务类型为2且accstandard为2时按贷方减借方，否则按借方减贷方
    String sum = "";
    if (this.getBusitype().equals("2") && this.accstandard.equals("2"))
      sum = DecimalHelper.sub(credit, debit, 2);
    else
      sum = DecimalHelper.sub(debit, credit, 2);
    String endbalance = DecimalHelper.add(beginbalance, sum, 2);
    dbmodel.setItemValue(row, "balance", endbalance);
  }

}
