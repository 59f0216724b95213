/*
 * Server action that answers an aging-analysis query for one aging scheme, end date, account and
 * optional auxiliary accounting set. process reads its conditions from request command 1 and the
 * auxiliary table from command 2 when present. It then checks that the end date lies in a defined
 * period and builds the scheme, empty result table and aging-day table through AnalysisService.
 * Next it finds the end date's period via AccountJournalService.getStartPeriod, computes end
 * balances, and has AnalysisUtil fill the result. Success commits and replies "+OK" plus the
 * result table. Any Exception rolls back and replies "-Error:" with its message.
 */
package com.callebex.tfn.gl.server.book.analysis;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.book.BookSerivce;
import com.callebex.tfn.gl.server.book.accountledger.AccountJournalService;
import com.callebex.tfnserver.common.SysparamHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

//账龄分析查询：根据方案、截止日期、科目和辅助核算生成账龄分析结果表。

public class AnalysisAction extends ServerAction {
    /**
     * Used only in the catch block to record the failure before the error reply is sent.
     */
    Category logger = Category.getInstance(AnalysisAction.class);
    private final static String action_name = "GL:账龄分析查询";

    public AnalysisAction() {
        super(action_name);
    }

    /**
     * process
     *
     * @param con Connection
     * @param userinfo TUserinfo
     * @param req ClientRequest
     * @param resp ServerResponse
     * @param tablename String
     * @param svrevent ServerEvent
     * @throws Exception
     * @return int
     */
    public int process(Connection con, TUserinfo userinfo, ClientRequest req,
                       ServerResponse resp, String tablename,
                       ServerEvent svrevent) throws Exception {

        //传入参数:(params编号.	0
        //查询条件编号.	1
        //辅助核算编号.	2)
        DataCommand dc1 = (DataCommand) req.commandAt(1);
        // Row 0 of this table must carry caseid, enddate, accountid and accountsetid; request
        // command 0 is not read here.
        DBTableModel inputdm = dc1.getDbmodel();
        DBTableModel auxdm = null;
        // The auxiliary table is optional, so auxdm stays null for a request with only two
        // commands and that null is passed on to every later step.
        if (req.getCommandcount() > 2) {
            DataCommand dc2 = (DataCommand) req.commandAt(2);
            auxdm = dc2.getDbmodel();
        }
        //inputdm:传入条件(caseid、enddate、accountid、accountsetid)。
        String caseid = inputdm.getItemValue(0, "caseid");
        String enddate = inputdm.getItemValue(0, "enddate");
        String accountid = inputdm.getItemValue(0, "accountid");
        String accountsetid = inputdm.getItemValue(0, "accountsetid");
        try {
            //截止日期不在系统期间范围内，不能查询。
            SqlSelect select = new SqlSelect("t_sys_period");
            select.addSelectcolumn("*");
            select.where("accountsetid", accountsetid);
            select.where("begindate", "<=", enddate, 2);
            select.where("enddate", ">=", enddate, 2);
            DBTableModel tmpdm = SqlExecHelper.doSelect(con, select);
            // Rejecting an end date outside every period here matters because getStartPeriod would
            // otherwise quietly map a date before the system start to the start period instead of
            // failing.
            if (tmpdm == null || tmpdm.getRowCount() == 0) {
                throw new Exception("截止日期不在系统期间范围内或小于系统启用日期，不能查询！");
            }

            // A quantity-scale parameter that is not an integer throws NumberFormatException,
            // which the catch turns into an error reply.
            int scale = Integer.parseInt(SysparamHelper.getQtyScale(con, accountsetid));

            //1:根据传入的caseid查询方案表。
            DBTableModel schemedm = AnalysisService.getAgingSchemeDbmodel(con, caseid);
            //2:调用creasultResultDbmodel（）生成结果Dbmodel。
            DBTableModel resultdm = AnalysisService.creasultResultDbmodel(schemedm, auxdm);
            //3:计算出每个账期发生日的账龄天数。
            DBTableModel agingdm = AnalysisService.calcAgingDate(schemedm, enddate);
            //4:查询截止日期所在期间。
            String[] infos = AccountJournalService.getStartPeriod(con, enddate, accountsetid);
            // infos holds year, month and yyyy-mm-dd begin date of the period containing enddate,
            // in that order.
            String accyear = infos[0];
            String accmonth = infos[1];
            String begindate = infos[2];
            //检查期间是否存在。
            BookSerivce.isExistsPeriod(con, accountsetid, accyear, accmonth);
            //5:查询系统启用年、月.
            select = new SqlSelect("t_sys_accountset");
            select.addSelectcolumn("startyear");
            select.addSelectcolumn("startmonth");
            select.where("accountsetid", accountsetid);
            // Repeats the account-set lookup done inside getStartPeriod because the start year and
            // month themselves are needed for the check below.
            DBTableModel dm = SqlExecHelper.doSelect(con, select);
            if (dm == null || dm.getRowCount() == 0)
                throw new Exception("没有找到账套信息");
            String startyear = dm.getItemValue(0, "startyear");
            // accountid and auxdm restrict the balances; the balance table is then matched against
            // agingdm by AnalysisUtil.
            String startmonth = dm.getItemValue(0, "startmonth");
            //6:调用AnalysisService.getSumEndDbmodel( )生成期末余额表。
            DBTableModel enddm = AnalysisService.getSumEndDbmodel(con, accountid, null,
                    accyear, accmonth, begindate,
                    enddate, accountsetid, auxdm,
                    scale);
            //判断期初是否已经结账。
            select = new SqlSelect("t_sys_period");
            select.addSelectcolumn("*");
            select.where("accountsetid", accountsetid);
            select.where("accyear", startyear);
            select.where("accmonth", startmonth);
            // A missing row for the start year and month stops the query with the message that the
            // opening period is not closed.
            dm = SqlExecHelper.doSelect(con, select);
            if (dm == null || dm.getRowCount() == 0)
                throw new Exception("期初尚未结账，无法查询！");
            //7:取期间的期初日期。
            String perioddate = dm.getItemValue(0,"begindate");

            //8:调用AnalysisUtil.getAnalysisResultDbmodel()生成分析结果。
            AnalysisUtil util = new AnalysisUtil();
            // resultdm is replaced by the filled table returned here, which is what goes back to
            // the client.
            resultdm = util.getAnalysisResultDbmodel(con, resultdm, enddm, agingdm, accountid, auxdm, accountsetid,perioddate,scale);

            // Commit happens only after every step succeeded, so the reply is built from a
            // completed transaction.
            con.commit();
            DataCommand dcx = new DataCommand();
            dcx.setDbmodel(resultdm);
            resp.addCommand(new StringCommand("+OK"));
            resp.addCommand(dcx);
            return 0;
        } catch (Exception e) {
            // Rolling back first discards any work the failed step left open on this connection.
            con.rollback();
            logger.error(e);
            // The client tells success from failure by the "+OK" or "-Error:" prefix of the first
            // command, matching the 0 or -1 return value.
            resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
            return -1;
        }

    }

}
