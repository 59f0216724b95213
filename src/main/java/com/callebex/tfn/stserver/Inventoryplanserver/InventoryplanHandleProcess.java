/*
 * Handles the single command that marks an inventory-count sheet as in use. It reads the sheet's
 * own accounting year and month from T_ST_INVENTORY and refuses to go on if that period is already
 * closed. Otherwise it sets usestatus to 1 for that sheet in the caller's account set and commits.
 * All steps share one connection from the adapter. Any exception rolls back, is logged and becomes
 * an error reply instead of propagating, and the connection is closed on every path.
 */
package com.callebex.tfn.stserver.Inventoryplanserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;

import java.sql.Connection;

/**
 * 此类处理添加单据头要修改单据头上表头中数据状态
 */
public class InventoryplanHandleProcess extends RequestProcessorAdapter {
    //实现父类方法
    public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
            throws Exception {
        String cmd = req.getCommand();
        Connection con = null;
        // Only this exact command string is handled; any other command leaves the response
        // untouched and returns 0.
        if (cmd.equals("ST:盘点表修改状态")) {
            try {
                con = getConnection();
                // Parameters are expected at request index 1; a different command type there
                // raises a ClassCastException, which the catch turns into an error reply.
                ParamCommand pc = (ParamCommand) req.commandAt(1);
                //业务期间取本账套中盘点单自己的年月
                SqlSelect sel = new SqlSelect("t_st_inventory");
                sel.column("accyear");
                sel.column("accmonth");
                sel.where("accountsetid", userinfo.getAccountsetid());
                sel.where("inventoryid", pc.getValue("inventoryid"));
                DBTableModel dm = execSelect(con, sel);
                // A missing sheet aborts before anything is written, so nothing needs undoing.
                if (dm == null || dm.getRowCount() == 0)
                    throw new Exception("没有找到对应的盘点方案");
                String accyear = dm.getItemValue(0, "accyear");//业务期间年
                String accmonth = dm.getItemValue(0, "accmonth");//业务期间月
                // The check uses the period stored on the sheet, not the current date; a closed
                // period stops the request before the update.
                boolean ischeckout = BusiCheckoutService.onCheckOut(con,
                        accyear, accmonth, userinfo.getAccountsetid());
                if (ischeckout) {
                    throw new Exception("业务期间" + accyear + "年" + accmonth
                            + "月已经结账，不能对数据进行操作");
                }
                String inventoryid = pc.getValue("inventoryid");//盘点单ID值

                //改变表头中的状态
                SqlUpdate update = new SqlUpdate();
                update.table = new SqlTable("T_ST_INVENTORY");
                update.addColumnvalue(new SqlUpdateColumnvalue("usestatus",
                        "1", 0));
                //无论是添加还是保存都是按inventoryid修改本账套的单据实体
                update.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
                        userinfo.getAccountsetid(), 0));
                update.where.addSubcond(new SqlWheresubcond("inventoryid", "=",
                        inventoryid, 0));
                SqlapiFactory.getDefault().execUpdate(con, update);
                // The update becomes permanent only here; if it or anything earlier throws, the
                // catch rolls it back.
                con.commit();
                resp.addCommand(new StringCommand("+OK"));
            } catch (Exception e) {
                if (con != null) {
                    con.rollback();
                }
                logger.error(e);
                // The "-Error:" prefix plus the exception text is what distinguishes failure from
                // "+OK" for the client.
                resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
            } finally {
                if (con != null) {
                    con.close();
                }
            }
        }
        // The return value is 0 whether the command succeeded, failed or was not recognised; the
        // outcome travels only in resp.
        return 0;
    }
}
