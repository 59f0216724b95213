/*
 * Rebuilds one account set's chart of accounts on a single caller-supplied connection in a fixed
 * sequence. The set's account rows are locked, the import is refused when balances or cash
 * accounts exist, and preset posting accounts, accounts, types, analysis settings and reports are
 * deleted. Types, accounts, report templates and analysis settings are then reloaded from GBK
 * tab-separated classpath resources chosen by the template name. Account rows resolve their type
 * through a per-instance cache over the freshly saved types, and preset posting rows look up the
 * freshly saved accounts by code. Progress text goes to standard output and, once a transaction id
 * is set, to TransactionManager.
 */
package com.callebex.tfn.gl.server.account;

import com.callebex.nfn.utils.TfnParam;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.pinyin.PinyinHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.CurrentappHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.alsserver.alsimp.AnalysisImpHelp;
import com.callebex.tfn.manager.account.TCodeLevelManager;
import com.callebex.tfn.rpt.server.report.ReportImpHelp;
import com.callebex.tfnserver.TfnDbprocess;
import com.callebex.tfnserver.common.DbGetServerDate;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Replaces the chart of accounts of one account set with built-in data for a template. The
 * template name selects the classpath resources, report templates and analysis settings; the cash-flow
 * items every chart shares are added where missing. All steps
 * share one connection. The row lock, the checks and the deletes must run before anything is
 * re-read.
 */
public class AccountImportProc {

	/**
	 * Used only for debug traces while report templates are imported.
	 */
	Category	logger	= Category.getInstance(AccountImportProc.class);

	/**
	 * No commit or rollback is issued in this method, so the caller's transaction decides whether
	 * a failure part way through leaves the deletes in place.
	 */
	public void onImport(Connection con, String modulname, String accountsetid)
			throws Exception {
		appendTranscationmsg("科目引入前处理......");
		// 打开科目表锁定 如果此时科目被录入 则录入科目人员无法保存
		onLock(con, accountsetid);
		// 校验
		onCheck(con, accountsetid);
		// 删除预置入账科目
		onDeletePreVouAccount(con, accountsetid);
		// 删除现有科目
		onDelete(con, accountsetid);
		// 删除现有科目类型
		onDeleteType(con, accountsetid);
		// 删除现有的分析设置。
		onDeleteAnalysis(con, accountsetid);
		// 删除现有的报表模板和生成的报表
		onDeleteReport(con, accountsetid);
		// 查询本位币id
		String fmid = getFormoneyid(con, accountsetid);
		// 读取内置数据 科目类型
		appendTranscationmsg("读取内置科目数据......");
		// Types must be saved before readData runs, because readData resolves each account's type
		// name by querying t_gl_accounttype on this same connection.
		readAcctype(con, modulname, accountsetid);
		// 读取科目数据
		readData(con, modulname, fmid, accountsetid);
		// 引入报表模板
		readReport(con, modulname, accountsetid);
		// 导入分析设置
		genAnalysisRpt(con, modulname, accountsetid);
		// 更新科目模板
		SqlUpdate update = new SqlUpdate();
		// Stores the template name in acctrade on the account set row.
		update.table = new SqlTable("t_sys_accountset");
		update.columnvalue("acctrade", modulname, 1);
		update.where("accountsetid", accountsetid);
		// Runs before readPreVouAccount, which is the only later step that reads t_gl_account by
		// code.
		SqlapiFactory.getDefault().execUpdate(con, update);
		// 读取预置科目入账科目设置
		readPreVouAccount(con, modulname, accountsetid);
		// Cash-flow items are never deleted here; existing items of the set stay, and only codes
		// the set lacks are inserted.
		readCashflowitem(con, accountsetid);
		appendTranscationmsg("科目导入完成");

	}

	/**
	 * Clears every t_busi_preaccount row of the set; readPreVouAccount refills the table once the
	 * new accounts exist.
	 */
	private void onDeletePreVouAccount(Connection con, String accountsetid)
			throws Exception {

		SqlDelete delete = new SqlDelete();
		delete.table = new SqlTable("t_busi_preaccount");
		delete
				.where("accountsetid",accountsetid);
		SqlapiFactory.getDefault().execDelete(con, delete);

	}

