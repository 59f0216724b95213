/*
 * Checks that a unit's supplier flag and reference count in pub_company follow its supplier record
 * through SynCompanyService.onSynSupply. Unit 5 is seeded with supplier and customer rows and a
 * count of 2. Its supplier row is then handed over marked deleted, and later handed over again
 * unmarked. After each step company() reads the row back as "supplyflag referencedcount", and the
 * final rollback discards every row the test wrote.
 */
package com.callebex.tfn.baseserver.company;

import static org.junit.Assert.assertEquals;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/** The common unit (pub_company) behind a supplier and a customer, as CompanyDbprocess keeps it. */
public class SynCompanyServiceTest {

	@Test
	public void aUnitThatStopsBeingASupplierCountsItAgainWhenItIsOneAgain() throws Exception {
		// Sets the tfn.datadir system property to a new temporary directory before any service
		// call, so each run gets its own directory.
		System.setProperty("tfn.datadir", Files.createTempDirectory("syncompany").toString());
		try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:syncompany", "tfn", "tfn")) {
			// With auto-commit off, the seed rows and the service's updates stay in one
			// transaction that the rollback at the end undoes.
			con.setAutoCommit(false);
			try (Statement st = con.createStatement()) {
				// Unit 5 is both supplier and customer, so two records refer to it.
				st.executeUpdate("insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, supplyflag,"
						+ " customflag, referencedcount, usestatus) values (5, 1, 'C05', '单位五', 0, 1, 1, 2, 1)");
				st.executeUpdate("insert into pub_supplyer (supplyid, accountsetid, supplycode, supplyname, usestatus)"
						+ " values (5, 1, 'C05', '单位五', 1)");
				st.executeUpdate("insert into pub_customer (customid, accountsetid, customcode, customname, usestatus)"
						+ " values (5, 1, 'C05', '单位五', 1)");
			}
			// Account set "1" matches the accountsetid of the seeded rows.
			TUserinfo user = new TUserinfo("-1", "系统管理员");
			user.setAccountsetid("1");
			// Deleted from the supplier screen, as CompanyDbprocess.onDeleteBefore hands it on.
			SqlSelect select = new SqlSelect("pub_supplyer");
			select.addSelectcolumn("*");
			select.where("supplyid", "5");
			DBTableModel dm = SqlExecHelper.doSelect(con, select);
			// The selected model has the single supplier row; marking it dbdeleted makes the call
			// a deletion, expected to give "0 1": flag cleared and count down from 2 to 1.
			dm.getRecordThunk(0).setDbdeleted(1);
			SynCompanyService.onSynSupply(con, dm, user);
			assertEquals("0 1", company(con));

			// Saved as a supplier again, as CompanyDbprocess.onSaveAfter hands it on.
			dm = SqlExecHelper.doSelect(con, select);
			// A fresh select of the same row carries no deleted mark, so this call works as a
			// save, expected to give "1 2".
			SynCompanyService.onSynSupply(con, dm, user);
			assertEquals("1 2", company(con));
			con.rollback();
		}
	}

	/**
	 * Reads only unit 5's row, formatted as flag then count, for example 1 and 2 give "1 2".
	 */
	static String company(Connection con) throws Exception {
		try (Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select supplyflag, referencedcount from pub_company where companyid = 5")) {
			rs.next();
			return rs.getInt(1) + " " + rs.getInt(2);
		}
	}
}
