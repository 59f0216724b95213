/*
 * Deletes one business-accounting opening balance row, identified by the seqid sent as the
 * request's second command, and backs its amounts out of the matching account balance row. On one
 * connection it checks the account set's GL state, then locks and reads the business row, then
 * deletes it. It then finds the account balance row by period, account, fmid and eleven dimension
 * columns, applies the negated amounts there, and lets TAccountBalanceService.removeFalitBalance
 * tidy that account's rows. Any exception rolls everything back and returns -1 with an "-Error:"
 * reply; success commits and returns 0 with "+OK".
 */
package com.callebex.tfn.gl.server.accountbalance.delete;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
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

public class DeleteAccountingbusiAction extends ServerAction {
	Category logger = Category.getInstance(DeleteAccountingbusiAction.class);
	private static final String action_name = "GL:删除业务核算期初余额";

	public DeleteAccountingbusiAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent srvent)
			throws Exception {
		// This read sits outside the try, so a failure here goes to the caller instead of
		// producing an "-Error:" reply.
		String seqid = ((StringCommand) req.commandAt(1)).getString();
		try {
			if (seqid == null || seqid.length() == 0) {
				throw new Exception("没有找到业务余额表记录！");
			}
			String accountsetid = userinfo.getAccountsetid();
			// The check runs before anything is read or changed, and it uses the account set from
			// userinfo.
			AccountsetCheckService.onGLCheckout(con, accountsetid);

			SqlSelect select = new SqlSelect("t_gl_busibalance");
			select.addSelectcolumn("*");
			select.where("seqid", seqid);
			// The row is read FOR UPDATE so its values stay fixed between this read, the delete
			// and the back-out below.
			select.setForupdate(true);

			DBTableModel busidm = SqlExecHelper.doSelect(con, select);
			if (busidm == null || busidm.getRowCount() == 0) {
				throw new Exception("没有找到业务余额表记录！");
			}

			SqlDelete delete = new SqlDelete();
			delete.table = new SqlTable("t_gl_busibalance");
			delete.where("seqid", seqid);
			// The whole row was already copied into busidm, so its values stay usable after the
			// delete.
			SqlapiFactory.getDefault().execDelete(con, delete);

			// These are the dimension columns on which the business row and the account balance
			// row must agree.
			String[] cols = { "deptid", "companyid", "employeeid", "projectid",
					"goodsid", "ext1id", "ext2id", "ext3id", "ext4id",
					"ext5id", "ext6id" };

			select = new SqlSelect("t_gl_accountbalance");
			select.addSelectcolumn("seqid");
			// The account set here comes from the business row itself, not from userinfo.
			select.where("accountsetid", busidm
					.getItemValue(0, "accountsetid"));
			select.where("accyear", busidm.getItemValue(0, "accyear"));
			select.where("accmonth", busidm.getItemValue(0, "accmonth"));
			select.where("accountid", busidm.getItemValue(0, "accountid"));
			select.where("fmid", busidm.getItemValue(0, "fmid"));
			String itemid = "";
			for (int i = 0; i < cols.length; i++) {
				itemid = busidm.getItemValue(0, cols[i]);
				if (itemid != null && itemid.length() != 0) {
					select.where(cols[i], itemid);
				} else {
					// An empty dimension on the business row matches balance rows where that
					// column is null or 0; for example, an empty projectid adds nvl(projectid,0) =
					// '0'.
					select.where("nvl(" + cols[i] + ",0)", "0");
				}
			}
			DBTableModel dm = SqlExecHelper.doSelect(con, select);
			// If no balance row matches, nothing is backed out, but the delete is still committed.
			// Only the first matching row is used.
			if (dm != null && dm.getRowCount() > 0) {
				String balanceseqid = dm.getItemValue(0, "seqid");

				String[] subcols = { "beginbalance", "endbalance",
						"fmbeginbalance", "fmendbalance", "beginqty", "endqty" };
				String[] subcols2 = { "debit", "credit", "fmdebit", "fmcredit",
						"debitqty", "creditqty", "profitloss", "fmprofitloss" };
				SqlUpdate update = new SqlUpdate();
				update.table = new SqlTable("t_gl_accountbalance");
				for (int i = 0; i < subcols.length; i++) {
					// Each opening or closing column gets 0 minus the business row's value of that
					// same column, passed to columnaddvalue; for example, beginbalance 200 gives
					// -200.
					update.columnaddvalue(subcols[i], DecimalHelper.sub("0",
							busidm.getItemValue(0, subcols[i]), 10), 0);
				}
				for (int i = 0; i < subcols2.length; i++) {
					// Movement columns use the business row's year-to-date value, not its period
					// value: with ytddebit 150, both debit and ytddebit receive -150.
					update.columnaddvalue(subcols2[i],
							DecimalHelper.sub("0", busidm.getItemValue(0, "ytd"
									+ subcols2[i]), 10), 0);
					update.columnaddvalue("ytd" + subcols2[i],
							DecimalHelper.sub("0", busidm.getItemValue(0, "ytd"
									+ subcols2[i]), 10), 0);
				}
				update.where("seqid", balanceseqid);
				SqlapiFactory.getDefault().execUpdate(con, update);

				//清理无用的余额表记录
				String accyear = busidm.getItemValue(0, "accyear");
				String accmonth = busidm.getItemValue(0, "accmonth");
				String accountid = busidm.getItemValue(0, "accountid");
				String fmid = busidm.getItemValue(0, "fmid");
				// Runs with userinfo's account set and the business row's year, month, account and
				// fmid, after the update so it sees the backed-out amounts.
				TAccountBalanceService.removeFalitBalance(con, accountsetid,
						accyear, accmonth, accountid, fmid);
			}

			// The commit comes only after the delete, update and cleanup have all succeeded, so
			// they take effect together.
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			return 0;
		} catch (Exception e) {
			// The rollback undoes the delete and any update before the error is reported.
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
	}
}
