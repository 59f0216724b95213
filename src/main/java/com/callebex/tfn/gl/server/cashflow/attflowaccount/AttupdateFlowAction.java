/*
 * Reassigns the cash flow item of rows in t_gl_cashflow flagged with attflag 1. It reads a filter
 * row and chosen parameters from the request, builds one UPDATE through the SQL builder classes,
 * runs it on the caller's connection and commits. The rows touched belong to the user's account
 * set and sit on an account whose code starts with the chosen code. Through tovoucherdtlid they
 * must also point to a voucher entry that passes the period, date, currency, posting, account and
 * auxiliary filters. The response gets "+OK" with 0, or "-Error:" with -1 after a rollback.
 */
package com.callebex.tfn.gl.server.cashflow.attflowaccount;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWhereExistsub;
import com.callebex.sqlserver.sqlapi.SqlWhereInsub;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 附表项目更新现金流量项目
 * <br />输入输出:
 * <br />req ： 输入参数
 * <br />req.commands(1) 查询条件 为datacommand 
 * <br />req.commands(2) 选择的参数 为paramcommand <br />
 * <br />
 * <br />语句说明：
 * <br />更新数据表: t_gl_cashflow
 */
public class AttupdateFlowAction extends ServerAction {
	Category logger = Category.getInstance(this.getClass());
	
	private static final String action_name = "GL:附表项目更新现金流量项目";

