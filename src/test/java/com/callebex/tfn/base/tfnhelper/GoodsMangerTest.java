package com.callebex.tfn.base.tfnhelper;

import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.callebex.np.utils.DefaultNPParam;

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
		com.callebex.tpexp.tpclient.page.PagefactoryTest.loginAdmin();
	}

	/** A goods with an aux class on any detail row is auxed, whatever its last row holds. */
	@Test
	public void goodsWithAnAuxClassOnAnEarlierRowIsAuxed() {
		assertTrue(GoodsManger.isGoodsAuxed("9"));
	}
}
