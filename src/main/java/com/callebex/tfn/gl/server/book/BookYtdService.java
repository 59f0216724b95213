/*
 * Computes year-to-date general-ledger totals up to, but not including, a requested month, and
 * rolls running year-to-date figures through a balance table. getYtdDbmodel asks for a start
 * period and reads a base from that period's stored year-to-date columns, with or without the
 * period's own amounts. It then sums the monthly amounts strictly between the start and the
 * requested month. Finally it merges the two result sets by account, currency, unit and auxiliary
 * keys. Money is added at two decimals and quantities at the account set's quantity scale. The
 * static column arrays at the end drive every query, the merged layout and the add helpers, so
 * each listed column must exist in the balance table both bare and with a "ytd" prefix.
 */
package com.callebex.tfn.gl.server.book;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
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
import com.callebex.tfn.gl.server.glhelper.TAccountLoanUtil;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;

import java.sql.Connection;
import java.util.Vector;

/**
 * 期初余额表， 发生额增加和余额的差异处理公共类
 * <p>Title: 类型,年度处理功能</p>
 * <p>Description: 类型,年度处理功能</p>
 */
public class BookYtdService {

	/**
	 * 查询截至指定年月之前的本年累计数据
	 * @param con	数据库连接
	 * @param strAccountSetID	账套ID
	 * @param strAccYear	年
	 * @param strAccMonth		月
	 * @param saccountcode	科目起始代码
	 * @param eaccountcode	科目终止代码
	 * @param auxdm		auxdm 辅助核算情况
	 * @return 本年累计数据，1月时返回null
	 * @throws Exception
	 */
	public static DBTableModel getYtdDbmodel(Connection con,
			String strAccountSetID, String strAccYear, String strAccMonth,
			String saccountcode, String eaccountcode, DBTableModel auxdm) throws Exception {
		// January has no earlier months in the year, so callers get null rather than an empty
		// model; the test is on the exact string "1".
		if (strAccMonth.equals("1")) {
			return null;
		}

		// 获得开始年度与月
		TAccyearmonthInfo stAccyearmonthInfo = TAccountLoanUtil.getStartPeriod(con, strAccYear, strAccMonth, strAccountSetID);
		String saccyear = stAccyearmonthInfo.getAccyear();
		String saccmonth = stAccyearmonthInfo.getAccmonth();

		// initdm stays null in the cross-year branch, and mergeYtdDbmodel then builds the result
		// from the monthly sum alone.
		DBTableModel initdm = null;
		// Example with start 2023/3 and query 2023/7: the stored year-to-date of March, which
		// includes March, plus the monthly sum of April to June. With start 2023/5 and query
		// 2023/5, isSub subtracts May's own amounts from May's year-to-date, leaving the total
		// through April, and the later sum range (above 202305 and below 202305) is empty.
		if (saccyear.equals(strAccYear)) { //同一年度
			if (DecimalHelper.comparaDecimal(strAccMonth, saccmonth) <= 0) {
				//反向扣减
				initdm = queryYtdDbmodel(con, strAccountSetID, saccyear, saccmonth, saccountcode, eaccountcode, auxdm, true);
			} else {
				//正向添加
				initdm = queryYtdDbmodel(con, strAccountSetID, saccyear, saccmonth, saccountcode, eaccountcode, auxdm, false);
			}
		} else { //跨年
			//跨年时从当年第一个月起汇总（区间下限为严格大于，故取0月）
			saccyear = strAccYear;
			// With month 0 the strict lower bound in querySumDbmodel starts at month 1. Example:
			// query 2024/4 sums logical periods above 202400 and below 202404, so months 1 to 3.
			saccmonth = "0";
		}

		//起始月与查询月之间汇总
		DBTableModel sumdm = querySumDbmodel(con, strAccountSetID, saccyear, saccmonth, strAccYear, strAccMonth,
				saccountcode, eaccountcode, auxdm);

		//获得账套数量小数位定义
		int scale = BookSerivce.getQtyScale(con, strAccountSetID);

		//端点值相加
		DBTableModel ytddm = mergeYtdDbmodel(initdm, sumdm, auxdm, scale);
		return ytddm;
	}

