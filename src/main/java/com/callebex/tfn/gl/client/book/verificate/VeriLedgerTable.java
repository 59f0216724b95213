/*
 * Lays out a two-part ledger table: a left table with fixed period, voucher and explanation
 * columns, and a right table whose header groups debit, credit and balance columns.
 * createDyndbmodel builds the right-side column model, which changes with the quantity flag and
 * the currency id. setBookMergeendcol then points the right header's merge groups at the column
 * names that model produces. Both share levelmerger and the three ColumnMergeInfo fields, which
 * only createRighttable creates, so it must run before setBookMergeendcol.
 */
package com.callebex.tfn.gl.client.book.verificate;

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

/**
 * 明细账的表格布局
 * 
 */
public class VeriLedgerTable extends BookLedgerTablebase {
	private static final long serialVersionUID = 1L;
	
	/**
	 * These three are created in createRighttable but are added to levelmerger only by
	 * setBookMergeendcol, which rewrites their start and end column names on every call.
	 */
	private ColumnMergeInfo debitmergeinfo;
	private ColumnMergeInfo creditmergeinfo;
	private ColumnMergeInfo remainmergeinfo;
	private LevelMerger levelmerger;
	
	public VeriLedgerTable(DBTableModel dbmodel) {
		super(dbmodel);
	}
	/**
	 * 左边区域表格的创建及设置
	 */
	@Override
	protected void createLefttable() {
		Vector<DBColumnDisplayInfo> cols = new Vector<>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accyear",
				"number", "年");
		col.setTablecolumnwidth(30);
		cols.add(col);
		col = new DBColumnDisplayInfo("accmonth",
				"number", "月");
		col.setTablecolumnwidth(20);
		cols.add(col);
		col = new DBColumnDisplayInfo("credate",
				"date", "凭证日期");
		cols.add(col);
		col = new DBColumnDisplayInfo("serialnum",
				"varchar", "凭证号");
		cols.add(col);
		col = new DBColumnDisplayInfo("voucherid",
				"number", "凭证ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("explanation",
				"varchar", "摘要");
		col.setTablecolumnwidth(100);
		cols.add(col);
		col = new DBColumnDisplayInfo("fmid",
				"number", "币别");
		cols.add(col);
		col = new DBColumnDisplayInfo("ispost",
				"number", "是否记账");
		cols.add(col);
		leftdbmodel = new DBTableModel(cols);
		lefttable = new CEditableTable(leftdbmodel);
		// leftdbmodel still defines fmid, ispost and voucherid after these calls; only lefttable
		// drops them from its own columns.
		lefttable.removeColumn("fmid");
		lefttable.removeColumn("ispost");
		lefttable.removeColumn("voucherid");
		TableXUIHelper.updateTableBodyUI(lefttable, true);
		// 设定左边区域表格标题
		CMultilevelTableheader lmtablehead = new CMultilevelTableheader(
				lefttable.getColumnModel());
		lefttable.setTableHeader(lmtablehead);
		LevelMerger lefttabletitlelevelmerger = new LevelMerger();
		// One header group titled 期间 spans from accyear to accmonth, so year and month sit under a
		// shared title.
		ColumnMergeInfo yearmonthcolmerger = new ColumnMergeInfo("期间",
				"accyear", "accmonth");
		lefttabletitlelevelmerger.addMergerinfo(yearmonthcolmerger);
		lmtablehead.addLevelMerger(lefttabletitlelevelmerger);
		lmtablehead.setReorderingAllowed(false);
		lefttable.setSortable(false);
	}

	/**
	 * 右边区域表格的创建及设置
	 */
	@Override
	protected void createRighttable() {
		Vector<DBColumnDisplayInfo> cols = new Vector<>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("debit",
				"varchar", "借方");
		cols.add(col);
		col = new DBColumnDisplayInfo("credit",
				"varchar", "贷方");
		cols.add(col);
		col = new DBColumnDisplayInfo("endbalance",
				"varchar", "余额");
		cols.add(col);
		rightdbmodel = new DBTableModel(cols);
		righttable = new CEditableTable(rightdbmodel);
		TableXUIHelper.updateTableBodyUI(righttable, true);
		// 设定右边区域表格标题
		CMultilevelTableheader rmtablehead = new CMultilevelTableheader(
				righttable.getColumnModel());
		righttable.setTableHeader(rmtablehead);
		// levelmerger goes into the header empty; setBookMergeendcol adds or removes the three
		// merge infos later.
		levelmerger = new LevelMerger();
		// Each group starts and ends on its own column here; setBookMergeendcol replaces both
		// names before the groups are shown.
		debitmergeinfo = new ColumnMergeInfo("借方", "debit", "debit");
		creditmergeinfo = new ColumnMergeInfo("贷方", "credit", "credit");
		remainmergeinfo = new ColumnMergeInfo("余额",
				"endbalance", "endbalance");
		rmtablehead.addLevelMerger(levelmerger);
		rmtablehead.setReorderingAllowed(false);
		righttable.setSortable(false);
	}

	/*
	 * 创建区域表格的模式 注意，如果增加或删除外币列，增加或删除混币列，或币别变更，都需要重新调用本方法创建模式
	 * 
	 * @param isQty 是否数量必录科目
	 * 
	 * @param fmid 当前币别，如果当前币别是fmmgr.getAll_fmid(),则创建分币别的表格
	 * 
	 * @param fmmgr 当前币别管理器，含有币别汇率的各种信息，如果传空，则没有币别的概念，(无混合本位币/外币)
	 */
	public DBTableModel createDyndbmodel(boolean isQty, String fmid,
			FormoneyManager fmmgr) {
		// With fmmgr null these defaults hold, so each value gets a single column named
		// valuecols[i] plus fmid and titled 借方, 贷方 or 余额.
		boolean isCur = true;
		boolean isAll = false;
		boolean isCom = false;
		// 第一步，一些boolean量的数值判断。
		if (fmmgr != null) {
			// fmid is dereferenced here, so it must be non-null whenever fmmgr is given; these
			// three flags pick the branch that builds the money columns.
			isCur = fmid.equals(fmmgr.getCur_fmid());
			isAll = fmid.equals(fmmgr.getAll_fmid());
			isCom = fmid.equals(fmmgr.getCom_fmid());
		}
		DBTableModel fmdb = null;
		// For all currencies, fmdb holds one row per currency, and each row becomes a column.
		// Otherwise, row 0 of the single-currency model supplies the column title.
		if (isAll) {
			// 所有币别，应在本位币/外币表格中显示。
			fmdb = fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_COM);
		} else if (fmmgr != null) {
			// 取特定币别。
			fmdb = fmmgr.getSignForeignDbmodel(fmid);
		}
		Vector<DBColumnDisplayInfo> cols = new Vector<>();
		DBColumnDisplayInfo col;
		// 业务类字段。
		col = new DBColumnDisplayInfo("businessno",
				"varchar", "业务编号");
		cols.add(col);
		col = new DBColumnDisplayInfo("businessdate",
				"date", "业务日期");
		cols.add(col);
		col = new DBColumnDisplayInfo("exchangerate",
				"number", "汇率");
		col.setNumberDisplayformat("#,##0.0000####");
		cols.add(col);
		if (isQty) {
			col = new DBColumnDisplayInfo("unit",
					"varchar", "计量单位");
			cols.add(col);
		}
		// 借方/贷方/余额
		String[] valuecols = { "debit", "credit", "endbalance" };
		String[] titlecols = { "借方", "贷方", "余额" };
		// The quantity format takes its decimals from the current operator's account-set
		// parameters, e.g. scale 3 gives "#,##0.###" and scale 0 gives "#,##0".
		int scale = SysparamManager.getInstance(
				TUserinfo.getCurrentoperator().getAccountsetid())
				.getQtyscale();
		String formate = scale > 0 ? "#,##0." : "#,##0";
		for (int j = 0; j < scale; j++) {
			formate = formate + "#";
		}

		for (int i = 0; i < valuecols.length; i++) {
			// The direction column dc is inserted just before the balance group, so the order is
			// debit group, credit group, dc, balance group.
			if (i == 2) {
				col = new DBColumnDisplayInfo("dc",
						"varchar", "方向");
				cols.add(col);

			}
			if (isQty) {
				String colname = valuecols[i];
				// The balance quantity column is named endqty rather than endbalanceqty;
				// setBookMergeendcol uses that same name as the start of the balance group.
				if (i == 2) {
					colname = "end";
				}
				col = new DBColumnDisplayInfo(colname + "qty",
						"number", "数量");
				col.setNumberDisplayformat(formate);
				cols.add(col);
			}
			// Local or combined currency: one money column per value. With quantities, the column
			// takes the currency name because 借方, 贷方 or 余额 then comes from the merge group title
			// above it.
			if (isCur || isCom) {
				String title = titlecols[i];
				if (isQty && fmdb != null) {
					title = fmdb.getItemValue(0, "fmname");
				}
				col = new DBColumnDisplayInfo(valuecols[i] + fmid,
						"number", title);
				col.setNumberDisplayformat("#,##0.00");
				cols.add(col);
			} else {
				// A single foreign currency gets two columns per value: the foreign amount titled
				// with its fmname, then the combined-currency amount named with getCom_fmid.
				if (!isAll) {
					String comid = fmmgr.getCom_fmid();
					String comname = "综合本位币";
					col = new DBColumnDisplayInfo(valuecols[i] + fmid,
							"number", fmdb
									.getItemValue(0, "fmname"));
					col.setNumberDisplayformat("#,##0.00");
					cols.add(col);
					col = new DBColumnDisplayInfo(valuecols[i] + comid,
							"number", comname);
					col.setNumberDisplayformat("#,##0.00");
					cols.add(col);
				} else {
					String fmname = "";
					// Each fmdb row adds one column named value plus that row's fmid, e.g. rows
					// with fmid A and B give debitA and debitB.
					for (int r = 0; r < fmdb.getRowCount(); r++) {
						fmname = fmdb.getItemValue(r, "fmname");
						col = new DBColumnDisplayInfo(valuecols[i]
								+ fmdb.getItemValue(r, "fmid"),
								"number", fmname);
						col.setNumberDisplayformat("#,##0.00");
						cols.add(col);
					}
				}
			}
		}
		return new DBTableModel(cols);
	}

	/*
	 * 设置右侧区域合并的字段名
	 */
	public void setBookMergeendcol(boolean isqty, String fmid,
			FormoneyManager fmmgr) {
		// With quantities the groups are always shown and start at the qty column. They end at the
		// local-currency column when fmid is the local currency, otherwise at the
		// combined-currency column.
		if (isqty) {
			// The size check stops repeated calls from adding the three infos twice; it counts any
			// merge info in levelmerger, not just these three.
			if(levelmerger.getMergeinfos().size() == 0){
				levelmerger.addMergerinfo(debitmergeinfo);
				levelmerger.addMergerinfo(creditmergeinfo);
				levelmerger.addMergerinfo(remainmergeinfo);
			}
			debitmergeinfo.setStartcolname("debitqty");
			creditmergeinfo.setStartcolname("creditqty");
			remainmergeinfo.setStartcolname("endqty");
			// fmmgr is dereferenced on every path, so this method needs a non-null manager, unlike
			// createDyndbmodel.
			if (fmid.equals(fmmgr.getCur_fmid())) {
				debitmergeinfo.setEndcolname("debit" + fmid);
				creditmergeinfo.setEndcolname("credit" + fmid);
				remainmergeinfo.setEndcolname("endbalance" + fmid);
			} else {
				debitmergeinfo.setEndcolname("debit" + fmmgr.getCom_fmid());
				creditmergeinfo.setEndcolname("credit" + fmmgr.getCom_fmid());
				remainmergeinfo.setEndcolname("endbalance"
						+ fmmgr.getCom_fmid());
			}
		} else {
			// Without quantities, local or combined currency leaves each value as a single column,
			// so the groups are taken out of the header.
			if (fmid.equals(fmmgr.getCur_fmid())
					|| fmid.equals(fmmgr.getCom_fmid())) {
				// 当前币别为本位币/综合本位币时，不需要合并
				if (levelmerger.getMergeinfos().size() > 0) {
					levelmerger.removeMerginfos(debitmergeinfo);
					levelmerger.removeMerginfos(creditmergeinfo);
					levelmerger.removeMerginfos(remainmergeinfo);
				}
			} else {
				// 当前是混合币别或外币时。
				if (levelmerger.getMergeinfos().size() == 0) {
					levelmerger.addMergerinfo(debitmergeinfo);
					levelmerger.addMergerinfo(creditmergeinfo);
					levelmerger.addMergerinfo(remainmergeinfo);
				}
				// For all currencies the groups run from the local-currency column to the
				// combined-currency column; for a single foreign currency they run from that
				// currency's column to the combined-currency column.
				if (fmid.equals(fmmgr.getAll_fmid())) {
					// 混合币别，从本位币开始合并
					debitmergeinfo.setStartcolname("debit"
							+ fmmgr.getCur_fmid());
					creditmergeinfo.setStartcolname("credit"
							+ fmmgr.getCur_fmid());
					remainmergeinfo.setStartcolname("endbalance"
							+ fmmgr.getCur_fmid());
				} else {
					// 外币，从外币开始合并
					debitmergeinfo.setStartcolname("debit" + fmid);
					creditmergeinfo.setStartcolname("credit" + fmid);
					remainmergeinfo.setStartcolname("endbalance" + fmid);
				}
				debitmergeinfo.setEndcolname("debit" + fmmgr.getCom_fmid());
				creditmergeinfo.setEndcolname("credit" + fmmgr.getCom_fmid());
				remainmergeinfo.setEndcolname("endbalance"
						+ fmmgr.getCom_fmid());
			}
		}
	}

}
