/*
 * Builds the split ledger grid: a fixed left table for account and period columns and a right
 * table whose value columns are rebuilt for each query. createLefttable and createRighttable set
 * up both halves with multilevel headers. createDyndbmodel then returns a fresh right-side model
 * whose columns depend on the auxiliary flags, the quantity mode and the chosen currency.
 * removeDyntablecolumn hides the "ur" columns from view, and setBookMergeendcol stretches the
 * debit, credit and balance header groups over the generated column names. The three merge infos
 * are created in createRighttable and reused by setBookMergeendcol, so the right table must exist
 * before that method is called.
 */
package com.callebex.tfn.gl.client.book.zzledger;

import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.ide.freezetable.LevelMerger;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.book.BookAuxHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookLedgerTablebase;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.util.Vector;

/**
 * 总账分类账查询表格
 */
public class ZzLedgerTable extends BookLedgerTablebase {

	private static final long serialVersionUID = 1L;

	/** 借贷字段合并对象 */
	private ColumnMergeInfo debitmergeinfo;
	private ColumnMergeInfo creditmergeinfo;
	private ColumnMergeInfo remainmergeinfo;
	/**
	 * Header level of the right table; it starts empty and holds the three merge infos only while
	 * setBookMergeendcol has added them.
	 */
	private LevelMerger levelmerger;

	/**
	 * Created on the first createDyndbmodel call that has auxiliary rows, together with extfr (the
	 * bind row for t_gl_account), and then cached for later calls.
	 */
	private ExtManager extmgr = null;
	private int extfr;
	public ZzLedgerTable(DBTableModel dbmodel) {
		super(dbmodel);
	}

	/**
	 * Left Table
	 */
	@Override
	protected void createLefttable() {

		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();

		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountid", "number", "科目ID");
		cols.add(col);

		col = new DBColumnDisplayInfo("accountstage", "number", "科目级别");
		cols.add(col);

		col = new DBColumnDisplayInfo("usestatus", "number", "状态");
		cols.add(col);

		col = new DBColumnDisplayInfo("direction", "number", "科目方向");
		cols.add(col);

		col = new DBColumnDisplayInfo("fmid", "number", "币别ID");
		cols.add(col);

		col = new DBColumnDisplayInfo("accountcode", "varchar", "编码");
		cols.add(col);

		col = new DBColumnDisplayInfo("accountname", "varchar", "名称");
		cols.add(col);

		col = new DBColumnDisplayInfo("accyear", "number", "年");
		col.setTablecolumnwidth(30);
		cols.add(col);

		col = new DBColumnDisplayInfo("accmonth", "number", "月");
		col.setTablecolumnwidth(20);
		cols.add(col);

		col = new DBColumnDisplayInfo("summary", "varchar", "摘要");
		col.setTablecolumnwidth(100);
		cols.add(col);

		this.leftdbmodel = new DBTableModel(cols);
		this.lefttable = new CEditableTable(leftdbmodel);

		// These id and flag columns stay in the model so their values can still be read per row,
		// but they are removed from the view.
		lefttable.removeColumn("accountid");
		lefttable.removeColumn("accountstage");
		lefttable.removeColumn("usestatus");
		lefttable.removeColumn("direction");
		lefttable.removeColumn("fmid");
		TableXUIHelper.updateTableBodyUI(lefttable, true);

		// 初始化表头
		CMultilevelTableheader lmtablehead = new CMultilevelTableheader(lefttable.getColumnModel());
		lefttable.setTableHeader(lmtablehead);

		LevelMerger lefttabletitlelevelmerger = new LevelMerger();

		// One header group titled 期间 spans accyear through accmonth, and the next spans
		// accountcode through accountname.
		ColumnMergeInfo yearmonthcolmerger = new ColumnMergeInfo("期间", "accyear", "accmonth");
		lefttabletitlelevelmerger.addMergerinfo(yearmonthcolmerger);

		ColumnMergeInfo accountmerger = new ColumnMergeInfo("科目", "accountcode", "accountname");
		lefttabletitlelevelmerger.addMergerinfo(accountmerger);

		lmtablehead.addLevelMerger(lefttabletitlelevelmerger);
		lmtablehead.setReorderingAllowed(false);
		lefttable.setSortable(false);
	}

