/*
 * Turns the raw query rows into aging-book rows, one per source row. The amount or quantity
 * columns and the balance are picked by currency, cbveri and whether unposted entries count.
 * onBuildBookDataModel sums each interval column and the balance, then appends a total row and a
 * percentage row. The number of intervals is read from the right-side model of the AnalysisTable
 * handed in at construction, so AnalysisComp.switchColumn must have shaped that table first.
 */
package com.callebex.tfn.gl.client.book.analysis;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseEditor;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookObject;
import com.callebex.tfn.manager.sysparam.SysparamManager;

/**
 * 账龄分析生成编辑
 */
public class AnalysisEditor extends BookBaseEditor {
	DBTableModel orgdb = null; // 查询返回的原始数据
	AnalysisTable table = null;

	public AnalysisEditor(BookObject object, AnalysisBookObject alsobject) {
		super(object);
		orgdb = object.getOrgdb();
		table = alsobject.getTable();
	}

	/**
	 * 账龄分析原始数量数据无需加工
	 */
	public DBTableModel onBuildBookData(DBTableModel inputdm) {
		return null;
	}

	/**
	 * 按账龄区间生成账龄分析数据，并增加合计行与百分比行。
	 * 
	 * @param inputdm
	 * @return
	 */
	public DBTableModel onBuildBookDataModel(DBTableModel inputdm) {
		// The interval count comes from the right-side model, and each interval i maps to column
		// "aging" + i, starting at 1.
		int columncount = table.getRightdbmodel().getColumnCount();
		String fmid = inputdm.getItemValue(0, "fmid");
		if (fmid.length() == 0)
			fmid = comid;
		String cbveri = inputdm.getItemValue(0, "cbveri");
		String cbunrec = inputdm.getItemValue(0, "cbunrec");
		DBTableModel bookdm = addBookRecord(fmid, cbveri, cbunrec, columncount);
		// Amounts are summed at 2 decimals; quantities (cbveri "2") use the inherited scale field.
		int scale = 2;
		if (cbveri.equals("2")) {
			scale = this.scale;
		}
		String sumbalance = "";
		String[] agvalues = new String[columncount];
		for (int row = 0; row < bookdm.getRowCount(); row++) {
			sumbalance = DecimalHelper.add(sumbalance,
					bookdm.getItemValue(row, "balance"), scale);
			for (int i = 0; i < columncount; i++) {
				agvalues[i] = DecimalHelper.add(agvalues[i], bookdm
						.getItemValue(row, "aging" + (i + 1)), scale);
			}
		}
		// With no data rows, no total or percentage row is added.
		if (bookdm.getRowCount() == 0) {
			return bookdm;
		}
		// 增加合计行
		int nr = bookdm.getRowCount();
		bookdm.appendRow();
		bookdm.setItemValue(nr, "balance", sumbalance);
		for (int i = 0; i < columncount; i++) {
			bookdm.setItemValue(nr, "aging" + (i + 1), agvalues[i]);
		}
		bookdm.setItemValue(nr, 0, "合计");
		// 增加百分比行
		nr = bookdm.getRowCount();
		bookdm.appendRow();
		bookdm.setItemValue(nr, "balance", "100");
		String sumrate = "";
		String singlerate = "";
		// With a zero total, the percentage row keeps only "100" in balance and its label.
		// Otherwise each interval gets its share times 100, rounded to 2 places. For example,
		// three intervals of 100 each out of 300 give 33.33 and 33.33, and the last one gets 100 -
		// 66.66 = 33.34, so the row sums to exactly 100.
		if (DecimalHelper.comparaDecimal(sumbalance, "0") != 0) {
			for (int i = 0; i < columncount - 1; i++) {
				singlerate = DecimalHelper.multi(DecimalHelper.divide(
						agvalues[i], sumbalance,
						10), "100", 2);
				sumrate = DecimalHelper.add(sumrate, singlerate, 2);
				bookdm.setItemValue(nr, "aging" + (i + 1), singlerate);
			}
			// 最后一个区间取余数，保证合计为100
			singlerate = DecimalHelper.sub("100", sumrate, 2);
			bookdm.setItemValue(nr, "aging" + (columncount), singlerate);
		}
		bookdm.setItemValue(nr, 0, "百分比");

		return bookdm;
	}

