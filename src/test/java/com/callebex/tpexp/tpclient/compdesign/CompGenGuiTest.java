/*
 * Checks that generating a component model from the column dictionary yields a model that
 * CompModel can load. A primary-key row and two column rows for one table are inserted into a
 * local Oracle schema, and CompGenGui.gen writes the model under the component name. The loaded
 * model's view name, column count, titles, key flag, sequence and uppercase flag are then compared
 * with what was inserted. The model file is removed after each test, so a rerun has to generate it
 * again.
 */
package com.callebex.tpexp.tpclient.compdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpclient.component.CompModel;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The database manager's 生成元件: a component model from the column dictionary, read back by CompModel. */
public class CompGenGuiTest {
	/**
	 * One folder serves the whole class; it becomes tfn.datadir before the program reads any
	 * settings.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	static final String COMPNAME = "设计测试.变动方式_gen";

	@After
	public void removeModel() {
		// The file removed is comps/<name>.comp under the working directory, where this test
		// expects gen to write the model.
		new File("comps", COMPNAME + ".comp").delete();
	}

	@Test
	public void aModelFromTheDictionary() throws Exception {
		// These are set before any program code runs. single = 1 and the debug ip and sid point
		// the program at the same local database that the JDBC connection below fills.
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "compgentest";
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:compgentest", "tfn", "tfn");
		Statement st = con.createStatement();
		// The key row names CHANGETYPEID, which is why the first column loads with isIspk true.
		st.executeUpdate("insert into sys_pk (seqid, tablename, pkname, cols) values (1, 'T_FA_CHANGETYPE', 'pk', 'CHANGETYPEID')");
		st.executeUpdate("insert into sys_column_cn (seqid, tablename, colname, cntitle, data_type, sequence, column_id)"
				+ " values (1, 'T_FA_CHANGETYPE', 'CHANGETYPEID', '变动方式ID', 'NUMBER', 't_fa_changetype_seq', 1)");
		st.executeUpdate("insert into sys_column_cn (seqid, tablename, colname, cntitle, data_type, uppercase, column_id)"
				+ " values (2, 'T_FA_CHANGETYPE', 'CHANGETYPECODE', '编码', 'VARCHAR2', 1, 2)");
		// The rows are committed and the connection closed before gen, so gen reads them through
		// its own connection.
		con.commit();
		con.close();

		// Names are passed in upper case. The assertions expect the view and column names in lower
		// case and the columns in column_id order.
		CompGenGui.gen("T_FA_CHANGETYPE", "T_FA_CHANGETYPE_V", COMPNAME);
		CompModel model = CompModel.create(COMPNAME);
		assertEquals("t_fa_changetype_v", model.getDbviewname());
		assertEquals(2, model.getInfos().size());
		DBColumnDisplayInfo id = model.getInfos().get(0);
		assertEquals("changetypeid", id.getColname());
		assertEquals("变动方式ID", id.getTitle());
		assertTrue(id.isIspk());
		assertEquals("t_fa_changetype_seq", id.getSeqname());
		assertEquals("编码", model.getInfos().get(1).getTitle());
		assertTrue(model.getInfos().get(1).isUppercase());
	}
}
