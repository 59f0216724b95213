/*
 * Builds the two-part voucher ledger grid: a left table of account code and name, and a right
 * table of debit and credit amount columns, each under a multilevel header. createDyndbmodel
 * builds a right-side column model whose columns depend on the selected currency.
 * setBookMergeendcol then fits the grouped 借方/贷方 header spans to that model, and
 * removeDyntablecolumn hides the 未记账 columns from view. createRighttable must run before
 * setBookMergeendcol, because it creates the shared LevelMerger and the two ColumnMergeInfo
 * objects that the later method adds, removes and retargets. Columns are named as a prefix plus a
 * currency id, so spans and hidden columns are found by string name.
 */
package com.callebex.tfn.gl.client.book.voucherledger;

import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.ide.freezetable.LevelMerger;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookLedgerTablebase;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.util.Vector;

public class VoubookTable extends BookLedgerTablebase {

	/**
	 * Header group 借方 over the debit columns; createRighttable creates it with a one-column span,
	 * and only setBookMergeendcol attaches it to levelmerger.
	 */
	private ColumnMergeInfo debitmergeinfo;

	/**
	 * Counterpart of debitmergeinfo for the 贷方 group; the shown code adds and removes the two
	 * together, which the size checks in setBookMergeendcol depend on.
	 */
	private ColumnMergeInfo creditmergeinfo;

	// 借贷方式头的合并信息
	private LevelMerger levelmerger;

	public VoubookTable(DBTableModel dbmodel) {
		super(dbmodel);
	}

	/**
	 * 创建左表格
	 */
	@Override
	protected void createLefttable() {
		// 左边
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		// 字段信息：科目
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountid",
				"number", "科目ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("accountstage",
				"number", "科目级别");
		cols.add(col);
		col = new DBColumnDisplayInfo("fmid",
				"number", "币别ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("accountcode",
				"varchar", "科目编码");
		cols.add(col);
		col = new DBColumnDisplayInfo("accountname",
				"varchar", "科目名称");
		cols.add(col);

		leftdbmodel = new DBTableModel(cols);
		// 创建一个CEditableTable
		lefttable = new CEditableTable(leftdbmodel);

		// 移除不需要显示的列
		lefttable.removeColumn("accountid");
		lefttable.removeColumn("accountstage");
		lefttable.removeColumn("fmid");

		// The id, stage and currency columns stay in leftdbmodel; only the view drops them,
		// leaving accountcode and accountname visible for the header group below.
		TableXUIHelper.updateTableBodyUI(lefttable, true);

		CMultilevelTableheader lmtablehead = new CMultilevelTableheader(lefttable
				.getColumnModel());
		lefttable.setTableHeader(lmtablehead);

		LevelMerger lefttabletitlelevelmerger = new LevelMerger();

		// The 科目 group spans from accountcode to accountname, the two visible columns, so they
		// share one upper header cell.
		ColumnMergeInfo yearmonthcolmerger = new ColumnMergeInfo("科目",
				"accountcode", "accountname");
		lefttabletitlelevelmerger.addMergerinfo(yearmonthcolmerger);

		// 设置表头级别，会计科目分为两级
		lmtablehead.addLevelMerger(lefttabletitlelevelmerger);

		// With reordering and sorting off, column positions stay as built, which the merge spans
		// rely on, and rows keep their loaded order.
		lmtablehead.setReorderingAllowed(false);

