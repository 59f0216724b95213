/*
 * Handles two report requests against the t_report table for one account set: listing report rows
 * and deleting a report. process() dispatches on the request's command string, and each handler
 * reads its parameters from the ParamCommand at index 1. It then runs its database work inside a
 * CallbackIF passed to the inherited exec, which supplies the Connection. Deletion also moves the
 * report's .rpt file under the classes directory to a backup file, after a canonical-path check.
 */
package com.callebex.tfn.rpt.server.report;

import com.callebex.auth.server.enginer.AuthEnginer;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.npserver.server.CurrentappHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlwhereCondgroup;
import com.callebex.tpexp.tpclient.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;

import org.apache.log4j.Category;

public class Report_dbprocess extends RequestProcessorAdapter{

	
	/**
	 * Commands are matched by exact string equality against req.getCommand().
	 */
	static String COMMAND="report:查询报表";
	static String COMMAND1="report:删除报表";
	Category logger=Category.getInstance(Report_dbprocess.class);
	
	@Override
	public int process(TUserinfo userinfo,ClientRequest req, ServerResponse resp)
			throws Exception {
		
		// Handled commands return 0; any other command returns -1, so this processor does nothing
		// with it.
		if(COMMAND.equals(req.getCommand()))
		{
			listPrintplan(userinfo,req,resp);
			return 0;
		}else if(COMMAND1.equals(req.getCommand()))
		{
			delReport(userinfo,req,resp);
			return 0;
		}
		return -1;
	}

	
	/**
	 * Removes t_report_data rows and the t_report row for one reportid and accountsetid, then
	 * moves the report file to <reportid>.bak beside it.
	 */
	private void delReport(final TUserinfo userinfo, final ClientRequest req,
			final ServerResponse resp) 

	{
		final ParamCommand cmd1=(ParamCommand)req.commandAt(1);
		this.exec(new CallbackIF() {
			
			public void exec(Connection con) throws Exception {
				String reportid=cmd1.getValue("reportid");
				String reportName=cmd1.getValue("reportname");
				// The name is accepted with or without the extension, so "cash" and "cash.rpt"
				// both resolve to cash.rpt.
				if(!reportName.endsWith(".rpt"))
				{
					reportName =reportName+".rpt";
				}
				String accountsetid=cmd1.getValue("accountsetid");
				File classdir=CurrentappHelper.getClassesdir();
				File targetfile=new File(classdir,"report/"+accountsetid+"/"+reportName);
				File reportdir=new File(classdir,"report");
				File bakfile=new File(classdir,"report/"+accountsetid+"/"+reportid+".bak");
				// Both paths are checked, because reportname and reportid both come from the
				// request and could contain ".." segments that leave the report directory.
				if(!isUnder(reportdir,targetfile) || !isUnder(reportdir,bakfile))
				{
					throw new Exception("invalid report name");
				}
				// Creates report/<accountsetid> so that the backup copy has a directory to be
				// written into.
				targetfile.getParentFile().mkdirs();
				// Data rows are deleted before the t_report row, and both deletes are filtered by
				// report id and account set.
				SqlDelete delete=new SqlDelete();
				delete.table=new SqlTable("t_report_data");
				delete.where("reportid",reportid);
				delete.where("accountsetid",accountsetid);
				SqlapiFactory.getDefault().execDelete(con,delete);
				
			    delete=new SqlDelete();
				delete.table=new SqlTable("t_report");
				delete.where("report_id",reportid);
				delete.where("accountsetid",accountsetid);
				SqlapiFactory.getDefault().execDelete(con,delete);
				// The file is copied to the .bak path before it is deleted; if the copy throws,
				// the delete and the commit are not reached.
				if(targetfile.exists()){
					FileUtils.copyFile(targetfile, bakfile);
					targetfile.delete();
				}
				// The commit runs only after both deletes and the file move succeed, and "+OK" is
				// added only after it.
				con.commit();
				resp.addCommand(new StringCommand("+OK"));
			}
		}, resp);
	}


	/**
	 * Lists t_report rows of the requested account set whose dr column is "0", optionally narrowed
	 * by the user's report grants.
	 */
	void listPrintplan(final TUserinfo userinfo,ClientRequest req, final ServerResponse resp) throws Exception
	{
		ParamCommand cmd1=(ParamCommand)req.commandAt(1);
		String istmp="";
		istmp=cmd1.getValue("authflag");
		// Only the exact value "1" turns on grant filtering; null or any other value lists every
		// matching row.
		final boolean isAuth="1".equals(istmp);
		final TUserinfo user=userinfo;
		
		final String accountsetid=cmd1.getValue("accountsetid");
		exec(new CallbackIF() {
			
			public void exec(Connection con) throws Exception {
				SqlSelect select=new SqlSelect("t_report");
				select.column("*");
				select.where("accountsetid",accountsetid);
				select.where("dr","0");
				if(isAuth)
				{
					SqlwhereCondgroup condwheres = AuthEnginer.getInstance().getReportAuth(con, user);
					// Without a grant group, the fixed pair ("1","2") is added in its place, so
					// the query is still filtered rather than left open.
					if(condwheres!=null)
						select.where.addSubcond(condwheres);
					else
						select.where("1", "2");
				}
				// The response holds "+OK" followed by a DataCommand that carries the selected
				// table model.
				DBTableModel dm=execSelect(con,select);
				resp.addCommand(new StringCommand("+OK"));
				DataCommand dc=new DataCommand();
				dc.setDbmodel(dm);
				resp.addCommand(dc);
			}
		}, resp);
	}

	/**
	 * Compares canonical paths with a trailing separator, so a sibling such as report2 is not
	 * accepted. For example, with base /app/classes/report and file
	 * /app/classes/report/5/../../x.rpt, the file resolves to /app/classes/x.rpt, which does not
	 * start with "/app/classes/report/", so the result is false.
	 */
	private static boolean isUnder(File base, File file) throws IOException {
		String basepath=base.getCanonicalPath()+File.separator;
		return file.getCanonicalPath().startsWith(basepath);
	}
}
