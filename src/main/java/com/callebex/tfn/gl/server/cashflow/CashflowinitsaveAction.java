/*
 * Saves the initial cash flow amounts for one fmid in the user's account set, replacing what was
 * stored before. After an account set check, setattrem deletes the existing t_gl_cashflow_init and
 * t_gl_cashflowinit_rem rows for that fmid. It also writes a rem row for each item whose code
 * contains "SATTMA". The client's rows are then stamped with fmid and accountsetid, marked new and
 * saved through saveDbmodel. Finally, setcashflowinitcheck replaces the t_gl_cashflow_check row
 * with four totals taken from the request. Everything is committed at the end or rolled back on
 * any exception, and the connection is closed in the finally block.
 */
package com.callebex.tfn.gl.server.cashflow;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlapiIF;
import com.callebex.tfnserver.common.AccountsetCheckService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;
import com.microsoft.sqlserver.jdbc.SQLServerException;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Category;

public class CashflowinitsaveAction extends ServerAction {
	
	Category logger = Category.getInstance(CashflowinitsaveAction.class);
	private static final String action_name = "总账.保存现金流量初始化";
	
	public CashflowinitsaveAction() {
		super(action_name);
	}

	@Override
	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent svrevent)
			throws Exception {
		
		// The request carries parameters at index 1 and the rows to save at index 2.
		ParamCommand pc = (ParamCommand)req.commandAt(1);
		DataCommand dcmd = (DataCommand)req.commandAt(2);
		DBTableModel savedm = dcmd.getDbmodel();
		String fmid = pc.getValue("fmid");
		String accountsetid = userinfo.getAccountsetid();
		
		try {
			// This check runs before any delete, so if it throws, nothing has been changed yet.
			AccountsetCheckService.onGLCheckout(con, accountsetid);
			// This call must come before saveDbmodel. It deletes the old t_gl_cashflow_init rows
			// for this fmid, so the client rows marked new below rebuild the full set rather than
			// updating existing rows.
			setattrem(pc, con,savedm,accountsetid);
			//新增的数据
			int count = savedm.getRowCount();
			if(count>0){
				for (int i = 0; i < count; i++) {
					savedm.setItemValue(i, "fmid",fmid);
					savedm.setItemValue(i, "accountsetid",accountsetid);
					// Every row is forced to STATUS_NEW whatever status it had on the client,
					// because its stored copy was already deleted in setattrem.
					savedm.setdbStatus(i, DBTableModel.STATUS_NEW);
				}
			}
			SqlapiIF api = SqlapiFactory.getDefault();
			ResultCommand resultcmd = api.saveDbmodel(con, savedm, "t_gl_cashflow_init", "t_gl_cashflow_init_v");
			// A non-zero result from saveDbmodel is turned into an exception, so the catch rolls
			// back the deletes and inserts made in setattrem.
			if(resultcmd.getResult()!=0)
				throw new Exception(resultcmd.getMessage());
			
			setcashflowinitcheck(pc,con,accountsetid);
			
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(resultcmd);
			// One commit covers the deletes, the rem inserts, the saved model and the check row.
			con.commit();
			
		} catch (Exception e) {
			con.rollback();
			logger.error("error", e);
			resp.addCommand(new StringCommand("-ERROR:"+e.getMessage()));
			// Errors reach the client only through the "-ERROR:" command, since this path also
			// returns 0.
			return 0;
		} finally {
			// The connection is closed here after the commit or rollback, so the caller cannot use
			// it after process returns.
			if (con != null)
				con.close();
		}
		
		return 0;
	}

	/**
	 * 设置不明活动附表余额
	 * @param pc
	 * @param con
	 * @param savedm
	 * @param accountsetid the logged-in user's account set
	 * @throws Exception
	 */
	protected void setattrem(ParamCommand pc,Connection con,DBTableModel savedm,String accountsetid)
			throws Exception {
		DBTableModel tmpmodel = null;
		int count = savedm.getRowCount();
		
		String fmid = pc.getValue("fmid");
		
		// Rows in both tables are deleted for the same accountsetid and fmid before any insert, so
		// items dropped from the client's list do not remain stored.
		SqlDelete delete = new SqlDelete();
		delete.table = new SqlTable("t_gl_cashflow_init");
		delete.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		delete.where.addSubcond(new SqlWheresubcond("fmid", "=", fmid, 0));
		SqlapiFactory.getDefault().execDelete(con, delete);
		
		SqlDelete sd = new SqlDelete();
		sd.table = new SqlTable("t_gl_cashflowinit_rem");
		sd.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		sd.where.addSubcond(new SqlWheresubcond("fmid", "=", fmid, 0));
		SqlapiFactory.getDefault().execDelete(con, sd);
		
		for (int i = 0; i < count; i++) {
			String rowcode = savedm.getItemValue(i, "cashflowcode");
			String rowname = savedm.getItemValue(i, "cashflowname");
			String amount = savedm.getItemValue(i, "amount");
			String foramount = savedm.getItemValue(i, "foramount");

			// A rem row is written only for codes containing "SATTMA" and only when fmid is
			// non-empty. cashflowcode must be non-null in every row, or indexOf throws and the
			// whole save is rolled back.
			if (rowcode.indexOf("SATTMA") >= 0
					&& fmid != null
					&& !fmid.equals("")
					&& (tmpmodel == null || tmpmodel.getRowCount() == 0)) {
				SqlInsert insert = new SqlInsert(); 
				insert.table = new SqlTable("t_gl_cashflowinit_rem");
				insert.columnvalue("cashflowcode",rowcode,1);
				insert.columnvalue("cashflowname",rowname,1);
				insert.columnvalue("FMID",fmid,0);
				insert.columnvalue("AMOUNT",amount,0);
				insert.columnvalue("FORAMOUNT",foramount,0);
				insert.columnvalue("ACCOUNTSETID",accountsetid,0);
				insert.columnvalue("seqid","t_gl_cashflowinit_rem_seq",3);
				// Only a SQLServerException from this insert is caught. The loop then goes on to
				// the next row, so one failed rem row does not abort the save, while other
				// exception types still propagate.
				try{
					SqlapiFactory.getDefault().execInsert(con, insert);	
				}catch(SQLServerException e){
					//插入失败时忽略
					System.out.println("aaaaaaaaaaaaaaaaaaaaaaaa");
				}
			}
		}	
	}

	/**
	 * 保存现金流量初始化校验数据
	 * @param pc
	 * @param con
	 * @param accountsetid the logged-in user's account set
	 * @throws Exception
	 */
	protected void setcashflowinitcheck(ParamCommand pc,Connection con,String accountsetid) throws Exception {
		// These request values are stored as follows: mairem as NETMONEY, attrem as ATTNETMONEY,
		// maiadd as ADDMONEY and attadd as ATTADDMONEY.
		String mairem = pc.getValue("mairem");
		String attrem = pc.getValue("attrem");
		String maiadd = pc.getValue("maiadd");
		String attadd = pc.getValue("attadd");
		String fmid = pc.getValue("fmid");
		
		// The existing check row for this fmid and account set is removed first, so repeated saves
		// replace the stored totals instead of adding more rows.
		SqlDelete delete = new SqlDelete();
		delete.table = new SqlTable("t_gl_cashflow_check");
		delete.where.addSubcond(new SqlWheresubcond("fmid", "=", fmid, 0));
		delete.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		SqlapiFactory.getDefault().execDelete(con, delete);

		SqlInsert insert = new SqlInsert();
		insert.table = new SqlTable("t_gl_cashflow_check");
		insert.columnvalue("SEQID","t_gl_cashflow_check_seq",3);
		insert.columnvalue("NETMONEY",mairem,0);
		insert.columnvalue("ATTNETMONEY",attrem,0);
		insert.columnvalue("ADDMONEY",maiadd,0);
		insert.columnvalue("ATTADDMONEY",attadd,0);
		insert.columnvalue("ACCOUNTSETID",accountsetid,0);
		insert.columnvalue("FMID",fmid,0);
		
		try{
			SqlapiFactory.getDefault().execInsert(con, insert);
		}catch(SQLException e){
			throw new Exception(e.getMessage(), e);
		}
	}
}
