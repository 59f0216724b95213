/*
 * Holds one row as two parallel string arrays, the values being edited and the values read from or
 * saved to the database, together with the row's state and its save outcome. ensureSize grows both
 * arrays together, so they always have the same length; acceptValues and copy rely on that.
 * getValueAt and getdbValueAt read an unset cell as "" and a column outside the record as null.
 * copy gives a new record with its own arrays and upload list.
 */
package com.callebex.np.communicate;

import java.io.Serializable;
import java.util.Vector;

/**
 * 一行记录：当前值、从数据库读出的值和行状态。
 * dbstatus 0=保存，1-新增，2-修改,3-删除; a new record is new (1).
 * tmppkid carries the row index of the model the record was copied from (getModifiedData), so save
 * results find their row again.
 */
public class RecordTrunk implements Serializable {
	private static final long serialVersionUID = 1L;

	private String[] values;
	private String[] dbvalues;
	private int dbstatus = 1;
	private int dbdeleted = 0;
	private String tmppkid = "";
	private int negflag = 0;
	private int sumflag = 0;
	private int saveresult = 0;
	private String savemessage = "";
	private Object filedbmodel;
	private Vector<Object> wantuploadfiles = new Vector<Object>();

	public RecordTrunk(int colcount) {
		values = new String[colcount];
		dbvalues = new String[colcount];
	}

	public int size() {
		return values.length;
	}

	/**
	 * Grows the record when columns were added to its model after it was made.
	 */
	public void ensureSize(int colcount) {
		// Never shrinks: a smaller or equal colcount leaves the arrays as they are. Example: a
		// record of 3 columns given 5 gains two null cells, which read back as "".
		if (colcount <= values.length) {
			return;
		}
		String[] newvalues = new String[colcount];
		String[] newdbvalues = new String[colcount];
		System.arraycopy(values, 0, newvalues, 0, values.length);
		System.arraycopy(dbvalues, 0, newdbvalues, 0, dbvalues.length);
		values = newvalues;
		dbvalues = newdbvalues;
	}

	public String getValueAt(int col) {
		if (col < 0 || col >= values.length) {
			return null;
		}
		// An unset cell reads as "" and a column outside the record as null, so callers can tell
		// the two apart.
		return values[col] == null ? "" : values[col];
	}

	public void setValueAt(int col, String value) {
		// Setting col 7 on a record of 5 columns first grows it to 8; a negative col skips the
		// growth and still throws.
		ensureSize(col + 1);
		values[col] = value;
	}

	public Object elementAt(int col) {
		return getValueAt(col);
	}

	/**
	 * 从数据库中读出的值
	 */
	public String getdbValueAt(int col) {
		if (col < 0 || col >= dbvalues.length) {
			return null;
		}
		return dbvalues[col] == null ? "" : dbvalues[col];
	}

	public void setdbValueAt(int col, String value) {
		// Grows the current values as well, so both arrays keep the same length.
		ensureSize(col + 1);
		dbvalues[col] = value;
	}

	/**
	 * The current values become the values as saved in the database.
	 */
	public void acceptValues() {
		// Copies values.length cells; dbvalues is never shorter, since ensureSize grows both
		// arrays together.
		System.arraycopy(values, 0, dbvalues, 0, values.length);
	}

	public RecordTrunk copy() {
		// Both arrays have values.length cells, so the copy has the same size as this record.
		RecordTrunk rec = new RecordTrunk(values.length);
		System.arraycopy(values, 0, rec.values, 0, values.length);
		System.arraycopy(dbvalues, 0, rec.dbvalues, 0, dbvalues.length);
		rec.dbstatus = dbstatus;
		rec.dbdeleted = dbdeleted;
		rec.tmppkid = tmppkid;
		rec.negflag = negflag;
		rec.sumflag = sumflag;
		rec.saveresult = saveresult;
		rec.savemessage = savemessage;
		// The attachment model is shared with the copy, not copied.
		rec.filedbmodel = filedbmodel;
		// A new Vector holding the same elements, so adding to one record's upload list leaves the
		// other's alone.
		rec.wantuploadfiles = new Vector<Object>(wantuploadfiles);
		return rec;
	}

	public int getDbstatus() {
		return dbstatus;
	}

	public void setDbstatus(int dbstatus) {
		this.dbstatus = dbstatus;
	}

	public int getDbdeleted() {
		return dbdeleted;
	}

	public void setDbdeleted(int dbdeleted) {
		this.dbdeleted = dbdeleted;
	}

	public String getTmppkid() {
		return tmppkid;
	}

	public void setTmppkid(String tmppkid) {
		this.tmppkid = tmppkid;
	}

	public int getNegflag() {
		return negflag;
	}

	public void setNegflag(int negflag) {
		this.negflag = negflag;
	}

	public int getSumflag() {
		return sumflag;
	}

	public void setSumflag(int sumflag) {
		this.sumflag = sumflag;
	}

	public int getSaveresult() {
		return saveresult;
	}

	public void setSaveresult(int saveresult) {
		this.saveresult = saveresult;
	}

	public void setSaveresult(int saveresult, String savemessage) {
		this.saveresult = saveresult;
		this.savemessage = savemessage;
	}

	public String getSavemessage() {
		return savemessage;
	}

	public void setSavemessage(String savemessage) {
		this.savemessage = savemessage;
	}

	/**
	 * 附件数据(DBTableModel)
	 */
	public Object getFiledbmodel() {
		return filedbmodel;
	}

	public void setFiledbmodel(Object filedbmodel) {
		this.filedbmodel = filedbmodel;
	}

	public Vector<Object> getWantuploadfiles() {
		return wantuploadfiles;
	}
}