		lefttable.setSortable(false);

	}

	/**
	 * 创建右表格
	 */
	@Override
	protected void createRighttable() {
		// 右边
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();

		// 字段信息：借贷方
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("debit",
				"varchar", "借方");
		cols.add(col);
		col = new DBColumnDisplayInfo("credit",
				"varchar", "贷方");
		cols.add(col);
		rightdbmodel = new DBTableModel(cols);
		// 创建一个CEditableTable
		righttable = new CEditableTable(rightdbmodel);

		TableXUIHelper.updateTableBodyUI(righttable, true);

		CMultilevelTableheader rmtablehead = new CMultilevelTableheader(righttable
				.getColumnModel());
		righttable.setTableHeader(rmtablehead);

		// 设置借贷的第一层合并信息
		levelmerger = new LevelMerger();
		// Each group starts as a one-column span; setBookMergeendcol later widens it to end at the
		// composite currency column.
		debitmergeinfo = new ColumnMergeInfo("借方", "debit", "debit");
		creditmergeinfo = new ColumnMergeInfo("贷方", "credit", "credit");

		// levelmerger is registered empty here, so the right header shows no groups until
		// setBookMergeendcol adds the two infos.
		rmtablehead.addLevelMerger(levelmerger);

		rmtablehead.setReorderingAllowed(false);

		righttable.setSortable(false);
	}

	/**
	 * 根据币别动态创建表格模型
	 * 
	 * @param fmmgr
	 * @param fmid
	 * @return 按币别生成的借贷方及未记账列的表格模型
	 */
	public DBTableModel createDyndbmodel(FormoneyManager fmmgr, String fmid) {
		boolean isCur = true;
		boolean isAll = false;
		boolean isCom = false;
		if (fmmgr != null) {
			isCur = fmid.equals(fmmgr.getCur_fmid());
			isAll = fmid.equals(fmmgr.getAll_fmid());
			isCom = fmid.equals(fmmgr.getCom_fmid());
		}
		// 取出用户币别设置情况
		DBTableModel fmdb = null;
		// For all currencies the currency list comes from the composite dropdown model; otherwise
		// it is the single selected currency's record, read at row 0 further down.
		if (isAll) {
			fmdb = fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_COM);
		} else {
			// 取所选单一币别的信息
			fmdb = fmmgr.getSignForeignDbmodel(fmid);
		}
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		String[] valuecols = new String[] { "debit", "credit" };
		String[] titlecols = new String[] { "借方", "贷方" };
		DBColumnDisplayInfo col = null;
		int scale = SysparamManager.getInstance(TUserinfo.getCurrentoperator()
				.getAccountsetid()).getQtyscale();
		// 按系统数量精度拼接显示格式
		String formate = scale > 0 ? "#,##0." : "#,##0";
		// scale is the account set's quantity precision, and each unit adds one optional decimal
		// digit: scale 2 gives #,##0.## and scale 0 gives #,##0.
		for (int j = 0; j < scale; j++) {
			formate += "#";
		}
		// Debit columns come first, then credit; each amount column is followed by its ur-prefixed
		// 未记账 column, all with a two-decimal format.
		for (int i = 0; i < valuecols.length; i++) {
			if (isCur || isCom) {
				String title = titlecols[i];
				col = new DBColumnDisplayInfo(valuecols[i] + fmid,
						"number", title);
				col.setNumberDisplayformat("#,##0.00");
				cols.add(col);
				// 未记账列
				col = new DBColumnDisplayInfo("ur" + valuecols[i] + fmid,
						"number", "未记账" + title);
				col.setNumberDisplayformat("#,##0.00");
				cols.add(col);
			} else if (isAll) {
				String fmname = "";
				// One pair per currency row, named by that row's fmid and titled with its fmname,
				// so three rows give each side six columns.
				for (int r = 0; r < fmdb.getRowCount(); r++) {
					fmname = fmdb.getItemValue(r, "fmname");
					col = new DBColumnDisplayInfo(valuecols[i]
							+ fmdb.getItemValue(r, "fmid"),
							"number", fmname);
					col.setNumberDisplayformat("#,##0.00");
					cols.add(col);
					// 未记账列
					col = new DBColumnDisplayInfo("ur" + valuecols[i]
							+ fmdb.getItemValue(r, "fmid"),
							"number", "未记账" + fmname);
					col.setNumberDisplayformat("#,##0.00");
					cols.add(col);
				}
			} else {
				// For a single foreign currency F, each side gets four columns, for example
				// debitF, urdebitF, debit plus comid and urdebit plus comid, titled with F's name
				// and 综合本位币.
				String comid = fmmgr.getCom_fmid();
				String comname = "综合本位币";
				col = new DBColumnDisplayInfo(valuecols[i] + fmid,
						"number", fmdb
								.getItemValue(0, "fmname"));
				col.setNumberDisplayformat("#,##0.00");
				cols.add(col);
				col = new DBColumnDisplayInfo("ur" + valuecols[i] + fmid,
						"number", "未记账" + fmdb
								.getItemValue(0, "fmname"));
				col.setNumberDisplayformat("#,##0.00");
				cols.add(col);
				col = new DBColumnDisplayInfo(valuecols[i] + comid,
						"number", comname);
				col.setNumberDisplayformat("#,##0.00");
				cols.add(col);
				// 综合本位币未记账
				col = new DBColumnDisplayInfo("ur" + valuecols[i] + comid,
						"number", "未记账" + comname);
				col.setNumberDisplayformat("#,##0.00");
				cols.add(col);
			}
		}
		return new DBTableModel(cols);
	}

	/**
	 * 移除动态增加的列(以ur开头的未记账数量金额列)
	 */
	public void removeDyntablecolumn() {
		String column = "";
		// The loop walks the model, not the view: removing a view column leaves rightdbmodel's
		// column count and indexes unchanged, so each model column is checked once and its data
		// stays in the model.
		for (int i = 0; i < rightdbmodel.getColumnCount(); i++) {
			column = rightdbmodel.getColumnDBName(i);
			if (column.startsWith("ur")) {
				righttable.removeColumn(column);
			}
		}
	}

	/**
	 * 根据币别设置合并的结尾列
	 * 
	 * @param fmid
	 * @param fmmgr
	 */
	public void setBookMergeendcol(String fmid, FormoneyManager fmmgr) {
		// For the main or composite currency the grouped header is dropped, matching the one
		// amount column plus 未记账 column per side that createDyndbmodel builds.
		if (fmid.equals(fmmgr.getCur_fmid())
				|| fmid.equals(fmmgr.getCom_fmid())) {
			if (levelmerger.getMergeinfos().size() > 0) {
				levelmerger.removeMerginfos(this.debitmergeinfo);
				levelmerger.removeMerginfos(this.creditmergeinfo);
			}
		} else {
			// Adding only when the list is empty stops the pair from being registered twice on
			// repeated calls.
			if (levelmerger.getMergeinfos().size() == 0) {
				levelmerger.addMergerinfo(debitmergeinfo);
				levelmerger.addMergerinfo(creditmergeinfo);
			}
			// For all currencies the span starts at the main currency's columns; for a single
			// foreign currency F it runs from debitF to the composite column, covering urdebitF
			// between them in the model.
			if (fmid.equals(fmmgr.getAll_fmid())) {
				// 起始列改为主币币别的借贷方列
				debitmergeinfo.setStartcolname("debit"
						+ fmmgr.getCur_fmid());
				creditmergeinfo.setStartcolname("credit"
						+ fmmgr.getCur_fmid());
			} else {
				debitmergeinfo.setStartcolname("debit" + fmid);
				creditmergeinfo.setStartcolname("credit" + fmid);
			}
			// 结尾列改为综合本位币的借贷方列
			debitmergeinfo.setEndcolname("debit"
					+ fmmgr.getCom_fmid());
			creditmergeinfo.setEndcolname("credit"
					+ fmmgr.getCom_fmid());
		}
	}

}
