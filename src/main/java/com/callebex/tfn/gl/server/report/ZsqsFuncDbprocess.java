package com.callebex.tfn.gl.server.report;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.tfnserver.TfnDbprocess;
import com.callebex.tfnserver.common.ForeignMoneyService;

import java.sql.Connection;

/**
 * 账上取数 (the report function ZSQS): Param{startAccountid, endAccountid (account codes), type, currencytype,
 * accyear, accmonth} -> "+OK", String(the amount): the sum over the leaf accounts from the start code to the end
 * code and their sub-accounts of the period's balance (t_gl_accountbalance) of type BeginBalance, debit, Credit,
 * EndBalance, BeginQty, DebitQty, CreditQty or EndQty, in the session's account set. A currency named in
 * currencytype limits it to that currency (in its own amounts for a foreign one); none, or the comprehensive
 * local currency, takes all in local amounts.
 */
public class ZsqsFuncDbprocess extends TfnDbprocess {
	static final String[] TYPES = { "BeginBalance", "debit", "Credit", "EndBalance", "BeginQty", "DebitQty", "CreditQty",
			"EndQty" };
	static final String[] COLUMNS = { "beginbalance", "debit", "credit", "endbalance", "beginqty", "debitqty", "creditqty",
			"endqty" };
	static final String[] FMCOLUMNS = { "fmbeginbalance", "fmdebit", "fmcredit", "fmendbalance", "beginqty", "debitqty",
			"creditqty", "endqty" };

	public int process(final TUserinfo userinfo, ClientRequest req, final ServerResponse resp) throws Exception {
		final ParamCommand pc = (ParamCommand) req.commandAt(1);
		exec(new CallbackIF() {
			public void exec(Connection con) throws Exception {
				resp.addCommand(new StringCommand("+OK"));
				resp.addCommand(new StringCommand(amount(con, userinfo.getAccountsetid(), pc)));
			}
		}, resp);
		return 0;
	}

	static String amount(Connection con, String accountsetid, ParamCommand pc) throws Exception {
		int typeindex = -1;
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i].equalsIgnoreCase(pc.getValue("type"))) {
				typeindex = i;
			}
		}
		if (typeindex < 0) {
			throw new Exception("取数类型错误:" + pc.getValue("type"));
		}
		String start = pc.getValue("startAccountid");
		String end = pc.getValue("endAccountid");
		if (end == null || end.length() == 0) {
			end = start;
		}
		String column = COLUMNS[typeindex];
		String fmwhere = "";
		String currency = pc.getValue("currencytype");
		String fmid = "";
		if (currency != null && currency.length() > 0 && !currency.equals("null")) {
			DBTableModel fm = select(con, "select fmid, fmflag from pub_formoney where accountsetid = ? and fmname = ?",
					accountsetid, currency);
			if (fm.getRowCount() == 0) {
				throw new Exception("找不到币别：" + currency);
			}
			if (!fm.getItemValue(0, "fmid").equals(ForeignMoneyService.getComFmid(con, accountsetid))) {
				fmid = fm.getItemValue(0, "fmid");
				fmwhere = " and b.fmid = ?";
				if (fm.getItemValue(0, "fmflag").equals("1")) {
					column = FMCOLUMNS[typeindex];
				}
			}
		}
		String sql = "select nvl(sum(b." + column + "),0) amount from t_gl_accountbalance b, t_gl_account a"
				+ " where a.accountid = b.accountid and a.isleaf = 1 and b.accountsetid = ? and b.accyear = ? and b.accmonth = ?"
				+ " and b.accountcode >= ? and (b.accountcode <= ? or b.accountcode like ?)" + fmwhere;
		DBTableModel dm = fmid.length() == 0 ? select(con, sql, accountsetid, pc.getValue("accyear"), pc.getValue("accmonth"),
				start, end, end + "%") : select(con, sql, accountsetid, pc.getValue("accyear"), pc.getValue("accmonth"), start,
				end, end + "%", fmid);
		return dm.getItemValue(0, "amount");
	}
}
