/*
 * Server action that routes a saved model to SynCompanyService by table name. Company rows are
 * pushed out to the supplier and customer archives, and supplier or customer rows are pushed into
 * the company table.
 */
package com.callebex.tfn.baseserver.company;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

/**
 * 将公共单位表的数据同步到供应商和客户表
 */
public class SynCompanyAction extends ServerAction
{
    private static final String action_name = "同步PUB_COMPANY数据";
    public SynCompanyAction()
    {
        super(action_name);
    }

    public int process(Connection con, TUserinfo userinfo,
                         ClientRequest req, ServerResponse resp,
                         String tablename, ServerEvent svrevent) throws Exception
    {
        // The model arrives as the "dbmodel" event parameter; a missing or empty model ends the
        // action with 0.
        DBTableModel dm = (DBTableModel)svrevent.getParam("dbmodel");
        if(dm == null || dm.getRowCount() == 0)
            return 0;
        if(tablename.equalsIgnoreCase("pub_company"))
        {//当保存的是公共单位时
            // Only the account set id is passed here, because the company path never inserts rows.
            SynCompanyService.onSynCompany(con, dm, userinfo.getAccountsetid());
        }
        else if(tablename.equalsIgnoreCase("pub_supplyer"))
        {//当保存的是供应商档案时
            SynCompanyService.onSynSupply(con, dm, userinfo);
        }
        else if(tablename.equalsIgnoreCase("pub_customer"))
        {//当保存的是客户档案时
            SynCompanyService.onSynCustom(con, dm, userinfo);
        }
        return 0;
    }
}
