/*
 * Clears the opening balance of one account balance row identified by the seqid in the request's
 * second command. It locks and reads the row and checks the account set's GL state. It then writes
 * "0" into every balance, movement, quantity and profit/loss column and calls
 * TAccountBalanceService.removeFalitBalance for that row's period, account and fmid. All of this
 * commits together on success (reply "+OK", return 0) or rolls back on any exception (reply
 * "-Error:" plus message, return -1).
 */
package com.callebex.tfn.gl.server.accountbalance.delete;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountBalanceService;
import com.callebex.tfnserver.common.AccountsetCheckService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class DeleteAccountingitemAction extends ServerAction {
	Category logger = Category.getInstance(DeleteAccountingitemAction.class);
	private static final String action_name = "GL:删除辅助核算期初余额";

	public DeleteAccountingitemAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent srvent)
			throws Exception {
		String seqid = ((StringCommand) req.commandAt(1)).getString();
		try {
			if (seqid == null || seqid.length() == 0) {
				throw new Exception("没有找到余额表记录！");
			}
			SqlSelect select = new SqlSelect("t_gl_accountbalance");
			select.addSelectcolumn("*");
			select.where("seqid", seqid);
			// The row is locked so that the period and account keys read here match the row being
			// zeroed.
			select.setForupdate(true);
			DBTableModel dm = SqlExecHelper.doSelect(con, select);
			// A missing row is not an error: nothing changes, the transaction is committed and
			// "+OK" is returned.
			if (dm != null && dm.getRowCount() > 0) {
				String accountsetid = userinfo.getAccountsetid();
				// The account-set check runs only once the row is found, unlike the
				// business-balance delete, which checks before reading.
				AccountsetCheckService.onGLCheckout(con, accountsetid);

				//1.先将期初余额数据值0
				String[] cols = { "beginbalance", "debit", "credit",
						"ytddebit", "ytdcredit", "endbalance", "fmbeginbalance",
						"fmdebit", "fmcredit", "ytdfmdebit", "ytdfmcredit",
						"fmendbalance", "beginqty", "debitqty", "creditqty",
						"ytddebitqty", "ytdcreditqty", "endqty", "profitloss",
						"fmprofitloss", "ytdprofitloss", "ytdfmprofitloss" };
				SqlUpdate update = new SqlUpdate();
				update.table = new SqlTable("t_gl_accountbalance");
				for (int i = 0; i < cols.length; i++) {
					// Values are set outright with columnvalue rather than added, so the old
					// amounts are dropped while the row itself remains.
					update.columnvalue(cols[i], "0", 0);
				}
				update.where("seqid", seqid);
				SqlapiFactory.getDefault().execUpdate(con, update);

				//清理无用的余额表记录
				String accyear = dm.getItemValue(0, "accyear");
				String accmonth = dm.getItemValue(0, "accmonth");
				String accountid = dm.getItemValue(0, "accountid");
				String fmid = dm.getItemValue(0, "fmid");

				// Cleanup runs after the zeroing update in the same transaction, so it sees the
				// zeroed row.
				TAccountBalanceService.removeFalitBalance(con, accountsetid,
						accyear, accmonth, accountid, fmid);

			}

			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			return 0;
		} catch (Exception e) {
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
	}
}
