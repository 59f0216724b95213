/*
 * Hooks around deleting vouchers and entries, changing status, and saving vouchers and entries.
 * Each gets the connection and the user, and any of them may throw.
 */
package com.callebex.tfn.gl.server.voucherhelper.saveif;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;

import java.sql.Connection;

public interface VoucherSaveIF {
	
	public void beforeDeleteVoucher(Connection con,String accountsetid,TUserinfo userinfo) throws Exception;
	
	public void beforeDeleteVoucherEntry(Connection con, String voucherid,String voucherentryid,TUserinfo userinfo) throws Exception;

	/**
	 * The status change receives a where string and the new status value rather than a voucher id.
	 */
	public void beforeModifyStatus(Connection con, String where, String status,TUserinfo userinfo) throws Exception;
	
	public void afterSaveVoucher(Connection con, DBTableModel voucher_dm,DBTableModel entry_dm, TUserinfo userinfo) throws Exception;
	
	public void afterSaveVoucherentry(Connection con, DBTableModel voucher_dm,DBTableModel entry_dm, TUserinfo userinfo) throws Exception;
}
