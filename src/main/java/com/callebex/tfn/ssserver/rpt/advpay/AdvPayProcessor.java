/*
 * Answers one client command by running a pre-payment summary query over the view
 * t_ss_advpaysum_rpt_v and sending the result table back in resp. The query sums six amount
 * columns per combination of department, buyer, fmid, supplier and exchange. It is limited to the
 * user's account set, to every condition string the client sends, and to a fixed billtypes
 * condition. Results are ordered by supplier code. The connection is committed after the read,
 * rolled back on failure and always closed.
 */
package com.callebex.tfn.ssserver.rpt.advpay;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.NVPair;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class AdvPayProcessor extends RequestProcessorAdapter
{
	/**
	 * Returns 0 on every path; a command other than the one checked below falls through with
	 * nothing added to resp.
	 */
	public int process(TUserinfo userinfo,ClientRequest req,ServerResponse resp) throws Exception
	{
		int i;
		String strCMD=req.getCommand();
		
		if ("SS:预付汇总查询".equals(strCMD))
		{
			// The parameter command is taken from position 1 before the try block, so a missing or
			// non-ParamCommand entry propagates out of process rather than becoming an error
			// reply.
			ParamCommand pc=(ParamCommand) req.commandAt(1);

			int nSize=pc.getNvpairs().size();
			
			Connection con=null;
			try
			{
				con=getConnection();
				
				SqlSelect sc = new SqlSelect("t_ss_advpaysum_rpt_v");
				sc.addSelectcolumn("supplyid");	
				sc.addSelectcolumn("supplycode");
				sc.addSelectcolumn("buyerid");
				sc.addSelectcolumn("buyername");
				sc.addSelectcolumn("fmid");
				sc.addSelectcolumn("supplyname");
				sc.addSelectcolumn("deptid");
				sc.addSelectcolumn("deptname");
				sc.addSelectcolumn("exchange");
				// Wrapping each value in nvl makes a group whose values are all null report 0
				// rather than null.
				sc.addSelectcolumn("sum(nvl(total,0)) total");
				sc.addSelectcolumn("sum(nvl(dtlmoney,0)) dtlmoney");
				sc.addSelectcolumn("sum(nvl(remmoney,0)) remmoney");
				sc.addSelectcolumn("sum(nvl(curtotal,0)) curtotal");
				sc.addSelectcolumn("sum(nvl(curdtlmoney,0)) curdtlmoney");
				sc.addSelectcolumn("sum(nvl(curremmoney,0)) curremmoney");
				
				
		        // These nine names match the nine plain select columns above, as GROUP BY needs; a
		        // new plain column needs a matching entry here.
		        String[] groupcolumns={"deptid","deptname","buyerid","buyername","fmid","supplyid","supplyname","exchange","supplycode"};
		        for (i=0;i<groupcolumns.length;i++)
		           sc.groupcolumns.add(new SqlGroupcolumn(groupcolumns[i]));
				
				
				// The account-set condition comes from the session's userinfo, not from the
				// request parameters.
				sc.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
				
				// each client parameter is an extra SQL condition appended as "1 = 1 and ..."
				for (i=0;i<nSize;i++)
				{
					NVPair nv=pc.getNvpairs().get(i);
					String strwhere = nv.getValue();
					sc.where.addSubcond(SqlWheresubcond.parse(strwhere));
				}
				// A fixed billtypes condition is added after all the client conditions.
				sc.where("billtypes", "2");
				
				sc.orderAsc("supplycode");
				
				DBTableModel dm=SqlExecHelper.doSelect(con,sc);
				// The commit ends the read transaction; on failure the catch rolls back instead,
				// and finally closes the connection in both cases.
				con.commit();
				
				// 发送命令到客户端
				resp.addCommand(new StringCommand("+OK"));

				// The reply is "+OK" followed by the data command; if doSelect returns null, the
				// client receives "+OK" alone.
				DataCommand dc = new DataCommand();
				if (dm!=null)
				{
					dc.setDbmodel(dm);
					// 添加命令
					resp.addCommand(dc);
				}
			}	
			catch (Exception e)
			{
				if (con!=null)
					con.rollback();
				e.printStackTrace();
				// On failure the exception message is sent in place of "+OK", so the client tells
				// success from error by the first command.
				resp.addCommand(new StringCommand(e.getMessage()));
			}
			finally
			{
				if (con!=null)
					con.close();
			}
		}
		
		return 0;
	}
	

}
