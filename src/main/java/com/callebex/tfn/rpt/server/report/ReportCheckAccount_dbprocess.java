/*
 * Server handler that checks the account codes used by a saved report. It loads the .rpt
 * definition, turns on checking mode in the shared AccountCheckManger, clears its code list and
 * recalculates the tab at index. Afterwards, any codes left in the list are joined into an "-ERR:"
 * message; otherwise "+OK" is sent. The check runs while holding the manager's lock, and checking
 * mode is switched off in finally whatever the outcome.
 */
package com.callebex.tfn.rpt.server.report;

import com.google.gson.Gson;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.npserver.server.CurrentappHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tfn.rpt.client.report.CalcContext;
import com.callebex.tfn.rpt.client.report.ContextBean;
import com.callebex.tfn.rpt.client.report.calc.AccountCheckManger;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tpexp.tpclient.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;

import org.apache.log4j.Category;

public class ReportCheckAccount_dbprocess extends RequestProcessorAdapter {

	Category logger = Category.getInstance(ReportCheckAccount_dbprocess.class);

	String COMMAND = "report:检验报表科目";

	Gson gson = new Gson();

	public int process(final TUserinfo userinfo, ClientRequest req,
			final ServerResponse resp) throws Exception {
		/**
		 * 执行检验报表科目命令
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
					if (!reportFile.exists()) {
						// A missing file is reported with a message asking the user to save the
						// report first.
						throw new Exception("校验失败，找不到对应的报表文件,请先保存报表");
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
					throw new Exception("校验失败，找不到对应的报表文件");

				model.setCurrentIndex(index);

				// The manager is one shared instance, so the lock keeps concurrent checks from
				// clearing or reading each other's flag and code list.
				synchronized (AccountCheckManger.getInstance()) {
				AccountCheckManger.getInstance().setCheckaccount(true);
				AccountCheckManger.getInstance().getCodelist().clear();
				try {

				ContextBean bean = new ContextBean(con, userinfo, model);

				CalcContext.set(bean);

				try {
					calc(model, index);
				}
				finally {
					CalcContext.remove();
				}

				// Codes are joined with commas in list order; for example, 1001 and 2203 give
				// "1001,2203".
				if (AccountCheckManger.getInstance().getCodelist().size() > 0) {
					String str = "";
					for (int i = 0; i < AccountCheckManger.getInstance()
							.getCodelist().size(); i++) {
						String necode = AccountCheckManger.getInstance()
								.getCodelist().get(i);
						if (str.equals(""))
							str = necode;
						else
							str += "," + necode;
					}
					str = "不存在的科目编码为：" + str;
					resp.addCommand(new StringCommand("-ERR:" + str));
				} else {
					resp.addCommand(new StringCommand("+OK"));

				}

				// The commit runs before the finally resets the flag.
				con.commit();

				} finally {
					AccountCheckManger.getInstance().setCheckaccount(false);
				}
				}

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
	 * Only recalculates the design; unlike the calculation command, nothing is stored.
	 */
	protected void calc(ReportModel model, int index) {
		model.setCurrentIndex(index);

		model.getReport().calcdesign();
	}

}