	/**
	 * Reads prevouaccount/<template>.txt, where each data row holds pretype, group and account
	 * code, and turns matching codes into preset posting rows saved in one doSave call.
	 */
	private void readPreVouAccount(Connection con, String modulname,
			String accountsetid) throws Exception {

		appendTranscationmsg("开始读取预置入账科目");

		DBTableModel dbmodel = createVouModel();
		InputStream in = AccountImportProc.class
				.getResourceAsStream("prevouaccount/" + modulname + ".txt");
		BufferedReader rd = new BufferedReader(new InputStreamReader(in,
				"GBK"));
		// This readLine discards the header line; the loop's own readLine starts at the second
		// line.
		String line = rd.readLine();
		int cnt = 0;
		while ((line = rd.readLine()) != null) {
			String fields[] = line.split("\t");
			// Rows with fewer than three tab-separated fields are skipped without error.
			if (fields != null && fields.length >= 3) {
				String pretype = fields[0];
				String accountgroup = fields[1];
				String accountcode = fields[2];
				// 搜索科目
				SqlSelect se = new SqlSelect();
				se.table("t_gl_account");
				se.addSelectcolumn("*");
				se.where("accountcode", accountcode);
				se.where("accountsetid", accountsetid);
				DBTableModel dm = SqlExecHelper.doSelect(con, se);
				// A code absent from the new chart is skipped silently and is not counted.
				if (dm == null || dm.getRowCount() == 0)
					continue;
				String accountid = dm.getItemValue(0,
						"accountid");
				String accountname = dm.getItemValue(0,
						"accountname");
		
				// The appended row's index equals the count before appendRow; with 3 rows present,
				// row is 3.
				int row = dbmodel.getRowCount();
				dbmodel.appendRow();
				dbmodel.setItemValue(row, "accountcode", accountcode);
				dbmodel.setItemValue(row, "accountname", accountname);
				dbmodel.setItemValue(row, "accountsetid", accountsetid);
				dbmodel.setItemValue(row, "pretype", pretype);
				dbmodel.setItemValue(row, "accountid", accountid);

				cnt++;
				// A progress message follows every tenth matched row, so 25 matches give messages
				// at 10 and 20.
				if (cnt % 10 == 0) {
					appendTranscationmsg("已经读取" + cnt + "条科目数据");
				}

			}
		}
		rd.close();
		if (in != null)
			in.close();
		// 保存科目
		SqlExecHelper.doSave(con, dbmodel, "T_BUSI_PREACCOUNT", null);

		// The count reports only rows that matched an account, not every line read.
		appendTranscationmsg("预置入账科目引入完成，共计引入" + cnt + "条科目记录");
	}

	/**
	 * 现金流量项目 (data/cashflowitem.txt) that the account set lacks, by code: the statement's main items (CI1-CI4,
	 * each with its .01 inflow and .02 outflow, under which the user types his own) and its 附表 items (CI5, the
	 * 补充资料, with their lines; CI5.01.01 is the 净利润 that 现金流量表 fills).
	 */
	void readCashflowitem(Connection con, String accountsetid) throws Exception {
		// The first line read is a header and is skipped; each later line holds code, name, isatt
		// and isleaf, split on tabs.
		BufferedReader rd = new BufferedReader(new InputStreamReader(
				AccountImportProc.class.getResourceAsStream("data/cashflowitem.txt"), "GBK"));
		// Maps each code to its full name so that children can prefix their parent's full name.
		HashMap<String, String> fullnames = new HashMap<String, String>();
		String line = rd.readLine();
		while ((line = rd.readLine()) != null) {
			String fields[] = line.split("\t");
			// The parent code is everything before the last dot, so parents must come earlier in
			// the file. For example, CI1 has no dot and gets just its own name, while CI1.01 gets
			// CI1's full name, a dot, and its own name.
			int p = fields[0].lastIndexOf(".");
			fullnames.put(fields[0], (p < 0 ? "" : fullnames.get(fields[0].substring(0, p)) + ".") + fields[1]);
			// The not-exists guard makes each code insert at most once per set, so rerunning adds
			// nothing for codes already present. The id comes from t_gl_cashflowitem_seq.
			TfnDbprocess.update(con, "insert into t_gl_cashflowitem (cashflowid, accountsetid, cashflowcode, cashflowname,"
					+ " cashflowfullname, isatt, isleaf) select t_gl_cashflowitem_seq.nextval, ?, ?, ?, ?, ?, ? from dual"
					+ " where not exists (select 1 from t_gl_cashflowitem where accountsetid = ? and cashflowcode = ?)",
					accountsetid, fields[0], fields[1], fullnames.get(fields[0]), fields[2], fields[3], accountsetid, fields[0]);
		}
		// Only the reader is closed; it wraps the resource stream.
		rd.close();
	}

