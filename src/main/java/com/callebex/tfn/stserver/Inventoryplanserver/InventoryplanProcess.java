/*
 * Save and delete hooks for inventory-count plan sheets, built on SmartSTSaveProcessor. Before a
 * delete, it locks and checks the header row in the caller's account set and refuses if the
 * header's period is closed. It then removes the sheet's detail rows and only after that hands
 * over to the base hook. Before a save, it runs the base checks first and then rejects the whole
 * save if any row falls in a closed period. The delete command string is also overridden here.
 */
package com.callebex.tfn.stserver.Inventoryplanserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartSTSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlapiIF;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;

import java.sql.Connection;

/**
 * 盘点计划单
 */
public class InventoryplanProcess extends SmartSTSaveProcessor {
    //删除单据是要删除下面的盘点细单
    protected void onDeleteBefore(Connection con, TUserinfo userinfo,
            ClientRequest req, ServerResponse resp, String pkid,
            ParamCommand pc) throws Exception {
        // The header is looked up by the pkvalue parameter at request index 1, while the detail
        // delete below uses the pkid argument.
        ParamCommand pcl = (ParamCommand) req.commandAt(1);
        String pkvalue = pcl.getValue("pkvalue");

        SqlSelect se = new SqlSelect();
        se.table("T_ST_INVENTORY");
        se.where("inventoryid", pkvalue);
        se.addSelectcolumn("*");
        se.where("accountsetid", userinfo.getAccountsetid());
        // Selecting for update locks the header row for the rest of the transaction, so it cannot
        // change between these checks and the deletes.
        se.setForupdate(true);
        DBTableModel dm = SqlExecHelper.doSelect(con, se);

        //判断单据有效性
        if ((dm == null) || (dm.getRowCount() == 0)) {
            // A missing header aborts before any detail row is deleted.
            throw new Exception("找不到" + pkvalue + "对应的总单");
        }

        //判断业务期间是否关闭
        String accyear = dm.getItemValue(0, "accyear");
        String accmonth = dm.getItemValue(0, "accmonth");
        // The period comes from the stored header, not from the request; a closed period blocks
        // the delete.
        boolean ischeckout = BusiCheckoutService.onCheckOut(con, accyear,
                accmonth, userinfo.getAccountsetid());
        if (ischeckout) {
            throw new Exception("单据业务期间" + accyear + "年" + accmonth
                    + "月已经结账，不能删除单据");
        }
        
        //删除盘点细单数据
        SqlDelete sqld = new SqlDelete();
        sqld.table("T_ST_INVENTORY_DTL");
        sqld.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo
                .getAccountsetid(), 0));
        // Detail rows are limited to the caller's account set and removed in the same transaction,
        // so a later failure rolls them back too.
        sqld.where.addSubcond(new SqlWheresubcond("inventoryid", "=", pkid, 0));//按盘点单ID值
        SqlapiIF sqlapi = SqlapiFactory.getDefault();
        sqlapi.execDelete(con, sqld);
        // The base hook runs last, only after the checks passed and the details are gone.
        super.onDeleteBefore(con, userinfo, req, resp, pkid, pc);
    }

    //重写删除父类方法
    protected String getSmartDeleteCommand() {
        // Overrides the command string for deletes of this sheet type.
        return "ST:盘点表删除对应盘点细单";
    }

    //重写onSaveBefore方法
    protected void onSaveBefore(Connection con, TUserinfo userinfo,
            ClientRequest req, ServerResponse resp, DBTableModel dbmodel,
            ParamCommand pc) throws Exception {
        // The base checks run first; if they throw, no period is checked.
        super.onSaveBefore(con, userinfo, req, resp, dbmodel, pc);
     
        // Each row is checked and the first closed period throws, failing the entire save; an
        // empty model passes untouched.
        for (int i = 0; i < dbmodel.getRowCount(); i++) {

            String accyear = dbmodel.getItemValue(i, "accyear");
            String accmonth = dbmodel.getItemValue(i, "accmonth");

            boolean ischeckout = BusiCheckoutService.onCheckOut(con, accyear,
                    accmonth, userinfo.getAccountsetid());
            if (ischeckout) {
                throw new Exception("业务期间" + accyear + "年" + accmonth
                        + "月已经结账，不能保存数据");
            }
        }
    }

}
