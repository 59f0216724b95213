/*
 * Server processor that answers one request command with four grouped totals read from views, and
 * passes every other command to the inherited handling. The account set id is read from the
 * request into a field that setSelect then puts in its where clause, so it must be set before any
 * select is built. Each select sums total per company name, company id, fmid and exchange for rows
 * flagged as initial data. The response carries a status string followed by the four result models
 * in a fixed order.
 */
package com.callebex.tfn.ssserver.init.processor;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartSTSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class SsInitSaveProcessor extends SmartSTSaveProcessor
{

    public SsInitSaveProcessor()
    {
        accountsetid = null;
    }

    public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
        throws Exception
    {
        // 得到请求的命令
        String cmd = req.getCommand();
        // 保存的命令，需要在分支中进行完整的处理
        if (cmd.equals(getSaveCommand()))
            return doRefreshData(userinfo , req, resp);
        else
            return super.process(userinfo, req, resp);
    }

    String accountsetid;

    public int doRefreshData(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
        throws Exception
    {
        Connection con = null;
        try
        {
            con = getConnection();
            DataCommand dc = null;

            // Parameters come from the second command in the request (index 1), which must be a
            // ParamCommand holding accountsetid.
            ParamCommand pc = (ParamCommand)req.commandAt(1);
            accountsetid = pc.getValue("accountsetid");
            //应收发票表
            DBTableModel mdm1 = SqlExecHelper.doSelect(con, setSelect("t_sa_invoice_v", "customname", "customid", "srmoney"));
            //应付发票表
            DBTableModel mdm2 = SqlExecHelper.doSelect(con, setSelect("t_su_invoice_v", "supplyname", "supplyid", "spmoney"));
            //应收实际数
            DBTableModel mdm3 = SqlExecHelper.doSelect(con, setSelect("t_acc_sarec_v", "customname", "customid", "ramoney"));
            //应付实际数
            DBTableModel mdm4 = SqlExecHelper.doSelect(con, setSelect("t_acc_supay_v", "supplyname", "supplyid", "pamoney"));

            // The +OK status goes first, then the four models in the same order as the queries
            // above.
            resp.addCommand(new StringCommand("+OK"));

            dc = new DataCommand();
            dc.setDbmodel(mdm1);
            resp.addCommand(dc);

            dc = new DataCommand();
            dc.setDbmodel(mdm2);
            resp.addCommand(dc);
            
            dc = new DataCommand();
            dc.setDbmodel(mdm3);
            resp.addCommand(dc);

            dc = new DataCommand();
            dc.setDbmodel(mdm4);
            resp.addCommand(dc);

            // Only reads run here, yet the transaction is committed before the connection is
            // closed in finally.
            con.commit();
        }
        catch(Exception e)
        {
            // On any failure the transaction is rolled back, the error is logged and a -Error:
            // status with the message is appended; the method returns 0 either way.
            if(con != null)
                con.rollback();
            logger.error(e);
            resp.addCommand(new StringCommand((new StringBuilder("-Error:"))
                .append(e.getMessage()).toString()));
            return 0;
        }
        finally
        {
            if(con != null)
                con.close();
        }
        return 0;
    }

    public SqlSelect setSelect(String viewname, String companynamecol, String companyidcol, String money)
    {
        SqlSelect select = new SqlSelect(viewname);
        select.addSelectcolumn((new StringBuilder(String.valueOf(companynamecol))).append("  companyname").toString());
        select.addSelectcolumn((new StringBuilder(String.valueOf(companyidcol))).append(" companyid").toString());
        select.addSelectcolumn(" fmid");
        select.addSelectcolumn("exchange");
        // The sum is aliased to the caller's column name, so for t_sa_invoice_v the result has
        // companyname, companyid, fmid, exchange and srmoney.
        select.addSelectcolumn((new StringBuilder("sum(total)  ")).append(money).toString());
        select.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
        // nvl counts a null initflag as 0, so only rows with initflag 1 are summed.
        select.where.addSubcond(new SqlWheresubcond(" nvl(initflag,0)", "=", "1", 0));
        select.group(new String[] {companynamecol, companyidcol, "fmid", "exchange"});
        return select;
    }

    protected String getSaveCommand()
    {
       return "SS:查询应收应付初始化数据";
    }
}
