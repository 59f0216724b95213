package com.callebex.tpexp.tpserver.transcation;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestDispatcher;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;

import java.sql.Connection;
import java.util.Vector;

/**
 * Runs the ServerActions: made once when the server starts (in this JVM after the login), it
 * registers itself with the dispatcher for the commands of ServerActions and registers the actions
 * bound to the events of saves (RequestDispatcher.HANDLERS, "event" lines).
 */
public class ServertranManager extends RequestProcessorAdapter {
	private static ServertranManager instance = null;
	/** {eventname, table, action command} */
	private Vector<String[]> events;

	public ServertranManager() {
		try {
			events = RequestDispatcher.getEvents();
		} catch (Exception e) {
			logger.error("events", e);
			events = new Vector<String[]>();
		}
		instance = this;
		RequestDispatcher.setActionprocessor(this);
	}

	/** Runs the action of the request's command on a new connection. */
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		String command = req.getCommand();
		ServerAction action = (ServerAction) RequestDispatcher.getHandlerclass(command).getDeclaredConstructor()
				.newInstance();
		Connection con = null;
		try {
			con = getConnection();
			return action.process(con, userinfo, req, resp, "", new ServerEvent(command, null));
		} catch (Exception e) {
			logger.error(command, e);
			rollback(con);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		} finally {
			close(con);
		}
	}

	/** Runs the actions bound to eventname on saves of table, in the save's transaction. */
	public static void fireEvent(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			String eventname, String table, DBTableModel dbmodel) throws Exception {
		if (instance == null) {
			return;
		}
		for (String[] event : instance.events) {
			if (event[0].equals(eventname) && event[1].equalsIgnoreCase(table)) {
				ServerAction action = (ServerAction) RequestDispatcher.getHandlerclass(event[2])
						.getDeclaredConstructor().newInstance();
				action.process(con, userinfo, req, resp, table, new ServerEvent(eventname, dbmodel));
			}
		}
	}
}
