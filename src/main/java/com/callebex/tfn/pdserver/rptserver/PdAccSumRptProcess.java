/*
 * Answers one report command by running a grouped cost query on the t_pd_accsum_rpt_v view and
 * sending the rows back to the client. Summed fee and quantity columns are grouped by goods, lot,
 * unit, cost price and business date. The query is always limited to the caller's account set, and
 * each request parameter adds one more parsed condition. A successful reply is "+OK" followed by
 * the data, while a failure rolls back and replies with the exception message.
 */
package com.callebex.tfn.pdserver.rptserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartSTSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class PdAccSumRptProcess extends SmartSTSaveProcessor {
    public PdAccSumRptProcess() {
    }

    public int process(TUserinfo userinfo, ClientRequest req,
			   ServerResponse resp) throws Exception {
        String cmd=req.getCommand();
        // Any other command skips the query, adds nothing to the response and returns 0.
        if("PD.产品成本明细表查询".equals(cmd)){
            ParamCommand pc=(ParamCommand)req.commandAt(1);
            int size=pc.getNvpairs().size();
    		Connection con = null;
    		try {
    			con = this.getConnection();
    			SqlSelect sc = new SqlSelect("t_pd_accsum_rpt_v");
    			sc.addSelectcolumn("busidate");
    			sc.addSelectcolumn("goodsid");
    			sc.addSelectcolumn("GOODSCODE");
    			sc.addSelectcolumn("GOODSNAME");
    			sc.addSelectcolumn("GOODSTYPE");
    			sc.addSelectcolumn("goodsauxname");
    			sc.addSelectcolumn("lotid");
    			sc.addSelectcolumn("LOTNO");
    			sc.addSelectcolumn("goodsunitid");
    			sc.addSelectcolumn("goodsunit");
    			sc.addSelectcolumn("costprice");
    			// SUM skips nulls on its own, but a group whose values are all null would sum to
    			// null; nvl makes such a group show 0.
    			sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
    			sc.addSelectcolumn("sum(nvl(aidcost,0)) aidcost");
    			sc.addSelectcolumn("sum(nvl(producefee,0)) producefee");
    			sc.addSelectcolumn("sum(nvl(powerfee,0)) powerfee");
    			sc.addSelectcolumn("sum(nvl(waterfee,0)) waterfee");
    			sc.addSelectcolumn("sum(nvl(otherfee,0)) otherfee");
    			sc.addSelectcolumn("sum(nvl(laborfee,0)) laborfee");
    			sc.addSelectcolumn("sum(nvl(depreciatefee,0)) depreciatefee");
    			sc.addSelectcolumn("sum(nvl(total,0)) total");

    			// Every non-aggregated selected column must appear here for GROUP BY to be valid,
    			// so a new plain select column needs a matching entry. Rows sharing all eleven
    			// values collapse into one summed row.
    			String[] groupcolumns = {"goodsid","GOODSCODE","GOODSNAME","GOODSTYPE","goodsauxname",
    					"lotid","LOTNO","goodsunitid","goodsunit","costprice","busidate"};
    			for(int i=0;i<groupcolumns.length;i++)
    				sc.groupcolumns.add(new SqlGroupcolumn(groupcolumns[i]));
    			// This filter applies whatever the parameters are, so with zero name/value pairs
    			// it is the only condition.
    			sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(),
    					0));
    			// each parameter value is a condition, its value bound
    			for (int i = 0; i < size; i++) {
    				String value = pc.getNvpairs().get(i).getValue();
    				sc.where.addSubcond(SqlWheresubcond.parse(value));
    			}

    			sc.orderAsc("busidate,goodscode");
    			DBTableModel dm = SqlExecHelper.doSelect(con, sc);
    			// The commit ends the read transaction before the connection is closed in the
    			// finally block.
    			con.commit();

    			// The client always gets "+OK" first, and the data command only when a model came
    			// back. A null model means the reply is just "+OK".
    			resp.addCommand(new StringCommand("+OK"));
    			DataCommand dc = new DataCommand();
    			if (dm != null) {
    				dc.setDbmodel(dm);
    				resp.addCommand(dc);
    			}

    			return 0;
    		}
    		catch (Exception e) {
    			// On failure the reply holds only the message, with no "+OK", and control falls
    			// through to return 0 below.
    			if (con != null) {
    				con.rollback();
    			}
    			e.printStackTrace();
    			//如果出现了异常，给客户端返回异常信息
    			resp.addCommand(new StringCommand(e.
    					getMessage()));
    		}
    		finally {
    			if (con != null) {
    				con.close();
    			}
    		}
    	}
    	// The method returns 0 on every path, so callers must inspect the response to tell success
    	// from failure.
    	return 0;
    }
    
    
}
