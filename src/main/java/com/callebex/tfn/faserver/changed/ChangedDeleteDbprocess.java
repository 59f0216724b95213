/*
 * Deletes one asset change record named by the request's changeid, after checks that each throw to
 * abort. ChangedService then reverses the record's balance adjustment, its department rows and the
 * record itself are deleted, and the card is restored from the newest earlier change in the same
 * period. The client gets "+OK" only after every step completes.
 */
package com.callebex.tfn.faserver.changed;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class ChangedDeleteDbprocess extends SmartBaseProcessor{

    @Override
    protected String getSmartCommand() {
        return "FA:删除变动卡片";
    }

    @Override
    protected void onProcess(Connection con, TUserinfo userinfo,
            ClientRequest req, ServerResponse resp) throws Exception {
        ParamCommand pc = (ParamCommand)req.commandAt(1);
        String changeid = pc.getValue("changeid");
        SqlSelect select = new SqlSelect("t_fa_changed");
        select.addSelectcolumn("*");
        select.where("changeid", changeid);
        // Locking the change row keeps it from being altered between these checks and the deletes
        // below.
        select.setForupdate(true);
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        String accountsetid = "";
        String accyear = "";
        String accmonth = "";
        String cardid = "";
        String changenum = "";
        // Only changeflag "1" may be deleted, so snapshots written with "0" and changes flagged
        // "2" by onChangedBalance are rejected. If no row matches, the checks are skipped and the
        // steps below run with the five keys empty.
        if(dm!=null&&dm.getRowCount()>0){
            String changeflag = dm.getItemValue(0, "changeflag");
            if(!changeflag.equals("1")){
                throw new Exception("非资产变动卡片，不能删除！");
            }
            String clearflag = dm.getItemValue(0, "clearflag");
            if(clearflag.equals("1")){
                throw new Exception("变动状态为资产清理，不能删除变动记录");
            }
            
            String voucherflag= dm.getItemValue(0, "voucherflag");
            if(voucherflag.equals("1")){
                throw new Exception("变动记录已经生成凭证，不能删除！");
            }
            accountsetid = dm.getItemValue(0, "accountsetid");
            accyear = dm.getItemValue(0, "accyear");
            accmonth = dm.getItemValue(0, "accmonth");
            // A missing checkout row counts as an open period; only a value of "1" blocks the
            // delete.
            select = new SqlSelect("t_sys_period_checkout");
            select.addSelectcolumn("checkout");
            select.where("accountsetid", accountsetid);
            select.where("accyear", accyear);
            select.where("accmonth", accmonth);
            DBTableModel pdm = SqlExecHelper.doSelect(con, select);
            if(pdm!=null&&pdm.getRowCount()>0){
                String checkout = pdm.getItemValue(0, "checkout");
                if(checkout.equals("1")){
                    throw new Exception("总账期间("+accyear+"-"+accmonth+")已经结账，不能删除变动记录！");
                }
            }
            changenum = dm.getItemValue(0, "changenum");
            cardid = dm.getItemValue(0, "cardid");
        }
        // Must run before the t_fa_changed row is deleted, because it reads the stored adjustment
        // amounts from that row.
        ChangedService.onBackChangedBalance(con, changeid);
        SqlDelete delete = new SqlDelete();
        delete.table = new SqlTable("t_fa_changed_dept");
        delete.where("changeid", changeid);
        SqlapiFactory.getDefault().execDelete(con, delete);
        delete = new SqlDelete();
        delete.table = new SqlTable("t_fa_changed");
        delete.where("changeid", changeid);
        SqlapiFactory.getDefault().execDelete(con, delete);
        // Runs after the delete so that the search for a lower changenum finds the previous
        // change. For example, deleting change 3 restores the card from change 2 when that change
        // is in the same period.
        ChangedService.onChangedToCard(con, accountsetid, accyear, accmonth, cardid,changenum);
        resp.addCommand(new StringCommand("+OK"));
    }

}
