package com.callebex.np.gui.control;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.RemotesqlHelper;
import com.callebex.np.gui.keytitle.KeytitleDbmodel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;

/**
 * 数据集：列定义(DBColumnDisplayInfo)和行(RecordTrunk)。
 * The grids' table model, the data sent between client and server, and what the select and save
 * helpers return and take. Every value is a String ("" for none; numbers as decimal strings; dates
 * yyyy-MM-dd[ HH:mm:ss]). Column names are matched ignoring case.
 * Row status: 0=保存，1-新增，2-修改,3-删除.
 */
public class DBTableModel implements TableModel, Serializable {
	private static final long serialVersionUID = 1L;

	public static final int STATUS_SAVED = 0;
	public static final int STATUS_NEW = 1;
	public static final int STATUS_MODIFIED = 2;
	public static final int STATUS_DELETED = 3;

	private Vector<DBColumnDisplayInfo> displaycolumninfos;
	private Vector<RecordTrunk> datavector = new Vector<RecordTrunk>();
	private HashMap<String, ArrayList<Integer>> indexmap;
	private String[] indexcols;
	private HashMap<String, KeytitleDbmodel> keytitlemap = new HashMap<String, KeytitleDbmodel>();
	private boolean hasmore = false;

	private transient HashMap<String, Integer> colindexmap;
	private transient int colindexcount;
	private transient Vector<TableModelListener> listeners;
	private transient DBTableModelEvent retrievelistener;
	private transient Category logger;

	public DBTableModel() {
		this(new Vector<DBColumnDisplayInfo>());
	}

	public DBTableModel(Vector<DBColumnDisplayInfo> cols) {
		displaycolumninfos = cols == null ? new Vector<DBColumnDisplayInfo>() : cols;
	}

	Category getLogger() {
		if (logger == null) {
			logger = Category.getInstance(DBTableModel.class);
		}
		return logger;
	}

	// ---------------------------------------------------------------- columns

	public Vector<DBColumnDisplayInfo> getDisplaycolumninfos() {
		return displaycolumninfos;
	}

	public void addDisplayColuminfo(DBColumnDisplayInfo colinfo) {
		displaycolumninfos.add(colinfo);
		colindexmap = null;
		int n = displaycolumninfos.size();
		for (RecordTrunk rec : datavector) {
			rec.ensureSize(n);
		}
	}

	public int getColumnCount() {
		return displaycolumninfos.size();
	}

	/**
	 * The index of a column, ignoring case; -1 when there is none.
	 */
	public int getColumnindex(String colname) {
		if (colname == null) {
			return -1;
		}
		HashMap<String, Integer> map = colindexmap;
		if (map == null || colindexcount != displaycolumninfos.size()) {
			map = new HashMap<String, Integer>();
			for (int i = displaycolumninfos.size() - 1; i >= 0; i--) {
				map.put(displaycolumninfos.get(i).getColname().toLowerCase(), Integer.valueOf(i));
			}
			colindexmap = map;
			colindexcount = displaycolumninfos.size();
		}
		Integer idx = map.get(colname.toLowerCase());
		return idx == null ? -1 : idx.intValue();
	}

	public DBColumnDisplayInfo getDBColumnDisplayInfo(String colname) {
		int c = getColumnindex(colname);
		return c < 0 ? null : displaycolumninfos.get(c);
	}

	public DBColumnDisplayInfo getColumninfo(String colname) {
		return getDBColumnDisplayInfo(colname);
	}

	public String getColumnDBName(int col) {
		return displaycolumninfos.get(col).getColname();
	}

	/** The name of a column; null past the last column. */
	public String getDBColumnName(int col) {
		return col < getColumnCount() ? getColumnDBName(col) : null;
	}

	/**
	 * The column's title, as shown in a grid header.
	 */
	public String getColumnName(int col) {
		DBColumnDisplayInfo info = displaycolumninfos.get(col);
		return info.getTitle() == null ? info.getColname() : info.getTitle();
	}

	public Class<?> getColumnClass(int col) {
		return String.class;
	}

	/**
	 * 主键列名, "" when no column is a key.
	 */
	public String getPkcolname() {
		for (DBColumnDisplayInfo info : displaycolumninfos) {
			if (info.isIspk()) {
				return info.getColname();
			}
		}
		return "";
	}

	public JComponent getEditComp(String colname) {
		DBColumnDisplayInfo info = getDBColumnDisplayInfo(colname);
		return info == null ? null : info.getEditComponent();
	}

	// ---------------------------------------------------------------- values

	public int getRowCount() {
		return datavector.size();
	}

