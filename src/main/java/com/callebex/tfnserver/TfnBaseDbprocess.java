package com.callebex.tfnserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.auth.server.enginer.AuthEnginer;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.npserver.server.CurrentappHelper;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.io.File;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Vector;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;

/**
 * The base data the client's managers download and the system's own services: the accounts of an account set
 * (TFN:下载科目) and its bank and cash accounts (TFN:下载银行现金类科目), the management reports, the system log,
 * the server's time and the pages a print plan serves.
 */
public class TfnBaseDbprocess extends TfnDbprocess {
	static Category syslogger = Category.getInstance("系统日志");

	public int process(final TUserinfo userinfo, final ClientRequest req, final ServerResponse resp) throws Exception {
		final String command = req.getCommand();
		final ParamCommand pc = req.getCommandcount() > 1 && req.commandAt(1) instanceof ParamCommand ? (ParamCommand) req
				.commandAt(1) : new ParamCommand();
		if (command.equals("SYS:生成系统日志")) {
			syslog(userinfo, pc);
			resp.addCommand(new StringCommand("+OK"));
			return 0;
		}
		if (command.equals("SYS:获得当前服务器时间")) {
			respParam(resp, "serverdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			return 0;
		}
		exec(new CallbackIF() {
			public void exec(Connection con) throws Exception {
				if (command.equals("TFN:下载科目")) {
					respOK(resp, select(con, "select * from t_gl_account_v where accountsetid = ? order by accountcode",
							pc.getValue("accountsetid")));
				} else if (command.equals("TFN:下载银行现金类科目")) {
					respOK(resp, select(con, "select * from t_gl_account_v where accountsetid = ? and cashflag in (1, 2)"
							+ " order by accountcode", pc.getValue("accountsetid")));
				} else if (command.equals("npclient:列出BI报表")) {
					respOK(resp, listBireport(con, pc.getValue("accountsetid"), pc.getValue("userid"), "1".equals(pc
							.getValue("authflag"))));
				} else if (command.equals("SYS:保存打印方案所属功能")) {
					update(con, "delete from t_sys_printtopage where planname = ?", ((ParamCommand) req.commandAt(2))
							.getValue("planname"));
					SqlExecHelper.doSave(con, ((DataCommand) req.commandAt(1)).getDbmodel(), "t_sys_printtopage", null);
					con.commit();
					resp.addCommand(new StringCommand("+OK"));
				}
			}
		}, resp);
		return 0;
	}

	/**
	 * The management (BI) reports of the account set (reportname): the files under bireport/<accountsetid> of the
	 * classes directory, with authflag only those granted to the operator (管理报表授权).
	 */
	static DBTableModel listBireport(Connection con, String accountsetid, String operatorid, boolean authflag)
			throws Exception {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("reportname", "varchar", "报表名称"));
		DBTableModel dm = new DBTableModel(cols);
		DBTableModel granted = AuthEnginer.getInstance().getAuthitems(con, operatorid, accountsetid, "管理报表授权");
		File[] files = new File(CurrentappHelper.getClassesdir(), "bireport/" + accountsetid).listFiles();
		if (files == null) {
			return dm;
		}
		Arrays.sort(files);
		int n = AuthEnginer.getFirstorderCount(granted);
		for (File f : files) {
			String name = f.getName().replaceFirst("\\.[^.]*$", "");
			int r = granted.searchColumnvalue("authitemvalue", name);
			if (f.isFile() && (!authflag || r >= 0 && r < n)) {
				dm.appendRow();
				dm.setItemValue(dm.getRowCount() - 1, "reportname", name);
				dm.setdbStatus(dm.getRowCount() - 1, DBTableModel.STATUS_SAVED);
			}
		}
		return dm;
	}

	/** Writes the log of a login or a function (flag 1), a deleted row (2) or saved rows (3) to the system log. */
	void syslog(TUserinfo userinfo, ParamCommand pc) {
		String who = userinfo.getOperatorcode() + "(" + userinfo.getOperatorid() + ") 账套" + userinfo.getAccountsetid() + ": ";
		String flag = pc.getValue("flag");
		if ("1".equals(flag)) {
			syslogger.info(who + pc.getValue("logstype") + " " + pc.getValue("memo"));
		} else if ("2".equals(flag)) {
			syslogger.info(who + "删除 " + pc.getValue("tablename") + " " + pc.getValue("seqid"));
		} else {
			syslogger.info(who + "保存 " + pc.getValue("tablename") + " " + pc.getValue("pkcolname"));
		}
	}
}