	/**
	 * Right Table
	 */
	@Override
	protected void createRighttable() {

		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();

		DBColumnDisplayInfo col = new DBColumnDisplayInfo("debit", "varchar", "借方");
		cols.add(col);

		col = new DBColumnDisplayInfo("credit", "varchar", "贷方");
		cols.add(col);

		col = new DBColumnDisplayInfo("endbalance", "varchar", "余额");
		cols.add(col);

		this.rightdbmodel = new DBTableModel(cols);
		this.righttable = new CEditableTable(rightdbmodel);

		TableXUIHelper.updateTableBodyUI(righttable, true);

		// 初始化表头
		CMultilevelTableheader rmtablehead = new CMultilevelTableheader(righttable.getColumnModel());
		righttable.setTableHeader(rmtablehead);

		// The merger is attached empty, so a plain single-currency amount table shows one-level
		// headers until setBookMergeendcol adds groups.
		levelmerger = new LevelMerger();

		// Start and end columns are placeholders here; setBookMergeendcol rewrites them to the
		// generated column names before they matter.
		debitmergeinfo = new ColumnMergeInfo("借方", "debit", "debit");
		creditmergeinfo = new ColumnMergeInfo("贷方", "credit", "credit");
		remainmergeinfo = new ColumnMergeInfo("余额", "endbalance", "endbalance");

		rmtablehead.addLevelMerger(levelmerger);
		rmtablehead.setReorderingAllowed(false);
		righttable.setSortable(false);
	}

