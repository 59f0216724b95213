/*
 * Splits the entries of vouchers that touch cash accounts into cash flow rows, saves those rows,
 * and sends the cash flow data and the account list back to the client. process reads the filters
 * from the client's condition row and selects entries from t_gl_tcashflow_v that have no main cash
 * flow rows yet. It hands those entries to TcashflowSplit and saves the result to t_gl_cashflow.
 * Only then does it read the data view through Getdatamodel, so the rows just saved on the same
 * connection are part of the answer. All work shares the caller's connection and is committed once
 * at the end, or rolled back on any failure.
 */
package com.callebex.tfn.gl.server.cashflow.tcashflow;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWhereExistsub;
import com.callebex.sqlserver.sqlapi.SqlWhereORsubcond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlwhereCondgroup;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Category;

/**
 *   GL:T型账户查询
 */
public class TcashflowQryAction extends ServerAction{
	Category logger = Category.getInstance(this.getClass());
    //ACTION名称
    private static final String action_name = "GL:T型账户查询";
    public TcashflowQryAction(){
        super(action_name);    	
    }
    
    //拆分尚未生成现金流量的分录并保存，返回T型账户数据和科目
	public int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, String tablename, ServerEvent svrevent) throws Exception {

		//取得查询条件，数据编号为1
		DataCommand  dc=(DataCommand)req.commandAt(1);
		// All filter values come from the first row of the condition model. The flags byperiod,
		// bydate and onecashaccount turn a filter on only when they equal "1".
		DBTableModel condm = dc.getDbmodel();
		String byperiod = condm.getItemValue(0, "byperiod");  //是否按期间
		
		String saccyear = condm.getItemValue(0,"saccyear");
		String saccmonth = condm.getItemValue(0,"saccmonth");
		String eaccyear = condm.getItemValue(0,"eaccyear");
		String eaccmonth = condm.getItemValue(0,"eaccmonth");
		
		String sdate = condm.getItemValue(0, "sdate");
		String edate = condm.getItemValue(0, "edate");
		String bydate = condm.getItemValue(0, "bydate");
		String allcashaccount = condm.getItemValue(0, "allcashaccount");
		String onecashaccount = condm.getItemValue(0,"onecashaccount");
		String accountcode = condm.getItemValue(0,"accountcode");
		
		
		//查询某个条件的分录
		SqlSelect sc = new SqlSelect("t_gl_tcashflow_v");
		
		sc.addSelectcolumn("*");
		
		// NOT EXISTS part: drops an entry when t_gl_cashflow already holds a row for the same
		// voucher and account whose MAINFLAG is set, so already split entries are not split again.
		SqlWhereExistsub sub = new SqlWhereExistsub();
        SqlSelect subselect = new SqlSelect("t_gl_cashflow b");
        subselect.column("1");
        subselect.where.addSubcond(new SqlWheresubcond("t_gl_tcashflow_v.voucherid","=","b.voucherid",9));
        subselect.where.addSubcond(new SqlWheresubcond("t_gl_tcashflow_v.accountid","=","b.accountid",9));
        // The right-hand text appends the MAINFLAG test to the 1 = 1 comparison.
        subselect.where.addSubcond(new SqlWheresubcond("1", "=", "1 and b.MAINFLAG is not null", 9));
		sub.setNot(true);
		
		// EXISTS part: keeps every entry of a voucher that has at least one row with cashflag 1, 2
		// or 3. This way the splitter gets the cash entries together with their counterparts from
		// the same voucher.
		SqlWhereExistsub sub1 = new SqlWhereExistsub();
		SqlSelect subselect1 = new SqlSelect("t_gl_tcashflow_v a");
		subselect1.column("distinct a.voucherid");
		subselect1.where.addSubcond(new SqlWheresubcond("t_gl_tcashflow_v.voucherid","="," a.voucherid",9));
		
		//条件分组
		SqlwhereCondgroup wheres = new SqlwhereCondgroup();
		SqlWhereORsubcond cond = new SqlWhereORsubcond("a.cashflag","=","1",0);
		wheres.addCond(cond);
		cond = new SqlWhereORsubcond("a.cashflag","=","2",0);
		wheres.addCond(cond);
		cond = new SqlWhereORsubcond("a.cashflag","=","3",0);
		wheres.addCond(cond);
		
		subselect1.where.addSubcond(wheres);
		
		// The prefix match is on the same row as the cashflag test. It restricts the result to
		// vouchers whose cash row has an account code starting with accountcode, which includes
		// child codes.
		if(onecashaccount.equals("1")){
			subselect1.where.addSubcond(new SqlWheresubcond("a.accountcode","like",accountcode+"%",1));
		}
		
		// Compares useaccmm with year * 100 + month, computed at scale 0. For example, month 7 of
		// year Y gives Y*100+7. Both bounds are inclusive.
		if(byperiod.equals("1")){
			sc.where.addSubcond( new SqlWheresubcond("useaccmm",">=",DecimalHelper.add(DecimalHelper.multi(saccyear,"100",0),saccmonth,0),0) );
			sc.where.addSubcond( new SqlWheresubcond("useaccmm","<=",DecimalHelper.add(DecimalHelper.multi(eaccyear,"100",0),eaccmonth,0),0) );		
		}
		// Inclusive date range on credate. It can be active together with the period range.
		if(bydate.equals("1")){
			sc.where.addSubcond( new SqlWheresubcond("credate",">=",sdate,2) );
			sc.where.addSubcond( new SqlWheresubcond("credate","<=",edate,2) );		
		}
		sc.where.addSubcond( new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
		
		//查询不存在现金流量分录的分录
		sub.setSubSelect( subselect );
		sub1.setSubSelect( subselect1);
		sc.where.addExistsub( sub );
		sc.where.addExistsub( sub1 );
		// Sorting by voucher and then by entry fixes the row order inside each voucher, which
		// decides the order in which counterparts are allocated.
		String [] ordercol = new String[]{ "voucherid","voucherentryid"};
		sc.orderAsc(ordercol);
		try {
			DBTableModel entrymodel = null;
			entrymodel = SqlExecHelper.doSelect(con,sc);
			
			// While allocating, the splitter also writes splitamount back into entrymodel. Only
			// the model it returns is saved.
			TcashflowSplit spcash = new  TcashflowSplit(entrymodel,userinfo,con);
			DBTableModel cashdm = spcash.Splitentry();
			// Splitentry returns null when there are no entries, and a model with no rows when
			// nothing could be matched. In both cases nothing is saved.
			if(cashdm!=null && cashdm.getRowCount()>0)
			{
				SqlExecHelper.doSave(con, cashdm, "t_gl_cashflow", "t_gl_cashflow");
			}
			
			DBTableModel cashdatadm = Getdatamodel(condm, userinfo, con);
			DBTableModel glaccountdm = GetGlaccount(userinfo, con);
	        
	        DataCommand retdc1 = new DataCommand();
			retdc1.setDbmodel( cashdatadm );
			DataCommand retdc2 = new DataCommand();
			retdc2.setDbmodel( glaccountdm );
			resp.addCommand( new StringCommand("+OK") );
	        resp.addCommand( retdc1 );
	        resp.addCommand( retdc2 );
			// This is the only commit. The saved split rows become permanent only if both reads
			// after the save also succeed.
			con.commit();
			return 0;			
		} catch (Exception e) {
			// Also undoes the saved split rows, then reports the message as "-Error:" text with
			// return code -1.
			con.rollback();
			logger.error( e );
			resp.addCommand(new StringCommand("-Error:" + e.getMessage() ));
			return -1;
		}		
	}

	
	
	
	/**
	 * Applies the same period, date and account-set filters as process, but to
	 * t_gl_tcashflow_data_v. Here the account prefix is tested directly on each row, and only rows
	 * with mainflag 1 are kept; nvl turns a null mainflag into 0, so those rows are dropped. On
	 * failure it rolls back the connection and rethrows the message as an SQLException.
	 */
	protected DBTableModel Getdatamodel(DBTableModel condm,TUserinfo userinfo,Connection con) throws SQLException{
		
		String byperiod = condm.getItemValue(0, "byperiod");  //是否按期间
		
		String saccyear = condm.getItemValue(0,"saccyear");
		String saccmonth = condm.getItemValue(0,"saccmonth");
		String eaccyear = condm.getItemValue(0,"eaccyear");
		String eaccmonth = condm.getItemValue(0,"eaccmonth");
		
		String sdate = condm.getItemValue(0, "sdate");
		String edate = condm.getItemValue(0, "edate");
		String bydate = condm.getItemValue(0, "bydate");
		String allcashaccount = condm.getItemValue(0, "allcashaccount");
		String onecashaccount = condm.getItemValue(0,"onecashaccount");
		String accountcode = condm.getItemValue(0,"accountcode");
		
	    DBTableModel dm = null;
	    SqlSelect sc = new SqlSelect("t_gl_tcashflow_data_v");
		sc.addSelectcolumn("*");
		sc.where.addSubcond( new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
		sc.where.addSubcond( new SqlWheresubcond("nvl(mainflag,0)","=","1",0));
		if(onecashaccount.equals("1")){
			sc.where.addSubcond( new SqlWheresubcond("accountcode","like",accountcode+"%",1));
		}
		if(byperiod.equals("1")){
			sc.where.addSubcond( new SqlWheresubcond("useaccmm",">=",DecimalHelper.add(DecimalHelper.multi(saccyear,"100",0),saccmonth,0),0) );
			sc.where.addSubcond( new SqlWheresubcond("useaccmm","<=",DecimalHelper.add(DecimalHelper.multi(eaccyear,"100",0),eaccmonth,0),0) );		
		}
		if(bydate.equals("1")){
			sc.where.addSubcond( new SqlWheresubcond("credate",">=",sdate,2) );
			sc.where.addSubcond( new SqlWheresubcond("credate","<=",edate,2) );		
		}
		
		// Sorted by counterpart direction, then by counterpart account code.
		String [] ordercol = new String[]{"todirc","toaccountcode"};
		sc.orderAsc( ordercol ); 
		try {
			dm = SqlExecHelper.doSelect(con,sc);
			return dm;
		}catch(Exception e) {
			con.rollback();
			logger.error( e );
			throw new SQLException(e.getMessage());
		}	
	}
	
	/**
	 * Lists the account set's accounts whose isleaf is not "1", ordered by code. On failure it
	 * rolls back and rethrows the same way as Getdatamodel.
	 */
	protected DBTableModel GetGlaccount(TUserinfo userinfo,Connection con) throws SQLException
	{
	   DBTableModel glaccountdm = null;
	
	   SqlSelect sc = new SqlSelect("t_gl_account");
	   sc.addSelectcolumn("*");
	   sc.where.addSubcond( new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
	   sc.where.addSubcond( new SqlWheresubcond("isleaf","<>","1",0));
	   
	   String [] ordercol = new String[]{"accountcode"};
	   sc.orderAsc( ordercol ); 
	   try {
			glaccountdm = SqlExecHelper.doSelect(con,sc);
			return glaccountdm;
		}catch(Exception e) {
			con.rollback();
			logger.error( e );
			throw new SQLException(e.getMessage());
		}	
	}
	
	
}
