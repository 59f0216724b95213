/*
 * Blocks changes to amortization detail rows whose master is not in status 0. It acts only for
 * table t_gl_amortize_dtl and the event name checked below, reading the master row named by the
 * submitted model. It throws if the stored amortstats differs from 0 and otherwise returns 0.
 */
package com.callebex.tfn.gl.server.amortize;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class AmorizeSavechkAction extends ServerAction {
	Category logger = Category.getInstance(AmorizeDelchkAction.class);

	private static final String action_name = "总账.自动摊销明细保存前检查";

	public AmorizeSavechkAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String table, ServerEvent svrevent)
			throws Exception {
		if (!table.equalsIgnoreCase("t_gl_amortize_dtl"))
			return 0;

		String saveevent = svrevent.getEventname();
		if (!saveevent.equals("保存前")) {
			return 0;
		}
		DBTableModel dm = (DBTableModel) svrevent.getParam("dbmodel");
		if ((dm == null) || (dm.getRowCount() == 0)) {
			return 0;
		}
		// Only the masterid of row 0 is read, so the check covers only the master of the first
		// submitted row.
		String masterid = dm.getItemValue(0, "masterid");

		if ((masterid != null) && (masterid.length() != 0)) {
			SqlSelect select = new SqlSelect("t_gl_amortize");
			select.addSelectcolumn("*");
			select.where("masterid", masterid);
			select.setForupdate(true);

			// dm is reused for the master query, since the submitted model is no longer needed
			// once masterid is taken from it. A master that is not found lets the save through.
			dm = SqlExecHelper.doSelect(con, select);
			if ((dm != null) && (dm.getRowCount() != 0)) {
				String amortstats = dm.getItemValue(0, "amortstats");
				if (!amortstats.equals("0")) {
					throw new Exception("总单非临时状态，明细不能操作！");
				}
			}
		}

		return 0;
	}
}
