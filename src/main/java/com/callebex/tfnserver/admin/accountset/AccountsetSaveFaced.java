/*
 * Handles the two account-set commands as transaction jobs through execTransaction. process
 * therefore returns at once with a transaction id, and the job's answer becomes the transaction's
 * final response; a thrown exception becomes "-Error:" after a rollback. save fills in missing ids
 * and the period count of new rows and saves t_sys_accountset. impDefault adds only the default
 * parameters the account set does not yet have.
 */
package com.callebex.tfnserver.admin.accountset;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.base.systemop.sysparam.DefaultSysparam;
import com.callebex.tfnserver.TfnDbprocess;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;

/**
 * The account sets (t_sys_accountset) as the administration saves them, long jobs both: SYS:保存帐套 saves the
 * changed rows (a new one takes its id from t_sys_accountset_seq, and 12 periods), SYS:引入缺省数据 gives an account set the
 * default system parameters it lacks (DefaultSysparam's file).
 */
public class AccountsetSaveFaced extends TfnDbprocess {
	public int process(final TUserinfo userinfo, final ClientRequest req, ServerResponse resp) throws Exception {
		final String command = req.getCommand();
		// Any other command runs a job that adds nothing to jobresp.
		execTransaction(new TransactionJob() {
			public void exec(Connection con, int transactionid, ServerResponse jobresp) throws Exception {
				if (command.equals("SYS:保存帐套")) {
					save(con, ((DataCommand) req.commandAt(1)).getDbmodel(), jobresp);
				} else if (command.equals("SYS:引入缺省数据")) {
					impDefault(con, transactionid, ((ParamCommand) req.commandAt(1)).getValue("accountsetid"), jobresp);
				}
			}
		}, resp);
		return 0;
	}

	void save(Connection con, DBTableModel dm, ServerResponse resp) throws Exception {
		int idcol = dm.getColumnindex("accountsetid");
		// Without an accountsetid column the rows are saved as they are.
		if (idcol >= 0) {
			// Marks accountsetid as the key column for doSave.
			dm.getDBColumnDisplayInfo("accountsetid").setIspk(true);
			for (int r = 0; r < dm.getRowCount(); r++) {
				// Only new rows with an empty id take the next sequence value; a new row that
				// already has an id keeps it.
				if (dm.getRecordThunk(r).getDbstatus() == DBTableModel.STATUS_NEW && dm.getItemValue(r, idcol).length() == 0) {
					dm.setItemValue(r, idcol,
							SequenceService.getSequence(con, "t_sys_accountset_seq", "t_sys_accountset", "accountsetid"));
				}
				// 期间数: 12 until 会计期间 sets the periods (the servers read 12 when it is not 13)
				if (dm.getRecordThunk(r).getDbstatus() == DBTableModel.STATUS_NEW && "".equals(dm.getItemValue(r, "isthirteenperiod"))) {
					dm.setItemValue(r, "isthirteenperiod", "12");
				}
			}
		}
		ResultCommand rc = SqlExecHelper.doSave(con, dm, "t_sys_accountset", null);
		// Commits only when the result is 0, but the answer is "+OK" plus the ResultCommand either
		// way, so the client must read the result to know whether the save happened.
		if (rc.getResult() == 0) {
			con.commit();
		} else {
			con.rollback();
		}
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(rc);
	}

	void impDefault(Connection con, int transactionid, String accountsetid, ServerResponse resp) throws Exception {
		// An unknown account set throws, and execTransaction turns that into a rollback and an
		// "-Error:" answer.
		if (select(con, "select accountsetid from t_sys_accountset where accountsetid = ?", accountsetid).getRowCount() == 0) {
			throw new Exception("没有找到账套信息！");
		}
		DBTableModel params = DefaultSysparam.genSystemParam(accountsetid);
		if (params == null) {
			throw new Exception("读取缺省系统参数失败");
		}
		DBTableModel has = select(con, "select paramcode from t_sys_param where accountsetid = ?", accountsetid);
		// The loop runs backwards so that removeRow never shifts a row not yet checked. For
		// example, removing row 3 and then row 2 leaves rows 0 and 1 where they were.
		for (int r = params.getRowCount() - 1; r >= 0; r--) {
			if (has.searchColumnvalue("paramcode", params.getItemValue(r, "paramcode")) >= 0) {
				params.removeRow(r);
			}
		}
		// The count is taken after filtering; for example, 40 defaults of which 35 already exist
		// report "引入缺省系统参数5个".
		TransactionManager.getInstance().appendMessage(transactionid, "引入缺省系统参数" + params.getRowCount() + "个");
		SqlExecHelper.doSave(con, params, "t_sys_param", null);
		con.commit();
		resp.addCommand(new StringCommand("+OK"));
	}
}
