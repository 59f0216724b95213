/*
 * Reads one voucher and its entry lines by id inside the callback passed to exec, and answers with
 * both tables in a single OK response.
 */
package com.callebex.tfn.gl.server.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.tfnserver.TfnDbprocess;

import java.sql.Connection;

/** 查询一张凭证: Param{seqid} -> "+OK", Data(the voucher, no row when none), Data(its entries). */
public class VoucherOneQueryDbprocess extends TfnDbprocess {
	public int process(TUserinfo userinfo, ClientRequest req, final ServerResponse resp) throws Exception {
		// The id comes from the second command (index 1) and is read before exec, so the callback
		// uses it as a final local.
		final String voucherid = ((ParamCommand) req.commandAt(1)).getValue("seqid");
		exec(new CallbackIF() {
			public void exec(Connection con) throws Exception {
				// Both queries bind the same id. The entry lines are ordered by commodityid.
				respOK(resp, select(con, "select * from t_gl_voucher_v where voucherid = ?", voucherid), select(con,
						"select * from t_gl_voucherentry_v where voucherid = ? order by commodityid", voucherid));
			}
		}, resp);
		return 0;
	}
}
