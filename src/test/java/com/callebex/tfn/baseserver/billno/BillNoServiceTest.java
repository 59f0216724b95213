/*
 * Asks BillNoService for purchase bill numbers, first with no rule, then after inserting a rule,
 * checking the format and the per-period counters. Everything runs in one transaction that is
 * rolled back at the end.
 */
package com.callebex.tfn.baseserver.billno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;

/**
 * Bill numbers of a new database: a numbering rule per account set and bill type, and a counter per
 * period in t_busi_billno.
 */
public class BillNoServiceTest {

	@Test
	public void numbersFollowTheRuleAndCountPerPeriod() throws Exception {
		System.setProperty("tfn.datadir", Files.createTempDirectory("billno").toString());
		try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:billno", "tfn", "tfn")) {
			// With autocommit off, the rollback at the end undoes the rule and the counters.
			con.setAutoCommit(false);
			try {
				// The arguments are bill type 3, year, month and account set 7, which match the
				// rule inserted below.
				BillNoService.getBillNo(con, "3", "2024", "1", "7");
				fail("no rule yet");
			} catch (Exception e) {
				assertEquals("警告：未定义单据编号规则!", e.getMessage());
			}
			try (PreparedStatement ps = con.prepareStatement(
					"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (?, ?, ?, ?, ?)")) {
				ps.setInt(1, 1);
				ps.setInt(2, 7);
				ps.setInt(3, 3);
				ps.setString(4, "CG");
				// numlen 4 pads the counter to four digits.
				ps.setInt(5, 4);
				ps.executeUpdate();
			}
			// The prefix CG, then the year 2024, the two-digit month 01, then the counter 0001.
			assertEquals("CG2024010001", BillNoService.getBillNo(con, "3", "2024", "1", "7"));
			assertEquals("CG2024010002", BillNoService.getBillNo(con, "3", "2024", "1", "7"));
			// February has its own counter, so it starts again at 0001.
			assertEquals("CG2024020001", BillNoService.getBillNo(con, "3", "2024", "2", "7"));
			// January's counter carries on at 0003, unaffected by February.
			assertEquals("CG2024010003", BillNoService.getBillNo(con, "3", "2024", "1", "7"));
			con.rollback();
		}
	}
}
