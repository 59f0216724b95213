package com.callebex.tfn.gl.server.exadjustment;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.tfnserver.TfnDbprocess;

import java.sql.Connection;

/**
 * GL:查询汇兑损益币别: the foreign currencies (fmflag 1) of the session's account set whose exchange is
 * adjusted at the period end, each with its current rate as the adjusted rate (adjustexchange) to start from.
 */
public class ExadjustCurrencyDbprocess extends TfnDbprocess {
	public int process(final TUserinfo userinfo, ClientRequest req, final ServerResponse resp) throws Exception {
		exec(new CallbackIF() {
			public void exec(Connection con) throws Exception {
				respOK(resp, select(con, "select a.*, a.exchange adjustexchange from pub_formoney a"
						+ " where a.accountsetid = ? and a.fmflag = 1 order by a.fmid", userinfo.getAccountsetid()));
			}
		}, resp);
		return 0;
	}
}
