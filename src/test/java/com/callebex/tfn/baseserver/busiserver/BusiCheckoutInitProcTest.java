/*
 * Sets up an opening sales issue that is partly invoiced, together with a December stock balance.
 * It then checks that undoing the business opening checkout is refused with its message and leaves
 * the stock balance in place. Everything is rolled back at the end.
 */
package com.callebex.tfn.baseserver.busiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.callebex.np.auth.TUserinfo;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/** Undoing the business opening checkout (期初反结账). */
public class BusiCheckoutInitProcTest {

	@Test
	public void anOpeningIssueAlreadyWrittenOffKeepsTheOpeningCheckout() throws Exception {
		System.setProperty("tfn.datadir", Files.createTempDirectory("busiinit").toString());
		try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:busiinit", "tfn", "tfn")) {
			// With autocommit off, the rollback at the end removes the inserted rows.
			con.setAutoCommit(false);
			try (Statement st = con.createStatement()) {
				// An opening (initflag 1) sales issue of 10, of which 4 are already invoiced.
				st.executeUpdate("insert into t_sa_sell (sellid, accountsetid, initflag, usestatus) values (1, 1, 1, 1)");
				st.executeUpdate("insert into t_sa_sell_dtl (selldtlid, sellid, accountsetid, goodsid, goodsqty, ordersqty)"
						+ " values (1, 1, 1, 1, 10, 4)");
				// The stock balance that the undo would otherwise remove: 10 of goods 1 at the end
				// of 2026-12.
				st.executeUpdate("insert into t_sk_rem (remid, accountsetid, accyear, accmonth, storeid, goodsid, endqty)"
						+ " values (1, 1, 2026, 12, 1, 1, 10)");
			}
			// The operator that unInitCheckout is given is -1, bound to account set 1.
			TUserinfo user = new TUserinfo("-1", "系统管理员");
			user.setAccountsetid("1");
			try {
				// The arguments are the account set, year and month of the checkout to undo.
				new BusiCheckoutInitProc().unInitCheckout(con, "1", "2026", "12", user);
				fail("the opening data is referenced");
			} catch (Exception e) {
				assertEquals("未核销出库单的期初数据已被引用，不能反结账！", e.getMessage());
			}
			// The refused undo must leave the single t_sk_rem row in place.
			try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select count(*) from t_sk_rem")) {
				rs.next();
				assertEquals(1, rs.getInt(1));
			}
			con.rollback();
		}
	}
}
