/*
 * Builds a small HTML message for a voucher account: the period-end balance followed by any
 * monthly budget limits that match. process wraps the text from getBalance and getYBudget in html
 * and body tags and replies with "+OK" and that text. getBalance reads the end balance through
 * TAccountLoanService. getYBudget queries the joined yearly and monthly budget tables directly,
 * using the account, year, month and dimension ids from the same ParamCommand together with the
 * cols list of eleven dimension names. Any exception rolls back and replies "-Error:" with a -1
 * result.
 */
package com.callebex.tfn.gl.server.voucherhelper.action;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountLoanService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class VoucherBudgetAction extends ServerAction {
  Category logger = Category.getInstance(VoucherBudgetAction.class);
  private final static String action_name = "凭证.科目预算信息查询";

  public VoucherBudgetAction() {
    super(action_name);
  }

  public int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
                     String tablename, ServerEvent svrevent) throws Exception {
    ParamCommand pc = (ParamCommand) req.commandAt(1);
    try {
      String info = "<html><body>";
      // The eleven names serve both as parameter keys and as y-table column names, and getYBudget
      // uses them both ways.
      String[] cols = new String[] {
          "deptid", "companyid", "employeeid", "projectid", "goodsid", "ext1id", "ext2id",
          "ext3id", "ext4id", "ext5id", "ext6id"};
      String balanceinfo = getBalance(con, pc, cols, userinfo.getAccountsetid());
      // getBalance always returns a non-empty line, so this check always holds. An empty budget
      // string means no budget row matched, which leaves the message with only the balance line.
      if (balanceinfo.length() > 0) {
        info +=  balanceinfo;
      }

      String budgetino = getYBudget(con, pc, cols, userinfo.getAccountsetid());
      if (budgetino.length() > 0) {
        info += budgetino;
      }
      info += "</body></html>";

      resp.addCommand(new StringCommand("+OK"));
      resp.addCommand(new StringCommand(info));

      con.commit(); //提交事务
      return 0;
    }
    catch (Exception e) {
      con.rollback(); //事务回退
      logger.error(e);
      resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
      return -1;
    }

  }

  /**
   * 取余额信息
   * @param con Connection
   * @param pc ParamCommand
   * @param cols String[]
   * @param accountsetid String
   * @throws Exception
   * @return String
   */
  private String getBalance(Connection con, ParamCommand pc, String[] cols, String accountsetid) throws Exception {
    String accyear = pc.getValue("accyear");
    String accmonth = pc.getValue("accmonth");
    String accountid = pc.getValue("accountid");
    String fmid = pc.getValue("fmid");
    String deptid = pc.getValue("deptid");
    String companyid = pc.getValue("companyid");
    String employeeid = pc.getValue("employeeid");
    String projectid = pc.getValue("projectid");
    String goodsid = pc.getValue("goodsid");
    String ext1id = pc.getValue("ext1id");
    String ext2id = pc.getValue("ext2id");
    String ext3id = pc.getValue("ext3id");
    String ext4id = pc.getValue("ext4id");
    String ext5id = pc.getValue("ext5id");
    String ext6id = pc.getValue("ext6id");

    // accountcode is passed as null and the quantity flag as false. The flag in the position that
    // VoucherBalanceAction fills from recflag is fixed to true here.
    DBTableModel dbmodel = TAccountLoanService.getEndDbmodel(con, accyear, accmonth,
        accountid, null, fmid,
        deptid, companyid, employeeid, goodsid, projectid,
        ext1id, ext2id, ext3id, ext4id, ext5id, ext6id,
        false,
        true, true, accountsetid, null);
    // With no model or no rows the balance shows as "0.00". Otherwise the first row's endbalance
    // is shown as the service returned it.
    String fmendbalance = "0.00";
    if (dbmodel != null && dbmodel.getRowCount() > 0) {
      fmendbalance = dbmodel.getItemValue(0, "endbalance");
    }

    return "当期科目余额:" + fmendbalance + "<br>";
  }

  /**
   * 取预算信息
   * @param con Connection
   * @param pc ParamCommand
   * @param cols String[]
   * @param accountsetid String
   * @throws Exception
   * @return String
   */
  private String getYBudget(Connection con, ParamCommand pc, String[] cols, String accountsetid) throws Exception {
    StringBuffer sb = new StringBuffer();

    SqlJoinSelect jselect = new SqlJoinSelect();
    jselect.addTable(new SqlTable("t_gl_ybudget y")); //年度预算表
    jselect.addTable(new SqlTable("t_gl_mbudget m")); //月需求预算表

    // Joins each yearly row to its monthly rows on ybudgetid. The yearly row carries the account
    // and dimension filters, and the monthly row carries the limits for the month.
    jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("y.ybudgetid"),
                                                   new SqlWherecolumn("m.ybudgetid"),
                                                   true));

    jselect.addSelectcolumn("m.maxdebit");
    jselect.addSelectcolumn("m.maxcredit");
    jselect.addSelectcolumn("m.singmaxdebit");
    jselect.addSelectcolumn("m.singmindebit");
    jselect.addSelectcolumn("m.singmaxcredit");
    jselect.addSelectcolumn("m.singmincredit");
    jselect.addSelectcolumn("y.maxbudget");
    jselect.addSelectcolumn("y.minbudget");

    jselect.where.addSubcond(new SqlWheresubcond("y.accountsetid", "=", accountsetid, 0));
    jselect.where.addSubcond(new SqlWheresubcond("y.accyear", "=", pc.getValue("accyear"), 0));
    jselect.where.addSubcond(new SqlWheresubcond("y.accountid", "=", pc.getValue("accountid"), 0));
    jselect.where.addSubcond(new SqlWheresubcond("y.fmid", "=", pc.getValue("fmid"), 0));

    // Only the month filter applies to the monthly table; account set, year, account and fmid
    // filter the yearly table.
    jselect.where.addSubcond(new SqlWheresubcond("m.accmonth", "=", pc.getValue("accmonth"), 0));
    String item = "";
    for (int i=0; i<cols.length; i++) {
      item = pc.getValue(cols[i]);
      // A blank or absent dimension is compared as "0" against nvl(y.col,0). An empty deptid
      // therefore matches only budget rows whose deptid is null or 0, while a given deptid matches
      // only rows with exactly that id.
      if (item == null || item.length() == 0) item = "0";
      jselect.where.addSubcond(new SqlWheresubcond("nvl(y." + cols[i] + ",0)", "=", item, 0));
    }

    DBTableModel dm =SqlExecHelper.doSelect(con, jselect);
    // No matching budget gives an empty string, which process then leaves out of the message.
    if (dm == null || dm.getRowCount() == 0) return "";

    // Only the first matching row is shown. Each limit pair becomes at most one line. With both
    // values present the line is the label, then 借(debit), then 贷(credit). With only the credit
    // value the label goes straight before 贷. With neither value, neither text nor a <br> is
    // added.
    String maxdebit = dm.getItemValue(0, "maxdebit");
    boolean isflag = false;
    if (maxdebit.length() != 0) {
      // Each shown value goes through DecimalHelper.add with "0" at scale 2 before it is appended.
      maxdebit = DecimalHelper.add(maxdebit, "0", 2);
      sb.append("最高发生:借(").append(maxdebit).append(")");
      isflag = true;
    }
    String maxcredit = dm.getItemValue(0, "maxcredit");
    if (maxcredit.length() != 0) {
      maxcredit = DecimalHelper.add(maxcredit, "0", 2);
      if (isflag) {
        sb.append(" 贷(").append(maxcredit).append(")");
      }
      else {
        sb.append("最高发生:贷(").append(maxcredit).append(")");
      }
      isflag = true;
    }
    if (isflag) sb.append("<br>");
    // isflag is reset so the next pair starts a fresh line with its own label.
    isflag = false;

    String singmaxdebit = dm.getItemValue(0, "singmaxdebit");
    if (singmaxdebit.length() != 0) {
      singmaxdebit = DecimalHelper.add(singmaxdebit, "0", 2);
      sb.append("单笔最高:借(").append(singmaxdebit).append(")");
      isflag = true;
    }
    String singmaxcredit = dm.getItemValue(0, "singmaxcredit");
    if (singmaxcredit.length() != 0) {
      singmaxcredit = DecimalHelper.add(singmaxcredit, "0", 2);
      if (isflag) {
        sb.append(" 贷(").append(singmaxcredit).append(")");
      }
      else {
        sb.append("单笔最高:贷(").append(singmaxcredit).append(")");
      }
      isflag = true;
    }
    if (isflag) sb.append("<br>");
    // Reset again so the minimum pair decides on its own whether it adds a line.
    isflag = false;

    String singmindebit = dm.getItemValue(0, "singmindebit");
    if (singmindebit.length() != 0) {
      singmindebit = DecimalHelper.add(singmindebit, "0", 2);
      sb.append("单笔最低:借(").append(singmindebit).append(")");
      isflag = true;
    }
    String singmincredit = dm.getItemValue(0, "singmincredit");
    if (singmincredit.length() != 0) {
      singmincredit = DecimalHelper.add(singmincredit, "0", 2);
      if (isflag) {
        sb.append(" 贷(").append(singmincredit).append(")");
      }
      else {
        sb.append("单笔最低:贷(").append(singmincredit).append(")");
      }
      isflag = true;
    }
    if (isflag) sb.append("<br>");

    return sb.toString();
  }
}
