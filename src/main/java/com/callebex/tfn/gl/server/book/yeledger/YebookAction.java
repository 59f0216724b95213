/*
 * Answers a balance-table query. It reads filter values from row 0 of the request's second
 * command, and an optional aux-item filter from the third. It then loads the account list, the
 * opening balances at the start period, the debit and credit sums over the period range and the
 * year-to-date figures. These are merged into one model keyed by account, fmid, uomid and any aux
 * columns. The reply is "+OK" followed by the account model and the merged balance model. Any
 * exception rolls the connection back and replies "-Error:" with the message.
 */
package com.callebex.tfn.gl.server.book.yeledger;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlOrdercolumn;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.client.book.BookAuxHelper;
import com.callebex.tfn.gl.server.book.BookSerivce;
import com.callebex.tfn.gl.server.book.BookYtdService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 查询余额表
 */
/*
 * 
 * 显示余额表上的借方，贷方，按本位币，折合币，辅助币多列显示
 * 
 */

public class YebookAction extends ServerAction {
	/**
	 * Used only in the catch block of process, to log the failure.
	 */
	Category logger = Category.getInstance(YebookAction.class);

	/**
	 * Passed to the ServerAction constructor as this action's name.
	 */
	private static final String action_name = "GL:查询余额表";

	public YebookAction() {
		super(action_name);
	}

