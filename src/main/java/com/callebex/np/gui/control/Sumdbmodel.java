package com.callebex.np.gui.control;

import com.callebex.np.communicate.RecordTrunk;

import java.math.BigDecimal;

/**
 * 带合计行的数据集: row 0 is the totals row (合计), the data rows follow. The totals of the sum
 * columns (those marked calcsum, or the ones given) are worked out again when the data change.
 */
public class Sumdbmodel extends DBTableModel {
	private static final long serialVersionUID = 1L;

	private String[] sumcols;
	private DBTableModel lines;

	public Sumdbmodel(DBTableModel base) {
		this(base, null);
	}

	/**
	 * @param sumcols the columns to total; null for the columns marked calcsum
	 */
	public Sumdbmodel(DBTableModel base, String[] sumcols) {
		super(base.getDisplaycolumninfos());
		this.sumcols = sumcols;
		addSumrow();
		super.bindMemds(base);
		calcSum();
	}

	/**
	 * The totals of lines kept apart from them, so their row indices stay: row 0 is the only row,
	 * worked out again from the lines (those not deleted) on each fireDatachanged.
	 */
	public static Sumdbmodel totalsOf(DBTableModel lines) {
		Sumdbmodel dm = new Sumdbmodel(new DBTableModel(lines.getDisplaycolumninfos()));
		dm.lines = lines;
		dm.calcSum();
		return dm;
	}

	private void addSumrow() {
		RecordTrunk rec = new RecordTrunk(getColumnCount());
		rec.setDbstatus(STATUS_SAVED);
		rec.setSumflag(9999);
		getDataVector().insertElementAt(rec, 0);
	}

	/**
	 * Works out the totals of row 0 from rows 1 on, or from the lines.
	 */
	public void calcSum() {
		if (getRowCount() == 0 || getRecordThunk(0).getSumflag() != 9999) {
			addSumrow();
		}
		RecordTrunk sumrec = getRecordThunk(0);
		for (int c = 0; c < getColumnCount(); c++) {
			if (!isSumcol(c)) {
				continue;
			}
			BigDecimal total = BigDecimal.ZERO;
			DBTableModel src = lines == null ? this : lines;
			for (int r = lines == null ? 1 : 0; r < src.getRowCount(); r++) {
				if (src.getdbStatus(r) != STATUS_DELETED) {
					total = total.add(toDecimal(src.getItemValue(r, c)));
				}
			}
			sumrec.setValueAt(c, total.toPlainString());
		}
	}

	boolean isSumcol(int c) {
		String colname = getColumnDBName(c);
		if (sumcols == null) {
			return getDisplaycolumninfos().get(c).isCalcsum();
		}
		for (String s : sumcols) {
			if (s.equalsIgnoreCase(colname)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the data rows; the totals row stays, with its label.
	 */
	public void clearAll() {
		RecordTrunk sumrec = getRowCount() > 0 ? getRecordThunk(0) : null;
		super.clearAll();
		if (sumrec != null && sumrec.getSumflag() == 9999) {
			getDataVector().add(sumrec);
		}
		calcSum();
	}

	public void bindMemds(DBTableModel src) {
		super.bindMemds(src);
		calcSum();
	}

	public void fireDatachanged() {
		calcSum();
		super.fireDatachanged();
	}
}
