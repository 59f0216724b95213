/*
 * Entry point for the report command group. Requests whose command equals "report:报表CMD" are
 * routed, by the string at command position 1, to one of four handlers in a static map; every
 * other request returns -1. Each handler is a single instance shared by all dispatches.
 */
package com.callebex.tfn.rpt.server.report;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessIF;
import com.callebex.npserver.server.RequestProcessorAdapter;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

public class ReportCmdDispatcher_dbprocess extends RequestProcessorAdapter {
	static String COMMAND = "report:报表CMD";

	Category logger = Category.getInstance(ReportCmdDispatcher_dbprocess.class);

	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		if (COMMAND.equals(req.getCommand())) {
			return dispatch(userinfo, req, resp);
		}
		return -1;
	}

	private int dispatch(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		// The sub-command must be one of the map's keys; the chosen handler then reads its
		// parameters from command position 2.
		String cmd = ((StringCommand) req.commandAt(1)).getString();
		return map.get(cmd).process(userinfo, req, resp);
	}

	private static Map<String, RequestProcessIF> map = new HashMap<String, RequestProcessIF>();
	static {
		map.put("report:计算报表", new ReportCalc_dbprocess());
		map.put("report:查询报表数据", new ReportDataDown_dbprocess());
		map.put("report:审核报表", new ReportApprovedbprocess());
		map.put("report:检验报表科目", new ReportCheckAccount_dbprocess());

	}
}
