/*
 * Builds a trial-balance table for one account set and one accounting month. getBeginDbmodel works
 * out each account's opening figure from its start-period balance plus the debits and credits
 * posted from that period up to, but not including, the queried month. getTrailBalanceDbmodel sums
 * the queried month's debits and credits. mergeTrialBalance then turns each opening row into a
 * signed opening balance and writes it into the month table. Only the account list and that merged
 * month table are sent back. The opening table is a working table only and must be merged before
 * the response is built.
 */
package com.callebex.tfn.gl.server.book.trialledger;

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
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.book.BookSerivce;
import com.callebex.tfn.gl.server.glhelper.TAccountLoanUtil;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 试算平衡表action类
 *
 */
public class TrialbookAction extends ServerAction {

	Category logger = Category.getInstance(TrialbookAction.class);
	
	private static final String action_name = "总账.查询试算平衡表";

	public TrialbookAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename,ServerEvent svrevent) throws Exception {
		// The query conditions arrive as a table model in command 1, and only its first row is
		// read.
		DataCommand dc = (DataCommand) req.commandAt(1);
		DBTableModel condpanedm = dc.getDbmodel();
		try {
			String accountsetid = condpanedm.getItemValue(0,"accountsetid");
			String accyear = condpanedm.getItemValue(0,"accyear");
			String accmonth = condpanedm.getItemValue(0,"accmonth");
			// Apart from the account set id, this call passes empty strings for every filter
			// argument.
			DBTableModel accountdm = BookSerivce.getAccountDbmodel(con, "","", accountsetid, "");
			DBTableModel beginbalancedm = getBeginDbmodel(con,accountsetid, accyear, accmonth);
			// sumbalancedm is changed in place by the next call, and it is the table the client
			// actually receives.
			DBTableModel sumbalancedm = getTrailBalanceDbmodel(con,accountsetid, accyear, accmonth);
			mergeTrialBalance(beginbalancedm, sumbalancedm);		
			DataCommand dc1 = new DataCommand();
			dc1.setDbmodel(accountdm);
			DataCommand dc2= new DataCommand();
			dc2.setDbmodel(sumbalancedm);
			// The commit happens only once both the reads and the merge have succeeded, so any
			// failure before this point takes the rollback path instead.
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(dc1);
			resp.addCommand(dc2);
		} catch (Exception e) {
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
			return -1;
		}
		return 0;
	}

	/**
	 * 根据查询条件得到本期借贷发生额
	 * @param con
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth
	 * @return
	 * @throws Exception
	 */
	public static DBTableModel getTrailBalanceDbmodel(Connection con,
			String accountsetid,String accyear,String accmonth) throws Exception {
		// Sums debit, credit, urdebit and urcredit for the single queried month. Rows are grouped
		// per account and direction, so an account with two directions yields two rows. They are
		// ordered by account code and then direction.
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_accountbalance a"));
		jselect.addTable(new SqlTable("t_gl_account b"));
		// Zero placeholder columns make this table carry the balance columns. mergeTrialBalance
		// fills them later, so the client gets every column even for accounts with no opening
		// data.
		jselect.addSelectcolumn("0 beginbalance");
		jselect.addSelectcolumn("0 urbeginbalance");
		// nvl turns null amounts into 0 before summing, so a null entry does not make the whole
		// sum null.
		jselect.addSelectcolumn("sum(nvl(a.debit, 0)) debit");
		jselect.addSelectcolumn("sum(nvl(a.credit, 0)) credit");
		jselect.addSelectcolumn("sum(nvl(a.urdebit, 0)) urdebit");
		jselect.addSelectcolumn("sum(nvl(a.urcredit, 0)) urcredit");
		jselect.addSelectcolumn("0 endbalance");
		jselect.addSelectcolumn("0 urendbalance");
		jselect.addSelectcolumn("a.accountid");
		jselect.addSelectcolumn("b.accountcode");
		jselect.addSelectcolumn("b.accountname");
		jselect.addSelectcolumn("a.direction");
		jselect.addSelectcolumn("b.usestatus");
		jselect.addSelectcolumn("b.isleaf");
		jselect.addSelectcolumn("b.accountstage");
		// An inner join: balance rows whose account id has no matching account row are dropped.
		jselect.where.addJoincond(new SqlWhereJoincond("a.accountid", "b.accountid"));
		jselect.where("a.accountsetid",accountsetid);
		jselect.where("a.accyear",accyear);
		jselect.where("a.accmonth",accmonth);
		jselect.groupcolumns.add(new SqlGroupcolumn("a.accountsetid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.accountid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountcode"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountname"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.direction"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.usestatus"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.isleaf"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountstage"));
		jselect.ordercolumns.add(new SqlOrdercolumn("b.accountcode"));
		jselect.ordercolumns.add(new SqlOrdercolumn("a.direction"));
		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		return dm;
	}
	
	
	
	/**
	 * 构造试算平衡表数据集合（期初部分数据）
	 * 
	 * @param con
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth
	 * @return DBTableModel
	 * @throws Exception
	 */
	private DBTableModel getBeginDbmodel(Connection con,
			String accountsetid, String accyear, String accmonth) throws Exception {
		
		//取启用期间, 若启用期间晚于查询期间则以查询期间为准
		TAccyearmonthInfo yearmonth = TAccountLoanUtil.getStartPeriod(con, accyear, accmonth,accountsetid);
		String taccyear = yearmonth.getAccyear();
		String taccmonth = yearmonth.getAccmonth();
		// A period is encoded as year times 100 plus month, so periods compare as a single
		// integer. For example, start year 5 month 11 gives 511, and query year 6 month 2 gives
		// 602. Since 511 is not greater than 602, the start period is kept.
		String tlogicmm = DecimalHelper.add(DecimalHelper.multi(taccyear, "100", 0),taccmonth, 0);
		String  logicmm = DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0),accmonth, 0);
		if(DecimalHelper.comparaDecimal(tlogicmm, logicmm) > 0){
			taccyear = accyear;
			taccmonth = accmonth;
		}
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_accountbalance a"));
		jselect.addTable(new SqlTable("t_gl_account b"));
		// The first query reads the stored opening balance of the start period. Its zero
		// placeholder columns give this table the movement columns that the loop below fills in.
		jselect.addSelectcolumn("sum(nvl(a.beginbalance, 0)) beginbalance");
		jselect.addSelectcolumn("a.accountid");
		jselect.addSelectcolumn("a.direction");
		jselect.addSelectcolumn("b.accountcode");
		jselect.addSelectcolumn("b.accountname");
		jselect.addSelectcolumn("b.usestatus");
		jselect.addSelectcolumn("b.isleaf");
		jselect.addSelectcolumn("b.accountstage");
		jselect.addSelectcolumn("0 debit");
		jselect.addSelectcolumn("0 credit");
		jselect.addSelectcolumn("0 urdebit");
		jselect.addSelectcolumn("0 urcredit");
		jselect.where.addJoincond(new SqlWhereJoincond("a.accountid", "b.accountid"));
		jselect.where.addSubcond(new SqlWheresubcond("a.accyear", "=", taccyear,0));
		jselect.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", taccmonth,0));
		jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid,0));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.accountid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.direction"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountcode"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountname"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.usestatus"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.isleaf"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountstage"));
		jselect.ordercolumns.add(new SqlOrdercolumn("a.accountid"));
		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		// The account-id index is what the merge loop below uses to search this table. It is built
		// only when the first query returned rows.
		if(dm != null && dm.getRowCount() > 0){//按科目建立索引以便查找
			String index[] = {"accountid"};			
			dm.createIndex(index);
		}
		// The second query sums the movements from the start period (inclusive) up to the queried
		// month (exclusive). With start 511 and query 602, every encoded period from 511 up to 601
		// is included. When the start period equals the queried month the range is empty, and no
		// movements are added.
		jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_accountbalance a"));
		jselect.addTable(new SqlTable("t_gl_account b"));
		jselect.addSelectcolumn("a.accountid");
		jselect.addSelectcolumn("a.direction");
		jselect.addSelectcolumn("b.accountcode");
		jselect.addSelectcolumn("b.accountname");
		jselect.addSelectcolumn("b.usestatus");
		jselect.addSelectcolumn("b.isleaf");
		jselect.addSelectcolumn("b.accountstage");
		jselect.addSelectcolumn("sum(nvl(a.debit,0)) debit");
		jselect.addSelectcolumn("sum(nvl(a.credit,0)) credit");
		jselect.addSelectcolumn("sum(nvl(a.urdebit,0)) urdebit");
		jselect.addSelectcolumn("sum(nvl(a.urcredit,0)) urcredit");
		jselect.where.addJoincond(new SqlWhereJoincond("a.accountid", "b.accountid"));
		jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid,0));
		// The same year-times-100-plus-month encoding is applied on the SQL side, so the database
		// compares the same integers that the Java code computes.
		jselect.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth",">=", DecimalHelper.add(DecimalHelper.multi(taccyear,"100",0), taccmonth,0),0));
		jselect.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth","<", DecimalHelper.add(DecimalHelper.multi(accyear,"100",0), accmonth,0),0));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.accountid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.direction"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountcode"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountname"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.usestatus"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.isleaf"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountstage"));
		
		DBTableModel sumdm = SqlExecHelper.doSelect(con, jselect);
		
		
		String searchcols[] = new String[1];
		int frs[] = null;
		// Each movement row is matched to the opening rows by account id only, ignoring direction.
		// An account with movements but no opening row is appended with beginbalance "0" and its
		// identity and movement columns copied over.
		for(int row = 0;row < sumdm.getRowCount();row++) {
			searchcols[0] = sumdm.getItemValue(row, "accountid");
			frs = dm.searchByindex(searchcols);
			int fr;
			if(frs == null || frs.length == 0) {
				int nr = dm.getRowCount();
				dm.appendRow();
				dm.setItemValue(nr,"beginbalance", "0");
				dm.setItemValue(nr,"accountid", sumdm.getItemValue(row, "accountid"));
				dm.setItemValue(nr,"direction",sumdm.getItemValue(row, "direction"));
				dm.setItemValue(nr,"accountcode",sumdm.getItemValue(row, "accountcode"));
				dm.setItemValue(nr,"accountname", sumdm.getItemValue(row, "accountname"));
				dm.setItemValue(nr,"usestatus",sumdm.getItemValue(row, "usestatus"));
				dm.setItemValue(nr,"isleaf",sumdm.getItemValue(row, "isleaf"));
				dm.setItemValue(nr,"accountstage", sumdm.getItemValue(row, "accountstage"));
				dm.setItemValue(nr,"debit", sumdm.getItemValue(row, "debit"));
				dm.setItemValue(nr,"credit", sumdm.getItemValue(row, "credit"));
				dm.setItemValue(nr,"urdebit", sumdm.getItemValue(row, "urdebit"));
				dm.setItemValue(nr,"urcredit", sumdm.getItemValue(row, "urcredit"));
			}
			else {
				// The sums overwrite the zero placeholders, and every opening row found for the
				// account receives the same values.
				for(int k = 0;k < frs.length;k++) {
					fr = frs[k];
					dm.setItemValue(fr, "debit", sumdm.getItemValue(row,"debit"));
					dm.setItemValue(fr, "credit", sumdm.getItemValue(row, "credit"));
					dm.setItemValue(fr, "urdebit", sumdm.getItemValue(row, "urdebit"));
					dm.setItemValue(fr, "urcredit", sumdm.getItemValue(row, "urcredit"));
				}
			}
		}	
		// At this point beginbalance still holds only the start-period balance. The net movement
		// is added to it later, in mergeTrialBalance.
		return dm;
	}
	
	
	
	

	
	
	/**
	 * 将期初数据集合和 借贷试算平衡表数据集合合并为统一的数据集合
	 * 
	 * @param begindm
	 * @param traildm
	 * @throws Exception
	 */
	private void mergeTrialBalance(DBTableModel begindm,
			DBTableModel traildm) throws Exception {
		String index[] = { "accountid" };
		String searchcolumn[] = new String[1];
		int[] frs = null;

		String[] itemcols = { "accountid", "direction", "accountcode",
				"accountname", "usestatus", "isleaf", "accountstage" };

		String dc = "";
		String begin = "";
		String urbegin = "";
		// Indexing traildm by account id is what makes the searchByindex lookup below work, so
		// this must run before the loop.
		traildm.createIndex(index);
		for (int beginrow = 0; beginrow < begindm.getRowCount(); beginrow++) {
			dc = begindm.getItemValue(beginrow, "direction");
			for (int i = 0; i < searchcolumn.length; i++) {
				searchcolumn[i] = begindm.getItemValue(beginrow, index[i]);
			}
			begin = begindm.getItemValue(beginrow, "beginbalance");
			// For direction "1", net movement is debit minus credit; any other value uses credit
			// minus debit. For example, beginbalance 100 with debit 30 and credit 10 gives 120
			// under direction "1" and 80 otherwise. urbegin is only the net ur movement and does
			// not add a stored opening.
			if (dc.equals("1")) {
				begin = DecimalHelper.add(begin,
						DecimalHelper.sub(begindm.getItemValue(beginrow, "debit"),
								begindm.getItemValue(beginrow, "credit"),2),
						2);
				urbegin = DecimalHelper.sub(begindm.getItemValue(beginrow, "urdebit"),
								begindm.getItemValue(beginrow, "urcredit"),2);
			} 
			else {
				begin = DecimalHelper.add(begin,
						DecimalHelper.sub(begindm.getItemValue(beginrow, "credit"),
								begindm.getItemValue(beginrow, "debit"),2),
						2);
				urbegin = DecimalHelper.sub(begindm.getItemValue(beginrow, "urcredit"),
						begindm.getItemValue(beginrow, "urdebit"),2);
			}
			

			frs = traildm.searchByindex(searchcolumn); // 在发生额dm中查找该科目以便写入期初余额
			if (frs == null || frs.length == 0) {			// 该科目未存在于借贷汇总表中
				int nr = traildm.getRowCount();
				traildm.appendRow();
				for (int i = 0; i < itemcols.length; i++) {
					traildm.setItemValue(nr, itemcols[i], begindm.getItemValue(
							beginrow, itemcols[i]));
				}
				traildm.setItemValue(nr, "beginbalance", begin);// 期初余额
			    traildm.setItemValue(nr, "urbeginbalance", urbegin);
			} 
			else {
				// Every month row for the account gets the same opening values, whatever its
				// direction.
				for (int i = 0; i < frs.length; i++) { 			// 该科目已有发生额
					int fr = frs[i];								
					traildm.setItemValue(fr, "beginbalance", begin);
					traildm.setItemValue(fr, "urbeginbalance", urbegin);
				}
			}
		}
	}
}
