/*
 * Checks first-in first-out issue costing on one goods item with two receipt entries in
 * t_sk_entry. CostPriceHelper.calcFiFoCostprice issues 5 units and returns their unit cost. The
 * per-entry amounts it records in t_sk_fifo_dtl are read back. SkioDbHelper.unKeepFiFoEntry then
 * reverses the same issue (same arguments, outid 900), and both entries must hold their original
 * quantity and money again. amounts() turns any query into one string of two-decimal values, so
 * each check is a single compare.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/** First-in first-out costing of an issue, and its reversal when the issue is un-posted. */
public class CostPriceHelperTest {

	@Test
	public void anIssueCostsWhatItsEntriesHeldAndItsReversalRestoresThem() throws Exception {
		System.setProperty("tfn.datadir", Files.createTempDirectory("fifo").toString());
		try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:fifo", "tfn", "tfn")) {
			con.setAutoCommit(false);
			try (Statement st = con.createStatement()) {
				st.executeUpdate("insert into pub_goods (goodsid, goodscode, goodsname, accmode, accountsetid) values (1, 'G01', '货品一', 3, 1)");
				String entry = "insert into t_sk_entry (seqid, accountsetid, storeid, goodsid, inoutid, costprice, skqty, skmoney)"
						+ " values ";
				// 3 received for 10.00, priced 3.33 each; then 8 at 3.00.
				st.executeUpdate(entry + "(1, 1, 1, 1, 101, 3.33, 3, 10.00)");
				st.executeUpdate(entry + "(2, 1, 1, 1, 102, 3.00, 8, 24.00)");
			}
			// Issuing 5 takes the 3 of the first entry (10.00) and 2 of the second (6.00).
			String costprice = CostPriceHelper.calcFiFoCostprice(con, "1", "1", "2026", "12", "1", "5", "900");
			// Expected unit cost is (10.00 + 6.00) / 5 = 3.2; stripTrailingZeros makes the compare
			// independent of the scale the helper returns.
			assertEquals("3.2", new BigDecimal(costprice).stripTrailingZeros().toPlainString());
			// Ordered by inid: the first entry's full 10.00, then 2 × 3.00 = 6.00 from the second.
			assertEquals("10.00 6.00", amounts(con, "select outmoney from t_sk_fifo_dtl where outid = 900 order by inid"));

			SkioDbHelper.unKeepFiFoEntry(con, "1", "1", "2026", "12", "1", "5", "900");
			// After the reversal the entries again hold 3 for 10.00 and 8 for 24.00, in seqid
			// order.
			assertEquals("3.00 10.00 8.00 24.00", amounts(con, "select skqty, skmoney from t_sk_entry order by seqid"));
			con.rollback();
		}
	}

	/**
	 * Walks every column of every row, rounds each HALF_UP to two places and joins the values with
	 * single spaces; rows (3, 10) and (8, 24) give "3.00 10.00 8.00 24.00".
	 */
	static String amounts(Connection con, String select) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(select)) {
			int cols = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				for (int c = 1; c <= cols; c++) {
					sb.append(sb.length() > 0 ? " " : "").append(rs.getBigDecimal(c).setScale(2, RoundingMode.HALF_UP).toPlainString());
				}
			}
		}
		return sb.toString();
	}
}
