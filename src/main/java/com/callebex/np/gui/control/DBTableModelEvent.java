package com.callebex.np.gui.control;

/**
 * 数据分批读取的回调(DBTableModel.doRetrieve).
 */
public interface DBTableModelEvent {
	void retrieveStart(DBTableModel dbmodel);

	/**
	 * Rows startrow..endrow arrived; retrivedsize rows in all so far.
	 */
	int retrievePart(DBTableModel dbmodel, int startrow, int endrow, int retrivedsize, int inflatesize);

	void retrieveFinish(DBTableModel dbmodel);

	void retrieveError(DBTableModel dbmodel, String errormessage);
}