	//========================================================================
	// 按照 accountid+fmid+uomid 取得起始期间的年累计汇总
	//========================================================================
	private static DBTableModel queryYtdDbmodel(Connection con,
			   String strAccountSetID,
			   String strAccYear,
			   String strAccMonth,
			   String saccountcode,
			   String eaccountcode,
			   DBTableModel auxdm,
			   boolean isSub) throws Exception
	{
		// Builds one grouped select over the balance rows joined to their accounts; c2 is the unit
		// row matched to the account's unit, and its converrate turns a quantity into that use
		// unit.
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_accountbalance a"));
		jselect.addTable(new SqlTable("t_gl_account\t       b"));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"), new SqlWherecolumn("b.accountid")	, true));

		jselect.addTable(new SqlTable("t_busi_units_dtl     c1"));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.uomid"), new SqlWherecolumn("c1.unitid")	, true));

		jselect.addTable(new SqlTable("t_busi_units_dtl     c2"));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.unitid"), new SqlWherecolumn("c2.unitid")	, true));

		// 金额
		for (int i=0;i<moneycols.length;i++)
		{
			// With isSub each money column is the stored year-to-date minus the period's own
			// amount, giving the total before this period; nvl turns a missing value into 0 so a
			// null on either side cannot null the difference.
			if(isSub) {
				jselect.addSelectcolumn("sum(nvl(a.ytd"+ moneycols[i] + ",0))"+"- sum(nvl(a." + moneycols[i] + ",0))" + " " + moneycols[i]);
			} else {
				jselect.addSelectcolumn("sum(nvl(a.ytd"+ moneycols[i] + ",0))"+ " " + moneycols[i]);
			}
		}


		// 数量
		for (int i=0;i<qtycols.length;i++)
		{
			if(isSub) {
				jselect.addSelectcolumn("sum(nvl(a.ytd"+ qtycols[i] + ",0))"+"- sum(nvl(a." + qtycols[i] + ",0))" + " " + qtycols[i]);
				// The conversion rate is applied to each row before summing, so the use-unit
				// figure follows the same subtraction as the plain quantity.
				jselect.addSelectcolumn("(sum(nvl(a.ytd" + qtycols[i] + ",0)*c2.converrate )" + "- sum(nvl(a." + qtycols[i] + ",0)*c2.converrate )" + ")"+ qtyusecols[i]);
			} else {
				// Without isSub the stored year-to-date is taken as is, so it includes the start
				// period's own amounts.
				jselect.addSelectcolumn("sum(nvl(a.ytd"+ qtycols[i] + ",0))"+ " " + qtycols[i]);		  // 原币数量
				jselect.addSelectcolumn("sum(nvl(a.ytd" + qtycols[i] + ",0)*c2.converrate )" + qtyusecols[i]);     // 使用单位数量
			}
		}

		// 科目、币别、计量单位、科目编码、科目名称
		jselect.addSelectcolumn("a.accountid");
		jselect.addSelectcolumn("a.fmid");
		jselect.addSelectcolumn("a.uomid");
		jselect.addSelectcolumn("b.accountcode");
		jselect.addSelectcolumn("b.accountname");
		// where
		jselect.where("a.accountsetid", strAccountSetID);
		jselect.where("a.accyear", strAccYear);
		jselect.where("a.accmonth", strAccMonth);

		// Each account code bound is optional and inclusive; a null or empty bound puts no limit
		// on that side.
		if (saccountcode != null && saccountcode.length()>0) {
			jselect.where.addSubcond(new SqlWheresubcond("b.accountcode", ">=", saccountcode, 1));
		}
		if (eaccountcode != null && eaccountcode.length() > 0) {
			jselect.where.addSubcond(new SqlWheresubcond("b.accountcode", "<=", eaccountcode, 1));
		}
		// group by
		jselect.group("a.accountid");
		jselect.group("a.fmid");
		jselect.group("a.uomid");
		jselect.group("b.accountcode");
		jselect.group("b.accountname");

		jselect.ordercolumns.add(new SqlOrdercolumn("a.accountid"));    // 排序字段
		jselect.ordercolumns.add(new SqlOrdercolumn("a.fmid"));
		jselect.ordercolumns.add(new SqlOrdercolumn("a.uomid"));


		// 增加辅助核算群组列
		BookSerivce.addAuxItemSelect(jselect, auxdm, "a", true, true);

		// Runs on the caller's connection; rows come back ordered by account, currency and unit.
		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);

