/*
 * Answers the bank-statement query command. It reads filter values from the request's DataCommand
 * and a view name from its ParamCommand, then builds one SELECT on that view, limited to the
 * user's account set. It replies with "+OK" followed by the result model.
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

public class StatsQueryDbprocess extends SmartBaseProcessor
{
	protected String getSmartCommand() 
	{
		return "CM:查询银行对账单";
	}

	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception 
	{
		//0) 取传递过来的输入参数，用户信息，数据窗口
		DataCommand dc = (DataCommand) req.commandAt(1);
		ParamCommand pc = (ParamCommand) req.commandAt(2);
        DBTableModel conddm = dc.getDbmodel();
        String viewname = pc.getValue("viewname");
        // viewname becomes the table name of the SELECT, so it must have the shape of an
        // identifier with at most one qualifier: "view1" and "s.view1" pass, "view1 where 1=1"
        // fails.
        if (viewname == null || !viewname.matches("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)?"))
        	throw new Exception("无效的视图名：" + viewname);
        
        //2) 根据查询条件转入查询的条件
        DBTableModel dm = onQueryStats(con,conddm,viewname,userinfo);
        
        //3) 返回数据
        DataCommand dcx = new DataCommand();
        dcx.setDbmodel(dm);
        // The status string is added before the data, so the client reads "+OK" first and the
        // model second.
        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(dcx);

	}

	private DBTableModel onQueryStats(Connection con, DBTableModel conddm, String viewname, TUserinfo userinfo) throws Exception 
	{
		// Only the first row of the condition model is read; an empty cashaccid, settleid or
		// settleno adds no filter.
		String begindate = conddm.getItemValue(0, "begindate");
		String enddate = conddm.getItemValue(0, "enddate");
		String cashaccid = conddm.getItemValue(0, "cashaccid");
		String settleid = conddm.getItemValue(0, "settleid");
		String settleno = conddm.getItemValue(0, "settleno");
		String initflag = conddm.getItemValue(0, "initflag");
		SqlSelect select = new SqlSelect(viewname);
		select.addSelectcolumn("*");
		select.where("accountsetid", userinfo.getAccountsetid());
		// An initflag of "1" selects opening-balance rows and ignores the date range. Any other
		// value selects rows whose initflag is 0 or null (nvl maps null to 0), with busidate
		// between begindate and enddate inclusive.
		if(initflag.equals("1"))
		{
			select.where("nvl(initflag,0)","1");
		}
		else
		{
			select.where("busidate",">=",begindate,2);
			select.where("busidate","<=",enddate,2);
			select.where("nvl(initflag,0)","0");
		}
		if(cashaccid.length()>0)
		{
			select.where("cashaccid", cashaccid);
		}
		if(settleid.length()>0)
		{
			select.where("settleid", settleid);
		}
		if(settleno.length()>0)
		{
			// settleno is a prefix match: "12" becomes like '12%'.
			select.where.addSubcond(new SqlWheresubcond("settleno","like",settleno+"%",1));
		}
		// The three sort keys go in as a single comma-joined array element.
		select.orderAsc(new String[]{"cashaccid,busidate,orderid"});
		return SqlExecHelper.doSelect(con,select);
	}

}
