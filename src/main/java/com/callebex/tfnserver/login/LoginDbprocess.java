/*
 * Handles the session commands inside one exec callback, dispatching on the command text and
 * reading the request's command at index 1 (and 2 when account sets are saved). Replies are "+OK"
 * or "-Error:..." strings. Expected failures, such as a wrong password or a missing period, are
 * answered rather than thrown. getAccountsets is shared by login, setPeriod and the operator
 * query, so the rule that a system operator sees every account set lives in one place. Command
 * text matching no branch adds nothing to resp.
 */
package com.callebex.tfnserver.login;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.tfnserver.TfnDbprocess;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;
import java.util.UUID;

/**
 * The session commands: the login, the accounting period of a date, the session's account set and period,
 * the password, and the account sets of an operator.
 */
public class LoginDbprocess extends TfnDbprocess {
	/**
	 * Callers append their own alias, condition and order to this base query.
	 */
	static final String ACCOUNTSETSQL = "select * from t_sys_accountset";

	public int process(final TUserinfo userinfo, final ClientRequest req, final ServerResponse resp) throws Exception {
		final String command = req.getCommand();
		exec(new CallbackIF() {
			public void exec(Connection con) throws Exception {
				if (command.equals("tfn:操作员登录")) {
					login(con, ((DataCommand) req.commandAt(1)).getDbmodel(), resp);
				} else if (command.equals("tfn:查询日期对应的会计期")) {
					ParamCommand pc = (ParamCommand) req.commandAt(1);
					queryPeriod(con, pc.getValue("accountsetid"), pc.getValue("operatedate"), "1".equals(pc.getValue("islogin")), resp);
				} else if (command.equals("tfn:设置账套会计期")) {
					setPeriod(con, userinfo, ((DataCommand) req.commandAt(1)).getDbmodel(), resp);
				} else if (command.equals("tfn:修改密码")) {
					ParamCommand pc = (ParamCommand) req.commandAt(1);
					changePassword(con, pc.getValue("operatorid"), pc.getValue("oldpassword"), pc.getValue("newpassword"), resp);
				} else if (command.equals("tfn:查询所有账套")) {
					respOK(resp, select(con, ACCOUNTSETSQL + " order by accountsetid"));
				} else if (command.equals("tfn:查询操作员的账套")) {
					// Without a second command an empty parameter set is used; a missing source or
					// source "1" asks for one operator's account sets.
					ParamCommand pc = req.getCommandcount() > 1 ? (ParamCommand) req.commandAt(1) : new ParamCommand();
					String source = pc.getValue("source");
					if (source != null && !source.equals("1")) {
						// a group's rights are set on every account set
						respOK(resp, select(con, ACCOUNTSETSQL + " order by accountsetid"));
					} else {
						respOK(resp, getAccountsets(con, pc.getValue("operatorid")));
					}
				} else if (command.equals("tfn:保存操作员的账套")) {
					saveAccountsets(con, ((DataCommand) req.commandAt(1)).getDbmodel(),
							((ParamCommand) req.commandAt(2)).getValue("operatorid"), resp);
				}
			}
		}, resp);
		return 0;
	}

	/** The account sets the operator may use: all of them for a system operator. */
	public static DBTableModel getAccountsets(Connection con, String operatorid) throws Exception {
		// System operators skip the link table t_sys_operator_accountset entirely.
		if (isSysoperator(con, operatorid)) {
			return select(con, ACCOUNTSETSQL + " order by accountsetid");
		}
		// Using exists returns each account set once, even when the link table holds several rows
		// for the same operator and set.
		return select(con, ACCOUNTSETSQL + " a where exists (select 1 from t_sys_operator_accountset b"
				+ " where b.accountsetid = a.accountsetid and b.operatorid = ?) order by accountsetid", operatorid);
	}

	/**
	 * Checks the operator code and password (stored as typed) and answers "+OK", Param{authstring},
	 * Data(the operator), Data(the account sets the operator may use).
	 */
	void login(Connection con, DBTableModel logindm, ServerResponse resp) throws Exception {
		String operatorcode = logindm.getItemValue(0, "operatorcode");
		String password = logindm.getItemValue(0, "password");
		DBTableModel operatordm = select(con, "select operatorid, operatorcode, operatorname, accgrpid, usestatus, password"
				+ " from t_sys_operator where operatorcode = ?", operatorcode);
		if (operatordm.getRowCount() == 0) {
			resp.addCommand(new StringCommand("-Error:操作员" + operatorcode + "不存在"));
			return;
		}
		// A null password in the request is compared as "". The stopped check comes after this
		// one, so a stopped operator who gives a wrong password gets the password error.
		if (!operatordm.getItemValue(0, "password").equals(password == null ? "" : password)) {
			resp.addCommand(new StringCommand("-Error:密码错误"));
			return;
		}
		if (operatordm.getItemValue(0, "usestatus").equals("0")) {
			resp.addCommand(new StringCommand("-Error:操作员" + operatorcode + "已停用"));
			return;
		}
		// The password is blanked in the model before the row goes into the response, and the
		// row's status is reset to saved after that change.
		operatordm.setItemValue(0, "password", "");
		operatordm.setdbStatus(0, DBTableModel.STATUS_SAVED);
		// The authstring is a fresh random UUID on each login; here it is only sent, not stored.
		respParam(resp, "authstring", UUID.randomUUID().toString());
		DataCommand dc = new DataCommand();
		dc.setDbmodel(operatordm);
		resp.addCommand(dc);
		dc = new DataCommand();
		dc.setDbmodel(getAccountsets(con, operatordm.getItemValue(0, "operatorid")));
		resp.addCommand(dc);
	}

