package com.callebex.np.communicate;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.npserver.server.PlatformDbprocess;

/** Runs a select written in SQL on the server and returns a page of its rows. */
public class RemotesqlHelper {
	public DBTableModel doSelect(String sql, int startrow, int maxrowcount) throws Exception {
		return doSelect(PlatformDbprocess.SQLCOMMAND, sql, startrow, maxrowcount);
	}

	/** The select sent as svrcommand: at most maxrowcount rows from startrow; hasmore() tells whether more follow. */
	public DBTableModel doSelect(String svrcommand, String sql, int startrow, int maxrowcount) throws Exception {
		ClientRequest req = new ClientRequest(svrcommand);
		ParamCommand pc = new ParamCommand();
		pc.addParam("sql", sql);
		pc.addParam("startrow", startrow + "");
		pc.addParam("maxrowcount", maxrowcount + "");
		req.addCommand(pc);
		ServerResponse resp = SendHelper.sendRequest(req);
		if (!resp.getCommand().equals("+OK")) {
			throw new Exception(resp.getCommand());
		}
		return ((DataCommand) resp.commandAt(1)).getDbmodel();
	}
}
