/*
 * Answers a server request for voucher entries that carry cash flow rows. process reads one row of
 * filter values from the request's second command and builds a join of voucher entry rows with
 * cash flow rows for the user's account set. It narrows the join by period range, date range and
 * optional EXISTS subqueries, runs it, and sends the rows back. The reply is a "+OK" string
 * command followed by a data command holding the result table, or one "-Error:" string command if
 * running the query fails. The period and date filters are independent, so both apply when both
 * flags are "1".
 */
package com.callebex.tfn.gl.server.cashflow.cashflowqry;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereExistsub;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWhereORsubcond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlwhereCondgroup;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class CashflowQryAction extends ServerAction
{
	Category logger = Category.getInstance(this.getClass());

	private static final String action_name = "GL:现金流量查询";

	public CashflowQryAction()
	{
		super(action_name);
	}

	/**
	 * Returns 0 on success and -1 when running the query throws; exceptions while reading the
	 * request or building the query are not caught here and reach the caller.
	 */
	public int process(Connection con, TUserinfo userinfo,
					   ClientRequest req, ServerResponse resp,
					   String tablename, ServerEvent svrevent) throws Exception
	{
		// The filters are expected in the data command at index 1, and only row 0 of its table is
		// read.
		DataCommand dc = (DataCommand) req.commandAt(1);

		DBTableModel condm = dc.getDbmodel();
		//按会计期间查询
		String byperiod = condm.getItemValue(0, "byperiod");
		//开始会计年度
		String saccyear = condm.getItemValue(0, "saccyear");
		//开始会计月份
		String saccmonth = condm.getItemValue(0, "saccmonth");
		//结束会计年度
		String eaccyear = condm.getItemValue(0, "eaccyear");
		//结束会计月份
		String eaccmonth = condm.getItemValue(0, "eaccmonth");
		//开始日期
		String sdate = condm.getItemValue(0, "sdate");
		//结束日期
		String edate = condm.getItemValue(0, "edate");
		//按日期查询
		String bydate = condm.getItemValue(0, "bydate");
		//开始科目
		String saccountcode = condm.getItemValue(0, "saccountcode");
		//结束科目
		String eaccountcode = condm.getItemValue(0, "eaccountcode");
		//现金科目过滤
		String cashaccount = condm.getItemValue(0, "cashaccount");
		//现金流量项目过滤
		String cashitem = condm.getItemValue(0, "cashitem");


		SqlJoinSelect jselect = new SqlJoinSelect();

		jselect.addTable(new SqlTable("t_gl_voucherentry_v a"));
		jselect.addTable(new SqlTable("t_gl_cashflow_v b"));

		jselect.addSelectcolumn("a.voucherid");
		jselect.addSelectcolumn("a.credate");
		jselect.addSelectcolumn("a.accyear");
		jselect.addSelectcolumn("a.accmonth");
		jselect.addSelectcolumn("a.fmid");
		jselect.addSelectcolumn("a.explanation");
		jselect.addSelectcolumn("a.voucherentryid");
		jselect.addSelectcolumn("a.accountid");
		jselect.addSelectcolumn("a.accountcode");
		jselect.addSelectcolumn("a.fullname accountname");
		jselect.addSelectcolumn("a.debit");
		jselect.addSelectcolumn("a.credit");
		jselect.addSelectcolumn("a.fmdebit");
		jselect.addSelectcolumn("a.fmcredit");
		jselect.addSelectcolumn("b.cashflowid");
		jselect.addSelectcolumn("b.cashflowcode");
		jselect.addSelectcolumn("b.cashflowname");
		jselect.addSelectcolumn("b.foramount");
		jselect.addSelectcolumn("b.cashattflowid");
		jselect.addSelectcolumn("b.cashattflowcode");
		jselect.addSelectcolumn("b.cashattflowname");
		jselect.addSelectcolumn("b.attforamount");
		jselect.addSelectcolumn("a.ispost");
		jselect.addSelectcolumn("a.usestatus");
		jselect.addSelectcolumn("a.serialnum");
		jselect.addSelectcolumn("b.accountid docaccountid");

		// Links each voucher entry to the cash flow rows recorded against the same voucher and the
		// same entry id.
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
				"a.voucherid"), new SqlWherecolumn("b.voucherid"), true));

		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
				"a.voucherentryid"), new SqlWherecolumn("b.tovoucherdtlid"),
				true));

		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
				"a.voucherentryid"), new SqlWherecolumn("b.tovoucherdtlid"),
				true));

		jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=",
				userinfo.getAccountsetid(), 0));

		// Year and month are folded into one number, year*100+month, so a range across a year end
		// still compares correctly: start year Y month 11 becomes Y*100+11, end year Y+1 month 2
		// becomes Y*100+102, and Y month 12 (Y*100+12) lies between them.
		if (byperiod.equals("1"))
		{
			jselect.where
					.addSubcond(new SqlWheresubcond(
							"a.accyear*100+a.accmonth",
							">=",
							DecimalHelper.add(DecimalHelper.multi(saccyear,
									"100", 0), saccmonth, 0), 0));

			jselect.where
					.addSubcond(new SqlWheresubcond(
							"a.accyear*100+a.accmonth",
							"<=",
							DecimalHelper.add(DecimalHelper.multi(eaccyear,
									"100", 0), eaccmonth, 0), 0));
		}

		// Both creation date bounds are inclusive.
		if (bydate.equals("1"))
		{
			jselect.where
					.addSubcond(new SqlWheresubcond("a.credate", ">=", sdate,
							2));
			jselect.where
					.addSubcond(new SqlWheresubcond("a.credate", "<=", edate,
							2));
		}
              
       // Applies only when both bounds are non-empty, and keeps every entry of a voucher as long
       // as any entry of that voucher has a code inside the range, not just the matching entries.
       if(saccountcode!=null&&!saccountcode.equals("")&&eaccountcode!=null&&!eaccountcode.equals("")){
      SqlWhereExistsub sub = new SqlWhereExistsub();
      
      SqlSelect subselect = new SqlSelect("t_gl_voucherentry_v e");
      subselect.column("1");
      // Ties the subquery to the outer row's voucher.
      subselect.where.addSubcond(new SqlWheresubcond("a.voucherid","=","e.voucherid",9));
      subselect.where.addSubcond(new SqlWheresubcond("e.accountcode",">=",saccountcode,1));
      subselect.where.addSubcond(new SqlWheresubcond("e.accountcode","<=",eaccountcode,1));
               
      sub.setNot(false);
      sub.setSubSelect(subselect);
      jselect.where.addExistsub(sub);	
       }
       // "1" keeps vouchers with at least one entry whose cashflag is 1, 2 or 3, "2" keeps
       // vouchers with none, "3" adds no filter, and any other non-empty value is only logged and
       // also adds no filter.
       if(cashaccount!=null&&!cashaccount.equals("")){
      SqlWhereExistsub sub = new SqlWhereExistsub();
      
      SqlSelect subselect = new SqlSelect("t_gl_voucherentry_v c");
      subselect.column("1");
      subselect.where.addSubcond(new SqlWheresubcond("a.voucherid","=","c.voucherid",9));
      // The three cashflag tests are ORed inside one group so that together they act as a single
      // condition of the subquery.
      SqlwhereCondgroup wheres = new SqlwhereCondgroup();
      SqlWhereORsubcond cond = new SqlWhereORsubcond("c.cashflag","=","1",0);
      wheres.addCond(cond);
      cond = new SqlWhereORsubcond("c.cashflag","=","2",0);
      wheres.addCond(cond);
      cond = new SqlWhereORsubcond("c.cashflag","=","3",0);
      wheres.addCond(cond);
      
      subselect.where.addSubcond(wheres);
         
      if(cashaccount.equals("1")){
       sub.setNot(false);
       sub.setSubSelect(subselect);
       jselect.where.addExistsub(sub);	
      }else if(cashaccount.equals("2")){
       sub.setNot(true);
       sub.setSubSelect(subselect);
       jselect.where.addExistsub(sub);
      }else if(cashaccount.equals("3")){}
         else
       logger.error("不支持此种现金科目过滤类型");
       }if(cashitem!=null&&!cashitem.equals(""))
       {
       // Follows the same "1", "2", "3" scheme as the cash account filter, but tests whether the
       // voucher has any row in t_gl_cashflow.
       SqlWhereExistsub sub = new SqlWhereExistsub();
      
      SqlSelect subselect = new SqlSelect("t_gl_cashflow d");
      subselect.column("1");
      subselect.where.addSubcond(new SqlWheresubcond("a.voucherid","=","d.voucherid",9));
         
      if(cashitem.equals("1")){
       sub.setNot(false);
       sub.setSubSelect(subselect);
       jselect.where.addExistsub(sub);	
      }
      else if(cashitem.equals("2")){
       sub.setNot(true);
       sub.setSubSelect(subselect);
       jselect.where.addExistsub(sub);	
      }
      else if(cashitem.equals("3")){}
      else
       logger.error("不支持此种流量项目过滤类型");
         
       }
       
		// Rows come back by accounting year, month, serial number and voucher id, all ascending.
		String[] ordercol =
		{ "a.accyear", "a.accmonth",
				"a.serialnum", "a.voucherid" };
		jselect.orderAsc(ordercol);

		try
		{
			DBTableModel cashdatamodel = null;
			cashdatamodel = SqlExecHelper.doSelect(con, jselect);
			DataCommand retdc = new DataCommand();
			retdc.setDbmodel(cashdatamodel);

			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(retdc);
			// Commit on success and rollback in the catch end the transaction the read ran in on
			// this connection.
			con.commit();

			return 0;
		} catch (Exception e)
		{
			con.rollback();
			logger.error(e);
			// The client receives the exception message after the "-Error:" prefix.
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
	}
}
