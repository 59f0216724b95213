/*
 * Replaces the cash-flow lines of one voucher on the GL cash-flow command. It deletes the
 * voucher's existing t_gl_cashflow rows, inserts every row sent by the client and sets the
 * voucher's cashflowflag. All of this is committed on a connection that the method opens and
 * closes itself. The request carries the cash-flow rows in slot 1, and cashflag and voucherid in
 * slot 2.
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
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class VoucherUpdateCashProcess extends RequestProcessorAdapter {

  public VoucherUpdateCashProcess() {
  }

  /**
   * 更新凭证现金流量
   * @param userinfo 用户信息
   * @param req COMMAND:GL:设置现金流量
   *            DataCommand:现金流量数据表
   *            ParamCommand:cashflag是否标识现金类科目 voucherid 凭证标识
   * @param resp 返回
   * @return 返回值
   * @throws Exception
   */
  @Override
  public int process(TUserinfo userinfo, ClientRequest req,
                     ServerResponse resp) throws Exception {
    String cmd = req.getCommand();
    Connection con = null;
    if (cmd.equals("GL:设置现金流量")) {
      DataCommand dc = (DataCommand) req.commandAt(1);
      ParamCommand pc = (ParamCommand) req.commandAt(2);
      DBTableModel cashdm = null;
      cashdm = dc.getDbmodel();
      String cashflag = pc.getValue("cashflag");//表示是否是现金标识
      String voucherid = pc.getValue("voucherid");
      try {
        con = getConnection();
        SqlDelete sd = new SqlDelete();
        sd.table("t_gl_cashflow");
        sd.where.addSubcond(new SqlWheresubcond("voucherid", "=", voucherid, 0));
        SqlapiFactory.getDefault().execDelete(con, sd);

        // Every incoming row is marked new so that doSave handles all of them as fresh rows after
        // the delete above, whatever status they arrived with.
        for (int i = 0; i < cashdm.getRowCount(); i++) {
          cashdm.setdbStatus(i, DBTableModel.STATUS_NEW);
        }
        SqlExecHelper.doSave(con, cashdm, "t_gl_cashflow", "T_GL_VOUCASH_DTL_V");
        SqlUpdate su = new SqlUpdate();
        su.table("t_gl_voucher");
        // The voucher's cashflowflag is set to the client's cashflag in the same transaction as
        // the row replacement.
        su.addColumnvalue(new SqlUpdateColumnvalue("cashflowflag", cashflag, 0));
        su.where.addSubcond(new SqlWheresubcond("voucherid", "=", voucherid, 0));
        SqlapiFactory.getDefault().execUpdate(con, su);
        con.commit();
        resp.addCommand(new StringCommand("+OK"));
      }
      catch (Exception e) {
        if (con != null) {
          con.rollback();
        }
        logger.error(e);
        resp.addCommand(new StringCommand("-ERROR" + e.getMessage()));
      }
      finally {
        if (con != null) {
          con.close();
        }
      }
    }
    // The return value always comes from the parent's process, both for this command after the
    // handling above and for any other command.
    return super.process(userinfo, req, resp);
  }
}
