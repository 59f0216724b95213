/*
 * Asks the server to write log records, all under one request name, with a flag choosing the kind:
 * 1 for a system log with type and memo, 2 for a delete log by table and seqid, 3 for a save log
 * carrying the saved rows. Each method sends the request the same way: a failed send prints the
 * stack trace and returns, and any reply other than "+OK" is logged as an error. Callers get no
 * result either way.
 */
package com.callebex.tfn.manager.logs;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;

import org.apache.log4j.Category;

/**
 * 日志辅助工具
 * 
 */
public class LogsHelper
{
	static Category logger = Category.getInstance(LogsHelper.class);

	public static void genSyslogs(String logstype, String memo)
	{
		ParamCommand pc = new ParamCommand();
		pc.addParam("flag", "1");
		pc.addParam("logstype", logstype);
		pc.addParam("memo", memo);
		ClientRequest req = new ClientRequest("SYS:生成系统日志");
		req.addCommand(pc);
		ServerResponse resp = null;
		try
		{
			resp = SendHelper.sendRequest(req);
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		// The reply's command string is the status, "+OK" on success or the server's message
		// otherwise.
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK"))
		{
			logger.error(cmd);
		}
	}

	public static void genOperateDellogs(String tablename, String seqid)
	{
		ParamCommand pc = new ParamCommand();
		pc.addParam("flag", "2");
		pc.addParam("tablename", tablename);
		pc.addParam("seqid", seqid);
		ClientRequest req = new ClientRequest("SYS:生成系统日志");
		req.addCommand(pc);
		ServerResponse resp = null;
		try
		{
			resp = SendHelper.sendRequest(req);
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK"))
		{
			logger.error(cmd);
		}
	}

	public static void genOperateSavelogs(String tablename, String pkcolname,
			DBTableModel dbmodel)
	{
		ParamCommand pc = new ParamCommand();
		pc.addParam("flag", "3");
		pc.addParam("tablename", tablename);
		pc.addParam("pkcolname", pkcolname);
		// The saved rows travel as a second command after the parameters.
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dbmodel);
		ClientRequest req = new ClientRequest("SYS:生成系统日志");
		req.addCommand(pc);
		req.addCommand(dc);
		ServerResponse resp = null;
		try
		{
			resp = SendHelper.sendRequest(req);
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK"))
		{
			logger.error(cmd);
		}
	}
}