	/**
	 * Column layout for T_BUSI_PREACCOUNT rows; seqid is the key column, tied to the sequence
	 * t_busi_preaccount_seq.
	 */
	private DBTableModel createVouModel() {
		 
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col  = new DBColumnDisplayInfo("seqid","number");
		col.setIspk(true);
		col.setSeqname("t_busi_preaccount_seq");
		infos.add(col);
		col  = new DBColumnDisplayInfo("accountcode","varchar");
		infos.add(col);
		col  = new DBColumnDisplayInfo("accountname","varchar");
		infos.add(col);
		col  = new DBColumnDisplayInfo("pretype","number");
		infos.add(col);
		col  = new DBColumnDisplayInfo("accountsetid","number");
		infos.add(col);
		col  = new DBColumnDisplayInfo("accountid","number");
		infos.add(col);
		 
		return new DBTableModel(infos);
	}

	/**
	 * SELECT FOR UPDATE on all of the set's account rows; the result is discarded and only the row
	 * locks matter. They are held until the caller's transaction ends, and a set with no accounts
	 * locks nothing.
	 */
	private void onLock(Connection con, String accountsetid) throws Exception {

		SqlSelect select = new SqlSelect("t_gl_account");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond(
				"accountsetid", "=", accountsetid,
				0));
		select.setForupdate(true);
		SqlExecHelper.doSelect(con, select);

	}

	/**
	 * Counts the set's rows in t_gl_accountbalance and t_cm_cashacc; any count above zero throws
	 * before anything is deleted.
	 */
	private void onCheck(Connection con, String accountsetid) throws Exception {
		String cnt = "";
		// 科目余额检查
		SqlSelect select = new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("count(*) cnt");
		select.where("accountsetid", accountsetid);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if (dm != null && dm.getRowCount() > 0)
			cnt = dm.getItemValue(0, "cnt");
		if (DecimalHelper.comparaDecimal(cnt, "0") > 0) {
			throw new Exception("科目数据已经被引用，无法覆盖导入！");
		}
		// 现金账户引用检查
		select = new SqlSelect("t_cm_cashacc");
		select.addSelectcolumn("count(*) cnt");
		select.where("accountsetid", accountsetid);
		// The same cnt is reused. If this query returns no row, cnt keeps the first count, which
		// has already passed as not above zero.
		dm = SqlExecHelper.doSelect(con, select);
		if (dm != null && dm.getRowCount() > 0)
			cnt = dm.getItemValue(0, "cnt");
		if (DecimalHelper.comparaDecimal(cnt, "0") > 0) {
			throw new Exception("科目数据已经被引用，无法覆盖导入！");
		}

	}

	/**
	 * Deletes every account of the set; it runs after the preset posting rows are gone and before
	 * the types are deleted.
	 */
	private void onDelete(Connection con, String accountsetid) throws Exception {
		SqlDelete delete = new SqlDelete();
		delete.table = new SqlTable("t_gl_account");
		delete.where
				.addSubcond(new SqlWheresubcond("accountsetid", "=",
						accountsetid, 0));
		SqlapiFactory.getDefault().execDelete(con, delete);
	}

	/**
	 * Removes all account types of the set; readAcctype recreates them from the template.
	 */
	private void onDeleteType(Connection con, String accountsetid)
			throws Exception {
		SqlDelete delete = new SqlDelete();
		delete.table = new SqlTable("t_gl_accounttype");
		delete.where
				.addSubcond(new SqlWheresubcond("accountsetid", "=",
						accountsetid, 0));
		SqlapiFactory.getDefault().execDelete(con, delete);
	}

	/**
	 * Returns fmid of the set's first pub_formoney row with fmflag 0. This lookup runs after the
	 * deletes, so a set with no such row fails with its data already deleted on this connection.
	 */
	private String getFormoneyid(Connection con, String accountsetid)
			throws Exception {
		SqlSelect select = new SqlSelect("pub_formoney");
		select.addSelectcolumn("fmid");
		select.where.addSubcond(new SqlWheresubcond(
				"accountsetid", "=", accountsetid,
				0));
		select.where.addSubcond(new SqlWheresubcond("fmflag",
				"=", "0", 0));
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if (dm == null || dm.getRowCount() == 0)
			throw new Exception("系统没有设置本位币！");
		return dm.getItemValue(0, "fmid");
	}

	/**
	 * Takes report names from ReportImpHelp for the template's package and throws if there are
	 * none. Each report gets a new t_report row only when none exists for the set, name and
	 * template, and its .rpt file is copied in either case.
	 */
	public void readReport(Connection con, String modulname, String accountsetid)
			throws Exception {

		appendTranscationmsg("开始导入报表模板");
		ReportImpHelp rpthelp = new ReportImpHelp(modulname);
		String pacname = rpthelp.getPacName(modulname);
		List<String> rptlis = rpthelp.getRptList(pacname);
		if (rptlis == null || rptlis.size() == 0)
			throw new Exception("没有找到科目模板" + modulname + " 对应的报表模板");
		logger.debug("处理报表赋值");
		// 生成报表模板数据
		DBTableModel reportdm = createReportDbmodel();
		DBTableModel dbmodel = new DBTableModel();
		logger.debug("生成model完毕");
		int size = rptlis.size();
		for (int i = 0; i < size; i++) {
			logger.debug("开始循环处理");
			String rptname = rptlis.get(i);
			SqlSelect sh = new SqlSelect("t_report");
			sh.addSelectcolumn("*");
			sh.where.addSubcond(new SqlWheresubcond(
					"accountsetid", "=", accountsetid,
					0));
			// After onDeleteReport the set has no t_report rows, so during onImport this lookup
			// normally finds nothing and a row is added for every report.
			sh.where.addSubcond(new SqlWheresubcond("reportname", "=", rptname, 1));
			sh.where.addSubcond(new SqlWheresubcond("acctemplname", "=", modulname, 1));
			
			dbmodel = SqlExecHelper.doSelect(con, sh);
			if (dbmodel == null || dbmodel.getRowCount() == 0) {
				int row = reportdm.getRowCount();
				reportdm.appendRow();
				reportdm.setItemValue(row, "reportname", rptname);
				reportdm.setItemValue(row, "accountsetid",
						accountsetid);
				reportdm.setItemValue(row, "userid", "");
				reportdm.setItemValue(row, "username", "");
				// The database server date is fetched separately for createdate and modifydate on
				// each new row.
				reportdm.setItemValue(row, "createdate", DbGetServerDate
						.GetDbServerdate(con));
				reportdm.setItemValue(row, "modifydate", DbGetServerDate
						.GetDbServerdate(con));
				// New reports are listed (showinlist 1) with dr 0; userid and username stay empty.
				reportdm.setItemValue(row, "showinlist", "1");
				reportdm.setItemValue(row, "dr", "0");
				reportdm.setItemValue(row,"acctemplname", modulname );
			}
			// 生成报表文件
			Genrptfile(rptname, pacname, accountsetid);
		}
		logger.debug("处理报表保存");
		// 保存报表模板
		SqlExecHelper.doSave(con, reportdm, "t_report", null);
		appendTranscationmsg("报表模板导入完成");
	}

	/**
	 * 生成报表文件
	 * 
	 * @param reportname
	 * @param pacname
	 * @param accountsetid
	 * @throws IOException
	 */
	void Genrptfile(String reportname, String pacname, String accountsetid)
			throws IOException {
		// Copies reportfile/<package>/<name>.rpt, resolved relative to ReportImpHelp's package,
		// into report/<accountsetid>/ under the application's classes directory.
		logger.debug("开始读入报表文件" + reportname);
		String filename = reportname + ".rpt";
		InputStream in = ReportImpHelp.class.getResourceAsStream("reportfile/"
				+ pacname + "/" + filename);
		// A missing resource is only reported as a message; the t_report row built by readReport
		// is still saved.
		if (in == null) {
			appendTranscationmsg("没有找到报表模板：" + reportname );
			return;
		}
		File classdir = CurrentappHelper.getClassesdir();
		File targetfile = new File(classdir, "report/" + accountsetid + "/"
				+ filename);
		// Creates the per-set directory if needed; an existing file of the same name is
		// overwritten.
		targetfile.getParentFile().mkdirs();
		BufferedOutputStream fout = null;
		try {
			fout = new BufferedOutputStream(new FileOutputStream(targetfile));
			// A 100 KB buffer is used, that is 102400 bytes.
			int buflen = 1024 * 100;
			byte[] buf = new byte[buflen];
			int ct;
			// read returns -1 at end of stream, which ends the loop.
			while ((ct = in.read(buf)) > 0) {
				fout.write(buf, 0, ct);
			}
		} finally {
			// Both streams are closed even when the copy fails.
			in.close();
			if (fout != null)
				fout.close();
		}
		logger.debug("读入报表文件完成" + reportname);

	}

	/**
	 * Column layout for t_report rows; report_id is the key column, tied to the sequence
	 * t_report_seq.
	 */
	private static DBTableModel createReportDbmodel() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col  =new DBColumnDisplayInfo("report_id","number");
		col.setIspk(true);
		col.setSeqname("t_report_seq");
		infos.add(col);
		col  =new DBColumnDisplayInfo("reportname","varchar");
		infos.add(col);
		col  =new DBColumnDisplayInfo("accountsetid","number");
		infos.add(col);
		col  =new DBColumnDisplayInfo("userid","number");
		infos.add(col);
		col  =new DBColumnDisplayInfo("username","varchar");
		infos.add(col);
		col  =new DBColumnDisplayInfo("createdate","date");
		infos.add(col);
		col  =new DBColumnDisplayInfo("modifydate","date");
		infos.add(col);
		col  =new DBColumnDisplayInfo("showinlist","number");
		infos.add(col);
		col  =new DBColumnDisplayInfo("dr","number");
		infos.add(col);
		col  =new DBColumnDisplayInfo("acctemplname","varchar");
		infos.add(col);

		return new DBTableModel(infos);
	}

	/**
	 * Reads data/<template>ACCTYPE.txt; for template X the path is data/XACCTYPE.txt. Each data
	 * row holds code, name, isleaf and typeflag, and all rows are saved in one doSave call.
	 */
	public void readAcctype(Connection con, String modulname,
			String accountsetid) throws Exception {

		appendTranscationmsg("开始导入科目类型");
		// 生成科目类型数据
		DBTableModel dbmodel = createAccounttypeDbmodel();

		InputStream in = AccountImportProc.class
				.getResourceAsStream("data/" + modulname + "ACCTYPE.txt");
		BufferedReader rd = new BufferedReader(new InputStreamReader(in,
				"GBK"));
		// Skips the header line.
		String line = rd.readLine();
		while ((line = rd.readLine()) != null) {
			String fields[] = line.split("\t");
			// Rows with fewer than four fields are ignored.
			if (fields != null && fields.length >= 4) {
				String accounttypecode = fields[0];
				String accounttypename = fields[1];
				String isleaf = fields[2];
				String typeflag = fields[3];
				int row = dbmodel.getRowCount();
				dbmodel.appendRow();
				dbmodel.setItemValue(row, "isleaf", isleaf);
				dbmodel.setItemValue(row, "accounttypecode", accounttypecode);
				dbmodel.setItemValue(row, "accounttypename", accounttypename);
				dbmodel.setItemValue(row, "typeflag", typeflag);
				dbmodel.setItemValue(row, "accountsetid", accountsetid);

			}
		}
		rd.close();
		if (in != null)
			in.close();
		// 保存
		SqlExecHelper.doSave(con, dbmodel, "t_gl_accounttype", null);

		appendTranscationmsg("科目类型导入完成");
	}

	/**
	 * Column layout for t_gl_accounttype; accounttypeid is the key column, tied to
	 * t_gl_accounttype_seq.
	 */
	private DBTableModel createAccounttypeDbmodel() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo(
				"accounttypeid", "number");
		col.setIspk(true);
		col.setSeqname("t_gl_accounttype_seq");
		cols.add(col);
		col = new DBColumnDisplayInfo("isleaf",
				"number");
		cols.add(col);
		col = new DBColumnDisplayInfo("accounttypecode",
				"varchar");
		cols.add(col);
		col = new DBColumnDisplayInfo(
				"accounttypename", "varchar");
		cols.add(col);
		col = new DBColumnDisplayInfo("typeflag",
				"number");
		cols.add(col);
		col = new DBColumnDisplayInfo(
				"accountsetid", "number");
		cols.add(col);

		return new DBTableModel(cols);
	}

	/**
	 * 读取科目数据
	 * 
	 * @param con
	 * @param modulname
	 * @param fmid
	 * @param accountsetid
	 * @throws Exception
	 */
	private void readData(Connection con, String modulname, String fmid,
			String accountsetid) throws Exception {

		// Reads data/<template>.txt with account code, name, type name, balance direction and an
		// optional fifth flag per row. The rows are passed to AccountImportHelper and saved as
		// t_gl_account.
		appendTranscationmsg("开始读取缺省科目");
		// 生成科目数据
		DBTableModel dbmodel = createAccountDbmodel();
		InputStream in = AccountImportProc.class
				.getResourceAsStream("data/" + modulname + ".txt");
		BufferedReader rd = new BufferedReader(new InputStreamReader(in,
				"GBK"));
		// Skips the header line.
		String line = rd.readLine();
		DBTableModel acctypedm = null;
		int cnt = 0;
		try {
		while ((line = rd.readLine()) != null) {
			String fields[] = line.split("\t");
			if (fields != null && fields.length >= 4) {
				String accountcode = fields[0];
				String accountname = fields[1];
				String accounttypename = fields[2];
				String direction = fields[3];
				String cashflag;
				// The fifth column is optional; a missing one acts as an empty flag.
				if(fields.length>4) cashflag = fields[4];
				else cashflag = "";
				// 助记符
				String opcode = getOpcode(accountname);
				// 余额方向
				direction = getDirection(direction);
				// 取得科目类型
				acctypedm = getAccounttypeDbmodel(con, accounttypename,
						accountsetid);
				// One unknown type name aborts the whole import.
				if (acctypedm == null || acctypedm.getRowCount() == 0)
					throw new Exception("没有找到科目类型:" + accounttypename);
				String accounttypeid = acctypedm.getItemValue(0,
						"accounttypeid");
				// 是否损益 科目类型标志以60开头认为是损益
				String profitflag = getProfitflag(acctypedm);
				String yprofitflag = "";
				String dprofitflag = "";
				// Y sets yprofitflag and D sets dprofitflag, each then clearing cashflag; any
				// other value is stored as cashflag unchanged. For example, a fifth field of Y
				// gives yprofitflag 1 and an empty cashflag.
				if(cashflag.equals("Y")){
					// 标记Y 设置yprofitflag 并清空cashflag
					yprofitflag="1";
					cashflag="";
				}else if(cashflag.equals("D")){
					dprofitflag = "1";
					cashflag="";	
				}
				int row = dbmodel.getRowCount();
				dbmodel.appendRow();
				dbmodel.setItemValue(row, "accountcode",
						accountcode);
				dbmodel.setItemValue(row, "accountname",
						accountname);
				dbmodel.setItemValue(row, "opcode", opcode);
				// fullname and isleaf are left empty here; the complete model then goes to
				// prepareAccountdm before it is saved.
				dbmodel.setItemValue(row, "fullname", "");
				// The level comes from TCodeLevelManager.getCodestate on the account code.
				dbmodel.setItemValue(row, "accountstage",
						TCodeLevelManager.getCodestate(accountcode) + "");
				// 是否 明细科目
				dbmodel.setItemValue(row, "isleaf", "");
				dbmodel.setItemValue(row, "direction",
						direction);
				dbmodel.setItemValue(row, "accounttypeid",
						accounttypeid);
				dbmodel.setItemValue(row, "initflag", "1");
				dbmodel.setItemValue(row, "usestatus", "1");
				dbmodel.setItemValue(row, "fmid", fmid);
				dbmodel.setItemValue(row, "accountsetid",
						accountsetid);
				dbmodel.setItemValue(row, "profitflag",
						profitflag);
				dbmodel.setItemValue(row, "yprofitflag",
						yprofitflag);
				dbmodel.setItemValue(row, "dprofitflag",
						dprofitflag);
				dbmodel.setItemValue(row, "cashflag",
					cashflag);

				dbmodel.setItemValue(row, "import",
						"1");

				cnt++;
				// Progress every 50 accounts, so 120 rows give messages at 50 and 100.
				if (cnt % 50 == 0) {
					appendTranscationmsg("已经读取" + cnt + "条科目数据");
				}

			}
		}
		} finally {
		// The finally block closes the streams even when a row throws.
		rd.close();
		if (in != null)
			in.close();
		}
		appendTranscationmsg("科目数据读取完成，共" + cnt + "条科目记录");

		appendTranscationmsg("开始处理科目并引入系统.......");
		// Gets every row at once, after reading ends, and before the single save.
		AccountImportHelper.prepareAccountdm(dbmodel);
		// 保存科目
		SqlExecHelper.doSave(con, dbmodel, "t_gl_account", null);

		appendTranscationmsg("缺省科目引入完成，共计引入" + cnt + "条科目记录");
	}

	/**
	 * Column layout for t_gl_account rows; accountid is the key column, tied to t_gl_account_seq.
	 */
	private DBTableModel createAccountDbmodel() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo(
				"accountid", "number");
		col.setIspk(true);
		col.setSeqname("t_gl_account_seq");
		infos.add(col);
		col = new DBColumnDisplayInfo("accountcode",
				"varchar");
		infos.add(col);
		col = new DBColumnDisplayInfo("accountname",
				"varchar");
		infos.add(col);
		col = new DBColumnDisplayInfo("opcode", "varchar");
		infos.add(col);
		col = new DBColumnDisplayInfo("fullname",
				"varchar");
		infos.add(col);

		col = new DBColumnDisplayInfo("accountstage",
				"number");
		infos.add(col);
		// 是否 明细科目
		col = new DBColumnDisplayInfo("isleaf", "number");
		infos.add(col);
		// 余额方向
		col = new DBColumnDisplayInfo("direction",
				"number");
		infos.add(col);
		col = new DBColumnDisplayInfo("accounttypeid",
				"number");
		infos.add(col);
		col = new DBColumnDisplayInfo("initflag", "number");
		infos.add(col);
		col = new DBColumnDisplayInfo("usestatus", "number");
		infos.add(col);
		col = new DBColumnDisplayInfo("fmid", "number");
		infos.add(col);
		col = new DBColumnDisplayInfo("accountsetid",
				"number");
		infos.add(col);
		col = new DBColumnDisplayInfo("profitflag",
				"number");
		infos.add(col);
		col = new DBColumnDisplayInfo("yprofitflag","number");
		infos.add(col);

		col = new DBColumnDisplayInfo("dprofitflag", "number");
		infos.add(col);

		col = new DBColumnDisplayInfo("cashflag", "number");
		infos.add(col);

		col = new DBColumnDisplayInfo("import", "varchar");
		infos.add(col);
		return new DBTableModel(infos);
	}

	/**
	 * Called with the account name. The lowercased name goes through PinyinHelper.tranFirstpinyin,
	 * is cut to its first 20 characters, and is upper-cased; a 25-character result keeps
	 * characters 0 to 19.
	 */
	private String getOpcode(String accountcode) throws Exception {
		String pyvalue = PinyinHelper.tranFirstpinyin(accountcode.toLowerCase());
		if (pyvalue.length() > 20)
			pyvalue = pyvalue.substring(0, 20);
		pyvalue = pyvalue.toUpperCase();
		return pyvalue;
	}

	/**
	 * 借 or 借方 (debit) maps to 1, and 贷 or 贷方 (credit) maps to 2. Any other text, including the
	 * same words with surrounding spaces, throws and aborts the import.
	 */
	private String getDirection(String dc) throws Exception {
		if (dc.equals("借") || dc.equals("借方"))
			return "1";
		if (dc.equals("贷") || dc.equals("贷方"))
			return "2";
		throw new Exception("无法识别的方向！");
	}

	/**
	 * 从缓存取得，或者从数据库获得
	 * 
	 * @param con
	 * @param accounttypename
	 * @param accountsetid
	 * @return
	 */
	private DBTableModel getAccounttypeDbmodel(Connection con,
			String accounttypename, String accountsetid) throws Exception {
		// The key joins set id and type name, for example 12:name. Empty results are cached too,
		// so a name is queried at most once per instance.
		String key = accountsetid + ":" + accounttypename;
		DBTableModel dm = map.get(key);
		if (dm == null) {
			SqlSelect select = new SqlSelect("t_gl_accounttype");
			select.addSelectcolumn("*");
			select.where.addSubcond(new SqlWheresubcond(
					"accountsetid", "=", accountsetid,
					0));
			select.where.addSubcond(new SqlWheresubcond(
					"accounttypename", "=",
					accounttypename, 1));
			// Only types whose isleaf is 1 qualify; a null isleaf counts as 0.
			select.where.addSubcond(new SqlWheresubcond(
					"nvl(isleaf,0)", "=", "1",
					0));
			dm = SqlExecHelper.doSelect(con, select);
			map.put(key, dm);
		}
		return dm;
	}

	/**
	 * The cache is shared by every call on this instance and never cleared, so a second onImport
	 * for the same set on the same instance reuses type rows cached by the first run.
	 */
	HashMap<String, DBTableModel>	map	= new HashMap<String, DBTableModel>();

	/**
	 * 判断是否是损益科目
	 * 
	 * @param acctypedm
	 * @return
	 * @throws Exception
	 */
	private String getProfitflag(DBTableModel acctypedm) throws Exception {
		// Reads typeflag from the first row; a value starting with 60 returns 1, otherwise empty.
		// For example, 6001 gives 1 and 1001 gives empty.
		String typeflag = acctypedm
				.getItemValue(0, "typeflag");
		if (typeflag.startsWith("60"))
			return "1";
		return "";
	}

	/**
	 * 删除分析设置
	 * 
	 * @param con
	 * @param accountsetid
	 * @throws Exception
	 */
	private void onDeleteAnalysis(Connection con, String accountsetid)
			throws Exception {
		// When the version type is 1, analysis settings are left untouched.
		if(TfnParam.getInstance().getVerionType()==1){
			// 该版本类型 无此功能 
			return ;
		}
		AnalysisImpHelp aih = new AnalysisImpHelp();
		aih.onDeleteAnalysis(con, accountsetid);
	}

	private void onDeleteReport(Connection con, String accountsetid)
			throws Exception {

		// t_report_data goes first; the same delete object, with its accountsetid condition, is
		// then pointed at t_report, so both deletes cover only this set.
		SqlDelete delete = new SqlDelete();
		delete.table = new SqlTable("t_report_data");
		delete.where("accountsetid", accountsetid);
		SqlapiFactory.getDefault().execDelete(con, delete);

		delete.table = new SqlTable("t_report");
		SqlapiFactory.getDefault().execDelete(con, delete);

	}

	/**
	 * 生成分析设置
	 * 
	 * @param con
	 * @throws Exception
	 */
	private void genAnalysisRpt(Connection con, String acctmpname,
			String accountsetid) throws Exception {
		// Same version-type guard as onDeleteAnalysis, so with type 1 analysis settings are
		// neither deleted nor imported.
		if(TfnParam.getInstance().getVerionType()==1){
			// 该版本类型 无此功能 
			return ;
		}
		appendTranscationmsg("开始导入分析设置");
		AnalysisImpHelp aih = new AnalysisImpHelp();
		aih.onImpAnalysis(con, acctmpname, accountsetid);
		appendTranscationmsg("分析设置导入完成");

	}
	/**
	 * -1 means no transaction is attached, so messages are only printed.
	 */
	int transactionid=-1;

	public int getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}
	/**
	 * 向服务器端写入操作消息提示
	 * 
	 * @param msg
	 */
	void appendTranscationmsg(String msg) {
 	
		// Every message is printed, whether or not a transaction is attached.
		System.out.println(msg);

		// Any negative id skips TransactionManager; 0 and above forward the message.
		if (transactionid < 0)
			return;
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid, msg);
	}
}
