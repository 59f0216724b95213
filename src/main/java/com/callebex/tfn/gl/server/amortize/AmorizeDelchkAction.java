/*
 * Guards the deletion of amortization master records during a save, acting only for the
 * t_gl_amortize table and the event name checked below. It checks every row the submitted model
 * marks as deleted and throws, aborting the save, if the stored master status is anything but 0.
 * Other tables, other events, empty models and rows not marked deleted all pass with result 0.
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

public class AmorizeDelchkAction extends ServerAction {
	Category logger = Category.getInstance(AmorizeDelchkAction.class);

	private static final String action_name = "总账.自动摊销删除前检查";

	public AmorizeDelchkAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String table, ServerEvent svrevent)
			throws Exception {
		if (!table.equalsIgnoreCase("t_gl_amortize"))
			return 0;

		String saveevent = svrevent.getEventname();
		if (!saveevent.equals("保存前")) {
			return 0;
		}
		DBTableModel dm = (DBTableModel) svrevent.getParam("dbmodel");
		if ((dm == null) || (dm.getRowCount() == 0)) {
			return 0;
		}

		String masterid = "";
		for (int r = 0; r < dm.getRowCount(); r++) {
			if (dm.getdbStatus(r) == DBTableModel.STATUS_DELETED) {
				masterid = dm.getItemValue(r, "masterid");
				// Rows with an empty masterid, or whose master is no longer found, are not checked
				// and do not block the delete.
				if ((masterid != null) && (masterid.length() != 0)) {
					SqlSelect select = new SqlSelect("t_gl_amortize");
					select.addSelectcolumn("amortstats");
					select.where("masterid", masterid);
					// Reads the stored status under a row lock instead of using the value carried
					// in the submitted model.
					select.setForupdate(true);

					DBTableModel mdm = SqlExecHelper.doSelect(con, select);
					if ((mdm != null) && (mdm.getRowCount() != 0)) {
						String amortstats = mdm.getItemValue(0, "amortstats");
						if (!amortstats.equals("0")) {
							throw new Exception("只能删除临时的分摊记录！");
						}
					}
				}
			}
		}

		return 0;
	}
}
