/*
 * Save-time checks on a voucher's original data, entries, master and details. Each check is given
 * the models concerned and the main editor, returns an int code, and may throw.
 */
package com.callebex.tfn.gl.client.voucher.save;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;

public interface VoucherCheckIF {
	/**
	 * 在保存时,对原始数据进行一次校验.
	 */
    public int onCheckVoucher(DBTableModel dm,VoucherMainEditor maineditor)throws Exception;
    /**
	 * 在保存时,对分录数据进行一次校验.
	 */
	public int onCheckVoucherEntry(DBTableModel entrydm,DBTableModel mastermodel,VoucherMainEditor maineditor)throws Exception;
	/**
	 * 在保存时,对总帐数据进行一次校验.
	 */
	public int onCheckVoucherMaster(DBTableModel masterdm,VoucherMainEditor maineditor)throws Exception;
	/**
	 * 在保存时,对分录数据进行一次校验.
	 */
	public int onCheckVoucherDetail(DBTableModel detaildm,DBTableModel mastermodel,VoucherMainEditor maineditor)throws Exception;
}
