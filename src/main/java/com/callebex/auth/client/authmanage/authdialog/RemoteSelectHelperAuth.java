/*
 * Sends a filtered, paged and ordered query for authorization data to the server. Callers first
 * add filter rows with addparam and may set orderAsc or orderDesc. select then sends the table
 * name, paging, ordering and authname as parameters, along with the filter table as a data
 * command. It throws when the reply command is not +OK and returns the row model at reply index 1.
 * Filters pile up in paramdm and are never cleared, so each select sends every filter added so
 * far.
 */
package com.callebex.auth.client.authmanage.authdialog;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * 授权用帮助类
 *
 */
public class RemoteSelectHelperAuth {

	Category logger = Category.getInstance(RemoteSelectHelperAuth.class);
	/**
	 * Codes written as text into the datatype column of a filter row: NUMBER is "0", VARCHAR "1"
	 * and DATE "2".
	 */
	public  final static int NUMBER = 0;
	public  final static int VARCHAR = 1;
	public  final static int DATE = 2;
	private   static final String CMD = "通用查询授权数据";
	private  String tablename = "";
	private  String orderasc = "";
	private   String orderdesc = "";
	/**
	 * One row per filter, with columns colname, op, value and datatype.
	 */
	private  DBTableModel paramdm = null;
	private String authname="";
	public RemoteSelectHelperAuth(String tablename, String authname) {
		this.tablename = tablename;
		this.authname=authname;
		paramdm = createPramDm();
	}

	private DBTableModel createPramDm() {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo info = new DBColumnDisplayInfo("colname", "varchar", "colname");
		v.add(info);
		info = new DBColumnDisplayInfo("op", "varchar", "op");
		v.add(info);
		info = new DBColumnDisplayInfo("value", "varchar", "value");
		v.add(info);
		info = new DBColumnDisplayInfo("datatype", "varchar", "datatype");
		v.add(info);
		return new DBTableModel(v);
	}

	public void orderAsc(String orderasc) {
		this.orderasc = orderasc;
	}


	public void orderDesc(String orderdesc) {
		this.orderdesc = orderdesc;
	}


	/**
	 * Shorthand for an equality filter typed NUMBER. Example: addparam("id","5") adds the row id,
	 * =, 5, "0".
	 */
	public void addparam(String colname, String value) {
		addparam(colname, "=", value, NUMBER);
	}


	public void addparam(String colname, String op, String value, int datatype) {
		int r = paramdm.getRowCount();
		paramdm.appendRow();
		paramdm.setItemValue(r, "colname", colname);
		paramdm.setItemValue(r, "op", op);
		paramdm.setItemValue(r, "value", value);
		paramdm.setItemValue(r, "datatype", datatype + "");
	}


	public DBTableModel select() throws Exception {
		// Starts at row 0 with a row limit of Integer.MAX_VALUE - 1, which in effect means no
		// limit.
		return select(0, Integer.MAX_VALUE - 1);
	}


	public DBTableModel select(int startrow, int maxrowcount) throws Exception {
		// Only logs a warning here; the request is still sent.
		if (DefaultNPParam.runonserver) {
			logger.warn("在服务器端调用了RemoteSelectHelper");
		}
		ClientRequest req = new ClientRequest(RemoteSelectHelperAuth.CMD);
		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", tablename);
		pc.addParam("startrow", startrow + "");
		pc.addParam("maxrowcount", maxrowcount + "");
		pc.addParam("orderasc", orderasc + "");
		pc.addParam("orderdesc", orderdesc + "");
		pc.addParam("authname", authname);
		req.addCommand(pc);
		DataCommand dc = new DataCommand();
		dc.setDbmodel(paramdm);
		req.addCommand(dc);
		ServerResponse resp = SendHelper.sendRequest(req);
		// The reply command text becomes the exception message, so callers see the server's status
		// string.
		if (!resp.getCommand().equals("+OK")) {
			throw new Exception(resp.getCommand());
		}
		DataCommand data = (DataCommand) resp.commandAt(1);
		return data.getDbmodel();
	}
}
