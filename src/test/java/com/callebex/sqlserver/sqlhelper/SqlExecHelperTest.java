/*
 * Runs server query and save code against a test database over one shared connection with
 * autocommit off, and rolls back after each test so every test starts from the same data. The
 * insert helper seeds rows through SqlInsert. The tests then check the voucher entry page query,
 * the budget copy and clear services, doSave acting on row status, doSave refusing to update rows
 * that have no key column, and how SqlSelect, SqlJoinSelect and SqlUpdate render where groups,
 * subqueries, outer joins and computed update values.
 */
package com.callebex.sqlserver.sqlhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnMultivalue;
import com.callebex.sqlserver.sqlapi.SqlWhereExistsub;
import com.callebex.sqlserver.sqlapi.SqlWhereInsub;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWhereORsubcond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlwhereCondgroup;
import com.callebex.tfn.gl.server.account.BudgetService;
import com.callebex.tfn.gl.server.book.veriledger.VeribookPageService;

/** Server code's selects and saves, run on a new database of the local database stand-in. */
public class SqlExecHelperTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	static Connection con;

	@BeforeClass
	public static void open() throws Exception {
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:sqltest", "tfn", "tfn");
		// With autocommit off, the rollback after each test removes everything the test wrote.
		con.setAutoCommit(false);
	}

	@After
	public void rollback() throws Exception {
		// Rolling back lets the next test insert the same keys again.
		con.rollback();
	}

	@AfterClass
	public static void close() throws Exception {
		con.close();
	}

	/** Inserts a row: column, value pairs, values plain (flag 0) or a date when the column ends in "date". */
	static void insert(String table, String... colvalues) throws Exception {
		SqlInsert insert = new SqlInsert().table(table);
		for (int i = 0; i < colvalues.length; i += 2) {
			// Pairs are read two at a time, so the number of arguments must be even. A column
			// ending in date, such as credate or businessdate, gets flag 2.
			insert.columnvalue(colvalues[i], colvalues[i + 1], colvalues[i].endsWith("date") ? 2 : 0);
		}
		SqlapiFactory.getDefault().execInsert(con, insert);
	}

	@Test
	public void entryQueryJoinsOptionalTablesAndFilters() throws Exception {
		insert("t_gl_account", "accountid", "11", "accountsetid", "1", "accountcode", "1001", "direction", "1");
		insert("t_busi_units_dtl", "unitid", "5", "unit", "kg");
		// Voucher 100 is in period 2023-2, inside the queried periods. Voucher 101, in 2023-5,
		// lies outside them.
		insert("t_gl_voucher", "voucherid", "100", "accountsetid", "1", "accyear", "2023", "accmonth", "2",
				"credate", "2023-02-03", "serialnum", "0001");
		insert("t_gl_voucher", "voucherid", "101", "accountsetid", "1", "accyear", "2023", "accmonth", "5");
		// B2 has a unit that has no row: it stays, with no unit
		insert("t_gl_voucherentry", "voucherid", "100", "accountid", "11", "unitid", "99", "credit", "3",
				"businessno", "B2", "businessdate", "2023-02-10");
		insert("t_gl_voucherentry", "voucherid", "100", "accountid", "11", "unitid", "5", "debit", "12.50",
				"businessno", "B1", "businessdate", "2023-02-01 09:30:00");
		// out of the business number, business date and period ranges, and another account
		insert("t_gl_voucherentry", "voucherid", "100", "accountid", "11", "businessno", "B3", "businessdate", "2023-02-10");
		insert("t_gl_voucherentry", "voucherid", "100", "accountid", "11", "businessno", "B2", "businessdate", "2023-03-01");
		insert("t_gl_voucherentry", "voucherid", "101", "accountid", "11", "businessno", "B2", "businessdate", "2023-02-10");
		insert("t_gl_voucherentry", "voucherid", "100", "accountid", "12", "businessno", "B2", "businessdate", "2023-02-10");

		// Arguments: account set 1, periods 2023-1 to 2023-3, account 11, business dates
		// 2023-02-01 to 2023-02-28, and business numbers B1 to B2.
		DBTableModel dm = VeribookPageService.getPageDataDbmodel(con, "1", "2023", "1", "2023", "3", "11",
				"2023-02-01", "2023-02-28", "B1", "B2", new ParamCommand());

		// Only B1 and B2 of voucher 100 on account 11 remain, with B1 first. The stored 12.50
		// comes back as 12.5, and a date with no time reads as 00:00:00.
		assertEquals(2, dm.getRowCount());
		assertEquals("B1", dm.getItemValue(0, "businessno"));
		assertEquals("12.5", dm.getItemValue(0, "debit"));
		assertEquals("kg", dm.getItemValue(0, "baseunit"));
		assertEquals("1001", dm.getItemValue(0, "accountcode"));
		assertEquals("2023-02-01 09:30:00", dm.getItemValue(0, "businessdate"));
		assertEquals("2023-02-03 00:00:00", dm.getItemValue(0, "credate"));
		// Database column types are mapped onto the model's date, number and varchar.
		assertEquals("date", dm.getDBColumnDisplayInfo("credate").getColtype());
		assertEquals("number", dm.getDBColumnDisplayInfo("debit").getColtype());
		assertEquals("varchar", dm.getDBColumnDisplayInfo("serialnum").getColtype());
		assertEquals("B2", dm.getItemValue(1, "businessno"));
		// A unit with no matching row and an unset debit both read as an empty string.
		assertEquals("", dm.getItemValue(1, "baseunit"));
		assertEquals("3", dm.getItemValue(1, "credit"));
		assertEquals("", dm.getItemValue(1, "debit"));
	}

	@Test
	public void budgetOfLastYearIsCopiedThenCleared() throws Exception {
		// This is last year's row 7 for the same account, fmid and department, and the copy starts
		// from it.
		insert("t_gl_ybudget", "ybudgetid", "7", "accountsetid", "1", "accyear", "2022", "accountid", "11", "fmid", "1",
				"deptid", "3", "maxbudget", "100");
		ParamCommand pc = new ParamCommand();
		pc.addParam("accountsetid", "1");
		pc.addParam("accyear", "2023");
		pc.addParam("accountid", "11");
		pc.addParam("fmid", "1");
		pc.addParam("deptid", "3");

		// With accyear 2023 in the parameters, this finds the 2022 row.
		DBTableModel lastydm = BudgetService.getLastAccountYBudgetDbmodel(con, pc);
		assertEquals(1, lastydm.getRowCount());
		// Copies row 0 into 2023 with 200 as the maximum and returns the new row's id, which must
		// differ from 7.
		String ybudgetid = BudgetService.onAutoYBudget(con, lastydm, 0, pc, "200", "50");
		assertNotEquals("", ybudgetid);
		assertNotEquals("7", ybudgetid);

		DBTableModel dm = BudgetService.getAccountYBudgetDbmodel(con, pc);
		assertEquals(1, dm.getRowCount());
		assertEquals(ybudgetid, dm.getItemValue(0, "ybudgetid"));
		// The new row points back to row 7 and keeps its department.
		assertEquals("7", dm.getItemValue(0, "lastybudgetid"));
		assertEquals("3", dm.getItemValue(0, "deptid"));
		assertEquals("200", dm.getItemValue(0, "maxbudget"));

		// Clearing removes only this year's budgets; last year's row stays.
		BudgetService.clearBudget(con, pc);
		assertEquals(0, BudgetService.getAllYBudgetDbmodel(con, pc).getRowCount());
		assertEquals(1, BudgetService.getLastAllYBudgetDbmodel(con, pc).getRowCount());
	}

	/** A budget model with the key fed by its sequence, and a column the table does not have. */
	static DBTableModel budgetModel() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("ybudgetid", "number"));
		cols.add(new DBColumnDisplayInfo("accountsetid", "number"));
		cols.add(new DBColumnDisplayInfo("maxbudget", "varchar"));
		cols.add(new DBColumnDisplayInfo("accountname", "varchar"));
		DBTableModel dm = new DBTableModel(cols);
		dm.getDBColumnDisplayInfo("ybudgetid").setIspk(true);
		// With ispk and a sequence name, new rows get their key from t_gl_ybudget_seq during the
		// save.
		dm.getDBColumnDisplayInfo("ybudgetid").setSeqname("t_gl_ybudget_seq");
		return dm;
	}

	static DBTableModel budgets() throws Exception {
		// Account set 9 is written only by the tests here; rows come back ordered by id.
		SqlSelect select = new SqlSelect("t_gl_ybudget");
		select.addSelectcolumn("ybudgetid, accountsetid, maxbudget");
		select.where("accountsetid", "9");
		select.orderAsc("ybudgetid");
		return SqlExecHelper.doSelect(con, select);
	}

	@Test
	public void doSaveInsertsUpdatesAndDeletesByRowStatus() throws Exception {
		DBTableModel dm = budgetModel();
		// The apostrophes check that values are stored exactly as given.
		for (String max : new String[] { "O'Brien's", "20" }) {
			dm.appendRow();
			dm.setItemValue(dm.getRowCount() - 1, "accountsetid", "9");
			dm.setItemValue(dm.getRowCount() - 1, "maxbudget", max);
			dm.setItemValue(dm.getRowCount() - 1, "accountname", "not in the table");
		}
		// Both appended rows are new, so both are inserted. The result is 0, with one line result
		// per row.
		ResultCommand rc = SqlExecHelper.doSave(con, dm, "t_gl_ybudget", "t_gl_ybudget_v");
		assertEquals(0, rc.getResult());
		assertEquals(2, rc.getLineresultCount());
		// The line results carry the keys taken from the sequence. Applying them writes those keys
		// into the model and resets row 0's status to 0, as the checks below show.
		dm.setResultByTmppkid(rc.getLineresults());
		DBTableModel saved = budgets();
		assertEquals(2, saved.getRowCount());
		assertEquals(dm.getItemValue(0, "ybudgetid"), saved.getItemValue(0, "ybudgetid"));
		assertEquals("O'Brien's", saved.getItemValue(0, "maxbudget"));
		assertEquals(0, dm.getdbStatus(0));

		dm.setItemValue(0, "maxbudget", "it's");
		// Row 0 is modified by its edit and row 1 is marked with status 3. One save updates the
		// first and deletes the second, leaving one row.
		dm.setdbStatus(1, 3);
		SqlExecHelper.doSave(con, dm, "t_gl_ybudget", null);
		saved = budgets();
		assertEquals(1, saved.getRowCount());
		assertEquals(dm.getItemValue(0, "ybudgetid"), saved.getItemValue(0, "ybudgetid"));
		assertEquals("it's", saved.getItemValue(0, "maxbudget"));
	}

	@Test
	public void doSaveWithoutKeyColumnRefusesModifiedRows() throws Exception {
		insert("t_gl_ybudget", "ybudgetid", "8", "accountsetid", "9", "maxbudget", "1");
		// The select returns three columns and none is marked as a key, so the edited row has
		// nothing to locate it by.
		DBTableModel dm = budgets();
		dm.setItemValue(0, "maxbudget", "2");
		try {
			SqlExecHelper.doSave(con, dm, "t_gl_ybudget", null);
			fail("saved a modified row with no key column");
		} catch (Exception e) {
			// The save throws, and the stored value stays 1.
			assertEquals("1", budgets().getItemValue(0, "maxbudget"));
		}
	}

	@Test
	public void conditionsJoinsAndUpdateValuesFollowTheirRules() throws Exception {
		// Four budgets in account set 5: budget 1 has a quoted value and department 10, budget 2
		// has a month budget, budget 3 has department 7, and budget 4 has neither.
		insert("t_gl_ybudget", "ybudgetid", "1", "accountsetid", "5", "maxbudget", "a'1", "deptid", "10");
		insert("t_gl_ybudget", "ybudgetid", "2", "accountsetid", "5", "maxbudget", "b");
		insert("t_gl_ybudget", "ybudgetid", "3", "accountsetid", "5", "maxbudget", "c", "deptid", "7");
		insert("t_gl_ybudget", "ybudgetid", "4", "accountsetid", "5", "maxbudget", "d");
		insert("t_gl_mbudget", "mbudgetid", "1", "ybudgetid", "2");

		// accountsetid = 5 and (maxbudget = 'a''1' or nvl(deptid,0) = 0) and not exists (its month budget)
		// and ybudgetid in (1,2,3)
		SqlSelect select = new SqlSelect("t_gl_ybudget").column("ybudgetid").where("accountsetid", "5");
		SqlwhereCondgroup group = new SqlwhereCondgroup();
		// The last argument decides how the value is written: 1 quotes and escapes it, 0 writes it
		// as given. The operator "= " with a trailing space is also accepted.
		group.addCond(new SqlWhereORsubcond("maxbudget", "=", "a'1", 1));
		group.addCond(new SqlWhereORsubcond("nvl(deptid,0)", "= ", "0", 0));
		select.where.addSubcond(group);
		SqlSelect months = new SqlSelect("t_gl_mbudget m").column("1");
		SqlWhereExistsub exists = new SqlWhereExistsub();
		exists.setSubSelect(months);
		exists.setNot(true);
		select.where.addExistsub(exists);
		// The correlated condition is added after the subselect is attached and still applies.
		// Flag 9 writes the right side as a column, not as a quoted value.
		months.where("m.ybudgetid", "=", "t_gl_ybudget.ybudgetid", 9);
		SqlWhereInsub in = new SqlWhereInsub();
		in.setColumnname("ybudgetid");
		in.setIsSubSelect(false);
		in.setInstr("1,2,3");
		// With setIsSubSelect(false), the in-list is the literal text 1,2,3.
		select.where.addInsub(in);
		select.orderDesc("ybudgetid");
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		// Worked: budget 1 passes on its value. Budget 2 passes on department but has a month
		// budget. Budget 3 fails both OR branches. Budget 4 is not in the list. Only budget 1
		// remains.
		assertEquals(1, dm.getRowCount());
		assertEquals("1", dm.getItemValue(0, "ybudgetid"));

		// the optional table is named first: it still joins after the budgets it is optional to
		SqlJoinSelect join = new SqlJoinSelect();
		join.addTable(new SqlTable("t_gl_mbudget m"));
		join.addTable(new SqlTable("t_gl_ybudget y"));
		// The true flag makes the month-budget side optional, so all four budgets come back, with
		// an empty mbudgetid where none matches.
		join.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("y.ybudgetid"), new SqlWherecolumn("m.ybudgetid"), true));
		join.addSelectcolumn("y.ybudgetid, m.mbudgetid");
		join.where("y.accountsetid", "5");
		join.orderAsc("y.ybudgetid");
		dm = SqlExecHelper.doSelect(con, join);
		assertEquals(4, dm.getRowCount());
		// Ordered by budget id, row 1 is budget 2 with month budget 1, and row 0 is budget 1 with
		// none.
		assertEquals("1", dm.getItemValue(1, "mbudgetid"));
		assertEquals("", dm.getItemValue(0, "mbudgetid"));

		// col = nvl(col,0) + v and col = col * v
		SqlUpdate update = new SqlUpdate().table("t_gl_ybudget").columnaddvalue("realbudget", "-1.5", 0);
		update.addColumnvalue(new SqlUpdateColumnMultivalue("deptid", "-1", 0));
		update.where("accountsetid", "5").where("ybudgetid", "<=", "2", 0);
		assertEquals(2, SqlapiFactory.getDefault().execUpdate(con, update));
		// doSelectOne returns a model holding the one matching row.
		dm = SqlExecHelper.doSelectOne(con, new SqlSelect("t_gl_ybudget").where("ybudgetid", "1"));
		assertEquals(1, dm.getRowCount());
		assertEquals("-1.5", dm.getItemValue(0, "realbudget"));
		assertEquals("-10", dm.getItemValue(0, "deptid"));
	}
}
