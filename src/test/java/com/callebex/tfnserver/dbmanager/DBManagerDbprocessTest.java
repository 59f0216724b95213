/*
 * Drives the data dictionary commands against the database named by the debug settings. send turns
 * each name/value pair into a separate ParamCommand and fails the test unless the reply starts
 * with +OK. The first test lists a catalogue table, records it in the dictionary, checks its
 * recorded columns and deletes the record. The second saves a new table definition and finds the
 * new table among all tables. The third drops a column and checks what the table list still shows.
 */
package com.callebex.tfnserver.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The data dictionary tool's commands, sent as DBManager and SelectTableOrViewDlg send them. */
public class DBManagerDbprocessTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "dbmtest";
	}

	/**
	 * namevalues must come in pairs. An odd count makes namevalues[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	static ServerResponse send(String command, String... namevalues) throws Exception {
		ClientRequest req = new ClientRequest(command);
		for (int i = 0; i < namevalues.length; i += 2) {
			ParamCommand pc = new ParamCommand();
			pc.addParam(namevalues[i], namevalues[i + 1]);
			req.addCommand(pc);
		}
		ServerResponse resp = SendHelper.sendRequest(req);
		// The server's reply is the assertion message, so a failure shows why the command was
		// refused.
		assertTrue(resp.getCommand(), resp.getCommand().startsWith("+OK"));
		return resp;
	}

	@Test
	public void aTableRecordedFromTheCatalogueAndDeleted() throws Exception {
		DBTableModel list = ((DataCommand) send("dbmanager-查询表或视图", "tablename", "t_sys_period").commandAt(1)).getDbmodel();
		// searchColumnvalue returns the row index of the match, or -1 when there is none, as the
		// later assertions rely on.
		assertEquals("1", list.getItemValue(list.searchColumnvalue("tablename", "t_sys_period_grp"), "kinds"));

		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("tablename", "varchar", "表名"));
		DBTableModel dm = new DBTableModel(cols);
		dm.appendRow();
		dm.setItemValue(0, "tablename", "t_sys_period_grp");
		ClientRequest req = new ClientRequest("DBM:复制表或视图记录");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		req.addCommand(dc);
		assertEquals("+OK", SendHelper.sendRequest(req).getCommand());

		ServerResponse resp = send("dbmanager-查询列", "tablename", "t_sys_period_grp");
		DBTableModel columns = ((DataCommand) resp.commandAt(1)).getDbmodel();
		// No recorded column may have an empty cntitle after the copy.
		assertEquals(-1, columns.searchColumnvalue("cntitle", ""));
		// A seqid on the first column row shows that the columns were recorded.
		assertTrue(columns.getItemValue(0, "seqid").length() > 0);
		assertEquals("NUMBER", columns.getItemValue(columns.searchColumnvalue("colname", "accyear"), "data_type"));

		// other and table are sent empty. Afterwards the table is still listed, but without a
		// seqid, so it is no longer recorded.
		send("dbmanager-删除列", "tablename", "t_sys_period_grp", "other", "", "table", "");
		list = ((DataCommand) send("dbmanager-查询表或视图", "tablename", "t_sys_period_grp").commandAt(1)).getDbmodel();
		assertEquals(1, list.getRowCount());
		assertEquals("", list.getItemValue(0, "seqid"));
	}

	@Test
	public void aNewTableSavedIsMadeInTheDatabase() throws Exception {
		DBTableModel tables = new com.callebex.dbmanager.client.dbmodel.SysTableModel();
		tables.appendRow();
		tables.setItemValue(0, "tablename", "t_new_note");
		tables.setItemValue(0, "kinds", "1");
		DBTableModel cols = new com.callebex.dbmanager.client.dbmodel.SysColumnTableModel();
		String[][] defs = { { "noteid", "NUMBER" }, { "notetext", "VARCHAR2" }, { "notedate", "DATE" } };
		for (int r = 0; r < defs.length; r++) {
			cols.appendRow();
			cols.setItemValue(r, "tablename", "t_new_note");
			cols.setItemValue(r, "colname", defs[r][0]);
			cols.setItemValue(r, "data_type", defs[r][1]);
			// column_id numbers the columns from 1 in row order.
			cols.setItemValue(r, "column_id", (r + 1) + "");
		}
		ClientRequest req = new ClientRequest("dbmanager-保存表");
		// The table row goes first and its columns second, both as modified data only, followed by
		// the table name.
		for (DBTableModel dm : new DBTableModel[] { tables, cols }) {
			DataCommand dc = new DataCommand();
			dc.setDbmodel(dm.getModifiedData());
			req.addCommand(dc);
		}
		req.addCommand(new com.callebex.np.communicate.StringCommand("t_new_note"));
		assertEquals("+OK", SendHelper.sendRequest(req).getCommand());
		DBTableModel made = ((DataCommand) send("dbmanager-查找所有表").commandAt(1)).getDbmodel();
		assertTrue(made.searchColumnvalue("tablename", "t_new_note") >= 0);
		assertEquals("+OK", SendHelper.sendRequest(new ClientRequest("createall")).getCommand());
	}

	@Test
	public void aColumnDroppedFromTheDatabase() throws Exception {
		// Only planname is dropped. pagename must remain in the column list of the same table.
		send("dbmanager-删除选中的列", "tablename", "t_sys_printtopage", "colname", "planname");
		DBTableModel cols = ((DataCommand) send("dbmanager-查询列", "tablename", "t_sys_printtopage").commandAt(1)).getDbmodel();
		assertEquals(-1, cols.searchColumnvalue("colname", "planname"));
		assertTrue(cols.searchColumnvalue("colname", "pagename") >= 0);
		DBTableModel all = ((DataCommand) send("dbmanager-查找所有表").commandAt(1)).getDbmodel();
		assertTrue(all.searchColumnvalue("tablename", "t_sys_accountset") >= 0);
		// The list of all tables must contain t_sys_accountset and must not contain
		// t_sys_period_v.
		assertEquals(-1, all.searchColumnvalue("tablename", "t_sys_period_v"));
	}
}