	public Vector<RecordTrunk> getDataVector() {
		return datavector;
	}

	public RecordTrunk getRecordThunk(int row) {
		return datavector.get(row);
	}

	public String getItemValue(int row, int col) {
		if (col < 0 || col >= displaycolumninfos.size()) {
			return null;
		}
		String v = datavector.get(row).getValueAt(col);
		return v == null ? "" : v;
	}

	/**
	 * The value of a cell, "" when empty; null for an unknown column.
	 */
	public String getItemValue(int row, String colname) {
		int c = getColumnindex(colname);
		if (c < 0) {
			getLogger().debug("no column " + colname);
			return null;
		}
		return getItemValue(row, c);
	}

	/**
	 * Sets a cell; a saved row becomes modified. An unknown column is ignored.
	 */
	public void setItemValue(int row, int col, String value) {
		if (col < 0 || col >= displaycolumninfos.size()) {
			return;
		}
		RecordTrunk rec = datavector.get(row);
		rec.setValueAt(col, value == null ? "" : value);
		if (rec.getDbstatus() == STATUS_SAVED) {
			rec.setDbstatus(STATUS_MODIFIED);
		}
	}

	public void setItemValue(int row, String colname, String value) {
		int c = getColumnindex(colname);
		if (c < 0) {
			getLogger().debug("no column " + colname);
			return;
		}
		setItemValue(row, c, value);
	}

	/**
	 * The value as shown: see DBColumnDisplayInfo.getFormatvalue.
	 */
	public String getItemValueWithformat(int row, String colname) {
		DBColumnDisplayInfo info = getDBColumnDisplayInfo(colname);
		if (info == null) {
			return null;
		}
		return info.getFormatvalue(getItemValue(row, colname));
	}

	public Object getValueAt(int row, int col) {
		return getItemValue(row, col);
	}

	public void setValueAt(Object value, int row, int col) {
		setItemValue(row, col, value == null ? "" : value.toString());
	}

	public boolean isCellEditable(int row, int col) {
		return !displaycolumninfos.get(col).isReadonly();
	}

	// ---------------------------------------------------------------- rows and status

	public int getdbStatus(int row) {
		return datavector.get(row).getDbstatus();
	}

	/**
	 * Setting 0 (saved) also takes the current values as the values in the database.
	 */
	public void setdbStatus(int row, int status) {
		RecordTrunk rec = datavector.get(row);
		rec.setDbstatus(status);
		if (status == STATUS_SAVED) {
			rec.acceptValues();
		}
	}

	public String getTmppkid(int row) {
		return datavector.get(row).getTmppkid();
	}

	/**
	 * Adds a blank row at the end, in status new (1).
	 */
	public void appendRow() {
		RecordTrunk rec = new RecordTrunk(getColumnCount());
		rec.setDbstatus(STATUS_NEW);
		datavector.add(rec);
	}

	public void insertRecord(int row) {
		RecordTrunk rec = new RecordTrunk(getColumnCount());
		rec.setDbstatus(STATUS_NEW);
		datavector.insertElementAt(rec, row);
	}

	public void insertRecord(RecordTrunk rec, int row) {
		rec.ensureSize(getColumnCount());
		datavector.insertElementAt(rec, row);
	}

	public void appendRecord(RecordTrunk rec) {
		rec.ensureSize(getColumnCount());
		datavector.add(rec);
	}

	public void addRecord(RecordTrunk rec) {
		appendRecord(rec);
	}

	/**
	 * Drops a row without keeping track of it; later rows move up.
	 */
	public void removeRow(int row) {
		datavector.remove(row);
	}

	/**
	 * Drops every row, keeps the columns.
	 */
	public void clearAll() {
		datavector.clear();
	}

	/**
	 * Drops the rows whose delete was done: marked dbdeleted, or deleted (3) with no failed save
	 * result on them.
	 */
	public void clearDeleted() {
		for (int r = datavector.size() - 1; r >= 0; r--) {
			RecordTrunk rec = datavector.get(r);
			if (rec.getDbdeleted() == 1 || (rec.getDbstatus() == STATUS_DELETED && rec.getSaveresult() == 0)) {
				datavector.remove(r);
			}
		}
	}

	/**
	 * The new (1), modified (2) and deleted (3) rows, copied into a model with the same columns; each
	 * copy's tmppkid is the row's index here.
	 */
	public DBTableModel getModifiedData() {
		DBTableModel dm = copyStruct();
		for (int r = 0; r < datavector.size(); r++) {
			RecordTrunk rec = datavector.get(r);
			if (rec.getDbstatus() == STATUS_SAVED) {
				continue;
			}
			RecordTrunk copy = rec.copy();
			copy.setTmppkid(String.valueOf(r));
			dm.datavector.add(copy);
		}
		return dm;
	}

