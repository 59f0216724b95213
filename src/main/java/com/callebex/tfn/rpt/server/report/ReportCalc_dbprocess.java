/*
 * Server handler for the report calculation command. It loads the saved .rpt definition for the
 * user's account set and recalculates the tab chosen by index inside a bound calculation context.
 * It then replaces that tab's stored values in t_report_data for the report id and the accounting
 * year. The response is "+OK" followed by a DataCommand carrying the rows just saved.
 */
package com.callebex.tfn.rpt.server.report;

import com.google.gson.Gson;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.npserver.server.CurrentappHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.rpt.client.report.CalcContext;
import com.callebex.tfn.rpt.client.report.ContextBean;
import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.ReportDtlDbmodel;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tpexp.tpclient.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.util.Map;

import org.apache.log4j.Category;

public class ReportCalc_dbprocess extends RequestProcessorAdapter {

	Category logger = Category.getInstance(ReportCalc_dbprocess.class);

	String COMMAND = "report:计算报表";

	Gson gson = new Gson();

	public int process(final TUserinfo userinfo, ClientRequest req,
			final ServerResponse resp) throws Exception {
		/**
		 * 执行计算报表命令
		 */
		final ParamCommand pc = (ParamCommand) req.commandAt(2);
		exec(new CallbackIF() {
			public void exec(Connection con) throws Exception {

				String accountsetid = userinfo.getAccountsetid();

				String reportName = pc.getValue("reportName") + ".rpt";

				String reportId = pc.getValue("reportId");

				String accyear = userinfo.getAccyear();

				int index = Integer.parseInt(pc.getValue("index"));

				File classdir = CurrentappHelper.getClassesdir();
				File dir = new File(classdir, "report/" + accountsetid);

				ReportModel model = null;
				FileReader reader = null;
				try {
					File reportFile = reportFile(dir, reportName);
					// A missing file is reported with a message asking the user to save the report
					// first, before any read is tried.
					if(!reportFile.exists()){
						throw new Exception("计算失败，找不到对应的报表文件,请先保存报表");
					}
					reader = new FileReader(reportFile);
					model = gson.fromJson(reader, ReportModel.class);

				} catch (Exception e) {
					throw e;
				}

				finally {
					FileUtils.closeQuietly(reader);
				}
				if (model == null)
					throw new Exception("计算失败，找不到对应的报表文件");

				model.setCurrentIndex(index);
				
				// Defaults an empty report type to 月报. A null type becomes the string "null" here,
				// so only an empty string triggers the default.
				if((model.getReport().getReportType() + "").equals(""))model.getReport().setReportType("月报");

				ContextBean bean = new ContextBean(con, userinfo, model);

				CalcContext.set(bean);

				try {
					calc(model, index);
				}
				finally {
					// Clearing the context in finally keeps it from remaining bound after a failed
					// calculation.
					CalcContext.remove();
				}

				/**
				 * 循环报表格式，保存报表数据
				 */
				SqlDelete delete = new SqlDelete();
				// Old rows for this report, tab and year are deleted first, so cells that are now
				// empty leave no stale values behind.
				delete.table("t_report_data");
				delete.where("reportid", reportId);
				delete.where("tabindex", index + "");
				delete.where("accyear", accyear);
				SqlapiFactory.getDefault().execDelete(con, delete);

				ReportDtlDbmodel dbmodel = new ReportDtlDbmodel();

				for (Map.Entry<String, Cell> entry : model.getReport().getCellmap()
						.entrySet()) {

					// The row number is read before appendRow, so it is the index of the row about
					// to be added. For example, with three rows already added, row is 3 and the
					// new row becomes index 3.
					int row = dbmodel.getRowCount();

					String v = entry.getValue().getRealvalue();

					// Cells without a real value are skipped and add no row.
					if (v == null || v.length() == 0)
						continue;

					dbmodel.appendRow();

					dbmodel.setItemValue(row, "reportid", reportId);
					dbmodel.setItemValue(row, "accyear", accyear);
					dbmodel.setItemValue(row, "tabindex", index + "");

					dbmodel.setItemValue(row, "cellrow", entry.getValue()
							.getRow()
							+ "");
					dbmodel.setItemValue(row, "cellcol", entry.getValue()
							.getCol()
							+ "");
					dbmodel.setItemValue(row, "ACCOUNTSETID", userinfo.getAccountsetid());

					dbmodel.setItemValue(row, "v", v);
					// itemname holds the same value with surrounding whitespace trimmed.
					dbmodel.setItemValue(row, "itemname", v.trim());
				}

				SqlapiFactory.getDefault().saveDbmodel(con, dbmodel,
						"t_report_data", "t_report_data");

				// The commit follows both the delete and the save.
				con.commit();

				resp.addCommand(new StringCommand("+OK"));
				DataCommand cmd=new DataCommand();
				cmd.setDbmodel(dbmodel);
				resp.addCommand(cmd);
			}

		}, resp);

		return super.process(userinfo, req, resp);
	}

	private static File reportFile(File dir, String reportName) throws IOException {
		File file = new File(dir, reportName);
		String base = dir.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base))
			throw new FileNotFoundException(reportName);
		return file;
	}

	/**
	 * Sets the tab index, recalculates the design, then asks the model for the value map of that
	 * tab's name.
	 */
	protected void calc(ReportModel model, int index) {
		model.setCurrentIndex(index);

		model.getReport().calcdesign();

		model.getValueMap(model.getTabName(index));
	}
}
