package com.callebex.np.gui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.utils.DefaultNPParam;
import com.callebex.smart.hov.FuncHov;
import com.callebex.tfn.als.norm.NormIndexDBModel;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Data the controls fetch from the server themselves, through the in-process server and a fresh
 * database: combobox items of a system dictionary or of an sql, rows retrieved in pages, and the
 * rows a look-up (HOV) finds.
 */
public class RemoteDataTest {
	static Path datadir;
	/**
	 * Holds the previous value of DefaultNPParam.single, which clean puts back.
	 */
	static int single;

	@BeforeClass
	public static void database() throws Exception {
		datadir = Files.createTempDirectory("remotedata");
		single = DefaultNPParam.single;
		System.setProperty("tfn.datadir", datadir.toString());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "remotedata";
		DefaultNPParam.debugdbusrname = "tfn";
		DefaultNPParam.debugdbpasswd = "tfn";
		// Inserts the rows the tests read: functions F1 and G1, and currencies 1 to 3 with names
		// 币1 to 币3.
		try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:remotedata", "tfn", "tfn");
				Statement st = con.createStatement()) {
			st.executeUpdate("insert into t_smart_func(funccode,funcname,classname) values('F1','函数一','com.x.F1')");
			st.executeUpdate("insert into t_smart_func(funccode,funcname,classname) values('G1','函数二','com.x.G1')");
			for (int i = 1; i <= 3; i++) {
				st.executeUpdate("insert into pub_formoney(accountsetid,fmid,fmname) values(1," + i + ",'币" + i + "')");
			}
			con.commit();
		}
	}

	@AfterClass
	public static void clean() throws Exception {
		DefaultNPParam.single = single;
		// Paths are sorted in reverse, so files and subdirectories are deleted before the
		// directories that contain them.
		try (Stream<Path> s = Files.walk(datadir)) {
			s.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void systemDictionaryFillsTheCombobox() {
		DBColumnDisplayInfo col = new NormIndexDBModel().getDBColumnDisplayInfo("normtype");
		assertEquals("营运能力", col.getFormatvalue("2"));
		CComboBox cb = (CComboBox) col.getEditComponent();
		// The dictionary gives five items: an empty first item, then the dictionary entries.
		assertEquals(5, cb.getItemCount());
		assertEquals("", cb.getItemAt(0));
		assertEquals("偿债能力", cb.getItemAt(1));
	}

	@Test
	public void sqlFillsTheCombobox() {
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("fmid", "number", "币种");
		col.setEditcomptype("combobox");
		col.setSqlDdl("select fmid,fmname from pub_formoney where accountsetid = 1", "fmid", "fmname");
		assertEquals("币2", col.getComboboxValue("2"));
		// The model holds one row more than the three currencies in the table.
		assertEquals(4, col.getCbdbmodel().getRowCount());
	}

	@Test
	public void lookupReturnsItsOnlyMatch() {
		// The look-up opens a dialog, so the test is skipped when there is no display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DBTableModel result = new FuncHov().showDialog(null, "选择函数控制器", "funcname", "f", null);
		assertEquals(1, result.getRowCount());
		assertEquals("com.x.F1", result.getItemValue(0, "classname"));
	}

	@Test
	public void retrieveLoadsEveryPage() throws Exception {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("fmid", "number", "ID"));
		cols.add(new DBColumnDisplayInfo("fmname", "varchar", "币种"));
		final DBTableModel dm = new DBTableModel(cols);
		// The row added beforehand does not survive: the retrieve leaves exactly the three fetched
		// rows.
		dm.appendRow();
		final StringBuffer parts = new StringBuffer();
		final CountDownLatch done = new CountDownLatch(1);
		dm.setRetrievelistener(new DBTableModelEvent() {
			public void retrieveStart(DBTableModel dbmodel) {
				parts.append("start;");
			}

			public int retrievePart(DBTableModel dbmodel, int startrow, int endrow, int retrivedsize, int inflatesize) {
				parts.append(startrow + "-" + endrow + ";");
				return 0;
			}

			public void retrieveFinish(DBTableModel dbmodel) {
				done.countDown();
			}

			public void retrieveError(DBTableModel dbmodel, String errormessage) {
				parts.append("error " + errormessage);
				done.countDown();
			}
		});
		// With a page size of 2, the three rows arrive as rows 0-1 and then row 2 alone, and
		// retrieveFinish releases the latch.
		dm.doRetrieve("select fmid,fmname from pub_formoney order by fmid", 2);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		assertEquals("start;0-1;2-2;", parts.toString());
		assertEquals(3, dm.getRowCount());
		assertEquals("币3", dm.getItemValue(2, "fmname"));
		// Fetched rows are marked saved (status 0).
		assertEquals(0, dm.getdbStatus(2));
	}
}
