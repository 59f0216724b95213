/*
 * Saves the business-accounting opening-balance detail rows of one GL account and rolls them up
 * into the account balance table. process reads the detail rows from request command 1 and the key
 * parameters from command 2. It then runs the account-set check, locks and validates the account
 * row, and checks the auxiliary items and profit/loss figures. Next it replaces the rows in
 * t_gl_busibalance, then sums them per direction and auxiliary-id combination and inserts or
 * updates the matching t_gl_accountbalance rows. Every step shares the caller's connection, which
 * is committed only after all steps succeed and rolled back on any exception.
 */
package com.callebex.tfn.gl.server.accountbalance.save;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.accountbalance.helper.ProfitlossHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountBalanceService;
import com.callebex.tfnserver.common.AccountsetCheckService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class SaveAccountingbusiAction extends ServerAction {
	/**
	 * Records the exception before it is rethrown from process.
	 */
	Category logger = Category.getInstance(SaveAccountingbusiAction.class);

	/**
	 * Passed to the ServerAction constructor as this action's name.
	 */
	private final static String action_name = "GL:保存业务核算期初余额";
	public SaveAccountingbusiAction() {
		super(action_name);
	}

	/**
	 * Returns 0 and answers "+OK" on success; on any failure it rolls back, sends the exception
	 * message as a StringCommand and rethrows.
	 */
	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent srvent)
			throws Exception {

		// The command order is fixed: index 1 must be a DataCommand with the detail rows, index 2
		// a ParamCommand with the keys; a different type fails the cast inside no try, so nothing
		// is rolled back for it.
		DataCommand dc = (DataCommand) req.commandAt(1);
		DBTableModel dm = dc.getDbmodel();
		ParamCommand pc = (ParamCommand) req.commandAt(2);
		String accountsetid = pc.getValue("accountsetid");
		String accyear = pc.getValue("accyear");
		String accmonth = pc.getValue("accmonth");
		String accountid = pc.getValue("accountid");
		String fmid = pc.getValue("fmid");
		// Only "1" enables the unit lookup; a missing value makes numberaccounting.equals throw,
		// which lands in the catch and rolls back.
		String numberaccounting = pc.getValue("numberaccounting");
		
		try {
			// 账套结账检查
			AccountsetCheckService.onGLCheckout(con, accountsetid);
			// 找到科目
			SqlSelect select = new SqlSelect("t_gl_account");
			select.addSelectcolumn("*");
			select.where("accountid", accountid);
			// Requests the account row with FOR UPDATE, so the row stays locked until the commit
			// or rollback below.
			select.setForupdate(true);
			DBTableModel accdm = SqlExecHelper.doSelect(con, select);
			if (accdm == null || accdm.getRowCount() == 0) {
				throw new Exception("科目ID：" + accountid + "不存在，无法保存！\n");
			}
			String usestatus = accdm.getItemValue(0, "usestatus");
			// Only "1" counts as active; a null usestatus throws and is handled like any other
			// failure.
			if (!usestatus.equals("1")) {
				throw new Exception("科目已经禁用，无法保存！");
			}
			// 检查科目设置与传入数据的核算项是否一致
			onCheckAccountinfo(con, accdm, dm);
			// 检查损益类科目
			onCheckProfitloss(con, accdm, dm, accountsetid);
			// 保存业务余额
			saveBusinessBalance(con, dm, accountsetid, accyear, accmonth,
					accountid, fmid);
			// 合计业务核算期初余额
			String uomid = getUomid(con, accountid,
					numberaccounting.equals("1"));
			// Must run after saveBusinessBalance: it sums the rows just written to
			// t_gl_busibalance in the same uncommitted transaction.
			synBalance(con, accountsetid, accyear, accmonth, accountid, fmid,
					uomid);
			// 业务核算期初余额存储完成
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			return 0;
		} catch (Exception e) {
			// Undoes the detail delete and reinsert as well as any balance writes, so the two
			// tables are never left half updated.
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand(e.getMessage()));
			throw e;
		}
	}

	/**
	 * 获得科目的计量单位
	 * 
	 * @param con
	 * @param accountid
	 * @return
	 * @throws Exception
	 */
	private String getUomid(Connection con, String accountid, boolean isqty)
			throws Exception {
		// Without quantity accounting the balance row is stored with an empty uomid.
		if (isqty == false) {
			return "";
		}
		String uomid = "";
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_account a"));
		jselect.addTable(new SqlTable("t_busi_units_dtl c"));
		jselect.addSelectcolumn("c.unitid");
		// Joins the account to its unit group on unitsid and keeps the basic unit; if several rows
		// match, the first is used, and none leaves "".
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
				"a.unitsid"), new SqlWherecolumn("c.unitsid"), true));
		jselect.where("c.isbasic", "1");
		jselect.where("a.accountid", accountid);
		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		if (dm != null && dm.getRowCount() > 0) {
			uomid = dm.getItemValue(0, "unitid");
		}
		return uomid;
	}

	private void saveBusinessBalance(Connection con, DBTableModel dm,
			String accountsetid, String accyear, String accmonth,
			String accountid, String fmid) throws Exception {
		/**
		 * 删除当前的业务余额
		 */
		SqlDelete delete = new SqlDelete();
		// The whole detail set for the five keys is replaced: every existing row is deleted before
		// the incoming rows are saved.
		delete.table = new SqlTable("t_gl_busibalance");
		delete.where("accountsetid", accountsetid);
		delete.where("accyear", accyear);
		delete.where("accmonth", accmonth);
		delete.where("accountid", accountid);
		delete.where("fmid", fmid);
		SqlapiFactory.getDefault().execDelete(con, delete);

		/**
		 * 保存业务余额
		 */
		for (int row = 0; row < dm.getRowCount(); row++) {
			// Every row is marked STATUS_NEW with an empty seqid, so doSave writes them as new
			// rows even if they were loaded with old keys. An empty model saves nothing, leaving
			// no detail for synBalance to sum.
			dm.setItemValue(row, "seqid", "");
			dm.setdbStatus(row, DBTableModel.STATUS_NEW);
		}
		SqlExecHelper.doSave(con, dm, "t_gl_busibalance", null);
	}

	private void synBalance(Connection con, String accountsetid,
			String accyear, String accmonth, String accountid, String fmid,
			String uomid) throws Exception {
		/**
		 * 合计业务ID
		 */
		SqlSelect select = new SqlSelect("t_gl_busibalance");
		select.addSelectcolumn("accountsetid");
		select.addSelectcolumn("accyear");
		select.addSelectcolumn("accmonth");
		select.addSelectcolumn("accountid");
		select.addSelectcolumn("fmid");
		select.addSelectcolumn("direction");
		// nvl keeps a null amount from turning a group's sum to null; for example, two debit rows
		// for one department with beginbalance 100 and null give one row with 100.
		select.addSelectcolumn("sum(nvl(beginbalance, 0)) beginbalance");
		select.addSelectcolumn("sum(nvl(ytddebit, 0)) ytddebit");
		select.addSelectcolumn("sum(nvl(ytdcredit, 0)) ytdcredit");
		select.addSelectcolumn("sum(nvl(endbalance, 0)) endbalance");
		select
				.addSelectcolumn("sum(nvl(fmbeginbalance, 0)) fmbeginbalance");
		select.addSelectcolumn("sum(nvl(ytdfmdebit, 0)) ytdfmdebit");
		select.addSelectcolumn("sum(nvl(ytdfmcredit, 0)) ytdfmcredit");
		select.addSelectcolumn("sum(nvl(fmendbalance, 0)) fmendbalance");
		select.addSelectcolumn("sum(nvl(beginqty, 0)) beginqty");
		select.addSelectcolumn("sum(nvl(ytddebitqty, 0)) ytddebitqty");
		select.addSelectcolumn("sum(nvl(ytdcreditqty, 0)) ytdcreditqty");
		select.addSelectcolumn("sum(nvl(endqty, 0)) endqty");
		select
				.addSelectcolumn("sum(nvl(ytdprofitloss, 0)) ytdprofitloss");
		select
				.addSelectcolumn("sum(nvl(ytdfmprofitloss, 0)) ytdfmprofitloss");
		// These aliases repeat the ytd sums; insertBalance and updateBalance fill the debit-type
		// columns from the ytd-prefixed values instead.
		select.addSelectcolumn("sum(nvl(ytddebit, 0)) debit");
		select.addSelectcolumn("sum(nvl(ytdcredit, 0))credit");
		select.addSelectcolumn("sum(nvl(ytdfmdebit, 0)) fmdebit");
		select.addSelectcolumn("sum(nvl(ytdfmcredit, 0)) fmcredit");
		select.addSelectcolumn("sum(nvl(ytddebitqty, 0)) debitqty");
		select.addSelectcolumn("sum(nvl(ytdcreditqty, 0)) creditqty");
		select.addSelectcolumn("deptid");
		select.addSelectcolumn("companyid");
		select.addSelectcolumn("employeeid");
		select.addSelectcolumn("projectid");
		select.addSelectcolumn("goodsid");
		select.addSelectcolumn("ext1id");
		select.addSelectcolumn("ext2id");
		select.addSelectcolumn("ext3id");
		select.addSelectcolumn("ext4id");
		select.addSelectcolumn("ext5id");
		select.addSelectcolumn("ext6id");
		select.where("accountsetid", accountsetid);
		select.where("accyear", accyear);
		select.where("accmonth", accmonth);
		select.where("accountid", accountid);
		select.where("fmid", fmid);
		// Grouping by direction and the eleven auxiliary ids yields one summary row per
		// combination, each matching at most one balance row.
		select.group(new String[] { "accountsetid", "accyear", "accmonth",
				"accountid", "fmid", "direction", "deptid", "companyid",
				"employeeid", "projectid", "goodsid", "ext1id", "ext2id",
				"ext3id", "ext4id", "ext5id", "ext6id", });
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		// No detail left for the keys means every balance row for them is deleted and nothing else
		// runs.
		if (dm == null || dm.getRowCount() == 0) {
			deleteBalance(con, accountsetid, accyear, accmonth, accountid, fmid);
			return;
		}
		String seqid = null;
		for (int row = 0; row < dm.getRowCount(); row++) {
			
			// A summary row with no existing balance row is inserted; otherwise the found row is
			// updated in place.
			seqid = getBalanceSeqid(con, dm, row);
			if (seqid == null || seqid.length() == 0) {
				insertBalance(con, dm, row, uomid);
				continue;
			}
			updateBalance(con, dm, row, seqid);
		}
		
		// 删除数据库中无的余额
		TAccountBalanceService.removeFalitBalance(con, accountsetid, accyear, accmonth, accountid, fmid);
	}

	/**
	 * 根据核算项检索该科目的期初余额的ID
	 * 
	 * @param con
	 * @param dm
	 * @param row
	 * @return
	 * @throws Exception
	 */
	private String getBalanceSeqid(Connection con, DBTableModel dm, int row)
			throws Exception {
		String[] cols = new String[] { "deptid", "companyid", "employeeid",
				"projectid", "goodsid", "ext1id", "ext2id", "ext3id", "ext4id",
				"ext5id", "ext6id", };
		String itemid = "";
		SqlSelect select = new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("seqid");
		select.where("accountsetid", dm.getItemValue(row, "accountsetid"));
		select.where("accyear", dm.getItemValue(row, "accyear"));
		select.where("accmonth", dm.getItemValue(row, "accmonth"));
		select.where("accountid", dm.getItemValue(row, "accountid"));
		select.where("fmid", dm.getItemValue(row, "fmid"));
		for (int i = 0; i < cols.length; i++) {
			itemid = dm.getItemValue(row, cols[i]);
			if (itemid == null || itemid.length() == 0) {
				// An empty id is matched through nvl(col,0) = '0', so a stored null and a stored 0
				// both match; a row with no deptid finds a balance row whose deptid is null.
				select.where("nvl(" + cols[i] + ",0)", "0");
			} else {
				select.where(cols[i], itemid);
			}
		}
		DBTableModel balanceseqdm = SqlExecHelper.doSelect(con, select);
		if (balanceseqdm == null || balanceseqdm.getRowCount() == 0) {
			// Not found gives "" rather than null; synBalance tests for both.
			return "";
		} else {
			// If several balance rows match, only the first seqid is used.
			return balanceseqdm.getItemValue(0, "seqid");
		}
	}

	private void insertBalance(Connection con, DBTableModel dm, int row,
			String uomid) throws Exception {
		String[] cols = new String[] { "accountsetid", "accyear", "accmonth",
				"accountid", "fmid", "direction", "deptid", "companyid",
				"employeeid", "projectid", "goodsid", "ext1id", "ext2id",
				"ext3id", "ext4id", "ext5id", "ext6id", "beginbalance",
				"ytddebit", "ytdcredit", "endbalance", "fmbeginbalance",
				"ytdfmdebit", "ytdfmcredit", "fmendbalance", "beginqty",
				"ytddebitqty", "ytdcreditqty", "endqty", "ytdprofitloss",
				"ytdfmprofitloss", };
		String[] sumcols = new String[] { "debit", "credit", "fmdebit",
				"fmcredit", "debitqty", "creditqty" };
		SqlInsert insert = new SqlInsert();
		insert.table = new SqlTable("t_gl_accountbalance");
		insert.columnvalue("seqid", "t_gl_accountbalance_seq", 3);
		for (int i = 0; i < cols.length; i++) {
			insert.columnvalue(cols[i], dm.getItemValue(row, cols[i]), 0);
		}
		// Each debit-type column takes the ytd-prefixed sum: "fmcredit" reads "ytdfmcredit",
		// "debitqty" reads "ytddebitqty".
		for (int i = 0; i < sumcols.length; i++) {
			insert.columnvalue(sumcols[i], dm.getItemValue(row, "ytd"
					+ sumcols[i]), 0);
		}
		// The unit is written only when the row is created; updateBalance leaves uomid as it was.
		insert.columnvalue("uomid", uomid, 0);
		SqlapiFactory.getDefault().execInsert(con, insert);
	}

	private void updateBalance(Connection con, DBTableModel dm, int row,
			String seqid) throws Exception {
		// Only amount columns change; the key and auxiliary columns are left as they are because
		// they were used to find this row.
		String[] cols = new String[] { "beginbalance", "ytddebit", "ytdcredit",
				"endbalance", "fmbeginbalance", "ytdfmdebit", "ytdfmcredit",
				"fmendbalance", "beginqty", "ytddebitqty", "ytdcreditqty",
				"endqty", "ytdprofitloss", "ytdfmprofitloss", };
		String[] sumcols = new String[] { "debit", "credit", "fmdebit",
				"fmcredit", "debitqty", "creditqty" };
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_gl_accountbalance");
		for (int i = 0; i < cols.length; i++) {
			update.columnvalue(cols[i], dm.getItemValue(row, cols[i]), 0);
		}
		for (int i = 0; i < sumcols.length; i++) {
			update.columnvalue(sumcols[i], dm.getItemValue(row, "ytd"
					+ sumcols[i]), 0);
		}
		
		update.where("seqid", seqid);
		SqlapiFactory.getDefault().execUpdate(con, update);
	}

	/**
	 * 当用户在修改核算项目之后，SUM的结果没有了记录，则余额表中需要删除该记录
	 * 
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth
	 * @param accountid
	 * @param fmid
	 */
	private void deleteBalance(Connection con, String accountsetid,
			String accyear, String accmonth, String accountid, String fmid)
			throws Exception {
		// Removes all balance rows for the five keys, whatever their auxiliary ids.
		SqlDelete delete = new SqlDelete();
		delete.table = new SqlTable("t_gl_accountbalance");
		delete.where("accountsetid", accountsetid);
		delete.where("accyear", accyear);
		delete.where("accmonth", accmonth);
		delete.where("accountid", accountid);
		delete.where("fmid", fmid);
		SqlapiFactory.getDefault().execDelete(con, delete);
	}

	/**
	 * 检查科目设置（末级、业务往来核算、辅助核算项）与传入数据是否一致
	 * 
	 * @param accdm
	 * @param dm
	 * @throws Exception
	 */
	private void onCheckAccountinfo(Connection con, DBTableModel accdm,
			DBTableModel dm) throws Exception {
		String accountcode = accdm.getItemValue(0, "accountcode");
		String accountname = accdm.getItemValue(0, "accountname");
		String info = accountcode + "[" + accountname + "]";
		String accisleaf = accdm.getItemValue(0, "isleaf");
		// Only accounts whose isleaf is "1" accept opening balances.
		if (!"1".equals(accisleaf)) {
			throw new Exception("科目" + info + " 级次已经调整，无法保存！\n");
		}
		// auxcols and infocols are parallel arrays, and auxids follows the same order without the
		// final busiaccounting entry, which is why the loop stops at length - 1.
		String[] auxcols = new String[] { "deptaccounting" // 检查对应核算属性部门等
				// 是否对应ID有值的情况
				, "companyaccounting", "goodsaccounting", "manaccounting",
				"projectaccounting", "ext1flag", "ext2flag", "ext3flag",
				"ext4flag", "ext5flag", "ext6flag", "busiaccounting", };
		String[] infocols = new String[] { "部门", "单位", "货品", "人员", "项目",
				"扩展1", "扩展2", "扩展3", "扩展4", "扩展5", "扩展6", "业务往来", };

		int row = 0;
		// With an empty model no auxiliary check runs; otherwise the checks apply to the first
		// row.
		if (row < dm.getRowCount()) {
			String busiaccounting = accdm.getItemValue(0, "busiaccounting");
			// The account itself must carry business accounting ("1"), since these rows are
			// business detail.
			if (!busiaccounting.equals("1")) {
				throw new Exception("科目" + info + "调整属性业务往来核算，无法保存！");
			}
			String[] auxids = new String[] { "deptid", "companyid", "goodsid",
					"employeeid", "projectid", "ext1id", "ext2id", "ext3id",
					"ext4id", "ext5id", "ext6id" };
			String accaux = null;
			String auxid = null;
			for (int i = 0; i < auxcols.length - 1; i++) {
				accaux = accdm.getItemValue(0, auxcols[i]);
				auxid = dm.getItemValue(row, auxids[i]);
				// A flag of "1" requires a non-empty id and any other value forbids one; for
				// example deptaccounting "1" with an empty deptid throws.
				if (accaux.equals("1")) {
					if (auxid == null || auxid.length() == 0) {
						throw new Exception("科目" + info + "调整属性 " + infocols[i] + "核算，无法保存！");
					}
				} else {
					if (auxid != null && auxid.length() > 0) {
						throw new Exception("科目" + info + "调整属性 " + infocols[i] + "核算，无法保存！");
					}
				}
			}
		}
	}

	/**
	 * 检查损益性科目
	 * 
	 * @param accdm
	 * @param dbmodel
	 * @throws Exception
	 */
	private void onCheckProfitloss(Connection con, DBTableModel accdm,
			DBTableModel dbmodel, String accountsetid) throws Exception {
		String accounttypeid = accdm.getItemValue(0, "accounttypeid");
		// An account with no type skips the profit/loss check entirely.
		if (accounttypeid == null || accounttypeid.length() == 0) {
			return;
		}
		SqlSelect select = new SqlSelect("t_gl_accounttype");
		select.addSelectcolumn("*");
		select.where("accounttypeid", accounttypeid);
		DBTableModel acctypedm = SqlExecHelper.doSelect(con, select);

		String accountcode = accdm.getItemValue(0, "accountcode");
		String accountname = accdm.getItemValue(0, "accountname");
		String typeflag = acctypedm.getItemValue(0, "typeflag");
		// One helper is built for the account set and reused for every row.
		ProfitlossHelper ph = new ProfitlossHelper(con, accountsetid);
		for (int row = 0; row < dbmodel.getRowCount(); row++) {
			try {
				// Each row is checked twice, first on the home-currency columns and then on the fm
				// columns.
				ph.onCheckProfitloss(typeflag, dbmodel, row, "ytdprofitloss",
						"ytddebit", "ytdcredit");
				ph.onCheckProfitloss(typeflag, dbmodel, row,
						"ytdfmprofitloss", "ytdfmdebit", "ytdfmcredit");
			} catch (Exception e) {
				// Prefixes the helper's message with the account code and name so the client sees
				// which account failed.
				throw new Exception("科目" + accountcode + "[" + accountname + "]"
						+ e.getMessage());
			}
		}
	}
}