	/**
	 * 服务器端的处理函数
	 * 
	 * @param con
	 *            java.sql.Connection 链接
	 * @param userinfo
	 *            TUserinfo 用户信息
	 * @param req
	 *            ClientRequest 请求
	 * @param resp
	 *            ServerResponse 响应
	 * @param tablename
	 *            String 操作表
	 * @param srvent
	 *            ServerEvent 事件
	 */
	public int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, String tablename, ServerEvent srvent) throws Exception {
		// Every filter value below is read from row 0 of this model.
		DataCommand dc = (DataCommand) req.commandAt(1);
		DBTableModel conddm = dc.getDbmodel();
		DBTableModel auxdm = null;
		// The aux filter is optional; with fewer than three commands auxdm stays null and is
		// passed as null to every helper below.
		if (req.getCommandcount() >= 3) {
			DataCommand dc1 = (DataCommand) req.commandAt(2);
			auxdm = dc1.getDbmodel();
		}
		try {
			String accountsetid = conddm.getItemValue(0, "accountsetid");
			String saccountcode = conddm.getItemValue(0, "saccountcode");
			String eaccountcode = conddm.getItemValue(0, "eaccountcode");
			String saccountid = conddm.getItemValue(0, "saccountid");
			// A start code without a selected start id is blanked before the lookup, so a typed
			// code alone never sets the lower bound; the same rule applies to the end code below.
			if (saccountid == null || saccountid.length() == 0) {
				saccountcode = "";
			}
			String eaccountid = conddm.getItemValue(0, "eaccountid");
			if (eaccountid == null || eaccountid.length() == 0) {
				eaccountcode = "";
			}
			// The start bound is resolved with "asc" and the end bound with "desc", both within
			// the chosen account set.
			saccountcode = BookSerivce.getAccountcode(con, saccountcode, "asc", accountsetid);
			eaccountcode = BookSerivce.getAccountcode(con, eaccountcode, "desc", accountsetid);
			String saccyear = conddm.getItemValue(0, "saccyear");
			String saccmonth = conddm.getItemValue(0, "saccmonth");
			// Only the start period is passed to this check, and its return value is ignored.
			BookSerivce.isExistsPeriod(con, accountsetid, saccyear, saccmonth);
			String eaccyear = conddm.getItemValue(0, "eaccyear");
			String eaccmonth = conddm.getItemValue(0, "eaccmonth");
			DBTableModel accountdm = BookSerivce.getAccountDbmodel(con, saccountcode, eaccountcode, accountsetid, "");
			// Opening balances are taken at the start period only, while the sums below cover the
			// whole start-to-end range.
			DBTableModel beginbalancedm = BookSerivce.getZZBeginBalanceDbmodel(con, saccountcode, eaccountcode, saccyear, saccmonth, accountsetid, auxdm);
			DBTableModel sumbalancedm = getBalanceDbmodel(con, saccountcode, eaccountcode, saccyear, saccmonth, eaccyear, eaccmonth, accountsetid, auxdm);
			DBTableModel ytddm = BookYtdService.getYtdDbmodel(con, accountsetid, saccyear, saccmonth, saccountcode, eaccountcode, auxdm);
			// The merge needs all three result models, so it runs last; it fills in and extends
			// sumbalancedm rather than building a new model.
			DBTableModel balancdm = mergeBalanceDbmodel(con, sumbalancedm, beginbalancedm, ytddm, auxdm, accountsetid);
			DataCommand dc1 = new DataCommand();
			dc1.setDbmodel(accountdm);
			DataCommand dc2 = new DataCommand();
			dc2.setDbmodel(balancdm);
			// The connection is committed before the response is built, and rolled back in the
			// catch block on failure.
			con.commit();
			// Reply order is the status string, then the account model, then the merged balance
			// model.
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(dc1);
			resp.addCommand(dc2);
			return 0;
		} catch (Exception e) {
			// On failure the method returns -1 and sends only the error string; on success it
			// returns 0.
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
	}

	/**
	 * 按人名币，折合币，辅助币三种取出
	 * 
	 * @param con
	 * @param saccountcode
	 * @param eaccountcode
	 * @param saccyear
	 * @param saccmonth
	 * @return
	 * @throws Exception
	 */
	private DBTableModel getBalanceDbmodel(Connection con, String saccountcode, String eaccountcode, String saccyear, String saccmonth, String eaccyear, String eaccmonth, String accountsetid, DBTableModel auxdm) throws Exception {
		// Alias c1 is the unit row for the account's unitid and c2 is the unit row for the balance
		// row's uomid; the joins are added to the where clause below.
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_accountbalance a"));
		jselect.addTable(new SqlTable("t_gl_account        b"));
		jselect.addTable(new SqlTable("t_busi_units_dtl    c1"));
		jselect.addTable(new SqlTable("t_busi_units_dtl    c2"));
		// Begin and end columns are zero literals here, so each row already has those columns when
		// the merge step passes it to calcBeginData and calcYtdData.
		jselect.addSelectcolumn("0 beginbalance");
		jselect.addSelectcolumn("0 urbeginbalance");
		jselect.addSelectcolumn("sum(nvl(a.debit, 0)) debit");
		jselect.addSelectcolumn("sum(nvl(a.credit, 0)) credit");
		jselect.addSelectcolumn("sum(nvl(a.urdebit, 0)) urdebit");
		jselect.addSelectcolumn("sum(nvl(a.urcredit, 0)) urcredit");
		jselect.addSelectcolumn("0 endbalance");
		jselect.addSelectcolumn("0 urendbalance");
		// Year-to-date columns start out equal to the period sums; the merge step then passes each
		// row to calcYtdData together with the ytd model.
		jselect.addSelectcolumn("sum(nvl(a.debit, 0)) ytddebit");
		jselect.addSelectcolumn("sum(nvl(a.credit, 0)) ytdcredit");
		jselect.addSelectcolumn("sum(nvl(a.urdebit, 0)) ytdurdebit");
		jselect.addSelectcolumn("sum(nvl(a.urcredit, 0)) ytdurcredit");
		jselect.addSelectcolumn("0 fmbeginbalance");
		jselect.addSelectcolumn("0 urfmbeginbalance");
		jselect.addSelectcolumn("sum(nvl(a.fmdebit, 0)) fmdebit");
		jselect.addSelectcolumn("sum(nvl(a.fmcredit, 0)) fmcredit");
		jselect.addSelectcolumn("sum(nvl(a.urfmdebit, 0)) urfmdebit");
		jselect.addSelectcolumn("sum(nvl(a.urfmcredit, 0)) urfmcredit");
		jselect.addSelectcolumn("0 fmendbalance");
		jselect.addSelectcolumn("0 urfmendbalance");
		jselect.addSelectcolumn("sum(nvl(a.fmdebit, 0)) ytdfmdebit");
		jselect.addSelectcolumn("sum(nvl(a.fmcredit, 0)) ytdfmcredit");
		jselect.addSelectcolumn("sum(nvl(a.urfmdebit, 0)) ytdurfmdebit");
		jselect.addSelectcolumn("sum(nvl(a.urfmcredit, 0)) ytdurfmcredit");
		jselect.addSelectcolumn("0 beginqty");
		jselect.addSelectcolumn("0 urbeginqty");
		jselect.addSelectcolumn("sum(nvl(a.debitqty,0)) debitqty");
		jselect.addSelectcolumn("sum(nvl(a.creditqty,0)) creditqty");
		jselect.addSelectcolumn("sum(nvl(a.urdebitqty,0)) urdebitqty");
		jselect.addSelectcolumn("sum(nvl(a.urcreditqty,0)) urcreditqty");
		jselect.addSelectcolumn("0 endqty");
		jselect.addSelectcolumn("0 urendqty");
		jselect.addSelectcolumn("sum(nvl(a.debitqty,0)) ytddebitqty");
		jselect.addSelectcolumn("sum(nvl(a.creditqty,0)) ytdcreditqty");
		jselect.addSelectcolumn("sum(nvl(a.urdebitqty,0)) ytdurdebitqty");
		jselect.addSelectcolumn("sum(nvl(a.urcreditqty,0)) ytdurcreditqty");
		jselect.addSelectcolumn("0 beginuseqty");
		jselect.addSelectcolumn("0 urbeginuseqty");
		// Use-unit quantities divide the summed base quantity by c1.converrate, which is also a
		// group column, so it has one value per group.
		jselect.addSelectcolumn("sum(nvl(a.debitqty,0))/c1.converrate debituseqty");
		jselect.addSelectcolumn("sum(nvl(a.creditqty,0))/c1.converrate credituseqty");
		jselect.addSelectcolumn("sum(nvl(a.urdebitqty,0))/c1.converrate urdebituseqty");
		jselect.addSelectcolumn("sum(nvl(a.urcreditqty,0))/c1.converrate urcredituseqty");
		jselect.addSelectcolumn("0 enduseqty");
		jselect.addSelectcolumn("0 urenduseqty");
		jselect.addSelectcolumn("sum(nvl(a.debitqty,0))/c1.converrate ytddebituseqty");
		jselect.addSelectcolumn("sum(nvl(a.creditqty,0))/c1.converrate ytdcredituseqty");
		jselect.addSelectcolumn("sum(nvl(a.urdebitqty,0))/c1.converrate ytdurdebituseqty");
		jselect.addSelectcolumn("sum(nvl(a.urcreditqty,0))/c1.converrate ytdurcredituseqty");
		jselect.addSelectcolumn("a.accountsetid");
		jselect.addSelectcolumn("a.accountid");
		jselect.addSelectcolumn("a.direction");
		jselect.addSelectcolumn("a.fmid");
		jselect.addSelectcolumn("a.uomid");
		jselect.addSelectcolumn("b.accountcode");
		jselect.addSelectcolumn("b.accountname");
		jselect.addSelectcolumn("b.usestatus");
		jselect.addSelectcolumn("b.isleaf");
		jselect.addSelectcolumn("b.accountstage");
		jselect.addSelectcolumn("c1.unit useunit");
		jselect.addSelectcolumn("c1.converrate");
		jselect.addSelectcolumn("c2.unit baseunit");
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"), new SqlWherecolumn("b.accountid"), true));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.unitid"), new SqlWherecolumn("c1.unitid"), true));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.uomid"), new SqlWherecolumn("c2.unitid"), true));
		// Periods are compared as year*100+month; for example, year 7 month 11 gives 711 and year
		// 8 month 2 gives 802, so a range crossing a year end still orders correctly.
		jselect.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth", ">=", DecimalHelper.add(DecimalHelper.multi(saccyear, "100", 0), saccmonth, 0), 0));
		jselect.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth", "<=", DecimalHelper.add(DecimalHelper.multi(eaccyear, "100", 0), eaccmonth, 0), 0));
		// A blank bound adds no condition, leaving that end of the code range open; account codes
		// are compared as strings.
		if (saccountcode != null && saccountcode.length() > 0) {
			jselect.where.addSubcond(new SqlWheresubcond("b.accountcode", ">=", saccountcode, 1));
		}
		if (eaccountcode != null && eaccountcode.length() > 0) {
			jselect.where.addSubcond(new SqlWheresubcond("b.accountcode", "<=", eaccountcode, 1));
		}
		jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
		// Every non-aggregated select column is grouped, giving one row per account, fmid and
		// uomid combination.
		jselect.groupcolumns.add(new SqlGroupcolumn("a.accountsetid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.accountid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.fmid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.uomid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountcode"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountname"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.direction"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.usestatus"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.isleaf"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountstage"));
		jselect.groupcolumns.add(new SqlGroupcolumn("c1.unit"));
		jselect.groupcolumns.add(new SqlGroupcolumn("c1.converrate"));
		jselect.groupcolumns.add(new SqlGroupcolumn("c2.unit"));
		jselect.ordercolumns.add(new SqlOrdercolumn("a.accountid"));
		jselect.ordercolumns.add(new SqlOrdercolumn("a.fmid"));
		jselect.ordercolumns.add(new SqlOrdercolumn("a.uomid"));
		// Adds the aux item columns and conditions for alias a, using auxdm, which may be null.
		BookSerivce.addAuxItemSelect(jselect, auxdm, "a", true, true);
		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		return dm;
	}

	/**
	 * 合并余额表（科目表，月汇总表，t_gl_ytd）
	 * 
	 * @param con
	 *            java.sql.Connection 链接
	 * @param balancedm
	 *            DBTableModel
	 * @param begindm
	 *            DBTableModel
	 * @param auxdm
	 *            DBTableModel
	 * @return DBTableModel
	 * @throws Exception
	 */
	private DBTableModel mergeBalanceDbmodel(Connection con, DBTableModel balancedm, DBTableModel begindm, DBTableModel ytddm, DBTableModel auxdm, String accountsetid) throws Exception {
		// The same key array indexes both models, so values read from one model in index order can
		// be searched in the other.
		String[] index = BookAuxHelper.getIndexColumn(auxdm, "accountid,fmid,uomid", "");
		balancedm.createIndex(index);
		begindm.createIndex(index);
		// Aux code columns and their name columns are passed to addBalanceData, which copies them
		// pairwise.
		String[] auxcols = BookAuxHelper.getIndexColumn(auxdm, "", "");
		String[] auxnames = BookAuxHelper.getAuxnameColumn(auxdm);
		// Reused search buffer whose positions match the index array.
		String[] searchcolum = new String[index.length];
		int[] frs = null;
		// First pass: a combination that has an opening balance but no movement in the range gets
		// a row appended, so it still appears in the result.
		for (int beginrow = 0; beginrow < begindm.getRowCount(); beginrow++) {
			for (int i = 0; i < searchcolum.length; i++) {
				searchcolum[i] = begindm.getItemValue(beginrow, index[i]);
			}
			frs = balancedm.searchByindex(searchcolum);
			if (frs == null || frs.length == 0) {
				addBalanceData(con, balancedm, begindm, beginrow, auxcols, auxnames);
			}
		}
		// The quantity scale of the account set is passed to both calc helpers.
		int scale = BookSerivce.getQtyScale(con, accountsetid);
		if (ytddm != null) {
			ytddm.createIndex(index);
		}
		// Second pass covers every balance row, including the rows appended in the first pass.
		for (int row = 0; row < balancedm.getRowCount(); row++) {
			for (int i = 0; i < index.length; i++) {
				searchcolum[i] = balancedm.getItemValue(row, index[i]);
			}
			// Each matching opening-balance row is passed to calcBeginData, not just the first
			// match.
			frs = begindm.searchByindex(searchcolum);
			if (frs != null && frs.length > 0) {
				for (int i = 0; i < frs.length; i++) {
					int fr = frs[i];
					BookSerivce.calcBeginData(balancedm, row, begindm, fr, scale);
				}
			}
			// Year-to-date data is optional; a null or empty ytd model skips this step.
			if (ytddm != null && ytddm.getRowCount() != 0) {
				frs = ytddm.searchByindex(searchcolum);
				if (frs != null && frs.length > 0) {
					for (int i = 0; i < frs.length; i++) {
						int fr = frs[i];
						BookYtdService.calcYtdData(balancedm, row, ytddm, fr, scale);
					}
				}
			}
		}
		// Builds a colon-separated sort spec; for example, keys accountid, fmid, uomid give
		// "accountid:asc:fmid:asc:uomid:asc".
		String[] sorts = BookAuxHelper.getIndexColumn(auxdm, "accountid,fmid,uomid", "");
		String sort = "";
		for (int i = 0; i < sorts.length; i++) {
			// Only the empty starting value takes this branch, because sort is never null.
			if (sort == null || sort.length() == 0) {
				sort = sorts[i] + ":asc";
			} else {
				sort = sort + ":" + sorts[i] + ":asc";
			}
		}
		balancedm.sort(sort);
		return balancedm;
	}

	/**
	 * Appends one row at index nr (the old row count) and copies only descriptive columns; amount
	 * columns keep the new row's defaults until the merge's second pass.
	 */
	private void addBalanceData(Connection con, DBTableModel balancedm, DBTableModel begindm, int beginrow, String[] auxcols, String[] auxnames) throws Exception {
		// These names match the aliases selected in getBalanceDbmodel.
		String[] cols = { "accountsetid", "accountid", "direction", "fmid", "uomid", "accountcode", "accountname", "usestatus", "isleaf", "accountstage", "useunit", "converrate", "baseunit" };
		int nr = balancedm.getRowCount();
		balancedm.appendRow();
		for (int i = 0; i < cols.length; i++) {
			balancedm.setItemValue(nr, cols[i], begindm.getItemValue(beginrow, cols[i]));
		}
		// Code and name columns are paired by position, so auxnames must be at least as long as
		// auxcols.
		if (auxcols != null && auxcols.length > 0) {
			for (int i = 0; i < auxcols.length; i++) {
				balancedm.setItemValue(nr, auxcols[i], begindm.getItemValue(beginrow, auxcols[i]));
				balancedm.setItemValue(nr, auxnames[i], begindm.getItemValue(beginrow, auxnames[i]));
			}
		}
	}
}
