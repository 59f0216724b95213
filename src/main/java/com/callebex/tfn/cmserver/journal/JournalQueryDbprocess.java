/*
 * Answers the cash-journal query screen. Filter conditions come from row 0 of the request's data
 * model, and the view name and journal type come from its parameter command. The rows selected
 * from that view are returned after "+OK".
 */
package com.callebex.tfn.cmserver.journal;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class JournalQueryDbprocess extends SmartBaseProcessor {

	public JournalQueryDbprocess() {
	}
	
	@Override
	protected String getSmartCommand() {
		return "CM:查询出纳日记账";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		DataCommand dc = (DataCommand)req.commandAt(1);
		ParamCommand pc = (ParamCommand)req.commandAt(2);
		DBTableModel conddm = dc.getDbmodel();
		String viewname = pc.getValue("viewname");
		String journaltype = pc.getValue("journaltype");
		DBTableModel dm = onQueryJournal(con,conddm,journaltype,viewname,userinfo);
		
		DataCommand dcx = new DataCommand();
		dcx.setDbmodel(dm);
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dcx);
	}
	
	private DBTableModel onQueryJournal(Connection con,DBTableModel conddm,String journaltype,String viewname,TUserinfo userinfo) throws Exception
	{
		String begindate = conddm.getItemValue(0, "begindate");
		String enddate = conddm.getItemValue(0, "enddate");
		String cashaccid = conddm.getItemValue(0, "cashaccid");
		String settleid = conddm.getItemValue(0, "settleid");
		String settleno = conddm.getItemValue(0, "settleno");
		String initflag = conddm.getItemValue(0, "initflag");
		
		// The view name becomes the table name in the SQL, so only an identifier or
		// schema.identifier is accepted. For example, "v_journal" passes and "a;b" is rejected.
		if (viewname == null || !viewname.matches("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)?"))
			throw new Exception("无效的视图名：" + viewname);
		
		SqlSelect select = new SqlSelect(viewname);
		select.addSelectcolumn("*");
		select.where("accountsetid",userinfo.getAccountsetid());
		select.where("journaltype",journaltype);
		// When initflag is "1", opening-balance rows are returned with no date filter. Otherwise
		// the date range applies and only rows with a null or 0 initflag are returned.
		if (initflag.equals("1"))
		{
			select.where("nvl(initflag,0)","1");	
		}			
		else
		{
			select.where("busidate",">=",begindate,2);
			select.where("busidate","<=",enddate,2);
			select.where("nvl(initflag,0)","0");
		}
		// An empty condition adds no filter.
		if (cashaccid.length()>0)
			select.where("cashaccid",cashaccid);
		if (settleid.length()>0)
			select.where("settleid",settleid);
		if (settleno.length()>0)
			select.where.addSubcond(new SqlWheresubcond("settleno", "like", settleno+"%", 1));
		// The three columns are passed as a single comma-separated string, not as separate array
		// elements.
		select.orderAsc(new String[]{"cashaccid,busidate,orderid"});
		
		return SqlExecHelper.doSelect(con,select);
	}
}
