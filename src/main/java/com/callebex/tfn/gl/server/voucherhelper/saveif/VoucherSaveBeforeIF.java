/*
 * Hook called before a voucher is saved, given the connection, its master and detail models, and
 * the user.
 */
package com.callebex.tfn.gl.server.voucherhelper.saveif;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;

import java.sql.Connection;

public interface VoucherSaveBeforeIF {
	public void onBefore(Connection con, DBTableModel masterdbmodel, DBTableModel detaildbmodel, TUserinfo userinfo) throws Exception;
}
