/*
 * Clears the cash-flow item on `t_gl_cashflow` rows through a single UPDATE that sets `cashflowid`
 * to an empty string. It takes filter conditions from the table in request command 1 and item
 * details from the `ParamCommand` at index 2. Rows must match the account set and direction, and
 * optionally one cash-flow item. They also need a linked voucher entry that passes an EXISTS
 * subquery: account-code prefix, period or date range, currency, posting state and an optional
 * auxiliary dimension. The update is committed after "+OK" is added; on failure the transaction is
 * rolled back and a "-Error:" string with -1 is returned.
 */
package com.callebex.tfn.gl.server.cashflow.tcashflow;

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
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * <p>Description:
 * T型账户取消现金流量项目
 * </p>
 */
public class TcanCashflowAction extends ServerAction
{
	Category logger = Category.getInstance(this.getClass());
	private static final String action_name = "GL:T型账户取消现金流量项目";
	public TcanCashflowAction()
	{
		super(action_name);
	}
	public int process(Connection con,TUserinfo userinfo, ClientRequest req, ServerResponse resp,String tablename,ServerEvent svrevent) throws Exception
	{
		 DataCommand dc = (DataCommand) req.commandAt(1);
		 DBTableModel condm = dc.getDbmodel(); //条件表
		 String byperiod  = condm.getItemValue(0,"byperiod");
		 String saccyear  = condm.getItemValue(0,"saccyear");
		 String saccmonth = condm.getItemValue(0,"saccmonth");
		 String eaccyear  = condm.getItemValue(0,"eaccyear");
		 String eaccmonth = condm.getItemValue(0,"eaccmonth");
		 String sdate     = condm.getItemValue(0,"sdate");
		 String edate     = condm.getItemValue(0,"edate");
		 String bydate    = condm.getItemValue(0,"bydate");
		 String fmid      = condm.getItemValue(0,"fmid");
		 String unrec     = condm.getItemValue(0,"unrec");
		 //ParamCommand
		 ParamCommand  pc = (ParamCommand) req.commandAt(2);
		 // These parameters come from command index 2, which must be a `ParamCommand`.
		 String dirc      = pc.getValue( "dirc" );
		 String cashflowid= pc.getValue( "cashflowid" );
		 String auxflag   = pc.getValue( "auxflag" );
		 String auxid     = pc.getValue( "auxid" );
		 String toaccountcode=pc.getValue( "toaccountcode" );
		 //公司本位币id
		 String comid     = ForeignMoneyService.getComFmid(con,userinfo.getAccountsetid());
		 //取消条件
		 SqlUpdate  su = new SqlUpdate();
		 su.table = new SqlTable("t_gl_cashflow");
		 su.addColumnvalue( new SqlUpdateColumnvalue("cashflowid","",0)); 
		 su.where.addSubcond( new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
		 su.where.addSubcond( new SqlWheresubcond("todirc","=",dirc,0));
//		 指定了具体现金流量项目时才按项目过滤
		 if ( cashflowid != null && !cashflowid.equals("") &&
		 	!cashflowid.equals( "NOCASH" ) &&
		 	!cashflowid.equals( "NONEED" ))
		 {
		 	su.where.addSubcond( new SqlWheresubcond("cashflowid","=",cashflowid,0));
		 }
		 SqlWhereExistsub sub = new SqlWhereExistsub();
		 SqlSelect subselect  = new SqlSelect();
		 subselect.table = new SqlTable("t_gl_voucherentry_v b");
		 subselect.addSelectcolumn("1");
		 // Ties each `t_gl_cashflow` row to its target voucher entry through `tovoucherdtlid`.
		 subselect.where.addSubcond( new SqlWheresubcond("t_gl_cashflow.tovoucherdtlid","=","b.voucherentryid",9));
		 // A prefix match: "1001" matches "1001" and "100101".
		 subselect.where.addSubcond( new SqlWheresubcond("b.accountcode","like",toaccountcode+"%",1));
//		 按期间查询
		 if (byperiod.equals("1"))
		 {
			// Period bounds use year*100+month, so year 5, month 7 gives 507.
			subselect.where.addSubcond( new SqlWheresubcond("b.accyear*100+b.accmonth",">=",DecimalHelper.add(DecimalHelper.multi(saccyear,"100",0),saccmonth,0),0));
			subselect.where.addSubcond( new SqlWheresubcond("b.accyear*100+b.accmonth","<=",DecimalHelper.add(DecimalHelper.multi(eaccyear,"100",0),eaccmonth,0),0));
		 }
//		 按日期查询
		 if (bydate.equals("1"))
		 {
			subselect.where.addSubcond( new SqlWheresubcond("b.credate",">=",sdate,2));
			subselect.where.addSubcond( new SqlWheresubcond("b.credate","<=",edate,2));
		 }
//		本位币不用加币别条件
		 if (!fmid.equals(comid))
		 {
			subselect.where.addSubcond( new SqlWheresubcond("b.fmid","=",fmid,0));
		 }
//		非未登账凭证
		if ( !unrec.equals("1") )
		{
		 	subselect.where.addSubcond( new SqlWheresubcond("nvl(b.ispost,0)","=","1",0));
		}
//		核算项目
		if ( auxflag != null && !auxflag.equals("") && !auxflag.equals("0"))
		{
		   String colname="";
		   // Flags 1 to 5 choose the auxiliary column (department, company, employee, goods,
		   // project) that must equal `auxid`.
		   if (auxflag.equals("1"))
		   {
			 colname = "deptid";
		   }
		   else if (auxflag.equals("2"))
		   {
			 colname = "companyid";
		   }
		   else if (auxflag.equals("3"))
		   {
			 colname = "employeeid";
		   }
		   else if (auxflag.equals("4"))
		   {
			 colname = "goodsid";
		   }
		   else if (auxflag.equals("5"))
		   {
			 colname = "projectid";
		   }
		   else logger.error("不支持此种核算类型");
		   subselect.where.addSubcond( new SqlWheresubcond("b."+colname,"=",auxid,0));
		}
		 sub.setSubSelect(subselect);
		 su.where.addExistsub(sub);
		 try
		 {
		   // "+OK" is added only after the update succeeds, and the commit follows.
		   SqlapiFactory.getDefault().execUpdate(con,su);
		   resp.addCommand(new StringCommand("+OK"));
		   con.commit();
		   return 0;
		 }
		 catch (Exception e)
		 {
		   con.rollback();
		   logger.error(e);
		   resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		   return -1;
		 }
	}
}
