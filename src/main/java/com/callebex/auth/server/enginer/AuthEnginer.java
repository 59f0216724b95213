package com.callebex.auth.server.enginer;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlWhereORsubcond;
import com.callebex.sqlserver.sqlapi.SqlwhereCondgroup;
import com.callebex.tfnserver.TfnDbprocess;

import java.sql.Connection;

/**
 * The operators' rights on the server: an operator holds the items granted to him (t_operator_auth) and,
 * where he has none of an item, those granted to his groups (nfn_group_auth), in the account set.
 */
public class AuthEnginer {
	private static AuthEnginer instance = new AuthEnginer();

	public static AuthEnginer getInstance() {
		return instance;
	}

	/**
	 * The operator's items (authitemname, authitemvalue) in the account set, his own before his groups';
	 * only the items named authitemname when it is not null.
	 */
	public DBTableModel getAuthitems(Connection con, String operatorid, String accountsetid, String authitemname)
			throws Exception {
		String sql = "select authitemname, authitemvalue, 1 authorder from t_operator_auth where operatorid = ? and accountsetid = ?"
				+ (authitemname == null ? "" : " and authitemname = ?")
				+ " union all select g.authitemname, g.authitemvalue, 2 authorder from nfn_group_auth g where g.accountsetid = ?"
				+ " and g.groupid in (select grpid from t_sys_operator_to_grp where operatorid = ?)"
				+ (authitemname == null ? "" : " and g.authitemname = ?") + " order by 3";
		if (authitemname == null) {
			return TfnDbprocess.select(con, sql, operatorid, accountsetid, accountsetid, operatorid);
		}
		return TfnDbprocess.select(con, sql, operatorid, accountsetid, authitemname, accountsetid, operatorid, authitemname);
	}

	/**
	 * How many of the first rows of getAuthitems' items decide: the operator's own when he has any, else his
	 * groups'.
	 */
	public static int getFirstorderCount(DBTableModel dm) {
		int n = 0;
		while (n < dm.getRowCount() && dm.getItemValue(n, "authorder").equals(dm.getItemValue(0, "authorder"))) {
			n++;
		}
		return n;
	}

	/**
	 * The condition on t_report of the reports the operator may see (财务报表授权): every report for a system
	 * operator, null when he is granted none.
	 */
	public SqlwhereCondgroup getReportAuth(Connection con, TUserinfo userinfo) throws Exception {
		SqlwhereCondgroup group = new SqlwhereCondgroup();
		if (TfnDbprocess.isSysoperator(con, userinfo.getOperatorid())) {
			return group;
		}
		DBTableModel dm = getAuthitems(con, userinfo.getOperatorid(), userinfo.getAccountsetid(), "财务报表授权");
		if (dm.getRowCount() == 0) {
			return null;
		}
		for (int r = 0, n = getFirstorderCount(dm); r < n; r++) {
			group.addCond(new SqlWhereORsubcond("report_id", "=", dm.getItemValue(r, "authitemvalue"), 0));
		}
		return group;
	}
}
