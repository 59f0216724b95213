/*
 * Handles the save-voucher request. It unpacks master rows, entry rows, a parameter block and
 * optional extra blocks from the client request. On one connection it runs the pre-save plugin,
 * the save process and then the post-save plugin, which receives the voucher id taken from the
 * save result, and then it commits and replies. Any exception rolls the connection back and sends
 * an error line, and the connection is closed either way.
 */
package com.callebex.tfn.gl.server.voucherhelper.action;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tfn.gl.server.voucherhelper.process.VoucherSaveProcess;
import com.callebex.tfn.gl.server.voucherhelper.process.VoucherSaveResult;
import com.callebex.tfn.gl.server.voucherhelper.saveif.VoucherSaveAfterFaced;
import com.callebex.tfn.gl.server.voucherhelper.saveif.VoucherSaveBeforeFaced;

import java.sql.Connection;

/**
 * 存凭证
 */
public class VoucherSaveDbprocess extends RequestProcessorAdapter {
  @Override
  public int process(TUserinfo userinfo, ClientRequest req,
      ServerResponse resp) throws Exception {
    // Requests with any other command skip the whole block and return 0 without adding anything to
    // the response.
    String cmd = req.getCommand();
    if (cmd.equals("CERT:保存凭证")) {
      DBTableModel vouchermdm = null;
      DBTableModel voucherddm = null;
      DBTableModel cashflowdm = null;
      // Fixed layout: slot 1 holds master rows, slot 2 entry rows, and slot 3 the deleteflag and
      // tempid parameters. A wrong type in any of these slots fails the cast and throws out of
      // process before any connection is opened.
      DataCommand dcmd1 = (DataCommand) req.commandAt(1);
      vouchermdm = dcmd1.getDbmodel();
      DataCommand dcmd2 = (DataCommand) req.commandAt(2);
      voucherddm = dcmd2.getDbmodel();
      ParamCommand pcd = (ParamCommand) req.commandAt(3);
      String lbdelete = pcd.getValue("deleteflag");
      String tempid = pcd.getValue("tempid");

      ParamCommand otherpc = null;
      //如果大于4，则第5个是参数
      if (req.getCommandcount() > 4) {
        // Slot 4 is optional and is read by the type that arrives: a ParamCommand becomes the
        // document info for the post-save plugin, and a DataCommand is taken as cash-flow rows.
        if (req.commandAt(4) instanceof ParamCommand) {
          otherpc = (ParamCommand) req.commandAt(4);
        }
        else if (req.commandAt(4) instanceof DataCommand) {
          DataCommand dcmd3 = (DataCommand) req.commandAt(4);
          cashflowdm = dcmd3.getDbmodel();
        }
      }
      //如果大于5，则第6个是cashflowdm
      if (req.getCommandcount() > 5) {
        DataCommand dcmd3 = (DataCommand) req.commandAt(5);
        cashflowdm = dcmd3.getDbmodel();
      }
      Connection con = null;
      try {
        con = getConnection();
        onBeforeVoucherSave(con, vouchermdm, voucherddm, userinfo); //插件实现的保存前的操作
        VoucherSaveProcess vsp = new VoucherSaveProcess();
        VoucherSaveResult result = vsp.saveVoucher(con, vouchermdm, voucherddm,
            cashflowdm, tempid, lbdelete, userinfo);
        //取凭证标识，提供给插件调用
        int indx = vouchermdm.getColumnindex("voucherid");
        String voucherid = (String) result.getMasterResult().getLineresult(0).
            elementAt(indx);
        onAfterVoucherSave(con, voucherid, vouchermdm, voucherddm, otherpc,
                           userinfo); //插件实现的保存后的操作
        // Commit comes after the save and both plugins, so a failure in any of them rolls back
        // everything done on this connection, and before the reply, so a failed commit answers
        // only the error.
        con.commit();
        // Reply order on success is +OK, the master result, the entry result, and then the warning
        // text from the save.
        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(result.getMasterResult());
        resp.addCommand(result.getDetailResult());
        resp.addCommand(new StringCommand(result.getWarnmessage()));
      }
      catch (Exception e) {
        logger.error("error", e);
        if (con != null) {
          con.rollback();
        }
        // Error replies carry the exception message after -ERROR: and the method returns -1
        // instead of 0.
        resp.addCommand(new StringCommand("-ERROR" + ":" + e.getMessage()));
        return -1;
      }
      finally {
        if (con != null) {
          con.close();
        }
      }
      return 0;
    }
    return 0;
  }

  /**
   * 在凭证保存以后执行的插件操作
   * @param con 数据库连接 connection
   * @param voucherid 凭证标识
   * @param masterdbmodel 凭证主表内容
   * @param detaildbmodel 凭证分录内容
   * @param otherpc 单据信息 null表示由普通录入
   * @param userinfo 用户信息
   * @throws Exception
   */
  private void onAfterVoucherSave(Connection con, String voucherid, DBTableModel masterdbmodel,
                                  DBTableModel detaildbmodel, ParamCommand otherpc, TUserinfo userinfo) throws
      Exception {
    VoucherSaveAfterFaced vsf = new VoucherSaveAfterFaced();
    vsf.onAfter(con, voucherid, masterdbmodel, detaildbmodel, otherpc, userinfo); //插件执行操作
  }

  /**
   * 在凭证保存前执行的插件操作
   * @param con 数据库连接 Connection
   * @param masterdbmodel 凭证主表内容
   * @param detaildbmodel 凭证分录
   * @param userinfo 用户信息
   * @throws Exception
   */
  private void onBeforeVoucherSave(Connection con, DBTableModel masterdbmodel,
                                   DBTableModel detaildbmodel, TUserinfo userinfo) throws
      Exception {
    VoucherSaveBeforeFaced vsf = new VoucherSaveBeforeFaced();
    vsf.onBefore(con, masterdbmodel, detaildbmodel, userinfo); //插件执行操作
  }

}
