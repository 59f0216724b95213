/*
 * Base for account-book editors. A subclass is built from a BookObject whose settings init copies
 * into protected fields, and it implements the three abstract hooks that build and filter book
 * tables. The helpers work on one row of a DBTableModel. Two of them set the "dc" direction column
 * and, for a negative closing balance when dcparam is not "1", negate the balance and quantity
 * columns so the row shows the opposite side. addAuxColumnValue copies auxiliary columns between
 * tables, and lastEnd searches upward for a value.
 */
package com.callebex.tfn.gl.client.book.accountbooks.bookbase;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;

import org.apache.log4j.Category;

public abstract class BookBaseEditor {
	Category logger = Category.getInstance(BookBaseEditor.class);
	/** 核算币种 **/
	protected DBTableModel fmdm_cur = null;

	/** 核算单位 **/
	protected DBTableModel fmdm_com = null;

	/** 综合核算id **/
	protected String allid = null;

	/** 单位上收核算id **/
	protected String comid = null;

	/** 核算币种id **/
	protected String curid = null;

	/** 核算数量小数后位数 **/
	protected int scale = 4;

	/** 借贷处理方式 **/
	protected String dcparam = "";

	/** 辅助核算代码列名列表 **/
	protected String auxnames[] = null;

	/** 辅助核算ID列名列表 **/
	protected String auxids[] = null;

	/** 所有核算项目 **/
	protected DBTableModel auxdb = null;

	public BookBaseEditor(BookObject bookobj) {
		super();
		// init is called from the constructor. A subclass override therefore runs before that
		// subclass's own field initializers, and those initializers would overwrite anything the
		// override stored.
		init(bookobj);
	}

	protected void init(BookObject bookobj) {
		auxdb = bookobj.getAuxdm();
		auxnames = bookobj.getAuxnames();
		auxids = bookobj.getAuxids();
		scale = bookobj.getQtyscale();
		dcparam = bookobj.getDcparam();
		fmdm_cur = bookobj.getFmdm_cur();
		fmdm_com = bookobj.getFmdm_com();
		curid = bookobj.getCurid();
		comid = bookobj.getComid();
		allid = bookobj.getAllid();
	}

	public abstract DBTableModel onBuildBookDataModel(DBTableModel bookorg);

	public abstract DBTableModel onBuildBookData(DBTableModel bookorg);

	public abstract void onFilterBookData(DBTableModel bookobj,
			DBTableModel bookcon);

	/**
	 * 给错误的数据位置置为借或者贷
	 * 
	 * @param bookdm
	 *            -- 数据源
	 * @param row
	 *            -- 数据源的行号
	 * @param direction
	 *            -- 余额方向,"1"=借,其他=贷
	 * @param fmid
	 *            -- 核算项目id,用以确定余额字段的位置
	 * @param iscur
	 *            -- 该项目id是否是核算币种
	 * @param comid
	 *            -- 上收单位id,用以确定余额字段的位置
	 * @param isqty
	 *            -- 是否有数量核算
	 */
	protected void setSingleDirection(DBTableModel bookdm, int row,
			String direction, String fmid, boolean iscur, String comid,
			boolean isqty) {
		String balance = "";
		// 余额为负时取反，并把余额方向置反
		bookdm.setItemValue(row, "dc", direction.equals("1") ? "借" : "贷");
		balance = bookdm.getItemValue(row, "endbalance" + fmid);
		// Zero and sign are judged on the fmid balance column. For example, direction "1" with
		// endbalance<fmid> "-50.00" ends as "50.00" with dc "贷".
		if (DecimalHelper.comparaDecimal(balance, "0") == 0) {
			bookdm.setItemValue(row, "dc", "平");
		} else if (DecimalHelper.comparaDecimal(balance, "0") < 0
				&& !dcparam.equals("1")) {
			// When fmid equals comid this block and the next would address the same column, so
			// this one is skipped.
			if (!fmid.equals(comid)) {
				balance = bookdm.getItemValue(row, "endbalance" + fmid);
				balance = DecimalHelper.sub("0", balance, 2);
				bookdm.setItemValue(row, "dc", direction.equals("1") ? "贷"
						: "借");
				bookdm.setItemValue(row, "endbalance" + fmid, balance);
			}
			if (!iscur) {
				balance = bookdm.getItemValue(row, "endbalance" + comid);
				balance = DecimalHelper.sub("0", balance, 2);
				bookdm.setItemValue(row, "dc", direction.equals("1") ? "贷"
						: "借");
				bookdm.setItemValue(row, "endbalance" + comid, balance);
			}
			if (isqty) {
				balance = bookdm.getItemValue(row, "endqty");
				balance = DecimalHelper.sub("0", balance, scale);
				bookdm.setItemValue(row, "dc", direction.equals("1") ? "贷"
						: "借");
				bookdm.setItemValue(row, "endqty", balance);
			}

		}
	}

