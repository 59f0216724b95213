/*
 * Checks that DepreService.genDepreData picks the cards of an account set's period and that
 * onDepre computes a card's depreciation for the month. Each test inserts cards straight into
 * t_fa_card on a connection with auto-commit off. It then reads them back through genDepreData,
 * asks onDepre for the amount of a row, and rolls back, so no card outlives its test.
 */
package com.callebex.tfn.faserver.depre;

import static org.junit.Assert.assertEquals;

import com.callebex.np.gui.control.DBTableModel;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;

/**
 * Depreciation on a new database: the cards of a period are read through t_fa_depre_v and
 * depreciated by their method.
 */
public class DepreServiceTest {

	@Test
	public void aCardOfThePeriodIsDepreciatedByItsMethod() throws Exception {
		// The data directory is set to a fresh temporary folder before the connection is opened.
		System.setProperty("tfn.datadir", Files.createTempDirectory("depre").toString());
		try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:depre", "tfn", "tfn")) {
			con.setAutoCommit(false);
			try (PreparedStatement ps = con.prepareStatement("insert into t_fa_card (cardid, accountsetid, accyear,"
					+ " accmonth, depremethodid, depreflag, originalvalue, alreadyvalue, todec, estimatevalue,"
					+ " estimatemonth, monthcount) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
				// The values follow the column list: card 1 of account set 7, period 2024-1,
				// method 10, not yet depreciated, original value 12000, 3000 already depreciated,
				// no impairment, estimated residual 600, and a life of 60 months of which 24 are
				// used.
				Object[] card = { 1, 7, 2024, 1, 10, 0, 12000, 3000, 0, 600, 60, 24 };
				for (int i = 0; i < card.length; i++)
					ps.setObject(i + 1, card[i]);
				ps.executeUpdate();
				// the same card, already depreciated this period
				card[0] = 2;
				// Index 5 is depreflag, so card 2 differs from card 1 only in its id and this
				// flag.
				card[5] = 1;
				for (int i = 0; i < card.length; i++)
					ps.setObject(i + 1, card[i]);
				ps.executeUpdate();
			}
			// With the last argument true only card 1 comes back, because card 2 is flagged as
			// done; with false, as at the end, both do.
			DBTableModel dm = DepreService.genDepreData(con, "7", "2024", "1", true);
			assertEquals(1, dm.getRowCount());
			assertEquals("1", dm.getItemValue(0, "cardid"));
			// (12000 - 3000 - 0 - 600) / (60 - 24)
			assertEquals("233.33", DepreService.onDepre(con, dm, 0).getDepremoney());
			assertEquals(2, DepreService.genDepreData(con, "7", "2024", "1", false).getRowCount());
			// Rolling back removes both inserted cards.
			con.rollback();
		}
	}

	/**
	 * Sum of years' digits (method 40) and the declining balances still on their first formula (methods 20
	 * and 30) in the card's last month: the impairment (todec) stays undepreciated.
	 */
	@Test
	public void theLastMonthLeavesTheImpairment() throws Exception {
		System.setProperty("tfn.datadir", Files.createTempDirectory("depre4").toString());
		try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:depre4", "tfn", "tfn")) {
			con.setAutoCommit(false);
			// Each card's cardid equals its method id. A monthcount of 59 out of 60 puts every
			// card in its last month, with 11000 of 12000 already depreciated.
			for (int method : new int[] { 40, 20, 30 })
				con.createStatement().executeUpdate("insert into t_fa_card (cardid, accountsetid, accyear, accmonth,"
						+ " depremethodid, depreflag, originalvalue, alreadyvalue, todec, estimatevalue, estimatemonth,"
						+ " monthcount) values (" + method + ", 7, 2024, 1, " + method + ", 0, 12000, 11000, 100, 600, 60, 59)");
			DBTableModel dm = DepreService.genDepreData(con, "7", "2024", "1", true);
			// 12000 - 100 - 600 - 11000
			for (int row = 0; row < 3; row++)
				assertEquals(dm.getItemValue(row, "cardid"), "300.00", DepreService.onDepre(con, dm, row).getDepremoney());
			con.rollback();
		}
	}
}
