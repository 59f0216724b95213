/*
 * Drives server request handling inside this JVM. With DefaultNPParam.single set to 1, requests
 * sent through SendHelper are handled in process against a debug database whose SID is new on each
 * run, taken from System.nanoTime. Setup fixes the current operator's account set 1 and period,
 * which the handlers read. It then seeds five employees and two voucher templates of type 7. The
 * tests cover a controller command, an aliased ServerAction, a Smart processor, paged remote
 * selects, a threaded job, the generic master/detail save with its save event, the SQL tool and an
 * unknown command.
 */
package com.callebex.npserver.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.np.utils.WaitingDialog;
import com.callebex.tpexp.tpserver.transcation.ServertranManager;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Requests sent as the client sends them, answered by the first commit's handlers in this JVM. */
public class RequestDispatcherTest {

	@BeforeClass
	public static void startServer() throws Exception {
		File dir = Files.createTempDirectory("dispatch").toFile();
		dir.deleteOnExit();
		System.setProperty("tfn.datadir", dir.getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "dispatch" + System.nanoTime();
		DefaultNPParam.debugdbusrname = "tfn";
		DefaultNPParam.debugdbpasswd = "tfn";
		TUserinfo user = new TUserinfo("1", "管理员");
		user.setAccountsetid("1");
		user.setAccyear("2024");
		user.setAccmonth("3");
		user.setOperatordate("2024-03-15");
		// The current operator supplies account set 1 and period 2024-3 to the handlers, so only
		// rows seeded under account set 1 are the ones they act on.
		TUserinfo.setCurrentoperator(user);
		// The instance is not kept; it is built before the first connection is requested.
		new ServertranManager();
		Connection con = new RequestProcessorAdapter().getConnection();
		PreparedStatement ps = con.prepareStatement(
				"insert into pub_employee (accountsetid, employeeid, employeecode, employeename, deptid) values (1, ?, ?, ?, 10)");
		// Employees 1 to 5 get codes E01 to E05 and names ending in their id, all in department
		// 10.
		for (int i = 1; i <= 5; i++) {
			ps.setInt(1, i);
			ps.setString(2, "E0" + i);
			ps.setString(3, "职员" + i);
			ps.executeUpdate();
		}
		// Two templates of type 7: seqid 1 is the default (flag 1) and seqid 2 is not. The first
		// test swaps them.
		ps = con.prepareStatement("insert into t_busi_voutemplate_doc (accountsetid, seqid, typeid, defaultflag) values (1, ?, 7, ?)");
		ps.setInt(1, 1);
		ps.setInt(2, 1);
		ps.executeUpdate();
		ps.setInt(1, 2);
		ps.setInt(2, 0);
		ps.executeUpdate();
		con.commit();
		con.close();
	}

	/**
	 * Ordered by id, so row n - 1 holds employee n.
	 */
	private static DBTableModel employees() throws Exception {
		RemoteSelectHelper rsh = new RemoteSelectHelper("pub_employee");
		rsh.addparam("accountsetid", "1");
		rsh.orderAsc("employeeid");
		return rsh.select();
	}

	/** RequestProcessorAdapter: BusiVouTemplateController sets a template the default of its type. */
	@Test
	public void adapterAnswersItsCommand() throws Exception {
		ClientRequest req = new ClientRequest("BUSI:设置默认凭证模版");
		ParamCommand pc = new ParamCommand();
		pc.addParam("typeid", "7");
		pc.addParam("seqid", "2");
		pc.addParam("flag", "1");
		req.addCommand(pc);
		// Making seqid 2 the default of type 7 also clears the flag of seqid 1, which the two row
		// checks verify.
		assertEquals("+OK", SendHelper.sendRequest(req).getCommand());
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_busi_voutemplate_doc");
		rsh.orderAsc("seqid");
		DBTableModel dm = rsh.select();
		assertEquals("0", dm.getItemValue(0, "defaultflag"));
		assertEquals("1", dm.getItemValue(1, "defaultflag"));
	}

	/**
	 * A ServerAction reached by the name the client sends (ChangeDeptMethod), not the one it declares. The
	 * employee of the same id in another account set keeps its department.
	 */
	@Test
	public void aliasReachesServerAction() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		// A second employee 3 in account set 2 checks that the change reaches only the current
		// operator's account set.
		con.createStatement().executeUpdate("insert into pub_employee (accountsetid, employeeid, deptid) values (2, 3, 10)");
		con.commit();
		con.close();
		ClientRequest req = new ClientRequest("SYS:职员变更部门");
		ParamCommand pc = new ParamCommand();
		pc.addParam("employeeid", "3");
		pc.addParam("deptid", "20");
		req.addCommand(pc);
		assertEquals("+OK", SendHelper.sendRequest(req).getCommand());
		// Row 2 of account set 1 is employee 3.
		assertEquals("20", employees().getItemValue(2, "deptid"));
		RemoteSelectHelper rsh = new RemoteSelectHelper("pub_employee");
		rsh.addparam("accountsetid", "2");
		assertEquals("10", rsh.select().getItemValue(0, "deptid"));
	}

