/*
 * Serves one purchase cost query command. It sums goods quantity and cost money from a purchase
 * cost view per goods and accounting date, scoped to the user's account set and narrowed by client
 * conditions. It then computes a unit cost price for each row. The base adapter's process runs
 * first; the query is then built with SqlSelect, executed, and the in-memory table model is
 * updated row by row. The reply is "+OK" plus a data command carrying the table, or on any
 * exception a rollback and the exception message as a string.
 */
package com.callebex.tfn.skserver.rpt.su;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class SuCostQueryProcessor extends RequestProcessorAdapter{

	@Override
	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
	           // The inherited handling runs before the command check, so it applies to every
	           // command this processor receives, not only the one handled below.
	           super.process(userinfo, req, resp);
	           String cmd = req.getCommand();
	            if(cmd.equals("SK:采购成本命令处理"))
	            {
	            	  // Filters come from the request's second command. Only the values of its
	            	  // name-value pairs are used, each parsed into one where subcondition.
	            	  ParamCommand pc = (ParamCommand)req.commandAt(1);
		              int size = pc.getNvpairs().size();
		               Connection con= null;
		                try{
		                     con = getConnection();
		                     SqlSelect sc = new SqlSelect("t_sk_sucost_doc_rpt_v");
		                     sc.addSelectcolumn("goodsid");
		                     sc.addSelectcolumn("goodscode");
		                     sc.addSelectcolumn("goodstype");
		                     sc.addSelectcolumn("goodsname");
		                     sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
		                     sc.addSelectcolumn("sum(nvl(costmoney,0)) costmoney");
		                     sc.addSelectcolumn("accdate");
		                     // This literal zero reserves the costprice column. It is overwritten
		                     // only where division is possible, so rows with a zero sum keep 0.
		                     sc.addSelectcolumn("0 costprice");

		                     // Every plain selected column is listed here, so the two sums are
		                     // taken per goods and date.
		                     String[] groupcolumns = new String[] {"goodsid","goodstype","goodsname","goodscode","accdate"};
							 for(int i=0;i<groupcolumns.length;i++)
							 {
								sc.groupcolumns.add(new SqlGroupcolumn(groupcolumns[i]));
							 }
		                     // The user's account set is always part of the filter, added ahead of
		                     // any client conditions.
		                     sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));

		                     for(int i = 0; i < size; ++i){
		                         String value = pc.getNvpairs().get(i).getValue();
		                         sc.where.addSubcond(SqlWheresubcond.parse(value));
		                     }
		                     // Rows come back sorted by date and then goods code, and the price
		                     // loop below keeps that order.
		                     sc.orderAsc(new String[]{"accdate","goodscode"});
			                 DBTableModel dm = SqlExecHelper.doSelect(con, sc);
			                 for(int i=0;i<dm.getRowCount();i++)
			                 {
			                  String goodsqty =dm.getItemValue(i, "goodsqty");
			                  String costmoney =dm.getItemValue(i, "costmoney");
			                  // Skipping rows with a zero quantity or cost keeps the divisor
			                  // nonzero. For example, cost 90 and quantity 6 give a price of 15,
			                  // computed to ten decimal places.
			                  if(DecimalHelper.comparaDecimal(goodsqty,"0") != 0&& DecimalHelper.comparaDecimal(costmoney, "0")!=0)
			                  {
			                   String costprice = DecimalHelper.divide(costmoney,goodsqty,10);
			                   dm.setItemValue(i, "costprice", costprice);
			                  }
			                 }
			                 // The commit ends the connection's transaction before the connection
			                 // is closed in the finally block.
			                 con.commit();
			                 resp.addCommand(new StringCommand("+OK"));
			                 DataCommand dc = new DataCommand();
			                 if (dm != null) {
			                      dc.setDbmodel(dm);
			                      resp.addCommand(dc);
			                 }
		                }catch(Exception e){
		                	if (con != null) {
		                	     con.rollback();
		                	}
			                e.printStackTrace();
			                resp.addCommand(new StringCommand(e.getMessage()));
		                }finally{
			                if (con != null) {
			                     con.close();
			                }
	                }
	            }
		return 0;
	}

}
