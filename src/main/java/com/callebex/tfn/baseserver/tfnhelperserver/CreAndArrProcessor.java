/*
 * Works out, per customer or per supplier, how much is owed and whether it exceeds the credit
 * limit kept in the master table, and answers one client command with the customer result. process
 * reads a customer id from the request, calls getCusCreMdm on a pooled connection and sends the
 * rows back. getCusCreMdm and getSupCreMdm follow the same pipeline: sum open amounts from order
 * documents, add those from invoice documents, optionally subtract receivable/payable records,
 * then derive an over-limit amount, status and percentage per row. createCreModel builds the
 * shared result layout for both, and getCreditLine reads a single limit value.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;
import java.util.Vector;

/**
 * Request processor with no fields; every query takes the connection and user as arguments, so the
 * helper methods can be called on a caller's own connection and transaction.
 */
public class CreAndArrProcessor extends RequestProcessorAdapter {

	/**
	 * Commits the connection when the query succeeds and rolls it back on any exception; the
	 * connection is closed in finally in both cases.
	 */
	@Override
	public int process(TUserinfo userinfo, ClientRequest req,ServerResponse resp) throws Exception {
		
		String cmd = req.getCommand();
		// Only this one command string is handled; any other command falls through and returns 0
		// without adding anything to the response.
		if(cmd.equals("SYS:\u67e5\u8be2\u5ba2\u6237\u6b20\u6b3e")){
			Connection con=null;
			// The parameters are expected as a ParamCommand at position 1 of the request; customid
			// may be absent or empty, in which case no customer filter is applied.
			ParamCommand pc = (ParamCommand) req.commandAt(1);
			String customid=pc.getValue("customid");
			
			try {
				con = this.getConnection();
				// Passing null for customwheres skips the extra pub_customer condition.
				DBTableModel dm = this.getCusCreMdm(con, userinfo, null, customid);
				// A successful reply is "+OK" followed by a DataCommand carrying the model; an
				// empty result is answered with "Error" alone, and the transaction is still
				// committed.
				if(dm!=null&&dm.getRowCount()!=0){
					resp.addCommand(new StringCommand("+OK"));
					DataCommand dc = new DataCommand();
					dc.setDbmodel(dm);
					resp.addCommand(dc);
				}else{
					resp.addCommand(new StringCommand("Error"));
				}
				con.commit();
			} catch (Exception e) {
				if(con!=null){
					con.rollback();
				}
				logger.error(e);
				// Exceptions are reported as "-Error:" plus the message, and -1 is returned
				// instead of 0.
				resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
				return -1;
			}finally{
				if(con!=null){
					close(con);
				}
			}
		}
		return 0;
	}
	
	
	