	public AttupdateFlowAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent svrevent)
			throws Exception {
		// Only row 0 of the filter model is read. byperiod, bydate, fmid and unrec are later
		// tested with equals, so they must be non-null.
		DataCommand dc = (DataCommand) req.commandAt(1);
		DBTableModel condm = dc.getDbmodel();
		String byperiod = condm.getItemValue(0, "byperiod");
		String saccyear = condm.getItemValue(0, "saccyear");
		String saccmonth = condm.getItemValue(0, "saccmonth");
		String eaccyear = condm.getItemValue(0, "eaccyear");
		String eaccmonth = condm.getItemValue(0, "eaccmonth");
		String sdate = condm.getItemValue(0, "sdate");
		String edate = condm.getItemValue(0, "edate");
		String bydate = condm.getItemValue(0, "bydate");
		String fmid = condm.getItemValue(0, "fmid");
		String unrec = condm.getItemValue(0, "unrec");
		
		ParamCommand pc = (ParamCommand) req.commandAt(2);
		String toaccountid = pc.getValue("toaccountid");
		pc.getValue("accountid");
		String toaccountflag = pc.getValue("toaccountflag");
		String cashattflowid = pc.getValue("cashattflowid");
		pc.getValue("cashflowcode");
		//选择的现金流量ID
		String slectcashflowid=pc.getValue("slectcashflowid");
		String auxflag=pc.getValue("auxflag");
		String auxid=pc.getValue("auxid");
		String accountcode=pc.getValue("accountcode");
		
		// Base currency of the account set, used below to decide whether a currency filter
		// applies.
		String comid=ForeignMoneyService.getComFmid(con, userinfo.getAccountsetid());

		// 更新语句执行
		SqlUpdate su = new SqlUpdate();
		su.table = new SqlTable("t_gl_cashflow");
		// 更新列
		su.addColumnvalue(new SqlUpdateColumnvalue("cashattflowid",slectcashflowid,0));
		// where条件
		su.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(), 0));
		
		// Limits rows to accounts whose code begins with accountcode, so 1002 matches 1002 and any
		// longer code starting with it.
		SqlWhereInsub accountsetsub=new SqlWhereInsub();
		accountsetsub.setColumnname("accountid");
		SqlSelect sub1=new SqlSelect("t_gl_account");
		accountsetsub.setSubSelect(sub1);
		//选择字段
		sub1.addSelectcolumn("accountid");
		
		sub1.where("accountcode", "like", accountcode+"%", 1);
		su.where.addInsub(accountsetsub);
		
		su.where.addSubcond(new SqlWheresubcond("nvl(attflag,0)", "=", "1", 0));
		// An empty value, NOCASH or NONEED adds no filter on the current item, so every matching
		// row gets the new item whatever it held before.
		if (cashattflowid!=null&&!cashattflowid.equals("")&&!cashattflowid.equals("NOCASH") && !cashattflowid.equals("NONEED")){
			su.where.addSubcond(new SqlWheresubcond("cashattflowid", "=",cashattflowid, 0));
		}
		// where子句为存在型子查询
		SqlWhereExistsub sub = new SqlWhereExistsub();
		// 子查询为另一个select
		SqlSelect subselect = new SqlSelect();

		subselect.table = new SqlTable("t_gl_voucherentry_v b");
		// 选择字段为1
		subselect.addSelectcolumn("1");
		// Ties the subquery to the row being updated through that row's target entry id.
		subselect.where.addSubcond(new SqlWheresubcond("t_gl_cashflow.tovoucherdtlid", "=", "b.voucherentryid", 9));
		
		// Periods compare as year*100+month. A start of year 5, month 11 gives 511, and an end of
		// year 6, month 2 gives 602. Month 12 of year 5 (512) falls inside that range, and both
		// ends are included.
		if(byperiod.equals("1")){
			subselect.where.addSubcond(new SqlWheresubcond("b.accyear*100+b.accmonth", ">=", DecimalHelper.add(DecimalHelper.multi(saccyear, "100", 0), saccmonth, 0), 0));
			subselect.where.addSubcond(new SqlWheresubcond("b.accyear*100+b.accmonth", "<=", DecimalHelper.add(DecimalHelper.multi(eaccyear, "100", 0), eaccmonth, 0), 0));
		}
		// When both flags are 1, the period and date filters both apply.
		if(bydate.equals("1")){
			subselect.where.addSubcond(new SqlWheresubcond("b.credate", ">=",sdate, 2));
			subselect.where.addSubcond(new SqlWheresubcond("b.credate", "<=",edate, 2));
		}
		// Choosing the base currency leaves currencies open; any other currency restricts the
		// entries to that one.
		if(!fmid.equals(comid)){
			subselect.where.addSubcond(new SqlWheresubcond("b.fmid", "=", fmid, 0));
		}
		// Unless unposted entries are wanted, only entries with ispost 1 qualify, and a null
		// ispost counts as 0.
		if(!unrec.equals("1")){
			subselect.where.addSubcond(new SqlWheresubcond("nvl(b.ispost,0)", "=", "1", 0));
		}
		
		// A toaccountflag of 1 restricts the entries to the given counterpart account.
		if(toaccountflag.equals("1")){
			subselect.where.addSubcond(new SqlWheresubcond("b.accountid", "=", toaccountid, 0));
		}
		
		// auxflag values 1 to 5 select the department, company, employee, goods or project column,
		// which must equal auxid.
		if(auxflag!=null&&!auxflag.equals("")&&!auxflag.equals("0")){
			String colname="";
			if(auxflag.equals("1")){
				colname="deptid";
			}else if(auxflag.equals("2")){
				colname="companyid";
			}else if(auxflag.equals("3")){
				colname="employeeid";
			}else if(auxflag.equals("4")){
				colname="goodsid";
			}else if(auxflag.equals("5")){
				colname="projectid";
			}else {
				this.logger.error("不支持此种核算类型");
			}
			subselect.where.addSubcond(new SqlWheresubcond("b."+colname, "=", auxid, 0));
		}

		sub.setSubSelect(subselect);
		su.where.addExistsub(sub);
		// The commit runs only after the update returns. An exception rolls back the connection
		// and sends its message to the client.
		try {
			// 执行此次更新
			SqlapiFactory.getDefault().execUpdate(con, su);
			resp.addCommand(new StringCommand("+OK"));
			con.commit();
			return 0;
		} catch (Exception e) {
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
	}
}