	/**
	 * 账龄分析数据无须过滤
	 */
	public void onFilterBookData(DBTableModel bookdm, DBTableModel inputdm) {

	}

	/**
	 * 根据币别、核销方式及是否含未记账生成各账龄区间数据
	 * 
	 * @param fmid
	 * @param cbveri
	 * @param cbunrec
	 * @param columncount
	 */
	private DBTableModel addBookRecord(String fmid, String cbveri,
			String cbunrec, int columncount) {
		// Copies the structure of the table's current model, so the rows carry the interval
		// columns set up by switchColumn.
		DBTableModel bookdb = table.getDbmodel().copyStruct();
		int qtyscale = SysparamManager.getInstance(
				TUserinfo.getCurrentoperator().getAccountsetid())
				.getQtyscale();
		boolean iscom = fmid.equals(comid);
		boolean unrec = cbunrec.equals("1");
		String orifmid = "";
		String value = "";
		for (int row = 0; row < orgdb.getRowCount(); row++) {
			// For a foreign currency, only source rows of that currency are kept; for the local
			// currency, every row is kept.
			if (!iscom) {
				orifmid = orgdb.getItemValue(row, "fmid");
				if (!fmid.equals(orifmid))
					continue;
			}
			int nr = bookdb.getRowCount();
			bookdb.appendRow();
			// The new row is bound to the source row before the interval and balance columns are
			// overwritten below.
			bookdb.bindDbmodel(orgdb, row, nr);
			// 根据方案分段计算
			for (int i = 1; i <= columncount; i++) {
				if (cbveri.equals("1")) {
					if (iscom) {
						value = orgdb.getItemValue(row, "aging" + i);
						// When unposted entries are included, the ur-prefixed interval column is
						// added to the posted one.
						if (unrec) {
							value = DecimalHelper.add(value, orgdb
									.getItemValue(row, "uraging" + i), 2);
						}
					} else {
						value = orgdb.getItemValue(row, "fmaging" + i);
						if (unrec) {
							value = DecimalHelper.add(value, orgdb
									.getItemValue(row, "urfmaging" + i), 2);
						}
					}
				} else if (cbveri.equals("2")) {
					value = orgdb.getItemValue(row, "qtyaging" + i);
					if (unrec) {
						value = DecimalHelper.add(value, orgdb.getItemValue(
								row, "urqtyaging" + i), qtyscale);
					}
				}
				// Missing interval values are written as "0" so the sums in onBuildBookDataModel
				// always get a number.
				if (value == null || value.length() == 0) {
					value = "0";
				}
				bookdb.setItemValue(nr, "aging" + i, value);
			}
			// 余额
			if (cbveri.equals("1")) {
				if (iscom) {
					value = orgdb.getItemValue(row, "balance");
					if (unrec) {
						// For the balance, the ur-prefixed column replaces the plain one rather
						// than being added to it, unlike the interval columns.
						value = orgdb.getItemValue(row, "urbalance");
					}
				} else {
					value = orgdb.getItemValue(row, "fmbalance");
					if (unrec) {
						value = orgdb.getItemValue(row, "urfmbalance");
					}
				}

			} else if (cbveri.equals("2")) {
				value = orgdb.getItemValue(row, "balanceqty");
				if (unrec) {
					value = orgdb.getItemValue(row, "urbalanceqty");
				}

			}
			if (value == null || value.length() == 0) {
				value = "0";
			}
			bookdb.setItemValue(nr, "balance", value);
		}
		return bookdb;
	}
}
