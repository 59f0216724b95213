package com.callebex.np.gui.keytitle;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 键值-标题字典: the rows hold a key and its title, used by DBTableModel.putKeytitle to show titles
 * in place of keys (transKey2title) and back (transTitle2key).
 */
public class KeytitleDbmodel extends DBTableModel {
	private static final long serialVersionUID = 1L;

	public KeytitleDbmodel() {
		super(createCols());
	}

	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("key", "varchar", "key"));
		cols.add(new DBColumnDisplayInfo("title", "varchar", "title"));
		return cols;
	}

	public void addKeytitle(String key, String title) {
		int r = getRowCount();
		appendRow();
		setItemValue(r, 0, key);
		setItemValue(r, 1, title);
		setdbStatus(r, STATUS_SAVED);
	}

	/**
	 * The title of key; key itself when it is not in the dictionary.
	 */
	public String getTitle(String key) {
		int r = searchColumnvalue("key", key);
		return r < 0 ? key : getItemValue(r, 1);
	}

	/**
	 * The key of title; title itself when it is not in the dictionary.
	 */
	public String getKey(String title) {
		int r = searchColumnvalue("title", title);
		return r < 0 ? title : getItemValue(r, 0);
	}
}
