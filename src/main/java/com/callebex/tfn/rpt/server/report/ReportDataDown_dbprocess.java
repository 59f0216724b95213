/*
 * Server handler that returns the stored values of one report tab. It selects every column of
 * t_report_data for the request's reportId and index and the user's accounting year. It replies
 * "+OK" followed by a DataCommand holding the result, and these are the rows the calculation
 * command writes.
 */
package com.callebex.tfn.rpt.server.report;

import com.google.gson.Gson;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.tfn.rpt.client.report.model.ReportModel;

import java.sql.Connection;

import org.apache.log4j.Category;

public class ReportDataDown_dbprocess extends RequestProcessorAdapter {

	Category logger = Category.getInstance(ReportDataDown_dbprocess.class);

	String COMMAND = "report:查询报表数据";

	Gson gson = new Gson();

	public int process(final TUserinfo userinfo, ClientRequest req,
			final ServerResponse resp) throws Exception {

		/**
		 * 查询报表指定表格数据
		 */
		final ParamCommand pc = (ParamCommand) req.commandAt(2);

		exec(new CallbackIF() {
			public void exec(Connection con) throws Exception {

				String accyear = userinfo.getAccyear();

				String reportId = pc.getValue("reportId");

				// The index goes into the query as text, with no numeric parsing.
				String index = pc.getValue("index");

				SqlSelect select = new SqlSelect("t_report_data");
				select.column("*");
				select.where("reportid", reportId);
				select.where("tabindex", index);
				select.where("accyear", accyear);

				DBTableModel dtl = execSelect(con, select);

				resp.addCommand(new StringCommand("+OK"));
				DataCommand cmd = new DataCommand();
				cmd.setDbmodel(dtl);
				resp.addCommand(cmd);

			}
		}, resp);

		return super.process(userinfo, req, resp);
	}

	/**
	 * Sets the tab index, recalculates the design and asks for that tab's value map.
	 */
	protected void calc(ReportModel model, int index) {
		model.setCurrentIndex(index);

		model.getReport().calcdesign();

		model.getValueMap(model.getTabName(index));
	}
}
