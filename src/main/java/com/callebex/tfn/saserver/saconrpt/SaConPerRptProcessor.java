/*
 * Answers one client request by running a grouped summary query over the view
 * t_sa_con_per_doc_rpt_v and sending the rows back. The query is limited to the caller's account
 * set and narrowed further by conditions carried in the request's parameter command. On success
 * the response gets "+OK" and then a data command with the rows. On any failure the transaction is
 * rolled back and the exception message is returned as a string command instead. The connection is
 * closed whenever it was opened.
 */
package com.callebex.tfn.saserver.saconrpt;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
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

public class SaConPerRptProcessor extends  RequestProcessorAdapter  {

	public SaConPerRptProcessor() {
	}

	/**
	 * Always returns 0, so the result reaches the client only through resp; any other command
	 * string runs just super.process and adds nothing.
	 */
	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		super.process(userinfo, req, resp);
		String cmd=req.getCommand();
		if(cmd.equals("SA:销售订单执行汇总查询"))
		{
			// Command index 1 must be a ParamCommand; any other type throws ClassCastException
			// before the try block, so it leaves process with no reply string and no connection
			// opened.
			ParamCommand pc=(ParamCommand)req.commandAt(1);
			int size=pc.getNvpairs().size();
			
			
			Connection con =null;
			try{
				con = getConnection();
				
				SqlSelect sc=new SqlSelect("t_sa_con_per_doc_rpt_v");
				sc.addSelectcolumn("customid");
				sc.addSelectcolumn("customname");
				sc.addSelectcolumn("customcode");
				sc.addSelectcolumn("goodsid");
				sc.addSelectcolumn("goodstype");
				sc.addSelectcolumn("goodscode");
				sc.addSelectcolumn("goodsname");
				sc.addSelectcolumn("goodsauxcode");
				sc.addSelectcolumn("goodsauxname");
				sc.addSelectcolumn("goodsunitid");
				sc.addSelectcolumn("goodsunit");
				sc.addSelectcolumn("goodsuseunitid");
				sc.addSelectcolumn("goodsuseunit");
				// Every summed measure is wrapped in nvl(...,0), so null quantities count as zero,
				// and a group whose rows are all null yields 0 rather than null.
				sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
				sc.addSelectcolumn("sum(nvl(goodsuseqty,0)) goodsuseqty");
				sc.addSelectcolumn("sum(nvl(money,0)) money");
				sc.addSelectcolumn("sum(nvl(orders,0)) orders");
				sc.addSelectcolumn("sum(nvl(invoiceqty,0)) invoiceqty");
				sc.addSelectcolumn("sum(nvl(storageqty,0)) storageqty");
				sc.addSelectcolumn("sum(nvl(useorders,0)) useorders");
				sc.addSelectcolumn("sum(nvl(useinvoiceqty,0)) useinvoiceqty");
				sc.addSelectcolumn("sum(nvl(usestorageqty,0)) usestorageqty");
				sc.addSelectcolumn("sum(nvl(reminvoiceqty,0)) reminvoiceqty");
				sc.addSelectcolumn("sum(nvl(remstorageqty,0)) remstorageqty");
				sc.addSelectcolumn("sum(nvl(remorders,0)) remorders");
				sc.addSelectcolumn("sum(nvl(remuseorders,0)) remuseorders");
				sc.addSelectcolumn("sum(nvl(remuseinvoiceqty,0)) remuseinvoiceqty");
				sc.addSelectcolumn("sum(nvl(remusestorageqty,0)) remusestorageqty");
				sc.addSelectcolumn("salerid");
				sc.addSelectcolumn("salername");
				sc.addSelectcolumn("deptid");
				sc.addSelectcolumn("deptname");
				sc.addSelectcolumn("fmid");
				sc.addSelectcolumn("exchange");
				sc.orderDesc(new String[]{"customcode,goodscode,goodsauxcode,goodsuseunitid"});
				
				// Every plain column selected above must also appear in this group-by list, as SQL
				// requires for a query that mixes plain columns with sums; adding a plain select
				// column means adding it here too.
				String[] groupcolumns={
						"customid",
						"customname",
						"goodsid",
						"goodstype",
						"goodsname",
						"goodsauxcode",
						"goodsauxname",
						"goodsunitid",
						"goodsunit",
						"goodsuseunitid",
						"goodsuseunit",
						"salerid",
						"salername",
						"deptid",
						"deptname",
						"fmid",
						"exchange",
						"customcode",
						"goodscode"
				};
				for(int i=0;i<groupcolumns.length;i++){
					sc.groupcolumns.add(new SqlGroupcolumn(groupcolumns[i]));
				}
				// The account-set filter is always added before any client condition, so it is
				// present even when the parameter command carries no pairs.
				sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
				
				// 客户端传来的查询条件逐条加入where,值作为参数绑定
				for(int i=0;i<size;i++)
				{
					// Only the value of each name/value pair is used; the name is ignored, and the
					// value must be text that SqlWheresubcond.parse can turn into a condition.
					String value=pc.getNvpairs().get(i).getValue();
					sc.where.addSubcond(SqlWheresubcond.parse(value));	
				}
				DBTableModel dm = SqlExecHelper.doSelect(con, sc);
				con.commit();
				resp.addCommand(new StringCommand("+OK"));
				DataCommand dc = new DataCommand();
				// If doSelect returns null, the reply holds only "+OK" and no data command.
				if(dm!=null){
					dc.setDbmodel(dm);
					resp.addCommand(dc);	
				}				
			}catch(Exception e){
				// The rollback runs before the message is sent; getMessage may be null for some
				// exceptions.
				if(con!=null) con.rollback();
				e.printStackTrace();
				resp.addCommand(new StringCommand(e.getMessage()));	
			}finally{
				if(con!=null) con.close();
			}
		}
		return 0;
	}
}
