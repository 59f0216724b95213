package com.callebex.tpexp.tpserver.transcation;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;

import java.sql.Connection;

/**
 * A server action, run by ServertranManager on a connection it opens and closes: for its command,
 * or for an event of a save of a table. The action commits or rolls back its own work; on an event
 * it works inside the save's transaction.
 */
public abstract class ServerAction {
	private String actionname;

	public ServerAction(String actionname) {
		this.actionname = actionname;
	}

	public abstract int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			String tablename, ServerEvent event) throws Exception;
}
