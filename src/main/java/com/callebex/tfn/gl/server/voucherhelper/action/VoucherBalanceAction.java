/*
 * Looks up three result tables from TAccountLoanService for one account and one combination of
 * dimension ids in a given year and month: the beginning balance, the debit table and the credit
 * table. All three calls receive the same arguments, so they describe the same account and filter.
 * Each table is wrapped in its own DataCommand and sent after "+OK" in the order begin, debit,
 * credit, and the client must read them by position. A failure rolls back and sends "-Error:"
 * instead.
 */
package com.callebex.tfn.gl.server.voucherhelper.action;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.server.glhelper.TAccountLoanService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class VoucherBalanceAction extends ServerAction {
  Category logger = Category.getInstance(VoucherBalanceAction.class);
  private final static String action_name = "GL:凭证制单查询科目余额";

  public VoucherBalanceAction() {
    super(action_name);
  }


  /**
   * 处理函数
   * @param con Connection
   * @param userinfo TUserinfo
   * @param req ClientRequest
   * @param resp ServerResponse
   * @param tablename String
   * @param svrevent ServerEvent 客户端回调时给出的客户事件信息。
   * @throws Exception
   * @return int
   */
  public int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
                     String tablename, ServerEvent svrevent) throws Exception {

    // Request parameters sit in the command at index 1, but the account set comes from the
    // session's userinfo.
    ParamCommand pc = (ParamCommand) req.commandAt(1);

    //接收参数
    String accountsetid = userinfo.getAccountsetid(); //帐套ID
    try {
      String accyear = pc.getValue("accyear");
      String accmonth = pc.getValue("accmonth");
      String accountid = pc.getValue("accountid");
      String accountcode = pc.getValue("accountcode");
      String fmid = pc.getValue("fmid");
      String deptid = pc.getValue("deptid");
      String companyid = pc.getValue("companyid");
      String employeeid = pc.getValue("employeeid");
      String goodsid = pc.getValue("goodsid");
      String projectid = pc.getValue("projectid");
      String ext1id = pc.getValue("ext1id");
      String ext2id = pc.getValue("ext2id");
      String ext3id = pc.getValue("ext3id");
      String ext4id = pc.getValue("ext4id");
      String ext5id = pc.getValue("ext5id");
      String ext6id = pc.getValue("ext6id");
      String recflag = pc.getValue("recflag");
      // isqty is fixed at "0", so the quantity flag passed to each service call below is always
      // false.
      String isqty = "0";

      // A recflag of "1" gives true for the flag after the fixed true, and any other value gives
      // false. A missing recflag makes equals throw, which lands in the error branch. The final
      // null is passed unchanged to all three calls.
      DBTableModel begindm = TAccountLoanService.getBeginBalance(con, accyear, accmonth, accountid, accountcode, fmid,
          deptid, companyid, employeeid, goodsid, projectid, ext1id, ext2id, ext3id, ext4id, ext5id, ext6id,
          (isqty.equals("1") ? true : false), true, (recflag.equals("1") ? true : false), accountsetid, null);

      DBTableModel debitdm = TAccountLoanService.getDebitDbmodel(con, accyear, accmonth, accountid, accountcode, fmid,
          deptid, companyid, employeeid, goodsid, projectid, ext1id, ext2id, ext3id, ext4id, ext5id, ext6id,
          (isqty.equals("1") ? true : false), true, (recflag.equals("1") ? true : false), accountsetid, null);

      DBTableModel creditdm = TAccountLoanService.getCreditDbmodel(con, accyear, accmonth, accountid, accountcode,
          fmid, deptid, companyid, employeeid, goodsid, projectid, ext1id, ext2id, ext3id, ext4id, ext5id, ext6id,
          (isqty.equals("1") ? true : false), true, (recflag.equals("1") ? true : false), accountsetid, null);
      // Each model gets its own DataCommand so the client receives the three tables as separate
      // commands.
      DataCommand dc1 = new DataCommand();
      dc1.setDbmodel(begindm);
      DataCommand dc2 = new DataCommand();
      dc2.setDbmodel(debitdm);
      DataCommand dc3 = new DataCommand();
      dc3.setDbmodel(creditdm);
      // The commit runs only after all three queries have succeeded, so a failure in any of them
      // reaches the rollback instead.
      con.commit(); //提交事务
      resp.addCommand(new StringCommand("+OK"));
      resp.addCommand(dc1);
      resp.addCommand(dc2);
      resp.addCommand(dc3);
      return 0;
    }
    catch (Exception e) {
      con.rollback(); //事务回退
      logger.error(e);
      resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
      return -1;
    }
  }
}