		return dm;
	}


	//========================================================================
	// 按照 accountid+fmid+uomid 取得起始月与查询月之间的发生额汇总
	//========================================================================
	private static DBTableModel querySumDbmodel(Connection con,
			String strAccountSetID, String saccyear, String saccmonth, String strAccYear, String strAccMonth,
			String saccountcode, String eaccountcode, DBTableModel auxdm)
			throws Exception {
		// 逻辑期间 = 年*100+月
		String logicmm1 = DecimalHelper.add(DecimalHelper.multi(saccyear, "100", 0), saccmonth, 0);
		// Example: 2023 and month 3 give 2023*100+3 = 202303, and 2024/1 gives 202401, which sorts
		// after it, so one numeric range can span a year end.
		String logicmm2 = DecimalHelper.add(DecimalHelper.multi(strAccYear, "100", 0), strAccMonth, 0);

		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_accountbalance a"));
		jselect.addTable(new SqlTable("t_gl_account\t       b"));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"), new SqlWherecolumn("b.accountid")	, true));

		jselect.addTable(new SqlTable("t_busi_units_dtl     c1"));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.uomid"), new SqlWherecolumn("c1.unitid")	, true));

		jselect.addTable(new SqlTable("t_busi_units_dtl     c2"));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.unitid"), new SqlWherecolumn("c2.unitid")	, true));

		// 金额
		for (int i=0;i<moneycols.length;i++)
		{
			// Unlike queryYtdDbmodel, these sums read only the monthly amount columns, never the
			// stored year-to-date ones.
			jselect.addSelectcolumn("sum(a."+ moneycols[i] + ")" + " " + moneycols[i]);
	    }

		// 数量
		for (int i=0;i<qtycols.length;i++)
		{
			jselect.addSelectcolumn("sum(a."+ qtycols[i] + ")" + " " + qtycols[i]);		  // 原币数量
			// Here the rate multiplies the summed quantity outside the aggregate, which is why
			// c2.converrate also appears in the group-by list below.
			jselect.addSelectcolumn("sum(a."+ qtycols[i] + ")" + "*c2.converrate " + qtyusecols[i]);     // 使用单位数量
	    }

		// 科目、币别、计量单位、科目编码、科目名称
		jselect.addSelectcolumn("a.accountid");
		jselect.addSelectcolumn("a.fmid");
		jselect.addSelectcolumn("a.uomid");
		jselect.addSelectcolumn("b.accountcode");
		jselect.addSelectcolumn("b.accountname");
		// where
		jselect.where("a.accountsetid", strAccountSetID);
		// Both bounds are strict: the start period is already in the year-to-date base, and the
		// requested month itself is excluded from the result.
		jselect.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth", ">", logicmm1, 0));
		jselect.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth", "<", logicmm2, 0));

		if (saccountcode != null && saccountcode.length()>0) {
			jselect.where.addSubcond(new SqlWheresubcond("b.accountcode", ">=", saccountcode, 1));
		}
		if (eaccountcode != null && eaccountcode.length() > 0) {
			jselect.where.addSubcond(new SqlWheresubcond("b.accountcode", "<=", eaccountcode, 1));
		}
		// group by
		jselect.groupcolumns.add(new SqlGroupcolumn("a.accountid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.fmid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.uomid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountcode"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountname"));
		// Required because the use-quantity expression refers to c2.converrate outside any
		// aggregate.
		jselect.groupcolumns.add(new SqlGroupcolumn("c2.converrate"));

		jselect.ordercolumns.add(new SqlOrdercolumn("a.accountid"));    // 排序字段
	    jselect.ordercolumns.add(new SqlOrdercolumn("a.fmid"));
	    jselect.ordercolumns.add(new SqlOrdercolumn("a.uomid"));

		// 增加辅助核算群组列
		BookSerivce.addAuxItemSelect(jselect, auxdm, "a",true, true);

		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);

		return dm;
	}


	//======================================================================
	//   合并两端
	//======================================================================
	private static DBTableModel mergeYtdDbmodel(DBTableModel initdm, DBTableModel sumdm, DBTableModel auxdm, 
			int scale) throws Exception
	{

		// The merged model starts from the fixed layout of createYtdDbmodel and, when a base
		// exists, takes on initdm's rows so that the monthly sums can be added onto them.
		DBTableModel ytdm = createYtdDbmodel();
		if (initdm != null) {
			ytdm.bindMemds(initdm);
		}

		// The match key is accountid, fmid and uomid plus any auxiliary columns derived from
		// auxdm; the same names are read from sumdm rows, so both models must carry them.
		String[] index = BookAuxHelper.getIndexColumn(auxdm, "accountid,fmid,uomid", "");
		ytdm.createIndex(index);

		String[] auxids = BookAuxHelper.getAuxIDColumn(auxdm);

		int len = index.length;
		String[] indexvalue = new String[len];
		int fr = 0;
		int[] frs = null;
		//开始汇总
		for (int row = 0; row < sumdm.getRowCount(); row++) {
			for (int i = 0; i < index.length; i++) {
				indexvalue[i] = sumdm.getItemValue(row, index[i]);
			}

			// A key may match several rows, and each matching row receives the full monthly sum.
			frs = ytdm.searchByindex(indexvalue);
			if (frs != null && frs.length != 0) {
				for (int k = 0; k < frs.length; k++) {
					fr = frs[k];
					for (int i = 0; i < moneycols.length; i++) {
						// Money is added at two decimals. Example: a base debit of 1200.50 plus a
						// monthly debit of 300.25 stores 1500.75.
						ytdm.setItemValue(fr, moneycols[i], DecimalHelper.add(
								ytdm.getItemValue(fr, moneycols[i]),
								sumdm.getItemValue(row, moneycols[i]), 2));
					}

					// Quantities and their use-unit forms are added at the account set's quantity
					// scale passed in by getYtdDbmodel.
					for (int i = 0; i < qtycols.length; i++) {
						//数量
						ytdm.setItemValue(fr, qtycols[i], DecimalHelper.add(
								ytdm.getItemValue(fr, qtycols[i]),
								sumdm.getItemValue(row, qtycols[i]), scale));
						//换算单位数量
						ytdm.setItemValue(fr, qtyusecols[i],
								DecimalHelper.add(ytdm.getItemValue(fr,
										qtyusecols[i]), sumdm.getItemValue(row,
										qtyusecols[i]), scale));
					}
				}

			} else {
				//追加一行
				int nr = ytdm.getRowCount();
				// A key with no base row becomes a new row at the old row count, filled with the
				// monthly amounts, the auxiliary ids and the account fields.
				ytdm.appendRow();

				for (int i = 0; i < moneycols.length; i++) {
					ytdm.setItemValue(nr, moneycols[i], sumdm.getItemValue(row,
							moneycols[i]));
				}
				for (int i = 0; i < qtycols.length; i++) {
					//数量
					ytdm.setItemValue(nr, qtycols[i], sumdm.getItemValue(row,
							qtycols[i]));
					//换算单位数量
					ytdm.setItemValue(nr, qtyusecols[i], sumdm.getItemValue(
							row, qtyusecols[i]));
				}

				//(2)辅助核算ID
				if (auxids != null && auxids.length > 0) {
					// Copying the auxiliary ids keeps the new row's key complete, matching the
					// index columns used above.
					for (int i = 0; i < auxids.length; i++) {
						ytdm.setItemValue(nr, auxids[i], sumdm.getItemValue(row,
								auxids[i]));
					}
				}
				//(3)科目固定字段
				ytdm.setItemValue(nr, "accountid", sumdm.getItemValue(row, "accountid"));
				ytdm.setItemValue(nr, "fmid", sumdm.getItemValue(row, "fmid"));
				ytdm.setItemValue(nr, "uomid", sumdm.getItemValue(row, "uomid"));
				ytdm.setItemValue(nr, "accountcode", sumdm.getItemValue(row, "accountcode"));
				ytdm.setItemValue(nr, "accountname", sumdm.getItemValue(row, "accountname"));
			}
		}

		return ytdm;
	}


	// 本功能用于将设置的累计年度汇总数据合并
	public static void calcYtdData(DBTableModel balancedm, int balancerow,   DBTableModel ytddm, int ytdrow, int scale) throws Exception
	{
		// 金额
		for (int i=0;i<moneycols.length;i++)
		{
			// Adds one ytddm row onto one balance row: each ytddm column goes into the balance
			// column of the same name with a "ytd" prefix. Example: ytddebit 500 plus ytddm debit
			// 120 gives 620, at two decimals.
			balancedm.setItemValue(balancerow, "ytd" + moneycols[i], DecimalHelper.add(
					                 balancedm.getItemValue(balancerow, "ytd" + moneycols[i]),
									 ytddm.getItemValue(ytdrow, moneycols[i]),2));
		}

		// 数量
		for (int i=0;i<qtycols.length;i++)
		{
			// Quantities are added at the caller's scale rather than two decimals.
			balancedm.setItemValue(balancerow, "ytd" + qtycols[i], DecimalHelper.add(
					 						 balancedm.getItemValue(balancerow, "ytd" + qtycols[i]),
											 ytddm.getItemValue(ytdrow, qtycols[i]), scale));
		}

		//本位数量
		for (int i=0;i<qtyusecols.length;i++)
		{
			// Use-unit quantities are added in a separate loop, also at the caller's scale.
			balancedm.setItemValue(balancerow, "ytd" + qtyusecols[i], DecimalHelper.add(
													   balancedm.getItemValue(balancerow, "ytd" + qtyusecols[i]),
													   ytddm.getItemValue(ytdrow, qtyusecols[i]), scale));
		}
	}



	/**
	 * 计算年累计，基本计算方法为 本月年累计=上月年累计+本月发生额
	 * @param balancedm	余额表
	 * @param reset		是否进行重置当年累计数，重置时年累计数等于发生额
	 */
	public static void addYtdData(DBTableModel balancedm, int balancerow, int scale,
			boolean reset)
	{
		//处理第一个月
		if (reset) {
			// Reset makes the year-to-date equal to this row's own period amounts, as for the
			// first month of a year; nothing is read from other rows.
			for (int i = 0; i < moneycols.length; i++) {
				balancedm.setItemValue(balancerow, "ytd" + moneycols[i],
						balancedm.getItemValue(balancerow, moneycols[i]));
			}
			for (int i = 0; i < qtycols.length; i++) {
				balancedm.setItemValue(balancerow, "ytd" + qtycols[i],
							balancedm.getItemValue(balancerow, qtycols[i]));
			}
			for (int i = 0; i < qtyusecols.length; i++) {
				balancedm.setItemValue(balancerow, "ytd" + qtyusecols[i],
							balancedm.getItemValue(balancerow, qtyusecols[i]));
			}
			return;
		}

		//查找上个月值
		int row = balancerow - 1; //假定排序是以月次为序的
		// The row directly above is taken as the previous month of the same account, currency and
		// unit; no key is compared, so the caller must sort and group rows that way. When there is
		// no row above, the year-to-date equals the period amount.
		if (row < 0) { //第一行，年累计等于发生额
			for (int i = 0; i < moneycols.length; i++) {
				balancedm.setItemValue(balancerow, "ytd" + moneycols[i],
						balancedm.getItemValue(balancerow, moneycols[i]));
			}
			for (int i = 0; i < qtycols.length; i++) {
				balancedm.setItemValue(balancerow, "ytd" + qtycols[i],
							balancedm.getItemValue(balancerow, qtycols[i]));
			}
			for (int i = 0; i < qtyusecols.length; i++) {
				balancedm.setItemValue(balancerow, "ytd" + qtyusecols[i],
							balancedm.getItemValue(balancerow, qtyusecols[i]));
			}
			return;
		}

		// The row above must already hold its own year-to-date, so rows are processed top to
		// bottom. Example: a ytddebit of 300 above plus a debit of 50 here gives 350; quantities
		// use the given scale instead of two decimals.
		for (int i = 0; i < moneycols.length; i++) {
			balancedm.setItemValue(balancerow, "ytd" + moneycols[i], DecimalHelper.add(
					   balancedm.getItemValue(row, "ytd" + moneycols[i]),
					   balancedm.getItemValue(balancerow, moneycols[i]), 2));
		}
		for (int i = 0; i < qtycols.length; i++) {
			balancedm.setItemValue(balancerow, "ytd" + qtycols[i], DecimalHelper.add(
					   balancedm.getItemValue(row, "ytd" + qtycols[i]),
					   balancedm.getItemValue(balancerow, qtycols[i]), scale));
		}
		for (int i = 0; i < qtyusecols.length; i++) {
			balancedm.setItemValue(balancerow, "ytd" + qtyusecols[i], DecimalHelper.add(
					   balancedm.getItemValue(row, "ytd" + qtyusecols[i]),
					   balancedm.getItemValue(balancerow, qtyusecols[i]), scale));
		}
	}




	/**
	 * 创建ytdfields字段 struct
	 * 科目－币别－计量单位
	 *
	 * @return DBTableModel
	 */
	public static DBTableModel createYtdDbmodel() {
		// Builds an empty model matching what mergeYtdDbmodel and calcYtdData read: five account
		// fields, then the money, quantity, use-quantity and item columns from the static arrays,
		// 32 in all. Every column is numeric except accountcode and accountname.
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;


		col = new DBColumnDisplayInfo("accountid", "number");
		infos.add(col);

		col = new DBColumnDisplayInfo("fmid", "number");
		infos.add(col);

		col = new DBColumnDisplayInfo("uomid", "number");
		infos.add(col);

		col = new DBColumnDisplayInfo("accountcode", "varchar");
		infos.add(col);

		col = new DBColumnDisplayInfo("accountname", "varchar");
		infos.add(col);

		for (int i = 0; i < moneycols.length; i++) {
			col = new DBColumnDisplayInfo(moneycols[i], "number");
			infos.add(col);
		}

		for (int i = 0; i < qtycols.length; i++) {
			col = new DBColumnDisplayInfo(qtycols[i], "number");
			infos.add(col);
		}
		for (int i = 0; i < qtyusecols.length; i++) {
			col = new DBColumnDisplayInfo(qtyusecols[i], "number");
			infos.add(col);
		}
		for (int i = 0; i < itemcols.length; i++) {
			col = new DBColumnDisplayInfo(itemcols[i], "number");
			infos.add(col);
		}



		return new DBTableModel(infos);
	}


	/**
	 * Each name is both the period amount and, with a "ytd" prefix, its year-to-date counterpart;
	 * all eight are queried, merged and added the same way.
	 */
	static String[] moneycols = new String[]{"debit","credit","fmdebit","fmcredit","urdebit","urcredit","urfmdebit","urfmcredit"};
	/**
	 * qtycols and qtyusecols are paired by index, qtyusecols[i] holding qtycols[i] converted by
	 * c2.converrate, so the two arrays must keep the same length and order.
	 */
	static String[] qtycols     = new String[]{"debitqty","creditqty","urdebitqty","urcreditqty"};
	static String[] qtyusecols     = new String[]{"debituseqty","credituseqty","urdebituseqty","urcredituseqty"};
	static String[] itemcols   = new String[]{"deptid","companyid","employeeid","projectid","goodsid",
		"ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};

}
