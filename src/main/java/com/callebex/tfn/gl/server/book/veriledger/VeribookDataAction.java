/*
 * Returns the entries for one page: the request carries a parameter command at index 1 and an
 * auxiliary-parameter command at index 2, which is read without a count check. The entry rows come
 * from VeribookPageService.getPageDataDbmodel, and the begin and year-to-date models come from
 * MxbookPageService for the start period only. After commit the response carries "+OK", then the
 * entries, then year-to-date, then begin; any exception rolls back and sends only "-Error:".
 */
package com.callebex.tfn.gl.server.book.veriledger;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.server.book.mxledger.MxbookPageService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class VeribookDataAction extends ServerAction {
	Category logger = Category.getInstance(VeribookDataAction.class);
	private static final String action_name="GL:查询单页往来核销对账单";
	public VeribookDataAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent tpeevent)
			throws Exception {
		ParamCommand pc=(ParamCommand)req.commandAt(1);
		
		// This command is cast unconditionally and is passed to all three queries.
		ParamCommand auxpc=(ParamCommand)req.commandAt(2);
		try {
			String accountsetid = pc.getValue("accountsetid");
			String saccyear= pc.getValue("saccyear");
			String saccmonth= pc.getValue("saccmonth");
			String eaccyear= pc.getValue("eaccyear");
			String eaccmonth= pc.getValue("eaccmonth");
			String accountid=pc.getValue("accountid");
			String sbusinessno= pc.getValue("sbusinessno");
			String ebusinessno= pc.getValue("ebusinessno");
			String sbusinessdate= pc.getValue("sbusinessdate");
			String ebusinessdate = pc.getValue("ebusinessdate");
			
			DBTableModel entrydm=VeribookPageService.getPageDataDbmodel(con,
					accountsetid, saccyear,saccmonth,eaccyear,
					eaccmonth, accountid, 
					sbusinessdate, ebusinessdate, 
					sbusinessno, ebusinessno,auxpc);
			
			// Only the start year and month go to these calls; the end period affects only the
			// entry query.
			DBTableModel begindm=MxbookPageService.getBeginDbmodel(con, 
					accountsetid, saccyear,saccmonth,
					accountid, null, "1",
					auxpc);
			DBTableModel ytddm=MxbookPageService.getYtdDbmodel(con, 
					accountsetid, saccyear,saccmonth,
					accountid, null, "1",
					auxpc);
			con.commit();
			DataCommand dc = new DataCommand();
			dc.setDbmodel(entrydm);
			DataCommand dc2 = new DataCommand();
			dc2.setDbmodel(begindm);
			DataCommand dc3 = new DataCommand();
			dc3.setDbmodel(ytddm);
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(dc);
			// The year-to-date model is added before the begin model, the reverse of the order in
			// which they are computed, so a client must read them in this order.
			resp.addCommand(dc3);
			resp.addCommand(dc2);
			
		} catch (Exception e) {
			con.rollback();
			logger.error(e);
			e.printStackTrace();
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
		return 0;
	}

}
