/*
 * Tests operator login, period lookup and setting, account-set grants and the refused licence
 * queries on a fresh database. open inserts account set 1, one period for December 2026 and an
 * operator with id 5, then closes its connection. login sends one TpLoginDbmodel row. Its reply
 * carries an auth string in command 1, the operator in command 2 and the account sets the operator
 * may use in command 3. The tests share this data, and the grant test expects operator 5 to have
 * no account sets before it saves one.
 */
package com.callebex.tfnserver.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.auth.client.login.TpLoginDbmodel;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.admin.operator.OperatorAccsetDbmodel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The login and session commands on a new database, sent as TpLoginDialog and the admin dialogs send them. */
public class LoginDbprocessTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "logintest";
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:logintest", "tfn", "tfn");
		Statement st = con.createStatement();
		st.executeUpdate("insert into t_sys_accountset (accountsetid, accountsetname) values (1, '测试账套')");
		st.executeUpdate("insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate) values"
				+ " (1, 2026, 12, date '2026-12-01', date '2026-12-31')");
		st.executeUpdate("insert into t_sys_operator (operatorid, operatorcode, operatorname, password, usestatus)"
				+ " values (5, 'clerk', '出纳', 'pw', 1)");
		con.commit();
		con.close();
	}

	static ServerResponse login(String operatorcode, String password) throws Exception {
		DBTableModel dm = new TpLoginDbmodel();
		dm.appendRow();
		dm.setItemValue(0, "operatorcode", operatorcode);
		dm.setItemValue(0, "password", password);
		ClientRequest req = new ClientRequest("tfn:操作员登录");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		req.addCommand(dc);
		return SendHelper.sendRequest(req);
	}

	@Test
	public void loginAnswersTheOperatorAndAccountsets() throws Exception {
		// admin is not inserted by open, yet the test expects it to log in as operator -1 with
		// accgrpid 0.
		ServerResponse resp = login("admin", "admin");
		assertEquals("+OK", resp.getCommand());
		assertTrue(((ParamCommand) resp.commandAt(1)).getValue("authstring").length() > 0);
		DBTableModel operator = ((DataCommand) resp.commandAt(2)).getDbmodel();
		assertEquals("-1", operator.getItemValue(0, "operatorid"));
		assertEquals("0", operator.getItemValue(0, "accgrpid"));
		DBTableModel accsets = ((DataCommand) resp.commandAt(3)).getDbmodel();
		assertEquals("测试账套", accsets.getItemValue(accsets.searchColumnvalue("accountsetid", "1"), "accountsetname"));
	}

	@Test
	public void wrongPasswordOrOperatorIsRefused() throws Exception {
		String cmd = login("admin", "wrong").getCommand();
		// The two refusals are told apart by what their messages mention, 密码 for the password and
		// 操作员 for the operator.
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("密码") > -1);
		cmd = login("nobody", "admin").getCommand();
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("操作员") > -1);
	}

	@Test
	public void periodOfADateAndSettingIt() throws Exception {
		ClientRequest req = new ClientRequest("tfn:查询日期对应的会计期");
		ParamCommand pc = new ParamCommand();
		pc.addParam("accountsetid", "1");
		pc.addParam("operatedate", "2026-12-17");
		// With islogin set, the answer's enddate is the operate date 2026-12-17 itself, not the
		// period's end date of 12-31.
		pc.addParam("islogin", "1");
		req.addCommand(pc);
		ServerResponse resp = SendHelper.sendRequest(req);
		DBTableModel dm = ((DataCommand) resp.commandAt(1)).getDbmodel();
		assertEquals("2026", dm.getItemValue(0, "accyear"));
		assertEquals("12", dm.getItemValue(0, "accmonth"));
		assertEquals("2026-12-17", dm.getItemValue(0, "enddate"));
		pc = new ParamCommand();
		pc.addParam("accountsetid", "1");
		pc.addParam("operatedate", "2027-01-05");
		req = new ClientRequest("tfn:查询日期对应的会计期");
		req.addCommand(pc);
		// 2027-01-05 lies outside the only period, so the lookup answers with zero rows rather
		// than an error.
		assertEquals(0, ((DataCommand) SendHelper.sendRequest(req).commandAt(1)).getDbmodel().getRowCount());

		// The current operator is set just before the setting requests. Month 12 is accepted and
		// month 11, which was never inserted, is refused.
		TUserinfo.setCurrentoperator(new TUserinfo("-1", "系统管理员"));
		assertEquals("+OK", setPeriod("12").getCommand());
		assertTrue(setPeriod("11").getCommand().startsWith("-Error"));
	}

	static ServerResponse setPeriod(String accmonth) throws Exception {
		DBTableModel dm = new TpLoginDbmodel();
		dm.appendRow();
		dm.setItemValue(0, "accountsetid", "1");
		dm.setItemValue(0, "operatedate", "2026-12-17");
		dm.setItemValue(0, "accyear", "2026");
		dm.setItemValue(0, "accmonth", accmonth);
		ClientRequest req = new ClientRequest("tfn:设置账套会计期");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		req.addCommand(dc);
		return SendHelper.sendRequest(req);
	}

	@Test
	public void anOperatorSeesTheAccountsetsGrantedHim() throws Exception {
		// Before the grant, operator 5 sees no account sets in command 3 of the login reply.
		assertEquals(0, ((DataCommand) login("clerk", "pw").commandAt(3)).getDbmodel().getRowCount());
		OperatorAccsetDbmodel savedm = new OperatorAccsetDbmodel();
		savedm.appendRow();
		savedm.setItemValue(0, "accountsetid", "1");
		savedm.setItemValue(0, "operatorid", "5");
		ClientRequest req = new ClientRequest("tfn:保存操作员的账套");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(savedm);
		req.addCommand(dc);
		// The operator id is sent both in the saved row and as a separate parameter.
		ParamCommand pc = new ParamCommand();
		pc.addParam("operatorid", "5");
		req.addCommand(pc);
		assertEquals("+OK", SendHelper.sendRequest(req).getCommand());
		DBTableModel accsets = ((DataCommand) login("clerk", "pw").commandAt(3)).getDbmodel();
		assertEquals(1, accsets.getRowCount());
		assertEquals("1", accsets.getItemValue(0, "accountsetid"));
	}

	@Test
	public void theLicenceCommandsAreRefused() throws Exception {
		for (String command : new String[] { "SYS:查询产品授权", "SYS:系统管理查询产品授权", "SYS:查询产品授权客户名称" }) {
			String cmd = SendHelper.sendRequest(new ClientRequest(command)).getCommand();
			// Each of the three licence queries must be answered with a reply that begins with
			// "-Error:".
			assertTrue(cmd, cmd.startsWith("-Error:"));
		}
	}
}