	/**
	 * 多核算时，给错误的数据位置置为借或者贷
	 * 
	 * @param bookdm
	 *            -- 数据源
	 * @param row
	 *            -- 数据源的行号
	 * @param direction
	 *            -- 余额方向,"1"=借,其他=贷
	 * @param fmdm
	 *            -- 核算项目,用以确定余额字段的位置
	 * @param isqty
	 *            -- 是否有数量核算
	 */
	protected void setMultipleDirection(DBTableModel bookdm, int row,
			String direction, DBTableModel fmdm, boolean isqty) {
		String balance = "";
		String fmid = "";
		// 余额为负时取反，并把余额方向置反
		bookdm.setItemValue(row, "dc", direction.equals("1") ? "借" : "贷");
		// Unlike setSingleDirection, zero and sign are judged on the column of the comid field,
		// and a negative result negates the balance of every fmid listed in fmdm.
		balance = bookdm.getItemValue(row, "endbalance" + comid);
		if (DecimalHelper.comparaDecimal(balance, "0") == 0) {
			bookdm.setItemValue(row, "dc", "平");
		} else if (DecimalHelper.comparaDecimal(balance, "0") < 0
				&& !dcparam.equals("1")) {
			// With an empty fmdm and isqty false, no column changes and dc keeps the unflipped
			// direction.
			for (int i = 0; i < fmdm.getRowCount(); i++) {
				fmid = fmdm.getItemValue(i, "fmid");

				balance = bookdm.getItemValue(row, "endbalance" + fmid);
				balance = DecimalHelper.sub("0", balance, 2);
				bookdm.setItemValue(row, "dc", direction.equals("1") ? "贷"
						: "借");
				bookdm.setItemValue(row, "endbalance" + fmid, balance);
			}

			if (isqty) {
				balance = bookdm.getItemValue(row, "endqty");
				balance = DecimalHelper.sub("0", balance, scale);
				bookdm.setItemValue(row, "dc", direction.equals("1") ? "贷"
						: "借");
				bookdm.setItemValue(row, "endqty", balance);
			}
		}
	}

	/**
	 * 只设置辅助核算列的值（辅助核算名称列 和 辅助核算id列）
	 * 
	 * @param bookdm
	 *            要赋值的table
	 * @param newadi
	 *            要赋值的table的行
	 * @param oridm
	 *            值来自的table
	 * @param adi
	 *            值来自的table的行
	 */
	protected void addAuxColumnValue(DBTableModel bookdm, int newadi,
			DBTableModel oridm, int adi) {
		// Null or empty name lists leave the target row untouched. Each listed column is copied by
		// the same name from row adi of oridm to row newadi of bookdm.
		if (auxnames != null && auxnames.length > 0) {
			for (int k = 0; k < auxnames.length; k++) {
				bookdm.setItemValue(newadi, auxnames[k], oridm
						.getItemValue(adi, auxnames[k]));
			}
		}
		if (auxids != null && auxids.length > 0) {
			for (int k = 0; k < auxids.length; k++) {
				bookdm.setItemValue(newadi, auxids[k], oridm.getItemValue(adi,
						auxids[k]));
			}
		}
	}

	/**
	 * Returns the value of col in the nearest row above row that holds one.
	 */
	protected String lastEnd(DBTableModel bookdm,int row,String col) {
		String value="";
		// value starts empty, so the loop reads row-1 first and stops at the first non-null,
		// non-empty value. For row 0 it returns "", and if no row above holds a value it returns
		// whatever row 0 held.
		for (int r=row-1; r>=0 && (value==null || value.length()==0); r--) {
			value=bookdm.getItemValue(r, col);
		}
		return value;
	}

}
