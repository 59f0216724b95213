/*
 * Serves the attached-flow query by first generating missing t_gl_cashflow rows and then returning
 * the current data. It selects t_gl_tcashflow_v entries in the user's account set and requested
 * period or date range. An entry is kept when t_gl_cashflow has no row yet for its voucher and
 * account, and its voucher has an entry with profitflag 1. AttflowAccountSplit turns these entries
 * into rows that are saved to t_gl_cashflow. Getdatamodel then reads the attached-flow data and
 * GetGlaccount reads the non-leaf accounts. Both models follow +OK in the response, and everything
 * is committed once or rolled back.
 */
package com.callebex.tfn.gl.server.cashflow.attflowaccount;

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

public class AttflowAccountQryAction extends ServerAction {
	Category logger = Category.getInstance(getClass());
	private static final String action_name = "GL:附表项目查询";

	public AttflowAccountQryAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String tablename,
			ServerEvent svrevent) throws Exception {
		DataCommand dc = (DataCommand)req.commandAt(1);
		SqlSelect sc;
		DBTableModel entrymodel = null;
		DBTableModel condm = dc.getDbmodel();
		String byperiod = condm.getItemValue(0, "byperiod");
		String saccyear = condm.getItemValue(0, "saccyear");
		String saccmonth = condm.getItemValue(0, "saccmonth");
		String eaccyear = condm.getItemValue(0, "eaccyear");
		String eaccmonth = condm.getItemValue(0, "eaccmonth");
		
		String sdate = condm.getItemValue(0, "sdate");
		String edate = condm.getItemValue(0, "edate");
		String bydate = condm.getItemValue(0, "bydate");
		sc = new SqlSelect("t_gl_tcashflow_v");
		sc.addSelectcolumn("*");
		// Made a NOT EXISTS by setNot below, so voucher and account pairs already in t_gl_cashflow
		// are skipped and repeating the query does not save their rows again.
		SqlWhereExistsub sub = new SqlWhereExistsub();
		SqlSelect subselect = new SqlSelect("t_gl_cashflow b");
		
		subselect.column("1");
		
		subselect.where.addSubcond(new SqlWheresubcond("t_gl_tcashflow_v.voucherid", "=", "b.voucherid", 9));
		subselect.where.addSubcond(new SqlWheresubcond("t_gl_tcashflow_v.accountid", "=", "b.accountid", 9));
    	sub.setNot(true);
    	
    	// This EXISTS keeps every entry of a voucher in which any entry has profitflag 1, not only
    	// the flagged entries themselves.
    	SqlWhereExistsub sub1 = new SqlWhereExistsub();
		SqlSelect subselect1 = new SqlSelect("t_gl_tcashflow_v a");
		subselect1.column("distinct a.voucherid");
		subselect1.where.addSubcond(new SqlWheresubcond("t_gl_tcashflow_v.voucherid","="," a.voucherid",9));
		subselect1.where.addSubcond(new SqlWheresubcond("a.profitflag","=","1",0));
		// Filters on the view's useaccmm column against year*100+month, so year 1234 month 4 is
		// compared as 123404.
		if (byperiod.equals("1")) {
    		sc.where.addSubcond(new SqlWheresubcond("useaccmm", ">=", DecimalHelper.add(DecimalHelper.multi(saccyear, "100",0), saccmonth, 0), 0));
    		sc.where.addSubcond(new SqlWheresubcond("useaccmm", "<=", DecimalHelper.add(DecimalHelper.multi(eaccyear, "100",0), eaccmonth, 0), 0));
    		
    	}
    	// The date range is independent of the period range; if both flags are 1, both apply.
    	if (bydate.equals("1")) {
    		sc.where.addSubcond(new SqlWheresubcond("credate", ">=", sdate, 2));
    		sc.where.addSubcond(new SqlWheresubcond("credate", "<=", edate, 2));
    		
    	}
    	sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
		sub.setSubSelect(subselect);
		sub1.setSubSelect(subselect1);

		sc.where.addExistsub(sub);
		sc.where.addExistsub(sub1);
		// Sorting by voucher and then entry keeps each voucher's entries adjacent in the model
		// handed to AttflowAccountSplit.
		String[] ordercol = new String[2];
		
		ordercol[0] = "voucherid";
		ordercol[1] = "voucherentryid";
		sc.orderAsc(ordercol);
		
		try{
            //执行凭证查询。
			entrymodel = SqlExecHelper.doSelect(con, sc);
			AttflowAccountSplit spcash = new AttflowAccountSplit(entrymodel,userinfo,con);
			DBTableModel cashdm = spcash.Splitentry();
			// A null or empty split result skips the save, leaving t_gl_cashflow unchanged.
			if (cashdm!=null && cashdm.getRowCount()>0) {
				SqlExecHelper.doSave(con, cashdm, "t_gl_cashflow", "t_gl_cashflow");
			}
			// Read on the same connection after the save, so the returned data already includes
			// the rows inserted just above, before they are committed.
			DBTableModel cashdatadm = Getdatamodel(condm,userinfo,con);
			DBTableModel glaccountdm = GetGlaccount(userinfo,con);
			DataCommand retdc1 = new DataCommand();
            retdc1.setDbmodel(cashdatadm);
            DataCommand retdc2 = new DataCommand();
            retdc2.setDbmodel(glaccountdm);
            resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(retdc1);
			resp.addCommand(retdc2);
			// Commit comes only after both reads, so a failure in any step also rolls back the
			// newly saved cashflow rows.
			con.commit();
			return 0;
		}catch(Exception e){
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
			return -1;
		}
	}

	/**
	 * Reads the same period and date filters again from row 0 of condm. It selects
	 * t_gl_tcashflow_data_v rows of the account set with attflag 1 whose cashflag is 1, 2 or 3 or
	 * whose profitflag is 1, sorted by account code.
	 */
	protected DBTableModel Getdatamodel(DBTableModel condm,TUserinfo userinfo,Connection con) throws SQLException {
		String byperiod = condm.getItemValue(0, "byperiod");
		String saccyear = condm.getItemValue(0, "saccyear");
		String saccmonth = condm.getItemValue(0, "saccmonth");
		String eaccyear = condm.getItemValue(0, "eaccyear");
		String eaccmonth = condm.getItemValue(0, "eaccmonth");
		
		String sdate = condm.getItemValue(0, "sdate");
		String edate = condm.getItemValue(0, "edate");
		String bydate = condm.getItemValue(0, "bydate");
		DBTableModel dm = null;
		SqlSelect sc = new SqlSelect("t_gl_tcashflow_data_v");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
		sc.where.addSubcond(new SqlWheresubcond("nvl(attflag,0)","=","1", 0));
		// The four OR conditions sit in one group that is added as a single subcondition, so they
		// form one alternative set beside the account set, attflag and range conditions.
		SqlwhereCondgroup wheres = new SqlwhereCondgroup();
		
		SqlWhereORsubcond cond = new SqlWhereORsubcond("cashflag","=","1",0);
		wheres.addCond(cond);
		cond = new SqlWhereORsubcond("cashflag","=","2",0);
		wheres.addCond(cond);
		cond = new SqlWhereORsubcond("cashflag","=","3",0);
		wheres.addCond(cond);
		
		// nvl makes a null profitflag count as 0, so such rows pass only through the cashflag
		// alternatives.
		cond = new SqlWhereORsubcond("nvl(profitflag,0)","=","1",0);
		wheres.addCond(cond);

		sc.where.addSubcond(wheres);
		
		if (byperiod.equals("1")) {
    		sc.where.addSubcond(new SqlWheresubcond("useaccmm", ">=", DecimalHelper.add(DecimalHelper.multi(saccyear, "100",0), saccmonth, 0), 0));
    		sc.where.addSubcond(new SqlWheresubcond("useaccmm", "<=", DecimalHelper.add(DecimalHelper.multi(eaccyear, "100",0), eaccmonth, 0), 0));
    		
    	}
    	if (bydate.equals("1")) {
    		sc.where.addSubcond(new SqlWheresubcond("credate", ">=", sdate, 2));
    		sc.where.addSubcond(new SqlWheresubcond("credate", "<=", edate, 2));
    		
    	}
		
		String[] ordercol = new String[1];		
		ordercol[0] = "accountcode";
		
		sc.orderAsc(ordercol);
		try{
			dm = SqlExecHelper.doSelect(con, sc);
			return dm;
		}catch(Exception e){
			con.rollback();
			logger.error(e);
			throw new SQLException(e.getMessage());
		}
		
	}
	
	/**
	 * Returns the account set's accounts whose isleaf is not 1, with nvl counting a null isleaf as
	 * not a leaf, ordered by account code.
	 */
	protected DBTableModel GetGlaccount(TUserinfo userinfo,Connection con) throws SQLException {
		
		DBTableModel glaccountdm = null;
		SqlSelect sc = new SqlSelect("t_gl_account");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
		sc.where.addSubcond(new SqlWheresubcond("nvl(isleaf,0)", "<>", "1", 0));	
		
		String[] ordercol = new String[1];		
		ordercol[0] = "accountcode";
		
		sc.orderAsc(ordercol);
		try{
			glaccountdm = SqlExecHelper.doSelect(con, sc);
			return glaccountdm;
		}catch(Exception e){
			con.rollback();
			logger.error(e);
			throw new SQLException(e.getMessage());
		}
		
	}
}