	public DBTableModel createDyndbmodel(DBTableModel auxdm, boolean isQty,String fmid,FormoneyManager fmmgr) {

		
		// The three flags classify fmid against the manager's current, all-currency and composite
		// ids.
		boolean isCur = true;
		boolean isAll = false;
		boolean isCom = false;
		if(fmmgr != null){
			isCur = fmid.equals(fmmgr.getCur_fmid());
			isAll = fmid.equals(fmmgr.getAll_fmid());
			isCom = fmid.equals(fmmgr.getCom_fmid());
		}
		
		DBTableModel fmdb = null;
		// In all-currency mode fmdb lists one row per currency from the composite dropdown;
		// otherwise it is a single-currency model whose row 0 supplies the name.
		if(isAll) {
			fmdb = fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_COM);
		}else {
			fmdb = fmmgr.getSignForeignDbmodel(fmid);
		}
		
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		// Adds one text column per auxiliary row, in row order; an unknown flag adds nothing and a
		// repeated flag adds a repeated column.
		if (auxdm != null && auxdm.getRowCount() > 0) {
			if (extmgr == null) {
				extmgr = ExtManager
						.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
				this.extfr = extmgr.getBindrow("t_gl_account", "t_gl_account_v");
			}
			String auxflag = "";
			for (int i = 0; i < auxdm.getRowCount(); i++) {
				auxflag = auxdm.getItemValue(i, "auxflag");
				if (auxflag.equals("deptflag")) {

					DBColumnDisplayInfo col = new DBColumnDisplayInfo("deptname", "varchar", "部门");
					cols.add(col);
				} else if (auxflag.equals("companyflag")) {

					DBColumnDisplayInfo col = new DBColumnDisplayInfo("companyname", "varchar", "往来单位");
					cols.add(col);
				} else if (auxflag.equals("employeeflag")) {

					DBColumnDisplayInfo col = new DBColumnDisplayInfo("employeename", "varchar", "人员");
					cols.add(col);
				} else if (auxflag.equals("goodsflag")) {

					DBColumnDisplayInfo col = new DBColumnDisplayInfo("goodsname", "varchar", "货品");
					cols.add(col);
				} else if (auxflag.equals("projectflag")) {
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("projectname", "varchar", "项目");
					cols.add(col);
				} else if (auxflag.equals("ext1flag")) {
					// Extension column titles come from BookAuxHelper using the cached bind row
					// and the extension index "1" to "6".
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname1", "varchar",
							BookAuxHelper.getExtname(extmgr, this.extfr, "1"));
					cols.add(col);
				} else if (auxflag.equals("ext2flag")) {
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname2", "varchar",
							BookAuxHelper.getExtname(extmgr, this.extfr, "2"));
					cols.add(col);
				} else if (auxflag.equals("ext3flag")) {
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname3", "varchar",
							BookAuxHelper.getExtname(extmgr, this.extfr, "3"));
					cols.add(col);
				} else if (auxflag.equals("ext4flag")) {
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname4", "varchar",
							BookAuxHelper.getExtname(extmgr, this.extfr, "4"));
					cols.add(col);
				} else if (auxflag.equals("ext5flag")) {
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname5", "varchar",
							BookAuxHelper.getExtname(extmgr, this.extfr, "5"));
					cols.add(col);
				} else if (auxflag.equals("ext6flag")) {
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname6", "varchar",
							BookAuxHelper.getExtname(extmgr, this.extfr, "6"));
					cols.add(col);
				}

			}
		}

		if (isQty) {
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("unit", "varchar", "计量单位");
			cols.add(col);
		}

		// The two arrays are parallel; index 2 is the balance group, which gets extra handling
		// below.
		String[] valuecols = { "debit", "credit", "endbalance" };
		String[] titlecols = { "借方", "贷方", "余额" };

		int scale = SysparamManager
				.getInstance(TUserinfo.getCurrentoperator().getAccountsetid())
				.getQtyscale();

		// Quantity format with one optional digit per decimal place: scale 2 gives "#,##0." plus
		// "##", that is "#,##0.##", while scale 0 gives "#,##0".
		String formate = scale > 0 ? "#,##0." : "#,##0";
		for (int j = 0; j < scale; j++) {
			formate += "#";
		}

		for (int i = 0; i < valuecols.length; i++) {
			// The direction column "dc" is inserted just before the balance group.
			if(i==2) {
				DBColumnDisplayInfo col = new DBColumnDisplayInfo("dc", "varchar", "方向");
				cols.add(col);
			}
			
			if (isQty) {
				String colname = valuecols[i];
				// Balance quantity columns are named "endqty" and "urendqty", not "endbalanceqty";
				// setBookMergeendcol uses "endqty" as the balance group start.
				if(i==2) {
					colname = "end";
				}
				DBColumnDisplayInfo col = new DBColumnDisplayInfo(colname + "qty", "number", "数量");
				col.setNumberDisplayformat(formate);
				cols.add(col);

				col = new DBColumnDisplayInfo("ur" + colname + "qty", "number", "未记账数量");
				col.setNumberDisplayformat(formate);
				cols.add(col);
			}

			// Foreign-currency branch: it is taken when fmid is neither the current nor the
			// composite id.
			if(!isCur && !isCom) {
				if(isAll) {
					String fmname = "";
					// For each listed currency, a column named value plus fmid (for example
					// "debit" + fmid) and its "ur" twin are added, titled with the currency name.
					for(int r=0;r<fmdb.getRowCount();r++) {
						fmname = fmdb.getItemValue(r, "fmname");
						
						DBColumnDisplayInfo col = new DBColumnDisplayInfo(
								valuecols[i] + fmdb.getItemValue(r, "fmid"), "number", fmname);
						col.setNumberDisplayformat("#,##0.00");
						cols.add(col);

						col = new DBColumnDisplayInfo("ur" + valuecols[i] + fmdb.getItemValue(r, "fmid"),
								"number", "未记账" + fmname);
						col.setNumberDisplayformat("#,##0.00");
						cols.add(col);
					}
					
				}else {
					// For a single foreign currency, its own pair comes first and the composite
					// pair (value plus the composite id) comes second, so the composite column
					// ends each group.
					String comid = fmmgr.getCom_fmid();
					String comname = "综合本位币";
					DBColumnDisplayInfo col = new DBColumnDisplayInfo(valuecols[i] + fmid, "number", fmdb.getItemValue(0, "fmname"));
					col.setNumberDisplayformat("#,##0.00");
					cols.add(col);
					
					col = new DBColumnDisplayInfo("ur" + valuecols[i] + fmid,
							"number", "未记账" + fmdb.getItemValue(0, "fmname"));
					
					col.setNumberDisplayformat("#,##0.00");
					cols.add(col);
					
					col = new DBColumnDisplayInfo(valuecols[i] + comid, "number", comname);
					col.setNumberDisplayformat("#,##0.00");
					cols.add(col);

					col = new DBColumnDisplayInfo("ur" + valuecols[i] + comid,
							"number", "未记账" + comname);
					col.setNumberDisplayformat("#,##0.00");
					cols.add(col);
				}
				
			}else {
				// In quantity mode the amount pair takes the currency name as its title, because
				// the merged header above it carries the 借方/贷方/余额 title.
				String title = titlecols[i];
				if(isQty) {
					title = fmdb.getItemValue(0, "fmname");//币别名称
				}
				DBColumnDisplayInfo col = new DBColumnDisplayInfo(valuecols[i] + fmid, "number", title);
				col.setNumberDisplayformat("#,##0.00");
				cols.add(col);

				col = new DBColumnDisplayInfo("ur" + valuecols[i] + fmid,
						"number", "未记账" + title);
				col.setNumberDisplayformat("#,##0.00");
				cols.add(col);
			}
		}

		// Example with quantity on and the current currency: unit, debitqty, urdebitqty,
		// debit+fmid, urdebit+fmid, the same four for credit, then dc, endqty, urendqty,
		// endbalance+fmid, urendbalance+fmid.
		return new DBTableModel(cols);
	}

	/**
	 * 移除UR开头的字段
	 */
	public void removeDyntablecolumn() {

		String column = "";

		// The loop walks model columns, not view columns, so removing view columns does not shift
		// the index; the "ur" data stays in the model.
		for (int i = 0; i < rightdbmodel.getColumnCount(); i++) {
			column = rightdbmodel.getColumnDBName(i);

			if (column.startsWith("ur")) {
				righttable.removeColumn(column);
			}
		}
	}

	/**
	 * 设置合并字段信息
	 * 
	 * @param isqty
	 */
	public void setBookMergeendcol(boolean isqty,String fmid,FormoneyManager fmmgr) {

		if (isqty) {

			// The three infos are always added and removed together, so a size of 0 means none of
			// them is present and they are not added twice.
			if (levelmerger.getMergeinfos().size() == 0) {
				levelmerger.addMergerinfo(debitmergeinfo);
				levelmerger.addMergerinfo(creditmergeinfo);
				levelmerger.addMergerinfo(remainmergeinfo);
			}

			debitmergeinfo.setStartcolname("debitqty");
			creditmergeinfo.setStartcolname("creditqty");
			remainmergeinfo.setStartcolname("endqty");
			// With quantities, each group starts at its quantity column and ends at the
			// current-currency amount column, or otherwise at the composite amount column.
			if(fmid.equals(fmmgr.getCur_fmid())) {
				debitmergeinfo.setEndcolname("debit" + fmid);
				creditmergeinfo.setEndcolname("credit" + fmid);
				remainmergeinfo.setEndcolname("endbalance" + fmid);
			}else {
				debitmergeinfo.setEndcolname("debit" + fmmgr.getCom_fmid());
				creditmergeinfo.setEndcolname("credit" + fmmgr.getCom_fmid());
				remainmergeinfo.setEndcolname("endbalance" + fmmgr.getCom_fmid());
			}

		} else {
			// A current or composite currency without quantities has one visible column per value,
			// so the grouping is removed and headers go back to a single level.
			if (fmid.equals(fmmgr.getCur_fmid())
					|| fmid.equals(fmmgr.getCom_fmid())) {// 没有外币
				if (levelmerger.getMergeinfos().size() > 0) {
					levelmerger.removeMerginfos(debitmergeinfo);
					levelmerger.removeMerginfos(creditmergeinfo);
					levelmerger.removeMerginfos(remainmergeinfo);
				}

			} else {
				if (levelmerger.getMergeinfos().size() == 0) {
					levelmerger.addMergerinfo(debitmergeinfo);
					levelmerger.addMergerinfo(creditmergeinfo);
					levelmerger.addMergerinfo(remainmergeinfo);
				}
				// In all-currency mode each group starts at the current-currency column; in either
				// foreign case it ends at the composite column.
				if(fmid.equals(fmmgr.getAll_fmid())) {
					debitmergeinfo.setStartcolname("debit" + fmmgr.getCur_fmid());
					creditmergeinfo.setStartcolname("credit" + fmmgr.getCur_fmid());
					remainmergeinfo.setStartcolname("endbalance" + fmmgr.getCur_fmid());
				}else {
					debitmergeinfo.setStartcolname("debit" + fmid);
					creditmergeinfo.setStartcolname("credit" + fmid);
					remainmergeinfo.setStartcolname("endbalance" + fmid);
				}
				debitmergeinfo.setEndcolname("debit" + fmmgr.getCom_fmid());
				creditmergeinfo.setEndcolname("credit" + fmmgr.getCom_fmid());
				remainmergeinfo.setEndcolname("endbalance" + fmmgr.getCom_fmid());
			}
		}
	}
}
