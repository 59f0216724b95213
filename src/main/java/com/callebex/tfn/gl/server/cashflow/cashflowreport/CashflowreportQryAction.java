/*
 * Answers a cash-flow report query. The conditions are read from the first row of the table in
 * request command 1. `process` filters the cash-flow summary view by an accounting-period range, a
 * creation-date range, or both. It then asks `getEntrydm` for matching voucher entries and
 * `getinitcash` for opening balances. Both helpers re-read the same condition row. The response
 * carries the status string "+OK", the summary table, the entry table, and the opening table only
 * when `getinitcash` returns non-null; the transaction is then committed. Any failure rolls back,
 * logs, appends a "-Error:" string and returns -1.
 */
package com.callebex.tfn.gl.server.cashflow.cashflowreport;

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
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Category;

/**
 * <p>Description:
 * 查询现金流量表
 * 条件：周期 ($saccyear,$saccmonth) ~ ($eaccyear,$eaccmonth) 或者 日期 ($sdate) ~ ($edate)
 * 返回结果
 * 1 现金流量汇总表 t_gl_reportcashflow_v (cashdatadm)
 * 2 凭证分录数据 (entrydm)
 * 3 根据查询条件判断是否返回期初数据 (initdm)
 * </p>
 */
public class CashflowreportQryAction extends ServerAction
{
	Category logger = Category.getInstance(this.getClass());
	private static final String action_name = "GL:查询现金流量表";
	public CashflowreportQryAction()
	{
		super(action_name);
	}
	public int process(Connection con,TUserinfo userinfo, ClientRequest req, ServerResponse resp,String tablename,ServerEvent svrevent) throws Exception
	{
		 // The cast assumes the request's second command (index 1) is a `DataCommand`. Only row 0
		 // of its table is read.
		 DataCommand dc = (DataCommand) req.commandAt(1);
		 DBTableModel condm = dc.getDbmodel();
		 // The flags `byperiod` and `bydate` enable filtering when they equal "1", and both
		 // filters can apply together. Because `equals` is called on them, each must be non-null.
		 String byperiod  = condm.getItemValue(0,"byperiod");
		 String saccyear  = condm.getItemValue(0,"saccyear");
		 String saccmonth = condm.getItemValue(0,"saccmonth");
		 String eaccyear  = condm.getItemValue(0,"eaccyear");
		 String eaccmonth = condm.getItemValue(0,"eaccmonth");
		 String sdate     = condm.getItemValue(0,"sdate");
		 String edate     = condm.getItemValue(0,"edate");
		 String bydate    = condm.getItemValue(0,"bydate");
		 //查询期初日期信息
         SqlSelect sh = new SqlSelect("t_sys_accountset");
         // Selects the current account set's row. Its `startyear` and `startmonth` columns are
         // read after the summary query.
         sh.addSelectcolumn("*");
         sh.where.addSubcond( new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
         //查询主子节点数据
		 SqlSelect sc = new SqlSelect("t_gl_reportcashflow_v");
		 sc.addSelectcolumn("*");
		 sc.where.addSubcond( new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
		 
		 if (byperiod.equals("1"))
		 {
		   // A period is encoded as year*100+month, so year 5, month 7 gives 507. Since a month is
		   // below 100, this number orders periods correctly: 507 < 510 < 601.
		   sc.where.addSubcond( new SqlWheresubcond("useaccmm",">=",DecimalHelper.add(DecimalHelper.multi(saccyear,"100",0),saccmonth,0),0));
		   sc.where.addSubcond( new SqlWheresubcond("useaccmm","<=",DecimalHelper.add(DecimalHelper.multi(eaccyear,"100",0),eaccmonth,0),0));
		 }
		 if (bydate.equals("1"))
		 {
		   sc.where.addSubcond( new SqlWheresubcond("credate",">=",sdate,2));
		   sc.where.addSubcond( new SqlWheresubcond("credate","<=",edate,2));
		 }
		 // Summary rows come back sorted by main cash-flow code, then by attached cash-flow code.
		 String [] ordercol = {"maincashflowcode","attcashflowcode"};
		 sc.orderAsc( ordercol );
		 try
		 {
		   DBTableModel cashdatadm = null;
		   cashdatadm = SqlExecHelper.doSelect(con,sc);
		   //得到期初日期
		   DBTableModel  saccdm  = SqlExecHelper.doSelect(con,sh);
		   // Reads row 0, so the account set row is expected to exist.
		   String  syear = saccdm.getItemValue(0,"startyear");
		   String  smonth = saccdm.getItemValue(0,"startmonth");  
		   //tp框架命令
		   DataCommand retdc1 = new DataCommand();
		   retdc1.setDbmodel(cashdatadm);
		   // The status string is added first, and the data tables follow in a fixed order:
		   // summary, then entries, then the optional opening data.
		   resp.addCommand(new StringCommand("+OK"));
		   resp.addCommand(retdc1);
		   //表体2
		   DBTableModel entrydm=getEntrydm(condm,userinfo,con);
		   DataCommand retdc2=new DataCommand();
		   retdc2.setDbmodel(entrydm);
		   resp.addCommand(retdc2);
		   //获得表体1 中的期初数据集
		   DBTableModel initdm = null;
		   initdm = getinitcash(syear,smonth,condm,userinfo,con);  
		   if (initdm != null)
		   {
		     //tp框架命令
		     DataCommand retdc3 = new DataCommand();
		     retdc3.setDbmodel(initdm);
		   	 resp.addCommand(retdc3);
		   }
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
	/**
	 * Returns null when the query starts after the account set's start period or start date.
	 * Otherwise it returns every opening row for the account set, sorted by currency id and then
	 * cash-flow code, with no period or date filter.
	 */
	protected   DBTableModel  getinitcash(String syear,String smonth,DBTableModel condm,TUserinfo userinfo,Connection con) throws SQLException
	{
	  DBTableModel initdm=null;
	  String byperiod  = condm.getItemValue(0,"byperiod");
	  String saccyear  = condm.getItemValue(0,"saccyear");
	  String saccmonth = condm.getItemValue(0,"saccmonth");
	 String eaccyear  = condm.getItemValue(0,"eaccyear");
	  String eaccmonth = condm.getItemValue(0,"eaccmonth");
	  String sdate     = condm.getItemValue(0,"sdate");
	  String edate     = condm.getItemValue(0,"edate");
	  String bydate    = condm.getItemValue(0,"bydate");
	  //查询起始期间晚于账套启用期间时不返回期初
	  String usemm=DecimalHelper.add(DecimalHelper.multi(saccyear,"100",0),saccmonth,0);
	  String tmpusemm=DecimalHelper.add(DecimalHelper.multi(syear,"100",0),smonth,0);
	  // Example: a start period of 501 and a query from 503 return null, while a query from 501
	  // (equal) goes on to load opening data. Because the date check sits in an else-if, it is
	  // skipped whenever `byperiod` is "1".
	  if (byperiod.equals("1") && DecimalHelper.comparaDecimal(usemm,tmpusemm)>0)
	  {
	  	return null;
	  }
	  else if(bydate.equals("1"))
	  {
	  	// Pads a one-digit month, so "3" becomes "03", giving the first day of the start month in
	  	// the form yyyy-MM-01.
	  	if(smonth.length()==1)
	  	{
	  		smonth="0"+smonth;
	  	}
	  	String tmpdate=syear+"-"+smonth+"-01";
//比较日期时去掉 "-"
	  	sdate=sdate.replace("-","");
	  	// With dashes removed, both dates become digit strings compared as numbers. This only
	  	// works if `sdate` uses the same year-month-day layout.
	  	tmpdate=tmpdate.replace("-","");
	  	// A start date after the first day of the start month means no opening data.
	  	if(DecimalHelper.comparaDecimal(sdate,tmpdate)>0)
	  	{
	  		return null;
	  	}
	  }
	 //查询期初信息（第1月的期初数）
    SqlSelect  sqlinit = new SqlSelect("t_gl_cashflow_init_v");
    sqlinit.addSelectcolumn("*");
    sqlinit.where.addSubcond( new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
    // Opening rows are ordered by currency id, then by cash-flow code.
    String [] ordercol = {"fmid","cashflowcode"};
    sqlinit.orderAsc( ordercol );
    try
    {
      initdm = SqlExecHelper.doSelect(con,sqlinit);
      return initdm;
    }
    catch (Exception e)
    {
      // Rolls back and rethrows as `SQLException` carrying only the message. The catch in
      // `process` then rolls back again and reports the error to the client.
      con.rollback();
      logger.error(e);
      throw new SQLException(e.getMessage());
    } 
	    
	}
	/**
	 * 表体2：凭证分录数据
	 */
	protected DBTableModel getEntrydm(DBTableModel condm,TUserinfo userinfo,Connection con)throws SQLException
	{
		DBTableModel entrydm=null;
		String byperiod  = condm.getItemValue(0,"byperiod");
		 String saccyear  = condm.getItemValue(0,"saccyear");
		 String saccmonth = condm.getItemValue(0,"saccmonth");
		 String eaccyear  = condm.getItemValue(0,"eaccyear");
		 String eaccmonth = condm.getItemValue(0,"eaccmonth");
		 String sdate     = condm.getItemValue(0,"sdate");
		 String edate     = condm.getItemValue(0,"edate");
		 String bydate    = condm.getItemValue(0,"bydate");
			 			 
	 	 
		 // Joins voucher entries (a) to account types (b) on `accounttypeid`. It keeps entries in
		 // the account set whose account type flag is not 606 and whose `profitflag` is 1; `nvl`
		 // turns a null flag into 0, which excludes it.
		 SqlJoinSelect sc=new SqlJoinSelect();
		 sc.addTable( new SqlTable("t_gl_voucherentry_v a"));
		 sc .addTable( new SqlTable("t_gl_accounttype b"));
		 sc.addSelectcolumn( "a.*" );
 		 sc.where.addJoincond( new SqlWhereJoincond( new SqlWherecolumn("a.accounttypeid"),new SqlWherecolumn( "b.accounttypeid"),true));
 		 sc.where.addSubcond( new SqlWheresubcond("a.accountsetid","=",userinfo.getAccountsetid(),0));
 		sc.where.addSubcond( new SqlWheresubcond("b.typeflag","<>","606",0));
 	     sc.where.addSubcond( new SqlWheresubcond("nvl(a.profitflag,0)","=","1",0));
		 //按期间查询
		 if (byperiod.equals("1"))
		 {
		   // The same year*100+month encoding as in `process`, but computed in SQL from each
		   // entry's own year and month.
		   sc.where.addSubcond( new SqlWheresubcond("a.accyear*100+a.accmonth",">=",DecimalHelper.add(DecimalHelper.multi(saccyear,"100",0),saccmonth,0),0));
		   sc.where.addSubcond( new SqlWheresubcond("a.accyear*100+a.accmonth","<=",DecimalHelper.add(DecimalHelper.multi(eaccyear,"100",0),eaccmonth,0),0));
		 }
		 if (bydate.equals("1"))
		 {
		   sc.where.addSubcond( new SqlWheresubcond("a.credate",">=",sdate,2));
		   sc.where.addSubcond( new SqlWheresubcond("a.credate","<=",edate,2));
		 }
		 // A NOT EXISTS subquery drops every entry belonging to a voucher that has any entry with
		 // `yprofitflag` 1. A null `yprofitflag` counts as 0.
		 SqlWhereExistsub sub = new SqlWhereExistsub();
		 SqlSelect subselect  = new SqlSelect("t_gl_voucherentry_v c");
		 subselect.column("1");
		 // Correlates the subquery to the outer row by voucher id.
		 subselect.where.addSubcond(new SqlWheresubcond("a.voucherid","=","c.voucherid",9));
		 subselect.where.addSubcond(new SqlWheresubcond("nvl(c.yprofitflag,0)","=","1",0));
		 sub.setNot(true);
		 sub.setSubSelect( subselect );
		 sc.where.addExistsub(sub);
		    try
		    {
		      entrydm=SqlExecHelper.doSelect(con,sc);
		      return entrydm;
		    }
		    catch (Exception e)
		    {
		      // Failures roll back and are rethrown to `process` as `SQLException`.
		      con.rollback();
		      logger.error(e);
		      throw new SQLException(e.getMessage());
		    } 
		
	}

}
