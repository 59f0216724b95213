package com.callebex.np.gui.util;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.npserver.server.PlatformDbprocess;

import java.util.Vector;

/**
 * Selects the rows of a table or view on the server: the conditions added, the other wheres, the
 * order, and a page of rows.
 */
public class RemoteSelectHelper {
	/** Data type codes of addparam; NUMBER (0) is the default of two-argument addparam. */
	public final static int NUMBER = 0;
	public final static int VARCHAR = 1;
	public final static int DATE = 2;
	private String tablename = "";
	private String orderasc = "";
	private String orderdesc = "";
	private String otherwheres = "";
	private DBTableModel paramdm = null;

	public RemoteSelectHelper(String tablename) {
		this.tablename = tablename;
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		v.add(new DBColumnDisplayInfo("colname", "varchar", "colname"));
		v.add(new DBColumnDisplayInfo("op", "varchar", "op"));
		v.add(new DBColumnDisplayInfo("value", "varchar", "value"));
		v.add(new DBColumnDisplayInfo("datatype", "varchar", "datatype"));
		paramdm = new DBTableModel(v);
	}

	public void orderAsc(String orderasc) {
		this.orderasc = orderasc;
	}

	public void orderDesc(String orderdesc) {
		this.orderdesc = orderdesc;
	}

	/** SQL added to the conditions as it is. */
	public void setOtherwheres(String otherwheres) {
		this.otherwheres = otherwheres;
	}

	/** An equality condition with datatype NUMBER. */
	public void addparam(String colname, String value) {
		addparam(colname, "=", value, NUMBER);
	}

	/** Adds the condition (colname op value); the value is bound, a DATE as yyyy-MM-dd[ HH:mm:ss]. */
	public void addparam(String colname, String op, String value, int datatype) {
		int r = paramdm.getRowCount();
		paramdm.appendRow();
		paramdm.setItemValue(r, "colname", colname);
		paramdm.setItemValue(r, "op", op);
		paramdm.setItemValue(r, "value", value);
		paramdm.setItemValue(r, "datatype", datatype + "");
	}

	/** Every row. */
	public DBTableModel select() throws Exception {
		return select(0, Integer.MAX_VALUE - 1);
	}

	/** At most maxrowcount rows from startrow (counted from 0); hasmore() tells whether more follow. */
	public DBTableModel select(int startrow, int maxrowcount) throws Exception {
		ClientRequest req = new ClientRequest(PlatformDbprocess.SELECTCOMMAND);
		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", tablename);
		pc.addParam("startrow", startrow + "");
		pc.addParam("maxrowcount", maxrowcount + "");
		pc.addParam("orderasc", orderasc);
		pc.addParam("orderdesc", orderdesc);
		pc.addParam("otherwheres", otherwheres);
		req.addCommand(pc);
		DataCommand dc = new DataCommand();
		dc.setDbmodel(paramdm);
		req.addCommand(dc);
		ServerResponse resp = SendHelper.sendRequest(req);
		if (!resp.getCommand().equals("+OK")) {
			throw new Exception(resp.getCommand());
		}
		return ((DataCommand) resp.commandAt(1)).getDbmodel();
	}
}
