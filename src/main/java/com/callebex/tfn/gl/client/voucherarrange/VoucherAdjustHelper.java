/*
 * Marks rows whose voucher number differs from their one-based row position by setting iserror to
 * "1".
 */
package com.callebex.tfn.gl.client.voucherarrange;

import com.callebex.np.gui.control.DBTableModel;

public class VoucherAdjustHelper {
	
	/**
	 * 凭证号与行号不连续的行标记iserror。
	 * @param dbmodel
	 */
	public static void changDBModelRowColor(DBTableModel dbmodel){
		for(int i=0;i<dbmodel.getRowCount();i++){
			String voucherno = dbmodel.getItemValue(i, "voucherno");
			if(voucherno == null || voucherno.length()==0){
				continue;
			}
			// Row index 2 expects number 3, so 0005 is flagged; blank numbers are skipped.
			int serialnumvalue = new Integer(voucherno);
			if(serialnumvalue-i-1!=0){
				dbmodel.setItemValue(i, "iserror", "1");
			}
		}
	}

}
