/*
 * Writes a comma-separated list of quantities into the subqty column of t_pd_wip, pairing each
 * entry with the seqid at the same position, all on one connection. The connection is committed
 * only after every row is updated, and any exception rolls it back. The client gets "+OK" or
 * "-Error:" plus the message. Afterwards the request falls through to the parent's process,
 * whatever the command.
 */
package com.callebex.tfn.pdserver.wipserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

/**
 * <p>Title:本期完工处理</p>
 */

public class PdWipHandleProcess extends RequestProcessorAdapter {
	
	@Override
	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		String cmd = req.getCommand();
		Connection con = null;
		if (cmd.equals("PD:在制品保存本期完工数量")) {
			ParamCommand pc = (ParamCommand) req.commandAt(1);
			String seqids = pc.getValue("seqids");
			String qtys = pc.getValue("qtys");
			String[] seqid = seqids.split(",");
			// The -1 limit keeps trailing empty fields, which the seqids split drops. For example,
			// qtys "3," gives ["3",""], so the second seqid gets an empty quantity. If there are
			// fewer quantities than seqids, an index exception is caught below and everything
			// rolls back.
			String[] qty = qtys.split(",", -1);
			try {
				con = getConnection();
				if (seqid.length > 0) {
					for (int i = 0; i < seqid.length; i++) {
						SqlUpdate up = new SqlUpdate();
						up.table("t_pd_wip");
						up.addColumnvalue(new SqlUpdateColumnvalue("subqty", qty[i],0));
						up.where.addSubcond(new SqlWheresubcond("seqid", "=", seqid[i], 0));
						SqlapiFactory.getDefault().execUpdate(con, up);
					}
				}
				// Commit happens once, after all updates, so a failure on any seqid also undoes
				// the rows already updated in this loop.
				con.commit();
				resp.addCommand(new StringCommand("+OK"));
			} catch (Exception e) {
				if (con != null) {
					con.rollback();
				}
				logger.error(e);
				resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			}finally{
				if(con!=null){
					con.close();
				}
			}
		}
		return super.process(userinfo, req, resp);
	}
}
