/*
 * Answers a single request by passing the user's account set and the request's accyear, accmonth
 * and vouchertypeid to TSerialnumService.onChechSerialnum, then replying with "+OK" followed by
 * the string that call returns. An exception in that call or in the commit is rolled back and
 * logged, and it is turned into a "-Error:" reply with a -1 result.
 */
package com.callebex.tfn.gl.server.vouchercheck;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.tfn.gl.server.voucherhelper.service.TSerialnumService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class VoucherFaultnoAction extends ServerAction {
  Category logger = Category.getInstance(VoucherFaultnoAction.class);
  private final static String action_name = "总账.凭证断号检查";

  public VoucherFaultnoAction() {
    super(action_name);
  }

  public int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
                     String tablename, ServerEvent srvevent) throws Exception {
    // Parameters come from the second command of the request (index 1), while accountsetid is
    // taken from the logged-in user rather than from the client.
    ParamCommand pc = (ParamCommand) req.commandAt(1);
    String accountsetid = userinfo.getAccountsetid();
    String accyear = pc.getValue("accyear");
    String accmonth = pc.getValue("accmonth");
    String vouchertypeid = pc.getValue("vouchertypeid");

    try {
      String faultno = TSerialnumService.onChechSerialnum(con,
          accountsetid, accyear, accmonth, vouchertypeid);

      con.commit();
      resp.addCommand(new StringCommand("+OK"));
      resp.addCommand(new StringCommand(faultno));
      return 0;
    }
    catch (Exception e) {
      con.rollback();
      logger.error(e);
      resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
      return -1;
    }

  }

}
