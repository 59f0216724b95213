/*
 * Imports the report templates that belong to an account template into the current user's account
 * set. process() takes the module name from the StringCommand at index 1, and Readreport resolves
 * it through ReportImpHelp into a package name and a list of report names. Each report either
 * updates its existing t_report row or adds a row to an in-memory table model, which is saved in a
 * single doSave call. Each report's .rpt file is then copied from classpath resources into the
 * classes directory. All database work shares the given connection and is committed or rolled back
 * once, at the end.
 */
package com.callebex.tfn.rpt.server.report;

import com.callebex.nfn.utils.TfnParam;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.CurrentappHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.alsserver.alsimp.AnalysisImpHelp;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;

public class RptImpAction extends ServerAction {

	Category logger = Category.getInstance(RptImpAction.class);
	private static final String action_name = "总账.引入报表";
	public RptImpAction() {
		super(action_name);
	}

	/**
	 * The request must carry the account template name as a StringCommand at index 1; the method
	 * returns 0 even when the import fails, because failures are reported in the response.
	 */
	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String actionName, ServerEvent event) throws Exception {
		StringCommand sc = (StringCommand) req.commandAt(1);
		String modulname = sc.getString();
		Readreport(con, modulname, userinfo, resp);
		return 0;
	}

	void Readreport(Connection con, String modulname, TUserinfo userinfo,
			ServerResponse resp) throws Exception {
		try {
			// The package name found for the module selects both the report list and the resource
			// folder that Genrptfile copies from.
			ReportImpHelp rpthelp = new ReportImpHelp(modulname);
			String pacname = rpthelp.getPacName(modulname);
			List<String> rptlis = rpthelp.getRptList(pacname);
			// An empty or null list is thrown as an exception, which the catch below turns into a
			// rollback and a "-Error:" response.
			if (rptlis == null || rptlis.size() == 0) {
				throw new Exception("没有找到科目模板" + modulname + " 对应的报表模板");
			}
			logger.debug("处理报表赋值");
			// reportdm collects only reports with no existing row, so that they can be inserted
			// together after the loop.
			DBTableModel reportdm = createReportDbmodel();
			DBTableModel dbmodel = new DBTableModel();
			logger.debug("生成model完毕");
			int size = rptlis.size();
			for (int i = 0; i < size; i++) {
				logger.debug("开始循环处理");
				String rptname = rptlis.get(i);
				// An existing row is looked up by account set, report name and template name
				// together, so the same report name under another template counts as new.
				SqlSelect sh = new SqlSelect("t_report");
				sh.addSelectcolumn("*");
				sh.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
						userinfo.getAccountsetid(), 0));
				sh.where.addSubcond(new SqlWheresubcond("reportname", "="
						, rptname, 1));
				sh.where.addSubcond(new SqlWheresubcond("acctemplname", "="
						, modulname, 1));
				dbmodel = SqlExecHelper.doSelect(con, sh);
				if (dbmodel != null && dbmodel.getRowCount() != 0) {
					// Only the first matching row is updated; its dr is reset to "0" and
					// showinlist to "1", which makes the row listed again.
					String report_id = dbmodel.getItemValue(0, "report_id");
					SqlUpdate update = new SqlUpdate();
					update.table("t_report");
					update.columnvalue("reportname", rptname, 1);
					update.columnvalue("userid", userinfo.getOperatorid(), 0);
					update.columnvalue("username", userinfo.getOperatorname(),
							1);
					update.columnvalue("modifydate", userinfo.getOperatedate(),
							2);
					update.columnvalue("showinlist", "1", 0);
					update.columnvalue("dr", "0", 0);
					update.columnvalue("acctemplname", modulname, 1);
					update.where("report_id", report_id);
					SqlapiFactory.getDefault().execUpdate(con, update);
				} else {
					// The new row index equals the row count before appendRow, so two new reports
					// land at rows 0 and 1.
					int row = reportdm.getRowCount();
					reportdm.appendRow();
					reportdm.setItemValue(row, "reportname", rptname);
					reportdm.setItemValue(row, "accountsetid", userinfo
							.getAccountsetid());
					reportdm.setItemValue(row, "userid", userinfo
							.getOperatorid());
					reportdm.setItemValue(row, "username", userinfo
							.getOperatorname());
					reportdm.setItemValue(row, "createdate", userinfo
							.getOperatedate());
					reportdm.setItemValue(row, "modifydate", userinfo
							.getOperatedate());
					reportdm.setItemValue(row, "showinlist", "1");
					reportdm.setItemValue(row, "dr", "0");
					reportdm.setItemValue(row, "acctemplname", modulname);
				}
				// The file is rewritten for every report, whether or not its row already existed.
				Genrptfile(rptname, pacname, userinfo.getAccountsetid());
			}
			logger.debug("处理报表保存");
			// Rows appended above are written to t_report here; report_id is left unset in them,
			// and the model marks it as the key with sequence name t_report_seq.
			SqlExecHelper.doSave(con, reportdm, "t_report", null);
			
			// When the version type is anything other than 1, the account set's analysis data is
			// deleted and then re-imported for the same module, on the same connection.
			if(TfnParam.getInstance().getVerionType()!=1){
				AnalysisImpHelp aih = new AnalysisImpHelp();
				//删除报表
				aih.onDeleteAnalysis(con, userinfo.getAccountsetid());
				aih.onImpAnalysis(con,modulname,userinfo.getAccountsetid());
			};
			resp.addCommand(new StringCommand("+OK"));
			con.commit();
		} catch (Exception e) {
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
	}

	/**
	 * Copies classpath resource reportfile/<pacname>/<reportname>.rpt, resolved relative to
	 * ReportImpHelp's package, to <classes>/report/<accountsetid>/<reportname>.rpt, replacing any
	 * existing file. For example, "balance", "std", "3" gives reportfile/std/balance.rpt to
	 * report/3/balance.rpt.
	 */
	void Genrptfile(String reportname, String pacname, String accountsetid)
			throws IOException {
		logger.debug("开始读入报表文件" + reportname);
		String filename = reportname + ".rpt";
		InputStream in = ReportImpHelp.class.getResourceAsStream("reportfile/"
				+ pacname + "/" + filename);
		File classdir = CurrentappHelper.getClassesdir();
		File targetfile = new File(classdir, "report/" + accountsetid + "/"
				+ filename);
		targetfile.getParentFile().mkdirs();
		BufferedOutputStream fout = null;
		try {
			fout = new BufferedOutputStream(new FileOutputStream(targetfile));
			int buflen = 100 * 1024;
			byte[] buf = new byte[buflen];
			int ct;
			// read returns -1 at the end of the stream, which ends the loop; each pass writes only
			// the ct bytes actually read from the 100 KB buffer.
			while ((ct = in.read(buf)) > 0) {
				fout.write(buf, 0, ct);
			}
		} finally {
			if (fout != null)
				fout.close();
			if (in != null)
				in.close();
		}
		logger.debug("读入报表文件完成" + reportname);
	}

	/**
	 * Builds an empty model whose columns match the t_report fields that Readreport fills in, so
	 * that doSave can insert the appended rows.
	 */
	static DBTableModel createReportDbmodel() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("report_id", "number");
		col.setIspk(true);
		col.setSeqname("t_report_seq");
		infos.add(col);
		col = new DBColumnDisplayInfo("reportname", "varchar");
		infos.add(col);
		col = new DBColumnDisplayInfo("accountsetid", "number");
		infos.add(col);
		col = new DBColumnDisplayInfo("userid", "number");
		infos.add(col);
		col = new DBColumnDisplayInfo("username", "varchar");
		infos.add(col);
		col = new DBColumnDisplayInfo("createdate", "date");
		infos.add(col);
		col = new DBColumnDisplayInfo("modifydate", "date");
		infos.add(col);
		col = new DBColumnDisplayInfo("showinlist", "number");
		infos.add(col);
		col = new DBColumnDisplayInfo("dr", "number");
		infos.add(col);
		col = new DBColumnDisplayInfo("acctemplname", "varchar");
		infos.add(col);
		return new DBTableModel(infos);
	}

}
