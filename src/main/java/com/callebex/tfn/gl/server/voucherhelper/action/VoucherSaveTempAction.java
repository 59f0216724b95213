/*
 * Stores a voucher in the temporary voucher tables using SqlExecHelper.doSave rather than the full
 * save process. The master row and its entry rows are written, each entry is tagged with the
 * master's voucher id, and the work is committed on the connection supplied by the caller.
 */
package com.callebex.tfn.gl.server.voucherhelper.action;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class VoucherSaveTempAction extends ServerAction {
  Category logger = Category.getInstance(VoucherSaveTempAction.class);
  private static final String action_name = "凭证.暂存凭证";
  public VoucherSaveTempAction() {
    super(action_name);
  }

  public int process(Connection con, TUserinfo userinfo, ClientRequest req,
                     ServerResponse resp, String tablename,ServerEvent svrevent) throws Exception {
    DBTableModel vouchermdm = null;
    DBTableModel voucherddm = null;
    DataCommand dcmd1 = (DataCommand) req.commandAt(1);
      vouchermdm = dcmd1.getDbmodel();
      DataCommand dcmd2 = (DataCommand) req.commandAt(2);
      voucherddm = dcmd2.getDbmodel();
      try {
        ResultCommand rc1 = null;
        ResultCommand rc2 = null;
        // Only row 0's status chooses the path, so the master model is treated as a single
        // voucher.
        if (vouchermdm.getdbStatus(0) == DBTableModel.STATUS_NEW) {
           // A new master is saved first because its voucher id only comes back in the save
           // result, and every entry row needs that id before the entries are written.
           rc1 = SqlExecHelper.doSave(con, vouchermdm, "t_gl_voucher_temp", "t_gl_voucher_temp_v");
          int idx = vouchermdm.getColumnindex("voucherid");
          String voucherid = (String) rc1.getLineresult(0).elementAt(idx);
          for (int i = 0; i < voucherddm.getRowCount(); i++) {
            voucherddm.setItemValue(i, "voucherid", voucherid);
          }
          rc2 = SqlExecHelper.doSave(con, voucherddm, "t_gl_voucherentry_temp", "t_gl_voucherentry_temp_v");
        }
        else if (vouchermdm.getdbStatus(0) == DBTableModel.STATUS_MODIFIED) {
          // An existing master already carries its id, so the entries are stamped from the model
          // and saved before the master.
          String voucherid = vouchermdm.getItemValue(0, "voucherid");
          for (int i = 0; i < voucherddm.getRowCount(); i++) {
            voucherddm.setItemValue(i, "voucherid", voucherid);
          }
          rc2 = SqlExecHelper.doSave(con, voucherddm, "t_gl_voucherentry_temp", "t_gl_voucherentry_temp_v");
           rc1 = SqlExecHelper.doSave(con, vouchermdm, "t_gl_voucher_temp", "t_gl_voucher_temp_v");
        }
        //返回
        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(rc1);
        resp.addCommand(rc2);
        con.commit();
      }
      catch (Exception e) {
        logger.error("error", e);
        con.rollback();
        resp.addCommand(new StringCommand(new StringBuilder("-ERROR:").append(e.
            getMessage()).toString()));
        return -1;
      }
    return 0;
  }
}
