package com.callebex.tfnserver.common;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfnserver.TfnDbprocess;

import java.sql.Connection;

/**
 * The currencies of an account set (pub_formoney). fmflag tells their kind: 0 the local currency (本位币),
 * 1 a foreign currency, 2 the comprehensive local currency (综合本位币), 3 all currencies (全币别).
 */
public class ForeignMoneyService {
	static String getFmid(Connection con, String accountsetid, String fmflag) throws Exception {
		DBTableModel dm = TfnDbprocess.select(con,
				"select fmid from pub_formoney where accountsetid = ? and fmflag = ? order by fmid", accountsetid, fmflag);
		return dm.getRowCount() == 0 ? "" : dm.getItemValue(0, "fmid");
	}

	/** The local currency's id, "" when none. */
	public static String getCurFmid(Connection con, String accountsetid) throws Exception {
		return getFmid(con, accountsetid, "0");
	}

	/** The comprehensive local currency's id, "" when none. */
	public static String getComFmid(Connection con, String accountsetid) throws Exception {
		return getFmid(con, accountsetid, "2");
	}

	/** The id of all currencies, "" when none. */
	public static String getAllFmid(Connection con, String accountsetid) throws Exception {
		return getFmid(con, accountsetid, "3");
	}

	/** The currency's row, no row when it does not exist. */
	public static DBTableModel getForeignDbmodel(Connection con, String fmid) throws Exception {
		return TfnDbprocess.select(con, "select * from pub_formoney where fmid = ?", fmid);
	}

	static String getValue(Connection con, String fmid, String colname) throws Exception {
		DBTableModel dm = getForeignDbmodel(con, fmid);
		if (dm.getRowCount() == 0) {
			throw new Exception("找不到币别：" + fmid);
		}
		return dm.getItemValue(0, colname);
	}

	/** The currency's exchange rate, "1" when it has none. */
	public static String getExchange(Connection con, String fmid) throws Exception {
		String exchange = getValue(con, fmid, "exchange");
		return exchange.length() == 0 ? "1" : exchange;
	}

	public static String getFmname(Connection con, String fmid) throws Exception {
		return getValue(con, fmid, "fmname");
	}

	/** How the currency converts (convertype), "0" when not set. */
	public static String getConvertype(Connection con, String fmid) throws Exception {
		String convertype = getValue(con, fmid, "convertype");
		return convertype.length() == 0 ? "0" : convertype;
	}
}
