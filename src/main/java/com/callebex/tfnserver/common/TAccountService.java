/*
 * Reads one row of the account view t_gl_account_v by accountid and copies its columns into a
 * TAccountInfo. Flag columns become booleans, code columns become numbers, and one cash column
 * becomes three exclusive kinds. It is a single static method with no shared state. A missing
 * account gives null rather than an exception, so callers must check the result before using it.
 */
package com.callebex.tfnserver.common;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.TfnDbprocess;

import java.sql.Connection;

/** The general ledger's accounts on the server, read as TAccountManager reads them on the client. */
public class TAccountService {
	/** The account's information, null when it does not exist. */
	public static TAccountInfo getAccountinfo(Connection con, String accountid) throws Exception {
		// The view is queried by id alone, so the account set is taken from the row itself further
		// down, not from the caller.
		DBTableModel dm = TfnDbprocess.select(con, "select * from t_gl_account_v where accountid = ?", accountid);
		if (dm.getRowCount() == 0) {
			return null;
		}
		TAccountInfo accinfo = new TAccountInfo(accountid);
		accinfo.setAccountcode(dm.getItemValue(0, "accountcode"));
		accinfo.setAccountname(dm.getItemValue(0, "accountname"));
		accinfo.setFullname(dm.getItemValue(0, "fullname"));
		accinfo.setForeignid(dm.getItemValue(0, "fmid"));
		accinfo.setUomid(dm.getItemValue(0, "unitid"));
		accinfo.setUnitsid(dm.getItemValue(0, "unitsid"));
		String direction = dm.getItemValue(0, "direction");
		// An empty direction leaves TAccountInfo's own default in place; a non-empty value that is
		// not a whole number makes Integer.valueOf throw NumberFormatException out of this method.
		if (direction.length() > 0) {
			accinfo.setDirection(Integer.valueOf(direction));
		}
		// Each of these flags is true only for the exact text "1"; "0", "" or any other value
		// gives false.
		accinfo.setGoodsflag("1".equals(dm.getItemValue(0, "goodsaccounting")));
		accinfo.setCompanyflag("1".equals(dm.getItemValue(0, "companyaccounting")));
		accinfo.setEmployeeflag("1".equals(dm.getItemValue(0, "manaccounting")));
		accinfo.setQtyflag("1".equals(dm.getItemValue(0, "numberaccounting")));
		accinfo.setDeptflag("1".equals(dm.getItemValue(0, "deptaccounting")));
		accinfo.setProjectflag("1".equals(dm.getItemValue(0, "projectaccounting")));
		accinfo.setLeaf("1".equals(dm.getItemValue(0, "isleaf")));
		accinfo.setFmflag("1".equals(dm.getItemValue(0, "foreignaccounting")));
		accinfo.setExt1flag("1".equals(dm.getItemValue(0, "ext1flag")));
		accinfo.setExt2flag("1".equals(dm.getItemValue(0, "ext2flag")));
		accinfo.setExt3flag("1".equals(dm.getItemValue(0, "ext3flag")));
		accinfo.setExt4flag("1".equals(dm.getItemValue(0, "ext4flag")));
		accinfo.setExt5flag("1".equals(dm.getItemValue(0, "ext5flag")));
		accinfo.setExt6flag("1".equals(dm.getItemValue(0, "ext6flag")));
		// One cashflag column carries three exclusive kinds: "1" cash, "2" bank, "3" cash
		// equivalent; any other value, e.g. "", sets all three to false.
		String cashflag = dm.getItemValue(0, "cashflag");
		accinfo.setBankflag(cashflag.equals("2"));
		accinfo.setCashflag(cashflag.equals("1"));
		accinfo.setCashequflag(cashflag.equals("3"));
		String attcashflowid = dm.getItemValue(0, "attcashflowid");
		String cashflowid = dm.getItemValue(0, "cashflowid");
		accinfo.setAttcashflowid(attcashflowid);
		accinfo.setCashflowid(cashflowid);
		// The cash-flow flag is derived rather than read: it is true when either id is non-empty,
		// e.g. attcashflowid "" with cashflowid "12" gives true.
		accinfo.setCashflowflag(attcashflowid.length() > 0 || cashflowid.length() > 0);
		String stage = dm.getItemValue(0, "accountstage");
		// As with direction, an empty stage stays unset and a non-numeric one throws
		// NumberFormatException.
		if (stage.length() > 0) {
			accinfo.setAccountstage(Integer.parseInt(stage));
		}
		accinfo.setAccountsetid(dm.getItemValue(0, "accountsetid"));
		accinfo.setProfitlossflag(dm.getItemValue(0, "profitflag").equals("1"));
		accinfo.setYprofit(dm.getItemValue(0, "yprofitflag").equals("1"));
		accinfo.setDprofit(dm.getItemValue(0, "dprofitflag").equals("1"));
		accinfo.setAccounttypeid(dm.getItemValue(0, "accounttypeid"));
		accinfo.setBusiflag(dm.getItemValue(0, "busiaccounting").equals("1"));
		accinfo.setAccounttypeflag(dm.getItemValue(0, "typeflag"));
		accinfo.setControlSystem(dm.getItemValue(0, "controlsystem"));
		accinfo.setUsestatus(dm.getItemValue(0, "usestatus"));
		return accinfo;
	}
}