	/**
	 * Applies the per-line save results, line i to the i-th row of getModifiedData(); when fewer
	 * lines came back than rows wait (rows left out of the save, such as blank lines), or the lines'
	 * tmppkids name the rows that wait (a copy sorted before it was sent), each line goes to the row
	 * its tmppkid names.
	 */
	public void setResult(Vector<RecordTrunk> lines) {
		if (lines == null) {
			return;
		}
		ArrayList<String> modified = new ArrayList<String>();
		for (int r = 0; r < datavector.size(); r++) {
			if (datavector.get(r).getDbstatus() != STATUS_SAVED) {
				modified.add(String.valueOf(r));
			}
		}
		HashSet<String> named = new HashSet<String>();
		for (RecordTrunk line : lines) {
			named.add(line.getTmppkid());
		}
		if (lines.size() < modified.size() || named.equals(new HashSet<String>(modified))) {
			setResultByTmppkid(lines);
			return;
		}
		for (int i = 0; i < lines.size() && i < modified.size(); i++) {
			applyResult(Integer.parseInt(modified.get(i)), lines.get(i));
		}
	}

	/**
	 * Applies the per-line save results to the rows their tmppkid names.
	 */
	public void setResultByTmppkid(Vector<RecordTrunk> lines) {
		if (lines == null) {
			return;
		}
		for (RecordTrunk line : lines) {
			int row;
			try {
				row = Integer.parseInt(line.getTmppkid().trim());
			} catch (Exception e) {
				getLogger().error("bad tmppkid " + line.getTmppkid());
				continue;
			}
			if (row >= 0 && row < datavector.size()) {
				applyResult(row, line);
			}
		}
	}

	/**
	 * A line that saved takes its values (keys made by the server) and becomes saved; a saved
	 * delete is marked for clearDeleted. A failed line leaves the row as it was, with the message.
	 */
	void applyResult(int row, RecordTrunk line) {
		RecordTrunk rec = datavector.get(row);
		rec.setSaveresult(line.getSaveresult(), line.getSavemessage());
		if (line.getSaveresult() != 0) {
			return;
		}
		if (rec.getDbstatus() == STATUS_DELETED) {
			rec.setDbdeleted(1);
			return;
		}
		int n = Math.min(getColumnCount(), line.size());
		for (int c = 0; c < n; c++) {
			rec.setValueAt(c, line.getValueAt(c));
		}
		rec.setTmppkid(line.getTmppkid());
		rec.setDbstatus(STATUS_SAVED);
		rec.acceptValues();
	}

	// ---------------------------------------------------------------- copying

