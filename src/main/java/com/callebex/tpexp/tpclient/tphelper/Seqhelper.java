package com.callebex.tpexp.tpclient.tphelper;

import com.callebex.np.communicate.RemotesqlHelper;
import com.callebex.np.gui.control.DBTableModel;

/**
 * Takes the next value of a database sequence from the server.
 */
public class Seqhelper {
	/**
	 * The next value of seqname, the sequence of the key column colname of table tablename.
	 */
	public static String getSeq(String seqname, String tablename, String colname) throws Exception {
		DBTableModel dm = new RemotesqlHelper().doSelect("select " + seqname + ".nextval from dual", 0, 1);
		if (dm == null || dm.getRowCount() == 0)
			throw new Exception("取序列失败:" + seqname);
		return dm.getItemValue(0, 0);
	}
}
