package com.callebex.tfn.base.tfnhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;

/** The goods helpers the documents ask, on a new database behind the admin's login. */
public class GoodsMangerTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void login() throws Exception {
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "goodsmanger";
		try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:goodsmanger", "tfn", "tfn")) {
			Statement st = con.createStatement();
			st.executeUpdate("insert into t_sys_accountset (accountsetid, accountsetname) values (1, '测试账套')");
			// goods 9 has an aux class on its first detail row and none on its last
			st.executeUpdate("insert into pub_goods_dtl (goodsdtlid, accountsetid, goodsid, auxclassid) values (1, 1, 9, 3)");
			st.executeUpdate("insert into pub_goods_dtl (goodsdtlid, accountsetid, goodsid, auxclassid) values (2, 1, 9, null)");
			con.commit();
		}
		DBTableModel dm = new com.callebex.auth.client.login.TpLoginDbmodel();
		dm.appendRow();
		dm.setItemValue(0, "operatorcode", "admin");
		dm.setItemValue(0, "password", "admin");
		ClientRequest req = new ClientRequest("tfn:操作员登录");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		req.addCommand(dc);
		assertEquals("+OK", SendHelper.sendRequest(req).getCommand());
		TUserinfo user = new TUserinfo("-1", "系统管理员");
		user.setAccountsetid("1");
		user.setAccgrpid("0");
		user.setAccyear("2026");
		user.setAccmonth("12");
		TUserinfo.setCurrentoperator(user);
	}

	/** A goods with an aux class on any detail row is auxed, whatever its last row holds. */
	@Test
	public void goodsWithAnAuxClassOnAnEarlierRowIsAuxed() {
		assertTrue(GoodsManger.isGoodsAuxed("9"));
	}
}
