/*
 * Builds the table model for a multi-ledger auxiliary account book from the opening-balance,
 * entry, ledger and item models supplied by a book object and a multi-book object.
 * onBuildBookDataModel fills one output model in a fixed order: an opening-balance row at index 0,
 * one row per selected entry, then a subtotal row per accounting period and a grand total. Amounts
 * are kept per ledger in columns ending with the ledger id. When iscom is set, they are also kept
 * for the comid ledger, using base amounts. Per-item amounts go in columns named
 * item<id>m<ledger>. Running balances carry from row to row through sidemap, which holds each
 * ledger's last balance side.
 */
package com.callebex.tfn.gl.client.book.multiplebook;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseEditor;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookObject;
import com.callebex.tfn.gl.client.book.multiple.MultipleAuxHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MultBookEditor extends BookBaseEditor {

	DBTableModel begindb = null;  //期初余额
	DBTableModel entrydb = null; // 全部的本期发生数据余额 
	 //记录多辅助核算的记录，如果按科目分类，存放科目记录，
	// 如果按照辅助分类，则存放辅助分类辅助核算的记录 
	DBTableModel tmpdb = null;    
	//辅助核算账套
	DBTableModel fmdb = null;
	/**
	 * Item rows, indexed on searchcolname. They give each item's direction and the item ids used
	 * to name the summed columns in getSumColumns.
	 */
	DBTableModel itemdb = null;
	/**
	 * Output model, derived once from the table's right-hand model and cleared on every rebuild.
	 */
	DBTableModel bookdm = null;
	/**
	 * Row 0 holds the query options read here: classification type, onlydc, auxitem and cbunrec.
	 */
	DBTableModel conddm=null;
	MultBookTable table =null;
	// 每个账套上一行余额的方向
	private HashMap<String, String> sidemap = new HashMap<String, String>();
	
	/**
	 * onMultInfo must run before itemdb.createIndex, because it sets searchcolname, the column
	 * indexed there. tmpdb is indexed on accountid only when it is present.
	 */
	public MultBookEditor(BookObject bookobj,MultiBookObject multobj) {
		super(bookobj);
		conddm=bookobj.getConddm();
		entrydb = bookobj.getOrgdb();
		begindb = multobj.getBegindm();
		tmpdb = multobj.getTmpdm();
		fmdb = multobj.getFmdm();
		itemdb = multobj.getItemdm();
		table = multobj.getTable();
		onMultInfo();
		if(tmpdb!=null){
			tmpdb.createIndex(new String[] { "accountid" });	
		}
		
		itemdb.createIndex(new String[] { searchcolname });

	}

	/**
	 * These initializers run after super() and before the constructor body, so they do not reset
	 * the values onMultInfo assigns.
	 */
	boolean iscom = false;// 是否有合计项目
	String multtype = "";// 多辅助分类，1：按科目计数，2：按辅助核算
	String multcolname = "";// 辅助核算所在的列名，和辅助分类方式配合使用
	String searchcolname = "";// 辅助核算明细在从表中，对应主表ID字段的名字
	String onlydc = "";// 只显示借方或者贷方

	/**
	 * 这个函数用于获取多辅助分类信息和合计选项
	 */
	private void onMultInfo() {

		// iscom is true when more than one ledger is given, or when the only ledger differs from
		// curid. It causes every amount to be summed a second time into the comid columns, from
		// base amounts.
		if (fmdb.getRowCount() > 1) {
			iscom = true;
		} else {
			String curid = this.curid;
			if (!fmdb.getItemValue(0, "fmid").equals(curid)) {
				iscom = true;
			}
		}

		multtype = conddm.getItemValue(0, "mulipletype");
		onlydc = conddm.getItemValue(0, "onlydc");
		// Type 2 keys rows on itemid, and item columns take the third ':'-separated part of the
		// auxiliary column names. Any other type keys both on accountid.
		if (multtype.equals("2")) {
			String auxitem = conddm.getItemValue(0, "auxitem");
			String t[] = MultipleAuxHelper.getAuxitemColumnNames(auxitem).split(
					":");
			if (t.length >= 3) {
				searchcolname = t[2];
			}
			multcolname = "itemid";
		} else {
			multcolname = "accountid";
			searchcolname = "accountid";
		}
	}

	public DBTableModel onBuildBookData(DBTableModel inputdm) {

		return null;
	}

	public void onFilterBookData(DBTableModel dm, DBTableModel inputdm) {

	}

	/**
	 * 构建多辅助核算账簿数据模型
	 */
	public DBTableModel onBuildBookDataModel(DBTableModel inputdm) {


		// Reusing the derived model keeps its column layout. clearAll drops the rows from the
		// previous build.
		if (bookdm == null) {
			bookdm = MultBookDBModel.reBuildDbmodel(table.getRightdbmodel());
		}
		bookdm.clearAll();
		String unrec = inputdm.getItemValue(0, "cbunrec");
		// A cbunrec of "1" adds the unrecorded amounts into the opening row and also lets unposted
		// entries through.
		boolean isunrec = unrec.equals("1") ? true : false;
		String comid = this.comid;


		// The order is required: the opening row must be row 0, because addSummaryRecord starts at
		// row 1, reads row 0's side, and adds row 0 into the grand total.
		addBeginRecord(comid, isunrec);
		addEntryRecord(comid, isunrec, onlydc.equals("1") ? true : false);
		addSummaryRecord(comid);

		return bookdm;
	}

	/**
	 * 添加期初余额记录
	 * 
	 * @param comid
	 * @param isunrec
	 */
	private void addBeginRecord(String comid, boolean isunrec) {

		int nr = bookdm.getRowCount();
		// All opening-balance source rows collapse into this one row, nr, which is 0 after
		// clearAll.
		bookdm.appendRow();
		bookdm.setItemValue(nr, "explanation", "期初余额");
		String itemid = "";
		String fmid = "";
		String multdc = "";
		for (int row = 0; row < begindb.getRowCount(); row++) {
			itemid = begindb.getItemValue(row, multcolname);
			fmid = begindb.getItemValue(row, "fmid");

			// In type 1 the source id is mapped through tmpdb to an account id, so direction
			// lookup and item columns use that id.
			if (multtype.equals("1")) {
				itemid = MultBookEditHelper.getAccountid(tmpdb, itemid);
			}

			multdc = MultBookEditHelper.getMultDirection(itemdb, itemid);
			// 如果没有辅助分类记录
			if ((multdc == null || multdc.length() == 0)) {
				multdc = begindb.getItemValue(row, "direction");
			}

			// The row's own ledger is summed from the fm-prefixed amounts. With iscom, the same
			// row is also summed into the comid ledger from the plain amounts.
			onCalcBeginSum(nr, begindb, row, itemid, fmid, multdc, isunrec,
					true);

			if (iscom) {
				onCalcBeginSum(nr, begindb, row, itemid, comid, multdc,
						isunrec, false);
			}
		}

		// 合计结余，要在记录的数据字段添加完毕后进行
		onCalcBalance(nr, comid);
	}

	/**
	 * 求期初余额,如果发生额据不为0，而方向不一致，发生额需要取负数
	 * 
	 * @param nr
	 * @param begindm
	 * @param row
	 * @param itemid
	 * @param fmid
	 * @param multdc
	 * @param isunrec
	 * @param isori
	 */
	private void onCalcBeginSum(int nr, DBTableModel begindm, int row,
			String itemid, String fmid, String multdc, boolean isunrec,
			boolean isori) {

		// Worked example: direction 2, begin 100, debit 20, credit 50 gives end = 100 + (50 - 20)
		// = 130, which is added to credit<fmid>. If multdc is 1, the item column then receives
		// -130.
		String colname = "item" + itemid + "m" + fmid;

		String begin = "";
		String debit = "";
		String credit = "";

		if (isori) {
			begin = begindm.getItemValue(row, "fmbeginbalance");
			debit = begindm.getItemValue(row, "fmdebit");
			credit = begindm.getItemValue(row, "fmcredit");

		} else {
			begin = begindm.getItemValue(row, "beginbalance");
			debit = begindm.getItemValue(row, "debit");
			credit = begindm.getItemValue(row, "credit");
		}

		if (isunrec) {// 如果选择了包括未记录的数据
			if (isori) {
				debit = DecimalHelper.add(debit, begindm.getItemValue(row,
						"urfmdebit"), 2);
				credit = DecimalHelper.add(credit, begindm.getItemValue(row,
						"urfmcredit"), 2);
			} else {
				debit = DecimalHelper.add(debit, begindm.getItemValue(row,
						"urdebit"), 2);
				credit = DecimalHelper.add(credit, begindm.getItemValue(row,
						"urcredit"), 2);
			}
		}

		String end = "";
		String sumcol = "";
		String entrydc = begindm.getItemValue(row, "direction");
		if (entrydc.equals("1")) { // 借方为正
			end = DecimalHelper.add(begin, DecimalHelper
					.sub(debit, credit, 2), 2);
			sumcol = "debit";
		} else if (entrydc.equals("2")) {// 贷方为正
			end = DecimalHelper.add(begin, DecimalHelper
					.sub(credit, debit, 2), 2);
			sumcol = "credit";
		}

		// The unflipped end is added to the ledger's debit or credit column, chosen by the row's
		// own direction, so onSetBalance can later net the two.
		bookdm.setItemValue(nr, sumcol + fmid, DecimalHelper.add(bookdm
				.getItemValue(nr, sumcol + fmid), end, 2));

		// Item columns are signed toward the item's direction, so a balance whose direction is
		// opposite is subtracted.
		if (!entrydc.equals(multdc)) {
			end = DecimalHelper.sub("0", end, 2);
		}

		bookdm.setItemValue(nr, colname, DecimalHelper.add(end,
				bookdm.getItemValue(nr, colname), 2));

	}

	/**
	 * 添加相应的辅助账目记录
	 */
	private void addEntryRecord(String comid, boolean isunrec, boolean isonlydc) {

		String ispost = "";
		String itemid = "";
		String fmid = "";
		String multdc = "";
		String[] cols = { "accyear", "accmonth", "credate", "voucherid",
				"serialnum", "explanation" };
		for (int row = 0; row < entrydb.getRowCount(); row++) {
			ispost = entrydb.getItemValue(row, "ispost");
			// Unposted rows are skipped unless unrecorded data was requested.
			if (isunrec || ispost.equals("1")) {

				itemid = entrydb.getItemValue(row, multcolname);
				fmid = entrydb.getItemValue(row, "fmid");

				if (multtype.equals("1")) {// 按科目分类
					itemid = MultBookEditHelper.getAccountid(tmpdb, itemid);
				}

				multdc = MultBookEditHelper.getMultDirection(itemdb, itemid);
				if ((multdc == null || multdc.length() == 0)) {
					multdc = entrydb.getItemValue(row, "direction");
				}
				int nr = bookdm.getRowCount();
				bookdm.appendRow();
				// onCalcEntrySum appends the ledger id to its own copy of this string. The prefix
				// therefore stays intact for the comid call and for the lookup below.
				String itemcolname = "item" + itemid + "m";
				onCalcEntrySum(nr, entrydb, row, itemcolname, fmid, multdc,
						cols, true);
				if (iscom) {

					onCalcEntrySum(nr, entrydb, row, itemcolname, comid,
							multdc, cols, false);
				}
				// tmp is already signed toward multdc. When the entry and item directions match,
				// rows with a negative item amount are removed. When they differ, rows with a
				// positive amount are removed.
				if (isonlydc) {

					// 如果选择只显示借方或者贷方的分类记录
					String entrydc = entrydb.getItemValue(row, "direction");
					String tmp = bookdm.getItemValue(nr, itemcolname + fmid);
					if (entrydc.equals(multdc)) {// 分录方向和多辅助分类方向相等，只保存发生额为正数的即可，
						if (DecimalHelper.comparaDecimal(tmp, "0") < 0) {
							bookdm.removeRow(nr);
						}
					} else {
						// 如果分录方向和多辅助分类发生额相反，只保存发生额为负数
						if (DecimalHelper.comparaDecimal(tmp, "0") > 0) {
							bookdm.removeRow(nr);
						}
					}
				}

			}
		}

	}
 
	/**
	 * 这里注意借方和贷方方向，会引起计算时候一定增加负的情况
	 * 
	 * @param nr
	 * @param entrydm
	 * @param row
	 * @param itemcolname
	 * @param fmid
	 * @param multdc
	 * @param cols
	 * @param isori
	 */
	private void onCalcEntrySum(int nr, DBTableModel entrydm, int row,
			String itemcolname, String fmid, String multdc, String cols[],
			boolean isori) {
		String entrysum = "";
		String debit = "";
		String credit = "";
		if (isori) {
			debit = entrydm.getItemValue(row, "fmdebit");
			credit = entrydm.getItemValue(row, "fmcredit");

		} else {
			debit = entrydm.getItemValue(row, "debit");
			credit = entrydm.getItemValue(row, "credit");
		}
		// Raw debit and credit are stored unsigned. setEntryBalance and the subtotals read these
		// columns.
		bookdm.setItemValue(nr, "debit" + fmid, debit);
		bookdm.setItemValue(nr, "credit" + fmid, credit);
		// 获取本期发生额
		String entrydc = entrydm.getItemValue(row, "direction");
		// Example: direction 1, debit 200, credit 0 gives 200. With multdc 2, the item column gets
		// -200.
		if (entrydc.equals("1")) { // 借方为正
			entrysum = DecimalHelper.sub(debit, credit, 2);

		} else if (entrydc.equals("2")) {// 贷方为正
			entrysum = DecimalHelper.sub(credit, debit, 2);
		}

		if (!entrydc.equals(multdc)) {// 分录方向和辅助分类方向不一入
			entrysum = DecimalHelper.sub("0", entrysum, 2);
		}

		itemcolname += fmid;
		bookdm.setItemValue(nr, itemcolname, entrysum);
		// 记录关键字数据
		for (int i = 0; i < cols.length; i++) {
			// The key columns are copied on every call, so the comid call writes the same values
			// again.
			bookdm.setItemValue(nr, cols[i], entrydm.getItemValue(row, cols[i]));
		}

	}


	/**
	 * 添加多辅助核算各个小计和合计记录
	 */
	private void addSummaryRecord(String comid) {

		String period = "";
		String lastperiod = "";
		String colname = "";
		ArrayList<String> collist = getSumColumns(comid);
		HashMap<String, String> submap = new HashMap<String, String>();
		HashMap<String, String> totmap = new HashMap<String, String>();
		// Row 0, the opening row, seeds the balances. It is added only to the grand total, after
		// the loop.
		for (int row = 1; row < bookdm.getRowCount(); row++) {
			// 对第一笔明细记录找出小计的计算
			// 计算余额: the side of the balance carried is that of the row before
			 String dc = bookdm.getItemValue(row - 1, "dc");
			onCalcEntryBalance(row, dc, comid);

			period = bookdm.getItemValue(row, "accyear") + bookdm.getItemValue(row, "accmonth");
			// The first entry's period opens the first group, so no subtotal comes before it.
			if (lastperiod == null || lastperiod.length() == 0) {
				lastperiod = period;
			}

			// The finished period's subtotal is inserted at row, which pushes the current entry
			// down one place. row++ moves back onto that entry. The entry's balance was computed
			// before the insert, and the next entry still reads it as its previous row.
			if (!lastperiod.equals(period)) {

				addSumRecord(bookdm, row, collist, submap, "小计");
				row++;

				submap.clear();
				lastperiod = period;
			}

			 
			// Each entry is added into both the current period's subtotal and the grand total.
			for (int i = 0; i < collist.size(); i++) {
				// 获取对应的数据信息在bookdm表格中
				colname = collist.get(i);
				getSumvalue(bookdm, row, submap, colname);
				getSumvalue(bookdm, row, totmap, colname);
			}

		}

		// This runs only when entry rows exist. The last period's subtotal is appended, then row
		// 0's opening amounts join the grand total before the 合计 row.
		if (bookdm.getRowCount() > 1) {
			int row = bookdm.getRowCount();
			addSumRecord(bookdm, row, collist, submap, "小计");

			for (int i = 0; i < collist.size(); i++) {
				// 获取对应的数据信息在bookdm表格中
				colname = collist.get(i);
				getSumvalue(bookdm, 0, totmap, colname);

			}

			row = bookdm.getRowCount();
			addSumRecord(bookdm, row, collist, totmap, "合计");
		}

		collist.clear();
		submap.clear();
		totmap.clear();

	}

	/**
	 * 计算发生的余额项目
	 * 
	 * @param row
	 * @param dc
	 * @param comid
	 */
	private void onCalcEntryBalance(int row, String dc, String comid) {

		int lr = row - 1;
		if (lr < 0) {
			return;
		}
		String fmid = "";
		// Each ledger writes the single dc column in turn, so the row shows the side of the last
		// ledger processed, which is comid when iscom is set.
		for (int i = 0; i < fmdb.getRowCount(); i++) {
			fmid = fmdb.getItemValue(i, "fmid");
			setEntryBalance(row, lr, fmid, dc);
		}

		if (iscom) {
			setEntryBalance(row, lr, comid, dc);
		}

	}

	/**
	 * 设置发生余额
	 * 
	 * @param row
	 * @param lr
	 * @param fmid
	 * @param dc
	 */
	private void setEntryBalance(int row, int lr, String fmid, String dc) {
		// Balances are stored as absolute values, with each ledger's side kept in sidemap. "贷" turns the
		// carried balance negative before debit minus credit is added. Example: 80 贷, then debit
		// 30 and credit 0, gives -50, stored as 50 贷.
		String balance = bookdm.getItemValue(lr, "endbalance" + fmid);
		// sidemap holds the side written for this ledger on the previous row. dc is used only for
		// a ledger that has no entry yet.
		String side = sidemap.containsKey(fmid) ? sidemap.get(fmid) : dc;
		if (side.equals("贷")) {
			balance = DecimalHelper.sub("0", balance, 2);
		}
		String debit = bookdm.getItemValue(row, "debit" + fmid);
		String credit = bookdm.getItemValue(row, "credit" + fmid);
		balance = DecimalHelper.add(balance, DecimalHelper.sub(debit, credit,
				2), 2);
		if (DecimalHelper.comparaDecimal(balance, "0") < 0) {
			balance = DecimalHelper.sub("0", balance, 2);
			bookdm.setItemValue(row, "dc", "贷");
			sidemap.put(fmid, "贷");
		} else {
			bookdm.setItemValue(row, "dc", "借");
			sidemap.put(fmid, "借");
		}

		bookdm.setItemValue(row, "endbalance" + fmid, balance);

	}

	/**
	 * 获取单体账簿各个汇总列表字段名称
	 * 
	 * @param comid
	 * @return
	 */
	private ArrayList<String> getSumColumns(String comid) {
		// Example: ledgers A and B, iscom with comid C, and one item X give debitA, debitB,
		// debitC, creditA, creditB, creditC, itemXmA, itemXmB, itemXmC. These names must match the
		// columns written by onCalcBeginSum and onCalcEntrySum.
		ArrayList<String> infos = new ArrayList<String>();
		String[] cols = { "debit", "credit" };
		for (int k = 0; k < cols.length; k++) {
			for (int i = 0; i < fmdb.getRowCount(); i++) {
				infos.add(cols[k] + fmdb.getItemValue(i, "fmid"));
			}

			if (iscom) {
				infos.add(cols[k] + comid);
			}
		}

		for (int k = 0; k < itemdb.getRowCount(); k++) {
			for (int i = 0; i < fmdb.getRowCount(); i++) {
				infos.add("item" + itemdb.getItemValue(k, searchcolname)
						+ "m" + fmdb.getItemValue(i, "fmid"));
			}

			if (iscom) {
				infos.add("item" + itemdb.getItemValue(k, searchcolname)
						+ "m" + comid);
			}
		}

		return infos;
	}

	/**
	 * 获得发生额汇总项目
	 * 
	 * @param bookdm
	 * @param row
	 * @param map
	 * @param colname
	 */
	private void getSumvalue(DBTableModel bookdm, int row,
			HashMap<String, String> map, String colname) {

		String value = bookdm.getItemValue(row, colname);

		String oriv = "";
		// Running sums are keyed by column name and rounded to two places on each addition.
		if (map.containsKey(colname)) {
			oriv = map.get(colname);
		}

		oriv = DecimalHelper.add(value, oriv, 2);

		map.put(colname, oriv);
	}

	/**
	 * 增加小计或合计记录
	 * 
	 * @param bookdm
	 * @param row
	 * @param collist
	 * @param map
	 * @param explanation
	 */
	private void addSumRecord(DBTableModel bookdm, int row,
			ArrayList<String> collist, HashMap<String, String> map,
			String explanation) {

		RecordTrunk rec = new RecordTrunk(bookdm.getColumnCount());
		// The record goes straight into the data vector at row, so all later rows shift down by
		// one. Only columns with a map entry are filled; the others keep whatever the new
		// RecordTrunk holds.
		bookdm.getDataVector().insertElementAt(rec, row);
		bookdm.setItemValue(row, "explanation", explanation);

		String colname = "";
		String value = "";
		for (int i = 0; i < collist.size(); i++) {
			colname = collist.get(i);
			value = map.get(colname);
			if (value != null) {
				bookdm.setItemValue(row, colname, value);
			}
		}

	}

	/**
	 * 设置合计金额
	 */
	private void onCalcBalance(int nr, String comid) {
		String fmid = "";
		// This runs once per ledger and once for comid. Each call rewrites the row's shared dc and
		// its own sidemap entry.
		for (int i = 0; i < fmdb.getRowCount(); i++) {
			fmid = fmdb.getItemValue(i, "fmid");
			onSetBalance(nr, fmid);
		}

		if (iscom) {
			onSetBalance(nr, comid);

		}
	}

	/**
	 * 设置期初合计余额
	 * 
	 * @param nr
	 * @param fmid
	 */
	private void onSetBalance(int nr, String fmid) {

		String debit = bookdm.getItemValue(nr, "debit" + fmid);
		String credit = bookdm.getItemValue(nr, "credit" + fmid);
		// Example: debit 40, credit 130 gives -90, stored as 90 贷. Equal sides give 0 with 平.
		String balance = DecimalHelper.sub(debit, credit, 2);
		String dc = "";
		int dr = DecimalHelper.comparaDecimal(balance, "0");

		if (dr < 0) {
			balance = DecimalHelper.sub("0", balance, 2);
			dc = "贷";
		} else if (dr == 0) {
			dc = "平";
		} else if (dr > 0) {
			dc = "借";
		}
		bookdm.setItemValue(nr, "endbalance" + fmid, balance);
		bookdm.setItemValue(nr, "dc", dc);
		// The side recorded here is what setEntryBalance starts from on the first entry row.
		sidemap.put(fmid, dc);
	}
	
}