	/** A Smart processor's work is committed by its base after onProcess. */
	@Test
	public void smartProcessorIsCommitted() throws Exception {
		ClientRequest req = new ClientRequest("SYS:职员指定用户");
		ParamCommand pc = new ParamCommand();
		pc.addParam("operatorid", "9");
		pc.addParam("employeeid", "4");
		req.addCommand(pc);
		assertEquals("+OK", SendHelper.sendRequest(req).getCommand());
		// Row 3 is employee 4. Seeing its operator id in a fresh select shows the processor's work
		// was committed.
		assertEquals("9", employees().getItemValue(3, "operatorid"));
	}

	@Test
	public void remoteSelectWithConditionsAndPaging() throws Exception {
		RemoteSelectHelper rsh = new RemoteSelectHelper("pub_employee");
		rsh.addparam("employeecode", "like", "E0%", RemoteSelectHelper.VARCHAR);
		rsh.addparam("employeeid", ">=", "2", RemoteSelectHelper.NUMBER);
		rsh.setOtherwheres("employeeid <> 3");
		rsh.orderDesc("employeeid");
		// The conditions leave ids 5, 4 and 2 in descending order: 1 fails >= 2, and 3 is excluded
		// by the extra where. select(1, 2) skips one row and takes two, giving 4 and 2 with
		// nothing after them, while select(0, 1) returns only 5 and reports more.
		DBTableModel dm = rsh.select(1, 2);
		assertEquals(2, dm.getRowCount());
		assertEquals("4", dm.getItemValue(0, "employeeid"));
		assertEquals("2", dm.getItemValue(1, "employeeid"));
		assertTrue(!dm.hasmore());
		assertTrue(rsh.select(0, 1).hasmore());
	}

