/*
 * Answers one request for a single page of a detail ledger. It reads the query filters and the
 * auxiliary-item parameters from the request, then asks MxbookPageService for three tables: the
 * entry rows for the start-to-end period range, an opening table, and a year-to-date table. The
 * opening and year-to-date tables get only the start year and month. On success it commits and
 * sends "+OK" followed by the three tables. On failure it rolls back and sends "-Error:" with the
 * exception message.
 */
package com.callebex.tfn.gl.server.book.mxledger;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Category;

public class MxbookDataAction extends ServerAction{
	
	Category logger = Category.getInstance(MxbookDataAction.class);
	
	private static final String action_name = "GL:查询单页明细分类账";

	public MxbookDataAction(){
		super(action_name);
	}
	
	/**
	 * 处理明细分类账查询
	 */
	public int process(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String tablename,ServerEvent srvent)
			throws Exception {
		// These casts run before the try block, so a missing or differently typed command throws
		// straight out of process. In that case there is no rollback and no "-Error:" response.
		ParamCommand pc = (ParamCommand)req.commandAt(1);//查询条件
		ParamCommand auxpc = (ParamCommand)req.commandAt(2);//辅助核算项目
		try{
			HashMap<String,DBTableModel> map = onQueryMxpageData(con,pc,auxpc);
			DBTableModel entrydm = map.get("entrydm");
			DBTableModel begindm = map.get("begindm");
			DBTableModel ytddm = map.get("ytddm");
			// The commit comes only after all three lookups return, so a failure in any one of
			// them reaches the rollback in the catch block.
			con.commit();
			DataCommand dc1 = new DataCommand();
			dc1.setDbmodel(entrydm);
			DataCommand dc2 = new DataCommand();
			dc2.setDbmodel(begindm);
			DataCommand dc3 = new DataCommand();
			dc3.setDbmodel(ytddm);
			// The client receives the entry table, then year-to-date, then opening, which is not
			// the order the map was filled in. The client must read the commands in this order.
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(dc1);
			resp.addCommand(dc3);
			resp.addCommand(dc2);
		}
		catch(Exception e){
			con.rollback();
			logger.error(e);
			e.printStackTrace();
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
			return -1;
		}
		return 0;
	}
	/**
	 * Gathers the three tables under fixed keys that process looks up by name. Renaming a key here
	 * without changing process would leave that table null.
	 */
	public HashMap<String,DBTableModel> onQueryMxpageData(Connection con,ParamCommand pc,ParamCommand auxpc) throws Exception{
		String accountsetid = pc.getValue("accountsetid");
		String saccyear = pc.getValue("saccyear");
		String saccmonth = pc.getValue("saccmonth");
		String eaccyear = pc.getValue("eaccyear");
		String eaccmonth = pc.getValue("eaccmonth");
		String accountid =	pc.getValue("accountid");
		String accountcode = pc.getValue("accountcode");
		String isleaf = pc.getValue("isleaf");
		DBTableModel entrydm = MxbookPageService.getPageDataDbmodel(con, accountsetid, saccyear, saccmonth,eaccyear,eaccmonth, accountid, accountcode, isleaf,auxpc);
		DBTableModel begindm = MxbookPageService.getBeginDbmodel(con, accountsetid, saccyear, saccmonth, accountid, accountcode, isleaf,auxpc);
		DBTableModel ytddm = MxbookPageService.getYtdDbmodel(con, accountsetid, saccyear, saccmonth, accountid, accountcode, isleaf,auxpc);
		HashMap<String,DBTableModel> map = new HashMap<String,DBTableModel>();
		map.put("entrydm", entrydm);
		map.put("begindm", begindm);
		map.put("ytddm", ytddm);
		return map;
	}
}