	/**
	 * 查询客户额度
	 */
	public DBTableModel getCusCreMdm(Connection con,TUserinfo userinfo,String customwheres,String customid) throws Exception{
		
		
		// First query: open amounts from sales documents joined to their detail lines and to
		// pub_customer, one row per customer group.
		SqlJoinSelect select = new SqlJoinSelect();
		select.addTable(new SqlTable("t_sa_sell a"));
		select.addTable(new SqlTable("t_sa_sell_dtl b"));
		select.addTable(new SqlTable("pub_customer c"));
		select.addSelectcolumn("a.customid ,c.customcode ,a.customname ,c.controlmoney");
		// Owed amount for sales is the detail money minus the already ordered/settled money, with
		// nulls treated as 0, e.g. lines of 500 and 300 with 200 settled give 600.
		select.columns("sum(nvl(b.curmoney,0))-sum(nvl(b.curordermoney,0)) arrears");
		select.whereJoin("a.sellid", "b.sellid", true);
		select.whereJoin("a.customid", "c.customid", true);
		// Only documents dated on or before the user's operate date and in the user's account set
		// count.
		select.where.addSubcond(new SqlWheresubcond("a.busidate", "<= ", userinfo.getOperatedate(), 2));
		select.where("a.accountsetid", userinfo.getAccountsetid());
		if(customid!=null&&customid.length()>0){
			select.where.addSubcond(new SqlWheresubcond("a.customid","=",customid,0));
		}
		if(customwheres!=null&&customwheres.length()>0){
			// customwheres is prefixed with "c.", so it must start with a pub_customer column name
			// for the parsed condition to be valid.
			select.where.addSubcond(SqlWheresubcond.parse("c." + customwheres));
		}
		// Grouping includes name, code and limit as well as the id, because they are also
		// selected.
		select.groupcolumns.add(new SqlGroupcolumn("a.customid"));
		select.groupcolumns.add(new SqlGroupcolumn("a.customname"));
		select.groupcolumns.add(new SqlGroupcolumn("c.customcode"));
		select.groupcolumns.add(new SqlGroupcolumn("c.controlmoney"));

		// Second query: the same aggregation over sales invoices and their detail lines, so
		// invoice-only amounts can be merged in.
		SqlJoinSelect select11 = new SqlJoinSelect();
		select11.addTable(new SqlTable("t_sa_invoice a"));
		select11.addTable(new SqlTable("t_sa_invoice_dtl b"));
		select11.addTable(new SqlTable("pub_customer c"));
		select11.addSelectcolumn("a.customid ,c.customcode ,a.customname ,c.controlmoney");
		select11.columns("sum(nvl(b.curmoney,0))-sum(nvl(b.curordersmoney,0)) arrears");
		select11.whereJoin("a.invoiceid", "b.invoiceid", true);
		select11.whereJoin("a.customid", "c.customid", true);
		select11.where.addSubcond(new SqlWheresubcond("a.busidate", "<= ", userinfo.getOperatedate(), 2));
		select11.where("a.accountsetid", userinfo.getAccountsetid());
		if(customid!=null&&customid.length()>0){
			select11.where.addSubcond(new SqlWheresubcond("a.customid","=",customid,0));
		}
		if(customwheres!=null&&customwheres.length()>0){
			select11.where.addSubcond(SqlWheresubcond.parse("c." + customwheres));
		}
		select11.groupcolumns.add(new SqlGroupcolumn("a.customid"));
		select11.groupcolumns.add(new SqlGroupcolumn("a.customname"));
		select11.groupcolumns.add(new SqlGroupcolumn("c.customcode"));
		select11.groupcolumns.add(new SqlGroupcolumn("c.controlmoney"));
		
		DBTableModel selldm=null;
		DBTableModel invdm=null;
		DBTableModel advdm=null;
		
		
		selldm = SqlExecHelper.doSelect(con, select);
		invdm = SqlExecHelper.doSelect(con, select11);
		// The result model starts from the customer layout; all later steps read and write it by
		// column name.
		DBTableModel srcdm=createCreModel(true);
		selldm.createIndex(new String[] { "customid" });
		// Later steps address srcdm with row numbers found through selldm's index, so the code
		// relies on bindMemds leaving srcdm rows in selldm's order.
		srcdm.bindMemds(selldm);
		for(int i=0;i<invdm.getRowCount();i++){
			String customid1=invdm.getItemValue(i, "customid");
			if(customid1!=null){
				int[] rows=selldm.searchByindex(new String[]{customid1});
				// Customer with invoices but no sales rows: a new row is appended and filled from
				// the invoice row, so such customers still appear.
				if(rows==null||rows.length==0){//未找到
					int row=srcdm.getRowCount();
					srcdm.appendRow();
					srcdm.bindDbmodel(invdm, i, row);
				}else{//找到
					String invarrears=invdm.getItemValue(i, "arrears");
					String srcarrears=srcdm.getItemValue(rows[0], "arrears");
					// Customer present in both: the invoice amount is added to the sales amount,
					// e.g. 600 + 150 gives 750.
					srcdm.setItemValue(rows[0], "arrears", DecimalHelper.add(invarrears, srcarrears, 2));
				}
			}
		}
		
		// System parameter SA.03 with value "1" turns on the subtraction of receivable records;
		// any other value leaves arrears as the order plus invoice total.
		String param = SysparamHelper.getParamValue(con, "SA.03",userinfo.getAccountsetid());
		if(param.equals("1")){
			//查应收记录
			 SqlJoinSelect select21 = new SqlJoinSelect();
			 select21.addTable(new SqlTable("t_acc_sarec a"));
			 select21.addTable(new SqlTable("pub_customer c"));
			 select21.addSelectcolumn("a.customid ,c.customcode ,a.customname ,c.controlmoney");
			 // Receivable amount per customer is total minus detail money; it is subtracted from
			 // the arrears found so far.
			 select21.columns("sum(nvl(a.Curtotal,0))-sum(nvl(a.curdtlmoney,0)) arrears");
			 select21.whereJoin("a.customid","c.customid", true);
			 select21.where.addSubcond(new SqlWheresubcond("a.busidate","<= ", userinfo.getOperatedate(), 2));
			 select21.where("a.accountsetid", userinfo.getAccountsetid());
			 if(customid!=null&&customid.length()>0){
			 select21.where.addSubcond(new SqlWheresubcond("a.customid","=",customid,0));
			 }
			 if(customwheres!=null&&customwheres.length()>0){
			 	select21.where.addSubcond(SqlWheresubcond.parse("c." + customwheres));
			 }
			 select21.groupcolumns.add(new SqlGroupcolumn("a.customid"));
			 select21.groupcolumns.add(new SqlGroupcolumn("a.customname"));
			 select21.groupcolumns.add(new SqlGroupcolumn("c.customcode"));
			 select21.groupcolumns.add(new SqlGroupcolumn("c.controlmoney"));
	
			 advdm = SqlExecHelper.doSelect(con, select21);
			 if(advdm!=null){
				for(int i=0;i<advdm.getRowCount();i++){
					String customid1=advdm.getItemValue(i, "customid");
					if(customid1!=null){
						// The index is built on srcdm, not selldm, so rows appended from invoices
						// are also found.
						srcdm.createIndex(new String[] { "customid" });
						int[] rows=srcdm.searchByindex(new String[]{customid1});
						// Receivable rows for customers not already in the result are ignored.
						if(rows!=null&&rows.length!=0){//找到
							String advarrears=advdm.getItemValue(i, "arrears");
							String srcarrears=srcdm.getItemValue(rows[0], "arrears");
							srcdm.setItemValue(rows[0], "arrears", DecimalHelper.sub(srcarrears, advarrears, 2));
							
						}
					}
				}
			 }
		}
		
		// Over-limit check: debitmoney = arrears - controlmoney; if it is 0 or less crestatus
		// becomes "0" and debitmoney stays unset, otherwise both debitmoney and crestatus "1" are
		// set.
		for(int i=0;i<srcdm.getRowCount();i++){
			String controlmoney=srcdm.getItemValue(i, "controlmoney");
			String arrears = srcdm.getItemValue(i, "arrears");
			String debitmoney=DecimalHelper.sub(arrears, controlmoney, 2);//超额金额=欠款金额-控制金额
			if(DecimalHelper.comparaDecimal(debitmoney,"0")<=0){//超额金额不大于零,不超额
				srcdm.setItemValue(i, "crestatus", "0");//设置未超额
			}else{
				srcdm.setItemValue(i, "debitmoney", debitmoney);
				srcdm.setItemValue(i, "crestatus", "1");//设置超额状态
				//计算超额百分比
				if(controlmoney!=null&&!controlmoney.equals("")){//有控制金额
					String debitrate=DecimalHelper.divide(debitmoney, controlmoney, 4);
					debitrate = DecimalHelper.multi(debitrate, "100", 2);
					srcdm.setItemValue(i, "debitrate", debitrate);
				}
			}
		}
		
		return srcdm;
	}
	/**
	 * 创建通用模板
	 * @param iscustom iscustom为true表示查客户信息,false为查供应商信息
	 */
	private DBTableModel createCreModel(boolean iscustom){
		
		// Both layouts end with the same five amount/status columns; only the three leading
		// identity columns differ, and their names must match the query column names because later
		// code reads customid or supplyid, arrears and controlmoney from this model.
		Vector<DBColumnDisplayInfo> colinfos = new Vector<>();
		if(iscustom){
			colinfos.add(new DBColumnDisplayInfo("customid", "number"));
			colinfos.add(new DBColumnDisplayInfo("customcode", "varchar"));
			colinfos.add(new DBColumnDisplayInfo("customname", "varchar"));
		}else{
			colinfos.add(new DBColumnDisplayInfo("supplyid", "number"));
			colinfos.add(new DBColumnDisplayInfo("supplyname", "varchar"));
			colinfos.add(new DBColumnDisplayInfo("supplycode", "varchar"));
		}
		colinfos.add(new DBColumnDisplayInfo("controlmoney", "number"));
		colinfos.add(new DBColumnDisplayInfo("debitrate", "number"));
		colinfos.add(new DBColumnDisplayInfo("debitmoney", "number"));
		colinfos.add(new DBColumnDisplayInfo("crestatus", "number"));
		colinfos.add(new DBColumnDisplayInfo("arrears", "number"));
		
		return new DBTableModel(colinfos);
		
		
	}
	
	
	/**
	 * 查询供应商额度
	 */
	public DBTableModel getSupCreMdm(Connection con,TUserinfo userinfo,String supplywheres,String supplyid) throws Exception{
		// Supplier counterpart of getCusCreMdm: purchases, then purchase invoices, then payable
		// records, joined to pub_supplyer.
		SqlJoinSelect	select = new SqlJoinSelect();
		select.addSelectcolumn("a.supplyid ,c.supplycode ,a.supplyname ,c.controlmoney");
		// Owed amount for purchases is detail money minus the money already invoiced, nulls
		// counted as 0.
		select.columns("sum(nvl(b.curmoney,0))-sum(nvl(b.curinvoicemoney,0)) arrears");
		select.addTable(new SqlTable("t_su_purchase a"));
		select.addTable(new SqlTable("t_su_purchase_dtl b"));
		select.addTable(new SqlTable("pub_supplyer c"));
		
		select.where.addSubcond(new SqlWheresubcond("a.busidate","<= ",userinfo.getOperatedate(),2));
		select.where.addSubcond(new SqlWheresubcond("a.accountsetid","= ",userinfo.getAccountsetid(),0));
		select.whereJoin("a.purchaseid","b.purchaseid", true);
		select.whereJoin("a.supplyid","c.supplyid", true);
		if(supplyid!=null&&supplyid.length()>0){
			select.where.addSubcond(new SqlWheresubcond("a.supplyid", "=", supplyid, 0));
		}
		if(supplywheres!=null&&supplywheres.length()>0){
			select.where.addSubcond(SqlWheresubcond.parse("c." + supplywheres));
		}
		select.groupcolumns.add(new SqlGroupcolumn("a.supplyid"));
		select.groupcolumns.add(new SqlGroupcolumn("a.supplyname"));
		select.groupcolumns.add(new SqlGroupcolumn("c.supplycode"));
		select.groupcolumns.add(new SqlGroupcolumn("c.controlmoney"));
		
		SqlJoinSelect select11 = new SqlJoinSelect();
		select11.addTable(new SqlTable("t_su_invoice a"));
		select11.addTable(new SqlTable("t_su_invoice_dtl b"));
		select11.addTable(new SqlTable("pub_supplyer c"));
		select11.addSelectcolumn("a.supplyid ,c.supplycode ,a.supplyname ,c.controlmoney");
		select11.columns("sum(nvl(b.curmoney,0))-sum(nvl(b.curordersmoney,0)) arrears");
		select11.whereJoin("a.invoiceid", "b.invoiceid", true);
		select11.whereJoin("a.supplyid", "c.supplyid", true);
		select11.where.addSubcond(new SqlWheresubcond("a.busidate", "<= ", userinfo.getOperatedate(), 2));
		select11.where.addSubcond(new SqlWheresubcond("a.accountsetid","= ",userinfo.getAccountsetid(),0));
		if(supplyid!=null&&supplyid.length()>0){
			select11.where.addSubcond(new SqlWheresubcond("a.supplyid", "=", supplyid, 0));
		}
		if(supplywheres!=null&&supplywheres.length()>0){
			select11.where.addSubcond(SqlWheresubcond.parse("c." + supplywheres));
		}
		select11.groupcolumns.add(new SqlGroupcolumn("a.supplyid"));
		select11.groupcolumns.add(new SqlGroupcolumn("a.supplyname"));
		select11.groupcolumns.add(new SqlGroupcolumn("c.supplycode"));
		select11.groupcolumns.add(new SqlGroupcolumn("c.controlmoney"));
		
		
		DBTableModel purdm=null;
		DBTableModel invdm=null;
		DBTableModel advdm=null;
		
		
		purdm = SqlExecHelper.doSelect(con, select);
		invdm = SqlExecHelper.doSelect(con, select11);
		DBTableModel srcdm=createCreModel(false);
		// As in the customer case, purdm row numbers are used directly as srcdm row numbers after
		// bindMemds.
		purdm.createIndex(new String[] { "supplyid" });
		srcdm.bindMemds(purdm);
		for(int i=0;i<invdm.getRowCount();i++){
			String supplyid1=invdm.getItemValue(i, "supplyid");
			if(supplyid1!=null){
				int[] rows=purdm.searchByindex(new String[]{supplyid1});
				if(rows==null||rows.length==0){//未找到
					int row=srcdm.getRowCount();
					srcdm.appendRow();
					srcdm.bindDbmodel(invdm, i, row);
				}else{//找到
					String invarrears=invdm.getItemValue(i, "arrears");
					String srcarrears=srcdm.getItemValue(rows[0], "arrears");
					srcdm.setItemValue(rows[0], "arrears", DecimalHelper.add(invarrears, srcarrears, 2));
				}
			}
		}
		
		// The parameter is fixed to "1" here, so the payable subtraction below runs on every call.
		String param = "1";
		if(param.equals("1")){
			//查应付记录
			 SqlJoinSelect select21 = new SqlJoinSelect();
			 select21.addTable(new SqlTable("t_acc_supay a"));
			 select21.addTable(new SqlTable("pub_supplyer c"));
			 select21.addSelectcolumn("a.supplyid ,c.supplycode,a.supplyname ,c.controlmoney");
			 select21.columns("sum(nvl(a.Curtotal,0))-sum(nvl(a.curdtlmoney,0)) arrears");
			 select21.whereJoin("a.supplyid","c.supplyid", true);
			 select21.where.addSubcond(new SqlWheresubcond("a.busidate","<= ", userinfo.getOperatedate(), 2));
			 select21.where.addSubcond(new SqlWheresubcond("a.accountsetid","= ",userinfo.getAccountsetid(),0));
			 if(supplyid!=null&&supplyid.length()>0){
				 select21.where.addSubcond(new SqlWheresubcond("a.supplyid","=",supplyid,0));
			 }
			 if(supplywheres!=null&&supplywheres.length()>0){
			 	select21.where.addSubcond(SqlWheresubcond.parse("c." + supplywheres));
			 }
			 select21.groupcolumns.add(new SqlGroupcolumn("a.supplyid"));
			 select21.groupcolumns.add(new SqlGroupcolumn("a.supplyname"));
			 select21.groupcolumns.add(new SqlGroupcolumn("c.supplycode"));
			 select21.groupcolumns.add(new SqlGroupcolumn("c.controlmoney"));
	
			 // Payable records are read with this.execSelect rather than SqlExecHelper.doSelect.
			 advdm = this.execSelect(con, select21);
			 // Indexed once before the loop, after all invoice rows have been appended.
			 srcdm.createIndex(new String[] { "supplyid" });
			 if(advdm!=null){
				for(int i=0;i<advdm.getRowCount();i++){
					String supplyid1=advdm.getItemValue(i, "supplyid");
					if(supplyid1!=null){
						
						int[] rows=srcdm.searchByindex(new String[]{supplyid1});
						if(rows!=null&&rows.length!=0){//找到
							String advarrears=advdm.getItemValue(i, "arrears");
							String srcarrears=srcdm.getItemValue(rows[0], "arrears");
							srcdm.setItemValue(rows[0], "arrears", DecimalHelper.sub(srcarrears, advarrears, 2));
							
						}
					}
				}
			 }
		}
		
		
		
		//计算超额
		for(int i=0;i<srcdm.getRowCount();i++){
			// Same over-limit rules as the customer version: status "0" when arrears do not exceed
			// the limit, else debitmoney, status "1" and, with a non-empty limit, the percentage.
			String controlmoney=srcdm.getItemValue(i, "controlmoney");
			String arrears = srcdm.getItemValue(i, "arrears");
			String debitmoney=DecimalHelper.sub(arrears, controlmoney, 2);//超额金额=欠款金额-控制金额
			if(DecimalHelper.comparaDecimal(debitmoney,"0")<=0){//超额金额不大于零,不超额
				srcdm.setItemValue(i, "crestatus", "0");//设置未超额
			}else{
				srcdm.setItemValue(i, "debitmoney", debitmoney);
				srcdm.setItemValue(i, "crestatus", "1");//设置超额状态
				//计算超额比例
				if(controlmoney!=null&&!controlmoney.equals("")){//有控制金额
					srcdm.setItemValue(i, "debitrate", DecimalHelper.multi(DecimalHelper.divide(debitmoney, controlmoney, 4), "100", 2));
				}
			}
		}
		return srcdm;
		
	}
	
	
	/**
	 * 查询客户/供应商额度信息
	 * @param con
	 * @param companyid
	 *            查询对象的ID
	 * @param companytype
	 *            companytype取值为:0,1 0表示查询客户控制额度，1表示查询供应商控制额度
	 */
	public String getCreditLine(Connection con,String companyid,int companytype) throws Exception
	  {
	    // companytype 0 reads the limit from pub_customer by customid and 1 from pub_supplyer by
	    // supplyid.
	    SqlSelect se = new SqlSelect();
	    if (companytype == 0)
	    {
	      se.table("pub_customer");
	      se.addSelectcolumn("controlmoney");
	      se.where("customid", companyid);
	    }
	    else
	    {
	      if (companytype == 1)
	      {
	        se.table("pub_supplyer");
	        se.addSelectcolumn("controlmoney");
	        se.where("supplyid", companyid);
	      }
	    }
	    DBTableModel dm = null;
	    
	    dm =SqlExecHelper.doSelect(con,se);
	    // The limit is taken from the first row of the result.
	    String controlmoney = dm.getItemValue(0, "controlmoney");
	    return controlmoney;
	  }
	 
	

}