	/**
	 * A new empty model with the same columns.
	 */
	public DBTableModel copyStruct() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for (DBColumnDisplayInfo info : displaycolumninfos) {
			cols.add(info.copy());
		}
		return new DBTableModel(cols);
	}

	/**
	 * Appends every row of src, by column name, keeping each row's status.
	 */
	public void bindMemds(DBTableModel src) {
		if (src == null) {
			return;
		}
		int[] map = mapColumns(src);
		int n = src.getRowCount();
		for (int r = 0; r < n; r++) {
			RecordTrunk s = src.getRecordThunk(r);
			RecordTrunk rec = new RecordTrunk(getColumnCount());
			for (int c = 0; c < map.length; c++) {
				if (map[c] >= 0) {
					rec.setValueAt(c, s.getValueAt(map[c]));
					rec.setdbValueAt(c, s.getdbValueAt(map[c]));
				}
			}
			rec.setDbstatus(s.getDbstatus());
			rec.setDbdeleted(s.getDbdeleted());
			rec.setTmppkid(s.getTmppkid());
			rec.setNegflag(s.getNegflag());
			rec.setSumflag(s.getSumflag());
			rec.setFiledbmodel(s.getFiledbmodel());
			datavector.add(rec);
		}
	}

	public void appendDbmodel(DBTableModel src) {
		bindMemds(src);
	}

	/**
	 * Copies row srcrow of src into row dstrow, column by column name, as setItemValue does; a value
	 * that is already there leaves the row's status as it is.
	 */
	public void bindDbmodel(DBTableModel src, int srcrow, int dstrow) {
		int[] map = mapColumns(src);
		String[] values = new String[map.length];
		for (int c = 0; c < map.length; c++) {
			if (map[c] >= 0) {
				values[c] = src.getItemValue(srcrow, map[c]);
			}
		}
		for (int c = 0; c < map.length; c++) {
			if (map[c] >= 0 && !getItemValue(dstrow, c).equals(values[c] == null ? "" : values[c])) {
				setItemValue(dstrow, c, values[c]);
			}
		}
	}

	private int[] mapColumns(DBTableModel src) {
		int[] map = new int[getColumnCount()];
		for (int c = 0; c < map.length; c++) {
			map[c] = src.getColumnindex(getColumnDBName(c));
		}
		return map;
	}

	/**
	 * 附件数据 of a row.
	 */
	public void setFiledbmodel(int row, DBTableModel filedbmodel) {
		datavector.get(row).setFiledbmodel(filedbmodel);
	}

	public DBTableModel getFiledbmodel(int row) {
		return (DBTableModel) datavector.get(row).getFiledbmodel();
	}

	// ---------------------------------------------------------------- search, index, sort

	/**
	 * The first row where the column holds value; -1 when none or the column is unknown.
	 */
	public int searchColumnvalue(String colname, String value) {
		int c = getColumnindex(colname);
		if (c < 0) {
			getLogger().error("searchColumnvalue: no column " + colname);
			return -1;
		}
		for (int r = 0; r < datavector.size(); r++) {
			if (getItemValue(r, c).equals(value)) {
				return r;
			}
		}
		return -1;
	}

	/**
	 * Indexes the rows by the values of cols joined by ":".
	 */
	public void createIndex(String[] cols) {
		indexcols = cols;
		indexmap = new HashMap<String, ArrayList<Integer>>();
		for (int r = 0; r < datavector.size(); r++) {
			String key = joinKey(createKeyvalue(r, cols));
			ArrayList<Integer> rows = indexmap.get(key);
			if (rows == null) {
				rows = new ArrayList<Integer>();
				indexmap.put(key, rows);
			}
			rows.add(Integer.valueOf(r));
		}
	}

	/**
	 * The index made by createIndex; null before.
	 */
	public HashMap<String, ArrayList<Integer>> getIndexmap() {
		return indexmap;
	}

	public String[] createKeyvalue(int row, String[] cols) {
		String[] values = new String[cols.length];
		for (int i = 0; i < cols.length; i++) {
			String v = getItemValue(row, cols[i]);
			values[i] = v == null ? "" : v;
		}
		return values;
	}

	/**
	 * The rows whose index columns hold values; null when none do or no index was made.
	 */
	public int[] searchByindex(String[] values) {
		if (indexmap == null) {
			return null;
		}
		ArrayList<Integer> rows = indexmap.get(joinKey(values));
		if (rows == null || rows.size() == 0) {
			return null;
		}
		int[] result = new int[rows.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = rows.get(i).intValue();
		}
		return result;
	}

	static String joinKey(String[] values) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(":");
			}
			sb.append(values[i] == null ? "" : values[i]);
		}
		return sb.toString();
	}

	/**
	 * Sorts the rows by a spec "col:asc[:col2:desc...]"; number columns sort by value.
	 */
	public void sort(String spec) {
		if (spec == null || spec.trim().length() == 0) {
			return;
		}
		String[] parts = spec.split(":");
		final int n = (parts.length + 1) / 2;
		final int[] cols = new int[n];
		final boolean[] desc = new boolean[n];
		final boolean[] number = new boolean[n];
		for (int i = 0; i < n; i++) {
			cols[i] = getColumnindex(parts[2 * i].trim());
			if (cols[i] < 0) {
				throw new IllegalArgumentException("sort: no column " + parts[2 * i]);
			}
			desc[i] = 2 * i + 1 < parts.length && parts[2 * i + 1].trim().equalsIgnoreCase("desc");
			number[i] = displaycolumninfos.get(cols[i]).isNumber();
		}
		Collections.sort(datavector, new Comparator<RecordTrunk>() {
			public int compare(RecordTrunk a, RecordTrunk b) {
				for (int i = 0; i < n; i++) {
					String va = a.getValueAt(cols[i]);
					String vb = b.getValueAt(cols[i]);
					int d = number[i] ? toDecimal(va).compareTo(toDecimal(vb)) : va.compareTo(vb);
					if (d != 0) {
						return desc[i] ? -d : d;
					}
				}
				return 0;
			}
		});
	}

	static BigDecimal toDecimal(String v) {
		if (v == null || v.trim().length() == 0) {
			return BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(v.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/**
	 * The total of a column; empty values count 0.
	 */
	public BigDecimal sum(String colname) {
		BigDecimal total = BigDecimal.ZERO;
		int c = getColumnindex(colname);
		if (c < 0) {
			return total;
		}
		for (int r = 0; r < datavector.size(); r++) {
			total = total.add(toDecimal(getItemValue(r, c)));
		}
		return total;
	}

	// ---------------------------------------------------------------- key/title

	/**
	 * Registers the key/title dictionary of a column.
	 */
	public void putKeytitle(String colname, KeytitleDbmodel ktdm) {
		keytitlemap.put(colname.toLowerCase(), ktdm);
	}

	/**
	 * Replaces the keys in registered columns by their titles.
	 */
	public void transKey2title() {
		for (String col : keytitlemap.keySet()) {
			KeytitleDbmodel kt = keytitlemap.get(col);
			int c = getColumnindex(col);
			if (c < 0) {
				continue;
			}
			for (int r = 0; r < datavector.size(); r++) {
				RecordTrunk rec = datavector.get(r);
				rec.setValueAt(c, kt.getTitle(rec.getValueAt(c)));
			}
		}
	}

	/**
	 * Replaces the titles in registered columns by their keys.
	 */
	public void transTitle2key() {
		for (String col : keytitlemap.keySet()) {
			KeytitleDbmodel kt = keytitlemap.get(col);
			int c = getColumnindex(col);
			if (c < 0) {
				continue;
			}
			for (int r = 0; r < datavector.size(); r++) {
				RecordTrunk rec = datavector.get(r);
				rec.setValueAt(c, kt.getKey(rec.getValueAt(c)));
			}
		}
	}

	// ---------------------------------------------------------------- retrieval

	/**
	 * More rows are left in the database than the select returned.
	 */
	public boolean hasmore() {
		return hasmore;
	}

	public void setHasmore(boolean hasmore) {
		this.hasmore = hasmore;
	}

	public void setRetrievelistener(DBTableModelEvent retrievelistener) {
		this.retrievelistener = retrievelistener;
	}

	public DBTableModelEvent getRetrievelistener() {
		return retrievelistener;
	}

	/**
	 * Loads the rows of sql from the server in pages of chunk rows, in the background, in place of
	 * the rows held; the retrieve listener hears the start, each page, the end or an error.
	 */
	public void doRetrieve(final String sql, final int chunk) {
		final DBTableModelEvent l = retrievelistener;
		Thread t = new Thread(new Runnable() {
			public void run() {
				runOnEdt(new Runnable() {
					public void run() {
						clearAll();
						if (l != null) {
							l.retrieveStart(DBTableModel.this);
						}
					}
				});
				int start = 0;
				try {
					while (true) {
						final DBTableModel page = new RemotesqlHelper().doSelect(sql, start, chunk);
						final int startrow = start;
						start += page.getRowCount();
						final int end = start;
						runOnEdt(new Runnable() {
							public void run() {
								bindMemds(page);
								if (l != null) {
									l.retrievePart(DBTableModel.this, startrow, end - 1, end, page.getRowCount());
								}
							}
						});
						if (!page.hasmore() || page.getRowCount() == 0) {
							break;
						}
					}
					runOnEdt(new Runnable() {
						public void run() {
							if (l != null) {
								l.retrieveFinish(DBTableModel.this);
							}
						}
					});
				} catch (final Exception e) {
					getLogger().error("doRetrieve", e);
					runOnEdt(new Runnable() {
						public void run() {
							if (l != null) {
								l.retrieveError(DBTableModel.this, e.getMessage());
							}
						}
					});
				}
			}
		}, "doRetrieve");
		t.start();
	}

	static void runOnEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			Category.getInstance(DBTableModel.class).error("doRetrieve", e);
		}
	}

	// ---------------------------------------------------------------- events

	public void addTableModelListener(TableModelListener l) {
		if (listeners == null) {
			listeners = new Vector<TableModelListener>();
		}
		listeners.add(l);
	}

	public void removeTableModelListener(TableModelListener l) {
		if (listeners != null) {
			listeners.remove(l);
		}
	}

	public void fireTableChanged(TableModelEvent e) {
		if (listeners == null) {
			return;
		}
		for (int i = listeners.size() - 1; i >= 0; i--) {
			listeners.get(i).tableChanged(e);
		}
	}

	public void fireTableDataChanged() {
		fireTableChanged(new TableModelEvent(this));
	}

	public void fireTableStructureChanged() {
		fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
	}

	/**
	 * The data changed: listeners are told.
	 */
	public void fireDatachanged() {
		fireTableDataChanged();
	}

	/**
	 * Drops the columns' editors.
	 */
	public void freeMemory() {
		for (DBColumnDisplayInfo info : displaycolumninfos) {
			info.freeMemory();
		}
	}
}
