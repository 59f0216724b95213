/*
 * Runs the client request servlet in an embedded Jetty server and sends it requests through
 * RemoteConnector, as the client does over HTTP. Setup writes two account sets, each with one open
 * period, and then points the client's default server URL at the servlet. Each test logs in,
 * selects an account set and period under the returned authstring, and checks that a later request
 * is answered from that session's own account set.
 */
package com.callebex.npserver.server;

import static org.junit.Assert.assertEquals;

import com.callebex.auth.client.login.TpLoginDbmodel;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RemoteConnector;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.mainframe.popmenu.SelectaccDbmodel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The networked mode: requests posted over HTTP to the servlet run in the session of their authstring. */
public class ClientrequestServletTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	static Server server;

	@BeforeClass
	public static void start() throws Exception {
		// The data directory is set before the server starts, so it is in place when the servlet
		// is loaded.
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		// Port 0 lets the server pick a free port; the real port is read from the connector once
		// the server has started.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler(server, "/nfn");
		ServletHolder holder = context.addServlet(ClientrequestServlet.class, "/clientrequest.do");
		// A positive init order loads the servlet when the server starts, not on its first
		// request.
		holder.setInitOrder(1);
		server.start();
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:tfn", "tfn", "tfn");
		Statement st = con.createStatement();
		st.executeUpdate("insert into t_sys_accountset (accountsetid, accountsetname) values (1, '一号账套')");
		st.executeUpdate("insert into t_sys_accountset (accountsetid, accountsetname) values (2, '二号账套')");
		// Each account set has one unclosed period (checkout 0) in a different year, so the
		// answers of the two sessions can be told apart.
		st.executeUpdate("insert into t_sys_period_checkout (accountsetid, accyear, accmonth, logicmm, checkout)"
				+ " values (1, 2026, 12, 202612, 0)");
		st.executeUpdate("insert into t_sys_period_checkout (accountsetid, accyear, accmonth, logicmm, checkout)"
				+ " values (2, 2025, 3, 202503, 0)");
		st.executeUpdate("insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate) values"
				+ " (1, 2026, 12, date '2026-12-01', date '2026-12-31')");
		st.executeUpdate("insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate) values"
				+ " (2, 2025, 3, date '2025-03-01', date '2025-03-31')");
		con.commit();
		con.close();
		// The URL can only be built after start, because the local port is known only then.
		DefaultNPParam.defaultappsvrurl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
				+ "/nfn/clientrequest.do";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * The authstring is set on RemoteConnector itself before sending, so each call runs in the
	 * session named by its first argument. A null model sends the command with no data.
	 */
	static ServerResponse send(String authstring, String command, DBTableModel dm) throws Exception {
		RemoteConnector.setAuthstring(authstring);
		ClientRequest req = new ClientRequest(command);
		if (dm != null) {
			DataCommand dc = new DataCommand();
			dc.setDbmodel(dm);
			req.addCommand(dc);
		}
		return RemoteConnector.sendRequest(req);
	}

	/** Logs in as admin and sets the session's account set and period as TpLoginDialog does; the authstring. */
	static String login(String accountsetid, String accyear, String accmonth) throws Exception {
		DBTableModel logindm = new TpLoginDbmodel();
		logindm.appendRow();
		logindm.setItemValue(0, "operatorcode", "admin");
		logindm.setItemValue(0, "password", "admin");
		// Login goes out with an empty authstring, and the new authstring comes back in the second
		// command of the response.
		ServerResponse resp = send("", "tfn:操作员登录", logindm);
		assertEquals("+OK", resp.getCommand());
		String authstring = ((ParamCommand) resp.commandAt(1)).getValue("authstring");
		DBTableModel dm = new SelectaccDbmodel();
		dm.appendRow();
		dm.setItemValue(0, "accountsetid", accountsetid);
		dm.setItemValue(0, "accyear", accyear);
		dm.setItemValue(0, "accmonth", accmonth);
		// The month is not padded, so the second session's operate date is 2025-3-01.
		dm.setItemValue(0, "operatedate", accyear + "-" + accmonth + "-01");
		assertEquals("+OK", send(authstring, "tfn:设置账套会计期", dm).getCommand());
		return authstring;
	}

	@Test
	public void eachSessionIsAnsweredInItsOwnAccountset() throws Exception {
		// Both sessions stay open at once, so the second login must not change what the first one
		// sees.
		String first = login("1", "2026", "12");
		String second = login("2", "2025", "3");
		ServerResponse resp = send(first, "SYS:最小未结账期间", null);
		assertEquals("+OK", resp.getCommand());
		assertEquals("2026", ((ParamCommand) resp.commandAt(1)).getValue("accyear"));
		resp = send(second, "SYS:最小未结账期间", null);
		assertEquals("2025", ((ParamCommand) resp.commandAt(1)).getValue("accyear"));
		assertEquals("3", ((ParamCommand) resp.commandAt(1)).getValue("accmonth"));
	}
}
