package com.callebex.smartserver.processor;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;

/**
 * Saves and deletes a bill (master and detail rows) as SmartMDSaveProcessor does. A bill tells
 * whether it checks the lots and the batches of its goods.
 */
public class SmartBRProcessor extends SmartMDSaveProcessor {
	protected boolean ischecklot() {
		return false;
	}

	protected boolean ischeckbatch() {
		return false;
	}

	/**
	 * A return's figures as typed, positive, as its checks and its negation take them. A saved return comes back to
	 * the page as stored, negative, beside the lines typed since: each line sent gets its quantities and amounts
	 * positive, and the head's total and curtotal (the page's sums of money and curmoney) the sum of all the lines
	 * positive, the lines not sent counted as stored.
	 */
	protected static void asTyped(DBTableModel master, DBTableModel detail, String[] qtycols, String[] moneycols) {
		String[] totals = { "total", "curtotal" }, sums = { "money", "curmoney" };
		int mstatus = master.getdbStatus(0);
		for (int j = 0; j < totals.length; j++) // -(the page's sum less the lines sent as held) + the lines sent positive
			master.setItemValue(0, totals[j], DecimalHelper.toNego(master.getItemValue(0, totals[j])));
		for (int i = 0; i < detail.getRowCount(); i++) {
			int status = detail.getdbStatus(i);
			for (int j = 0; j < totals.length; j++) {
				String m = detail.getItemValue(i, sums[j]);
				master.setItemValue(0, totals[j], DecimalHelper.add(master.getItemValue(0, totals[j]),
						DecimalHelper.add(m, DecimalHelper.toDec(m).abs().toPlainString(), 2), 2));
			}
			for (String[] cols : new String[][] { qtycols, moneycols })
				for (String c : cols)
					detail.setItemValue(i, c, DecimalHelper.toDec(detail.getItemValue(i, c)).abs().toPlainString());
			detail.setdbStatus(i, status);
		}
		master.setdbStatus(0, mstatus);
	}
}
