/*
 * Save processor for the shared company table that can, after a save or before a delete, also
 * bring the supplier or customer archive in step through SynCompanyService. A trailing string
 * command in the request picks the direction: "1" for supplier and "2" for customer. Without that
 * command only the company table is touched.
 */
package com.callebex.tfn.baseserver.company;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartSTSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

/**
 * 公共单位保存
 * 
 */
public class CompanyDbprocess extends SmartSTSaveProcessor
{
    /**
     * Save command name handed to the inherited save processing; the delete name follows below.
     */
    protected String getSmartSaveCommand()
    {
        return "PUB:保存公共单位数据";
    }

    protected String getSmartDeleteCommand()
    {
        return "PUB:删除公共单位数据";
    }

    protected void onSaveAfter(Connection con, TUserinfo userinfo, 
            ClientRequest req, ServerResponse resp, DBTableModel dbmodel, ParamCommand pc) throws Exception
    {
        // On save the flag is the fourth request command (index 3); on delete it is the third
        // (index 2).
        String companyflag = ""; 
        //传入的参数可以区分是从「供应商」或者是从「客户」界面保存的，如果不传
        //参数则只更新单位表
        if(req.getCommandcount() > 3)
        {
            companyflag = ((StringCommand)req.commandAt(3)).getString();
        }
        // An empty flag, or any value other than "1" or "2", adds no sync work.
        if(companyflag.length() == 0)
            return ;
        if(companyflag.equals("1"))
            SynCompanyService.onSynSupply(con, dbmodel, userinfo);
        else if(companyflag.equals("2"))
            SynCompanyService.onSynCustom(con, dbmodel, userinfo);
        return ;
    }
    
    protected void onDeleteBefore(Connection con, TUserinfo userinfo, 
            ClientRequest req, ServerResponse resp, String pkid, ParamCommand pc) throws Exception
    {
        // Command 1 names the table and its key column for the record being deleted.
        ParamCommand oripc = (ParamCommand)req.commandAt(1);
        String tablename = oripc.getValue("tablename");
        String pkcolname = oripc.getValue("pkcolname");
        //传入的参数可以区分是从「供应商」或者是从「客户」界面删除的，如果不传
        //参数则只更新单位表
        String companyflag = "";
        if(req.getCommandcount() > 2)
        {
            companyflag = ((StringCommand)req.commandAt(2)).getString();
        }
        // The record is read before the delete runs, so the sync methods still see its stored
        // values.
        SqlSelect select = new SqlSelect(tablename);
        select.addSelectcolumn("*");
        select.where(pkcolname,pkid);
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        // Setting dbdeleted on the first row sends onSynSupply or onSynCustom into their deletion
        // branch, which lowers referencedcount or removes the company row.
        if(dm != null && dm.getRowCount() > 0)
           dm.getRecordThunk(0).setDbdeleted(1);
        if(companyflag.equals("1"))//说明是从「供应商」删除此单位
            SynCompanyService.onSynSupply(con, dm, userinfo);
        else if(companyflag.equals("2"))//说明是从「客户」删除此单位
            SynCompanyService.onSynCustom(con, dm, userinfo);
        return ;
    }

}