	/**
	 * "+OK", Data(accyear, accmonth, begindate, enddate) of the period the date lies in, no row when none.
	 * At the login (islogin) enddate is the date the session works at: the date asked.
	 */
	void queryPeriod(Connection con, String accountsetid, String operatedate, boolean islogin, ServerResponse resp)
			throws Exception {
		// Only the first ten characters after trimming are used, e.g. "yyyy-MM-dd hh:mm" becomes
		// "yyyy-MM-dd"; a shorter string makes substring throw.
		String date = operatedate.trim().substring(0, 10);
		DBTableModel dm = select(con, "select accyear, accmonth, to_char(begindate,'yyyy-mm-dd') begindate,"
				+ " to_char(enddate,'yyyy-mm-dd') enddate from t_sys_period where accountsetid = ?"
				+ " and begindate <= to_date(?,'yyyy-mm-dd') and enddate >= to_date(?,'yyyy-mm-dd')"
				+ " order by accyear, accmonth", accountsetid, date, date);
		// When periods overlap, only the first, earliest by year and month, gets the asked date as
		// enddate.
		if (islogin && dm.getRowCount() > 0) {
			dm.setItemValue(0, "enddate", date);
			dm.setdbStatus(0, DBTableModel.STATUS_SAVED);
		}
		respOK(resp, dm);
	}

	/** Checks that the operator may use the account set and that it has the period; "+OK". */
	void setPeriod(Connection con, TUserinfo userinfo, DBTableModel dm, ServerResponse resp) throws Exception {
		String accountsetid = dm.getItemValue(0, "accountsetid");
		DBTableModel accsets = getAccountsets(con, userinfo.getOperatorid());
		// The check uses the session's operator, not an operator named in the request.
		if (accsets.searchColumnvalue("accountsetid", accountsetid) < 0) {
			resp.addCommand(new StringCommand("-Error:操作员没有账套" + accountsetid + "的授权"));
			return;
		}
		// The period only has to exist in t_sys_period; whether it is closed is not checked here.
		if (select(con, "select accyear from t_sys_period where accountsetid = ? and accyear = ? and accmonth = ?",
				accountsetid, dm.getItemValue(0, "accyear"), dm.getItemValue(0, "accmonth")).getRowCount() == 0) {
			resp.addCommand(new StringCommand("-Error:没有该账套对应会计期，不能使用"));
			return;
		}
		resp.addCommand(new StringCommand("+OK"));
	}

	public static void changePassword(Connection con, String operatorid, String oldpassword, String newpassword, ServerResponse resp)
			throws Exception {
		DBTableModel dm = select(con, "select password from t_sys_operator where operatorid = ?", operatorid);
		if (dm.getRowCount() == 0) {
			resp.addCommand(new StringCommand("-Error:操作员不存在"));
			return;
		}
		// The old password must match exactly, with null taken as ""; the new one is written as
		// given.
		if (!dm.getItemValue(0, "password").equals(oldpassword == null ? "" : oldpassword)) {
			resp.addCommand(new StringCommand("-Error:旧密码错误"));
			return;
		}
		update(con, "update t_sys_operator set password = ?, modifytime = sysdate where operatorid = ?", newpassword, operatorid);
		con.commit();
		resp.addCommand(new StringCommand("+OK"));
	}

	/** Replaces the operator's account sets by the rows of dm. */
	void saveAccountsets(Connection con, DBTableModel dm, String operatorid, ServerResponse resp) throws Exception {
		// The links are deleted and reinserted in one transaction, committed once at the end. An
		// empty dm therefore leaves the operator with no account sets, and a repeated accountsetid
		// in dm is inserted twice.
		update(con, "delete from t_sys_operator_accountset where operatorid = ?", operatorid);
		for (int r = 0; r < dm.getRowCount(); r++) {
			update(con, "insert into t_sys_operator_accountset (seqid, operatorid, accountsetid) values (?, ?, ?)",
					SequenceService.getSequence(con, "t_sys_operator_accountset_seq", "t_sys_operator_accountset", "seqid"),
					operatorid, dm.getItemValue(r, "accountsetid"));
		}
		con.commit();
		resp.addCommand(new StringCommand("+OK"));
	}
}
