/*
 * Builds the default carry-forward entry lines for period profit and loss and sends them to the
 * client. process calls getProfitlossDbmodel for the user's account set. That method loads the
 * leaf profit/loss accounts and gets the column layout from the transfer-detail view. It then
 * fills one row per account with that account and a default destination account looked up by
 * getAccountDbmodel. On any error the message is added to the response and the exception is
 * rethrown to the caller.
 */
package com.callebex.tfn.gl.server.transferprofitloss;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 查询期间损益节点结转分录的科目数据
 * 
 */
public class ProfitlossQueryAction extends ServerAction {
    Category logger = Category.getInstance(this.getClass());

    /**
     * The ServerAction constructor registers this action under this name.
     */
    private static final String action_name = "总账.查询结转损益数据";

    /**
     * 初始化动作名
     */
    public ProfitlossQueryAction() {
        super(action_name);
    }

    /**
     * 动作处理
     */
    public int process(Connection con, TUserinfo userinfo, ClientRequest req,
            ServerResponse resp, String tablename, ServerEvent svrevent)
            throws Exception {
        try {
            DBTableModel profitlossdm = getProfitlossDbmodel(con, userinfo
                    .getAccountsetid());
            DataCommand dc = new DataCommand();
            dc.setDbmodel(profitlossdm);
            // The status string comes before the data command, so the client reads "+OK" first and
            // then the table.
            resp.addCommand(new StringCommand("+OK"));
            resp.addCommand(dc);
            return 0;
        } catch (Exception e) {
            // The bare exception message is sent without the "-Error:" prefix, and the exception
            // is then rethrown.
            resp.addCommand(new StringCommand(e.getMessage()));
            logger.error(e);
            throw e;
        }
    }

    /**
     * 生成结转损益分录数据
     * 
     * @param con
     * @param accountsetid
     * @return
     * @throws Exception
     */
    private DBTableModel getProfitlossDbmodel(Connection con,
            String accountsetid) throws Exception {
        // The "Y" lookup supplies the default destination for every row. The "D" lookup replaces
        // it for rows whose typeflag is "606". Either lookup may be null when no account matches.
        DBTableModel accdm1 = getAccountDbmodel(con, "Y", accountsetid);
        DBTableModel accdm2 = getAccountDbmodel(con, "D", accountsetid);
        // 检查是否有损益类的明细科目
        SqlSelect select = new SqlSelect("t_gl_account_v");
        select.addSelectcolumn("*");
        select.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
                accountsetid, 0));
        select.where.addSubcond(new SqlWheresubcond("nvl(profitflag,0)", "=",
                "1", 0));
        select
                .where.addSubcond(new SqlWheresubcond("nvl(isleaf,0)", "=", "1",
                        0));
        select.orderAsc("accountcode");
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        if (dm == null || dm.getRowCount() == 0) {
            throw new Exception("没有损益类的明细科目，不需要进行期间损益！");
        }

        // 查询结转损益分录
        select = new SqlSelect("t_gl_transferprofitloss_dtl_v");
        select.addSelectcolumn("*");
        select.where.addSubcond(new SqlWheresubcond("dtlseqid", "=", "0", 0));
        DBTableModel profitlossdm = SqlExecHelper.doSelect(con, select);
        // cols2 lines up with the first three entries of cols1, so cols2[i] receives the lookup's
        // cols1[i] value; for example, destaccountcode gets accountcode. typeflag has no
        // destination counterpart because the cols2 loop stops after three.
        String[] cols1 = { "accountid", "accountcode", "accountname",
                "typeflag" };
        String[] cols2 = { "destaccountid", "destaccountcode",
                "destaccountname" };
        for (int k = 0; k < dm.getRowCount(); k++) {
            profitlossdm.appendRow();
            // 明细科目ID，代码，名称和类型
            for (int i = 0; i < cols1.length; i++) {
                profitlossdm.setItemValue(k, cols1[i], dm
                        .getItemValue(k, cols1[i]));
            }
            // 增加的目的科目，如果是损益类默认是Y科目，如果是费用类默认是D科目
            if (accdm1 != null && accdm1.getRowCount() > 0) {
                for (int i = 0; i < cols2.length; i++) {
                    profitlossdm.setItemValue(k, cols2[i], accdm1.getItemValue(0,
                            cols1[i]));
                }
            }
            if (dm.getItemValue(k, "typeflag").equals("606") 
                    && accdm2 != null && accdm2.getRowCount() > 0) {
                for (int i = 0; i < cols2.length; i++) {
                    profitlossdm.setItemValue(k, cols2[i], accdm2.getItemValue(0,
                            cols1[i]));
                }
            }
            
            // Every appended row is stamped with the account set id, so each row carries its own
            // set.
            profitlossdm.setItemValue(k, "accountsetid", accountsetid);
        }
        return profitlossdm;
    }

    /**
     * 获取期间损益结转的虚拟科目
     * 
     * @param con
     * @return
     * @throws Exception
     */
    private DBTableModel getAccountDbmodel(Connection con, String flag, String accountsetid)
            throws Exception {
        // Looks up leaf accounts of the set with yprofitflag 1 for "Y" or dprofitflag 1 for "D";
        // any other flag adds no flag filter. The result is ordered by accountcode, and callers
        // read only row 0.
        SqlSelect select = new SqlSelect("t_gl_account");
        select.addSelectcolumn("accountid");
        select.addSelectcolumn("accountcode");
        select.addSelectcolumn("accountname");
        select.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
        select.where("nvl(isleaf,0)", "1");
        if(flag.equals("Y"))
        	select.where.addSubcond(new SqlWheresubcond("yprofitflag", "=", "1", 0));
        else if(flag.equals("D")) 
        	select.where.addSubcond(new SqlWheresubcond("dprofitflag", "=", "1", 0));
        select.orderAsc("accountcode");
        DBTableModel dm = SqlExecHelper.doSelectOne(con, select);
        // Returning null instead of an empty table lets the caller skip that default destination
        // with a single null-and-count check.
        if (dm == null || dm.getRowCount() == 0) {
        	return null;
        }
        return dm;
    }

}
