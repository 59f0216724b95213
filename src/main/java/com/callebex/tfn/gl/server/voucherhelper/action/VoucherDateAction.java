/*
 * Replies to a request with the operate date stored in the current user's session, sent after
 * "+OK"; nothing is queried from the database.
 */
package com.callebex.tfn.gl.server.voucherhelper.action;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class VoucherDateAction extends ServerAction {
  Category logger = Category.getInstance(VoucherDateAction.class);
  private final static String action_name = "凭证.查询凭证日期";

  public VoucherDateAction() {
    super(action_name);
  }


  /**
   * 处理
   * @param con Connection
   * @param userinfo TUserinfo
   * @param req ClientRequest
   * @param resp ServerResponse
   * @param tablename String
   * @param event ServerEvent
   * @throws Exception
   * @return int
   */
  public int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
                     String tablename, ServerEvent event) throws Exception {

    // The cast and read of the second command run outside the try. A command of another type
    // therefore throws out of process without the rollback or a "-Error:" reply.
    StringCommand sc = (StringCommand) req.commandAt(1);
    sc.getString();
    // The date comes from userinfo, not from the request.
    String voucherdate = userinfo.getOperatedate();
    try {
      resp.addCommand(new StringCommand("+OK"));
      resp.addCommand(new StringCommand(voucherdate));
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
}
