/*
 * Hook called after a voucher is saved, with the saved voucher id, its master and detail models,
 * the request command and the user.
 */
package com.callebex.tfn.gl.server.voucherhelper.saveif;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;

import java.sql.Connection;

public interface VoucherSaveAfterIF {
	public void onAfter(Connection con, String voucherid, DBTableModel masterdbmodel, DBTableModel detaildbmodel,ParamCommand pc, TUserinfo userinfo) throws Exception;
}
