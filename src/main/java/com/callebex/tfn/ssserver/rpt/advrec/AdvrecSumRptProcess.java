/*
 * Answers one client command with advance-receipt totals from the view t_ss_advrecsum_rpt_v. Six
 * amount columns are summed per combination of department, saler, fmid, customer and exchange. The
 * query is filtered by the user's account set and by each condition string the client supplies.
 * Rows are ordered by customer code, and the table is sent after "+OK", or the error message is
 * sent instead. The connection follows commit-on-success, rollback-on-error and close-in-finally.
 */
package com.callebex.tfn.ssserver.rpt.advrec;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.NVPair;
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

/**预收账款汇总报表
 */
public class AdvrecSumRptProcess extends SmartSTSaveProcessor
{
   public int process(TUserinfo userinfo,ClientRequest req,ServerResponse resp) throws Exception
   {
	   int i;
	   String strCMD=req.getCommand();
	   
	   // Any other command is ignored here, so resp gets nothing and the method still returns 0.
	   if ("SS.预收账款汇总报表查询".equals(strCMD))
	   {
		   
		   ParamCommand pc=(ParamCommand) req.commandAt(1);

		   int nSize=pc.getNvpairs().size();
			
		   
		   Connection con=null;
		   try
		   {
			    con=getConnection();
		        SqlSelect sc=new SqlSelect("t_ss_advrecsum_rpt_v");
		        sc.addSelectcolumn("deptid");
		        sc.addSelectcolumn("deptname");
		        sc.addSelectcolumn("salerid");
		        sc.addSelectcolumn("salername");
		        sc.addSelectcolumn("fmid");
		        sc.addSelectcolumn("fmname");
		        sc.addSelectcolumn("customid");
		        sc.addSelectcolumn("customcode");
		        sc.addSelectcolumn("customname");
		        sc.addSelectcolumn("exchange");
		        // With nvl inside sum, a group whose total values are all null yields 0 instead of
		        // null, so the client always gets a number.
		        sc.addSelectcolumn("sum(nvl(total,0)) total");
		        sc.addSelectcolumn("sum(nvl(curtotal,0)) curtotal");
		        sc.addSelectcolumn("sum(nvl(dtlmoney,0)) dtlmoney");
		        sc.addSelectcolumn("sum(nvl(curdtlmoney,0)) curdtlmoney");
		        sc.addSelectcolumn("sum(nvl(remmoney,0)) remmoney");
		        sc.addSelectcolumn("sum(nvl(curremmoney,0)) curremmoney");
		        
		        
		        // These ten names match the ten plain select columns one for one, as GROUP BY
		        // needs; a new plain select column must be listed here too.
		        String[] groupcolumns={"deptid","deptname","salerid","salername","fmid","fmname","customid","customcode","customname","exchange"};
		        for (i=0;i<groupcolumns.length;i++)
		           sc.groupcolumns.add(new SqlGroupcolumn(groupcolumns[i]));
				

		        sc.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
		        
		        // Several groups can share one customcode, for example with different exchange
		        // values, and their relative order is not set here.
		        sc.orderAsc("customcode");
		        
		        // each client parameter is an extra SQL condition appended as "1 = 1 and ..."
		        for (i=0;i<nSize;i++)
				{
					NVPair nv=pc.getNvpairs().get(i);
					String strwhere=nv.getValue();
					
					// Each client value becomes its own condition alongside the account-set
					// filter; an empty parameter list leaves only that filter.
					sc.where.addSubcond(SqlWheresubcond.parse(strwhere));
				}
		        
		        DBTableModel dm=SqlExecHelper.doSelect(con,sc);
		         
		        // The commit ends the read; a failure anywhere in the try block goes to the
		        // rollback instead.
		        con.commit();
		        
		        // 发送命令到客户端
				resp.addCommand(new StringCommand("+OK"));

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
			   {
				   con.rollback();
			   }
			   e.printStackTrace();
			   // The error reply is the exception message alone, with no "+OK" and no data
			   // command.
			   resp.addCommand(new StringCommand(e.getMessage()));
		   }
		   finally
		   {
			   if (con!=null)
			   {
				   con.close();
			   }
		   }  
	   }
	   return 0;
   }
}
