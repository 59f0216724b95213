/*
 * Serves a query over the t_gl_exadjustment_v view for the user's account set. It filters by an
 * optional account code range, a required year-month range and an optional fmid. The filter values
 * come from the first row of the DataCommand at request index 1, and that same command object is
 * sent back holding the result after a "+OK" string command. Any failure rolls back the
 * connection, answers with an "-Error:" message and returns -1.
 */
package com.callebex.tfn.gl.server.exadjustment;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class AdjustHistoryAction extends ServerAction {
	Category logger = Category.getInstance(AdjustHistoryAction.class);
	private static final String action_name = "总账.查询期末调汇表";
	
	public AdjustHistoryAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent event)
			throws Exception {
		// The incoming model is replaced by the query result at setDbmodel below, so it is read
		// only for its filter row.
		DataCommand dc = (DataCommand) req.commandAt(1);
		DBTableModel dm = dc.getDbmodel();
		try {
			String accountcode1 = dm.getItemValue(0, "accountcode1");
			String accountcode2 = dm.getItemValue(0, "accountcode2");
			String accyear1 = dm.getItemValue(0, "accyear1");
			String accyear2 = dm.getItemValue(0, "accyear2");
			String accmonth1 = dm.getItemValue(0, "accmonth1");
			String accmonth2 = dm.getItemValue(0, "accmonth2");
			String fmid = dm.getItemValue(0, "fmid");
			// Year and month are folded into one comparable number, year times 100 plus month.
			// With year 10, month 12 gives 1012 and month 1 of year 11 gives 1101, so a range
			// keeps its order across a year end.
			String logicmm1=DecimalHelper.add(DecimalHelper.multi(accyear1,"100", 0), accmonth1,0);
			String logicmm2=DecimalHelper.add(DecimalHelper.multi(accyear2,"100", 0), accmonth2,0);
			
			SqlSelect select = new SqlSelect("t_gl_exadjustment_v");
			select.addSelectcolumn("*");
			select.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
					userinfo.getAccountsetid(), 0));
			// The account code bounds are inclusive, and each one is applied only when given, so
			// either end of the range may be left open.
			if (accountcode1 != null && accountcode1.length() > 0)
				select.where.addSubcond(new SqlWheresubcond("accountcode", ">=",
						accountcode1, 1));
			if (accountcode2 != null && accountcode2.length() > 0)
				select.where.addSubcond(new SqlWheresubcond("accountcode", "<=",
						accountcode2, 1));
			
			select.where.addSubcond(new SqlWheresubcond("logicmm",
					">=", logicmm1, 0));
			select.where.addSubcond(new SqlWheresubcond("logicmm",
					"<=", logicmm2, 0));
			
			if (fmid!= null && fmid.length() > 0)
				select.where.addSubcond(new SqlWheresubcond("fmid",
						"=", fmid, 0));
			
			// Sorting by period first, then by account, fmid and seqid, keeps each account's
			// entries together and in sequence within a month.
			select.orderAsc(new String[] { "accyear", "accmonth", "accountid",
					"fmid", "seqid" });
			
			dm = SqlExecHelper.doSelect(con, select);
			dc.setDbmodel(dm);
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(dc);
			// The commit follows a read-only select, ending the transaction on the connection
			// before the method returns 0.
			con.commit();
		} catch (Exception e) {
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
		return 0;
	}
	

}
