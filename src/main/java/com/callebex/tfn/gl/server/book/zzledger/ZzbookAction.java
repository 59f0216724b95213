/*
 * Answers a general-ledger query. It reads query conditions and an optional auxiliary-accounting
 * model from the request, then builds two models: accounts in the requested code range and
 * per-period balance rows. getBookResultDbmodel settles the code range and the period bounds
 * first, then gathers four models: accounts, period movements, opening balances and year-to-date
 * figures. mergeBalanceDbmodel joins the last three on a shared index key of account, fm and
 * auxiliary fields. process commits and returns both models after "+OK", or rolls back and returns
 * an error string.
 */
package com.callebex.tfn.gl.server.book.zzledger;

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
import com.callebex.sqlserver.sqlapi.SqlSelect;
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
import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * 查询总分类账数据
 */
public class ZzbookAction extends ServerAction {
	/**
	 * Per-instance log4j logger, written to only from the failure branch of process.
	 */
	Category logger = Category.getInstance(this.getClass());

	/**
	 * Action name handed to ServerAction through the constructor.
	 */
	private static final String action_name = "GL:查询总分类账数据";

	public ZzbookAction() {
		super(action_name);
	}

	/**
	 * Command 1 holds the condition model and command 2, when present, the auxiliary model;
	 * command 0 is not read here. On success the response carries "+OK", the account model and the
	 * balance model in that order, and the method returns 0. On any exception it returns -1.
	 */
	@Override
	public int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, String tablename,
			ServerEvent svrevent) throws Exception {
		DataCommand dc = (DataCommand) req.commandAt(1);
		DBTableModel conddm = dc.getDbmodel();
		DBTableModel auxdm = null;
		// With fewer than three commands auxdm stays null, which the helpers take as "no auxiliary
		// accounting".
		if (req.getCommandcount() >= 3) {
			DataCommand dc1 = (DataCommand) req.commandAt(2);
			auxdm = dc1.getDbmodel();
		}

		try {
			HashMap<String, DBTableModel> map = getBookResultDbmodel(con, conddm, auxdm);
			DBTableModel accountdm = map.get("accountdm");
			DBTableModel balancedm = map.get("balancedm");
			DataCommand dc1 = new DataCommand();
			dc1.setDbmodel(accountdm);
			DataCommand dc2 = new DataCommand();
			dc2.setDbmodel(balancedm);
			// The commit happens before the response commands are added, so a failed commit lands
			// in the catch below and rolls back instead.
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(dc1);
			resp.addCommand(dc2);
			return 0;
		} catch (Exception e) {
			// The rollback runs before the error reply, and the client receives the exception
			// message prefixed with "-Error:".
			con.rollback();
			e.printStackTrace();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
		return -1;
	}

	/**
	 * 获取总分类帐需要的DBTableModel
	 * 
	 * @param con
	 *            Connection
	 * @param conddm
	 *            DBTableModel 查询条件
	 * @param auxdm
	 *            DBTableModel 辅助模型 如果没有辅助核算，直接为null
	 * @return HashMap 科目模型(accountdm)与余额模型(balancedm)
	 * @throws Exception
	 */
	public HashMap<String, DBTableModel> getBookResultDbmodel(Connection con, DBTableModel conddm, DBTableModel auxdm) throws Exception {
		String accountsetid = conddm.getItemValue(0, "accountsetid");
		String saccountcode = conddm.getItemValue(0, "saccountcode");
		String eaccountcode = conddm.getItemValue(0, "eaccountcode");

		// A start code counts only when a start account id is also present; a blank id clears the
		// code, so getAccountcode receives "" for that bound.
		String saccountid = conddm.getItemValue(0, "saccountid");
		if (saccountid == null || saccountid.length() == 0) {
			saccountcode = "";
		}
		String eaccountid = conddm.getItemValue(0, "eaccountid");
		if (eaccountid == null || eaccountid.length() == 0) {
			eaccountcode = "";
		}
		// The start bound is resolved with "asc" and the end bound with "desc"; every later query
		// uses these resolved codes rather than the raw ones.
		saccountcode = BookSerivce.getAccountcode(con, saccountcode, "asc", accountsetid);
		eaccountcode = BookSerivce.getAccountcode(con, eaccountcode, "desc", accountsetid);
		String saccyear = conddm.getItemValue(0, "saccyear");
		String saccmonth = conddm.getItemValue(0, "saccmonth");
		// Only the start period is passed to isExistsPeriod, and it is called before any balance
		// query runs.
		BookSerivce.isExistsPeriod(con, accountsetid, saccyear, saccmonth);
		String eaccyear = conddm.getItemValue(0, "eaccyear");
		String eaccmonth = conddm.getItemValue(0, "eaccmonth");

		// 1.取科目
		DBTableModel accountdm = BookSerivce.getAccountDbmodel(con, saccountcode, eaccountcode, accountsetid, "");
		// 2.取当期的发生额
		DBTableModel sumbalancedm = getBalanceDbmodel(con, saccountcode, eaccountcode, saccyear, saccmonth, eaccyear, eaccmonth,
				accountsetid, auxdm);
		// 3.取期初
		DBTableModel beginbalancedm = BookSerivce.getZZBeginBalanceDbmodel(con, saccountcode, eaccountcode, saccyear, saccmonth,
				accountsetid, auxdm);
		// 4.取本年累计
		DBTableModel ytddm = BookYtdService.getYtdDbmodel(con, accountsetid, saccyear, saccmonth, saccountcode, eaccountcode, auxdm);
		// Turns year and month into one comparable number, year*100+month at scale 0, so year 24
		// and month 7 give 2407. Periods across a year end then still order correctly, e.g. 2412 <
		// 2501.
		String slogicmm = DecimalHelper.add(DecimalHelper.multi(saccyear, "100", 0), saccmonth, 0);
		String elogicmm = DecimalHelper.add(DecimalHelper.multi(eaccyear, "100", 0), eaccmonth, 0);
		// The merge fills and returns sumbalancedm itself, so balancdm is the same model enriched
		// with opening and year-to-date figures.
		DBTableModel balancdm = mergeBalanceDbmodel(con, sumbalancedm, beginbalancedm, ytddm, auxdm, slogicmm, elogicmm, saccyear,
				accountsetid);
		HashMap<String, DBTableModel> map = new HashMap<String, DBTableModel>();
		map.put("accountdm", accountdm);
		map.put("balancedm", balancdm);
		return map;
	}

	/**
	 * Sums movements per account, fm, unit, auxiliary fields and period for the code and period
	 * range. The begin and end columns are zero placeholders that mergeBalanceDbmodel fills later.
	 */
	private DBTableModel getBalanceDbmodel(Connection con, String saccountcode, String eaccountcode, String saccyear, String saccmonth,
			String eaccyear, String eaccmonth, String accountsetid, DBTableModel auxdm) throws Exception {
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_accountbalance a"));
		jselect.addTable(new SqlTable("t_gl_account        b"));
		jselect.addTable(new SqlTable("t_busi_units_dtl    c2"));
		jselect.addTable(new SqlTable("t_busi_units_dtl    c1"));
		jselect.addSelectcolumn("0 beginbalance");
		jselect.addSelectcolumn("0 urbeginbalance");
		jselect.addSelectcolumn("sum(nvl(a.debit, 0)) debit");
		jselect.addSelectcolumn("sum(nvl(a.credit, 0)) credit");
		jselect.addSelectcolumn("sum(nvl(a.urdebit, 0)) urdebit");
		jselect.addSelectcolumn("sum(nvl(a.urcredit, 0)) urcredit");
		jselect.addSelectcolumn("0 endbalance");
		jselect.addSelectcolumn("0 urendbalance");
		// The ytd columns start out as the same sums as this period's movement.
		// mergeBalanceDbmodel then passes each row to calcYtdData, or to addYtdData when there is
		// no year-to-date model.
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
		// Use-unit quantities divide the summed base quantity by the conversion rate of the
		// account's unit (c1). c1.converrate is also grouped, so it can appear beside the
		// aggregates.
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
		jselect.addSelectcolumn("a.accyear");
		jselect.addSelectcolumn("a.accmonth");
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
		// b supplies account attributes, c2 is matched on the row's own uomid (base unit), and c1
		// on the account's unitid (use unit).
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"), new SqlWherecolumn("b.accountid"), true));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.uomid"), new SqlWherecolumn("c2.unitid"), true));

		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.unitid"), new SqlWherecolumn("c1.unitid"), true));
		// Both period bounds use the same year*100+month encoding as slogicmm and elogicmm.
		jselect.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth", ">=", DecimalHelper.add(DecimalHelper.multi(saccyear,
				"100", 0), saccmonth, 0), 0));
		jselect.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth", "<=", DecimalHelper.add(DecimalHelper.multi(eaccyear,
				"100", 0), eaccmonth, 0), 0));
		// Each account-code bound becomes a filter only when non-empty, so an empty resolved code
		// leaves that side of the range open.
		if (saccountcode != null && saccountcode.length() > 0)
			jselect.where.addSubcond(new SqlWheresubcond("b.accountcode", ">=", saccountcode, 1));
		if (eaccountcode != null && eaccountcode.length() > 0)
			jselect.where.addSubcond(new SqlWheresubcond("b.accountcode", "<=", eaccountcode, 1));
		// The account set filter is always applied.
		jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));

		// Every non-aggregated select column must appear here for the SQL to be valid, so a new
		// plain select column needs a matching group column.
		jselect.groupcolumns.add(new SqlGroupcolumn("a.accountsetid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.accyear"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.accmonth"));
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

		// Sorting by account and fm first keeps rows sharing a merge key adjacent, which the
		// first-row-only loop in mergeBalanceDbmodel relies on.
		jselect.ordercolumns.add(new SqlOrdercolumn("a.accountid"));
		jselect.ordercolumns.add(new SqlOrdercolumn("a.fmid"));
		// The auxiliary columns are added between the fm and uom order columns. Rows end up
		// ordered by account, fm, auxiliary fields, uom, then period, so the rows of one merge key
		// stay together.
		BookSerivce.addAuxItemSelect(jselect, auxdm, "a", true, true);
		jselect.ordercolumns.add(new SqlOrdercolumn("a.uomid"));
		jselect.ordercolumns.add(new SqlOrdercolumn("a.accyear"));
		jselect.ordercolumns.add(new SqlOrdercolumn("a.accmonth"));
		// Runs the built join and returns its rows as the movement model.
		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		return dm;
	}

	/**
	 * Works in three steps: add balance rows for opening entries that have no movement, fold
	 * opening and year-to-date data into the first row of each key, then sort. balancedm is
	 * changed in place and returned.
	 */
	public DBTableModel mergeBalanceDbmodel(Connection con, DBTableModel balancedm, DBTableModel begindm, DBTableModel ytddm,
			DBTableModel auxdm, String slogicmm, String elogicmm, String saccyear, String accountsetid) throws Exception {
		// Lists the distinct periods that have balance rows for this account set inside the range,
		// ascending; addBalanceData receives this list for the rows it adds.
		SqlSelect select = new SqlSelect("t_gl_accountbalance");
		select.column("distinct accyear");
		select.column("accmonth");
		select.where("accountsetid", accountsetid);
		select.where.addSubcond(new SqlWheresubcond("accyear*100+accmonth", ">=", slogicmm, 0));
		select.where.addSubcond(new SqlWheresubcond("accyear*100+accmonth", "<=", elogicmm, 0));
		select.orderAsc("accyear");
		select.orderAsc("accmonth");
		DBTableModel perioddm = SqlExecHelper.doSelect(con, select);

		// All three models are indexed on the same columns, so one searchcolum array built from
		// any of them finds matches in the others.
		String[] index = BookAuxHelper.getIndexColumn(auxdm, "accountid,fmid", "");
		// accountid:fmid:auxfield
		balancedm.createIndex(index);
		begindm.createIndex(index);
		// ytddm may be null; it is then skipped here and handled by the else branch below.
		if (ytddm != null)
			ytddm.createIndex(index);
		// Only the auxiliary columns, without accountid and fmid, for copying into rows added by
		// addBalanceData.
		String[] auxcols = BookAuxHelper.getIndexColumn(auxdm, "", "");
		// 期初中存在而balancedm中没有对应行的数据, 补入balancedm
		String[] searchcolum = new String[index.length];
		int[] frs = null;
		// Accounts that have an opening balance but no movement in the range would otherwise be
		// left out of the result.
		for (int beginrow = 0; beginrow < begindm.getRowCount(); beginrow++) {
			for (int i = 0; i < searchcolum.length; i++) {
				searchcolum[i] = begindm.getItemValue(beginrow, index[i]);
			}
			frs = balancedm.searchByindex(searchcolum);
			if (frs == null || frs.length == 0)
				BookSerivce.addBalanceData(con, accountsetid, balancedm, begindm, beginrow, perioddm, auxcols);
		}

		// 期初 本年累计 分两个层次处理, 同一索引键只处理第一行
		String key = "";
		String tmpkey = "";
		// One quantity scale for the account set, shared by every begin and ytd calculation below.
		int scale = BookSerivce.getQtyScale(con, accountsetid);
		for (int row = 0; row < balancedm.getRowCount(); row++) {
			key = "";
			for (int i = 0; i < index.length; i++) {
				// The key joins the index values with ":"; a null value is concatenated as the
				// text "null".
				key = key + balancedm.getItemValue(row, index[i]) + ":";
				searchcolum[i] = balancedm.getItemValue(row, index[i]);
			}
			// A row with the same key as the previous row is skipped, so opening and ytd data are
			// applied only once per key, to its earliest period row.
			if (key.equals(tmpkey))
				continue;
			// Every matching opening row is folded into this single balance row by calcBeginData.
			frs = begindm.searchByindex(searchcolum);
			if (frs != null && frs.length > 0) {
				for (int i = 0; i < frs.length; i++) {
					int fr = frs[i];
					BookSerivce.calcBeginData(balancedm, row, begindm, fr, scale);
				}
			}
			if (ytddm != null) {
				frs = ytddm.searchByindex(searchcolum);
				if (frs != null && frs.length > 0) {
					for (int i = 0; i < frs.length; i++) {
						int fr = frs[i];
						BookYtdService.calcYtdData(balancedm, row, ytddm, fr, scale);
					}
				}
			} else {// 如果没有本年累计 需添加本年累计默认值
				// Without a year-to-date model, each key's first row still gets default ytd values
				// from addYtdData.
				BookYtdService.addYtdData(balancedm, row, scale, true);
			}
			tmpkey = key;
		}

		// 按索引列及期间升序
		String[] sorts = BookAuxHelper.getIndexColumn(auxdm, "accountid,fmid", "accyear,accmonth");
		String sort = "";
		for (int i = 0; i < sorts.length; i++) {
			if (sort != null && sort.length() != 0)
				sort = sort + ":" + sorts[i] + ":asc";
			else
				sort = sorts[i] + ":asc";
		}
		// Sorting puts the rows added from opening balances, appended after the queried ones, back
		// into key and period order.
		balancedm.sort(sort);
		return balancedm;
	}

}