	/** A long job answers at once; the client gets the job's final response (BalanceController.onInitCheck). */
	@Test
	public void threadedJobDeliversFinalResponse() throws Exception {
		ClientRequest req = new ClientRequest("CM:余额表平衡检查");
		ParamCommand pc = new ParamCommand();
		pc.addParam("initflag", "1");
		req.addCommand(pc);
		// The first send returns at once with the TRANSACTION marker while the job keeps running.
		assertEquals(ServerResponse.TRANSACTION, SendHelper.sendRequest(req).getCommand());
		// With a display the waiting dialog stays open until closed: close it once the job says it may be.
		Thread closer = new Thread() {
			public void run() {
				while (true) {
					for (java.awt.Window w : java.awt.Window.getWindows())
						if (w instanceof WaitingDialog && ((WaitingDialog) w).isCanClose())
							w.setVisible(false);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		// A daemon thread cannot keep the JVM alive if the interrupt below is never reached.
		closer.setDaemon(true);
		closer.start();
		// Sending the same request again through SendhelpwithThread returns the job's final
		// response.
		assertEquals("+OK", new SendhelpwithThread().sendRequestNotClose(req).getCommand());
		closer.interrupt();
	}

	/**
	 * The first column is the number key fed by the named sequence; varchar columns follow.
	 */
	private static DBTableModel model(String pk, String seq, String... cols) {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo key = new DBColumnDisplayInfo(pk, "number");
		key.setIspk(true);
		key.setSeqname(seq);
		v.add(key);
		for (String c : cols) {
			v.add(new DBColumnDisplayInfo(c, "varchar"));
		}
		return new DBTableModel(v);
	}

	/**
	 * One parameter command names the tables, views and master key column. The master and detail
	 * models then follow as data commands, in that order.
	 */
	private static ServerResponse saveUnits(DBTableModel master, DBTableModel detail) throws Exception {
		ClientRequest req = new ClientRequest("Smart:总单细目数据保存");
		ParamCommand pc = new ParamCommand();
		pc.addParam("mastertable", "t_busi_units");
		pc.addParam("masterview", "t_busi_units");
		pc.addParam("detailtable", "t_busi_units_dtl");
		pc.addParam("detailview", "t_busi_units_dtl");
		pc.addParam("masterpkcolname", "unitsid");
		req.addCommand(pc);
		DataCommand mdc = new DataCommand();
		mdc.setDbmodel(master);
		req.addCommand(mdc);
		DataCommand ddc = new DataCommand();
		ddc.setDbmodel(detail);
		req.addCommand(ddc);
		return SendHelper.sendRequest(req);
	}

	/**
	 * The generic master/detail save (UnitsController): new detail rows take the new master's key;
	 * the "保存前" event of t_busi_units_dtl (UnitSaveAction) refuses to change a unit in use.
	 */
	@Test
	public void masterDetailSaveKeysDetailsAndRunsSaveEvents() throws Exception {
		DBTableModel master = model("unitsid", "t_busi_units_seq", "unitscode", "unitsname");
		master.appendRow();
		master.setItemValue(0, "unitscode", "W");
		master.setItemValue(0, "unitsname", "重量");
		DBTableModel detail = model("unitid", "t_busi_units_dtl_seq", "unitsid", "unit");
		detail.appendRow();
		detail.setItemValue(0, "unit", "千克");
		detail.appendRow();
		detail.setItemValue(1, "unit", "吨");
		ServerResponse resp = saveUnits(master, detail);
		assertEquals("+OK", resp.getCommand());
		// The new master key is the first element of the first line result in the response's
		// second command.
		String unitsid = (String) ((ResultCommand) resp.commandAt(1)).getLineresult(0).elementAt(0);
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_busi_units_dtl");
		rsh.addparam("unitsid", unitsid);
		rsh.orderAsc("unitid");
		DBTableModel saved = rsh.select();
		// The select filters by the new master key, so finding two rows shows both detail rows
		// took it.
		assertEquals(2, saved.getRowCount());

		Connection con = new RequestProcessorAdapter().getConnection();
		// An account row that references the first unit puts that unit in use.
		PreparedStatement ps = con.prepareStatement("insert into t_gl_account (accountid, unitid) values (1, ?)");
		ps.setString(1, saved.getItemValue(0, "unitid"));
		ps.executeUpdate();
		con.commit();
		con.close();
		DBTableModel change = model("unitid", "t_busi_units_dtl_seq", "unitsid", "unit");
		// Binding the saved rows and then editing one marks only that row as modified.
		// getModifiedData therefore sends just the changed unit, together with a master built by
		// copyStruct.
		change.bindMemds(saved);
		change.setItemValue(0, "unit", "公斤");
		resp = saveUnits(master.copyStruct(), change.getModifiedData());
		// The save event refuses the change and its message reaches the client after -Error:. The
		// stored unit keeps its old name.
		assertTrue(resp.getCommand(), resp.getCommand().startsWith("-Error:单位公斤已经被引用"));
		assertEquals("千克", rsh.select().getItemValue(0, "unit"));
	}

	/** The SQL tool (SQLToolPane.onExec) runs its text and gets each result set back. */
	@Test
	public void sqlToolExecutesItsText() throws Exception {
		ClientRequest req = new ClientRequest("远程执行SQL");
		// The first string command selects the action and the second carries the SQL. The response
		// holds three commands, with the result set returned as a data model in the third.
		req.addCommand(new StringCommand("exec"));
		req.addCommand(new StringCommand("select employeename from pub_employee where employeeid = 5"));
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		assertEquals(3, resp.getCommandcount());
		assertEquals("职员5", ((DataCommand) resp.commandAt(2)).getDbmodel().getItemValue(0, "employeename"));
	}

	@Test
	public void unknownCommandAnswersError() throws Exception {
		// An unmatched command name comes back as an error response, not as an exception.
		assertTrue(SendHelper.sendRequest(new ClientRequest("XX:没有的命令")).getCommand().startsWith("-Error:"));
	}
}
