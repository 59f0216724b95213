/*
 * Exercises DBTableModel: row status codes as edits change them, sending modified rows and
 * applying the server's answer by position or by tmppkid, case-insensitive column lookup, sorting,
 * indexing and sums, key/title swapping, a totals model, editors made from column types,
 * CEditableTable edits, and Java serialization. The status codes used are 0 saved, 1 new, 2
 * modified and 3 deleted; the first test shows these meanings. fourRows provides the shared
 * fixture.
 */
package com.callebex.np.gui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.callebex.auth.client.login.TpLoginDbmodel;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.datepanel.JDatePicker;
import com.callebex.np.gui.keytitle.KeytitleDbmodel;
import com.callebex.tfn.admin.operator.OperatorAccsetDbmodel;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPasswordField;

import org.junit.Test;

/**
 * The data model's rules as the first commit's models use them: row status, the save round trip,
 * lookups, sort and index, key/title, totals, editors and serialization.
 */
public class DBTableModelTest {

	/** OperatorAccsetDbmodel with rows in status saved, modified, new, deleted. */
	static DBTableModel fourRows() {
		// The loop marks every row saved first. After that, row 0 stays saved, row 1 becomes
		// modified by the edit, row 2 is set to 3 (deleted), and row 3 is set to 1 (new) with an
		// empty seqid.
		DBTableModel dm = new OperatorAccsetDbmodel();
		for (int r = 0; r < 4; r++) {
			dm.appendRow();
			dm.setItemValue(r, "operatorid", "op" + r);
			dm.setItemValue(r, "accountsetid", "1");
			dm.setItemValue(r, "seqid", r < 3 ? String.valueOf(r + 1) : "");
			dm.setdbStatus(r, 0);
		}
		dm.setItemValue(1, "accountsetid", "2");
		dm.setdbStatus(2, 3);
		dm.setItemValue(3, "seqid", "");
		dm.setdbStatus(3, 1);
		return dm;
	}

	@Test
	public void rowStatusFollowsEdits() {
		DBTableModel dm = new OperatorAccsetDbmodel();
		dm.appendRow();
		// An appended row is new, and editing it keeps it new; only a saved row becomes modified.
		assertEquals(1, dm.getdbStatus(0));
		dm.setItemValue(0, "operatorid", "7");
		assertEquals(1, dm.getdbStatus(0));
		dm.setdbStatus(0, 0);
		dm.setItemValue(0, "operatorid", "8");
		assertEquals(2, dm.getdbStatus(0));
		// A modified row keeps its saved value, so column 0 still reads "7" after the edit to "8".
		assertEquals("7", dm.getRecordThunk(0).getdbValueAt(0));
		dm.setdbStatus(0, 3);
		dm.setItemValue(0, "operatorid", "9");
		assertEquals(3, dm.getdbStatus(0));
		dm.appendRow();
		// Marking a row deleted does not hide it from the row count; clearDeleted drops both that
		// row and the row in status 3.
		dm.getRecordThunk(1).setDbdeleted(1);
		assertEquals(2, dm.getRowCount());
		dm.clearDeleted();
		assertEquals(0, dm.getRowCount());
	}

	@Test
	public void saveRoundTripByPosition() {
		DBTableModel dm = fourRows();
		dm.appendRow();
		// An appended row that is removed before it is saved is not sent, so only rows 1 to 3
		// become modified data.
		dm.removeRow(4);
		DBTableModel mdm = dm.getModifiedData();
		assertEquals(3, mdm.getRowCount());
		// tmppkid holds each line's source row index, so the first line reads "1" and the third
		// reads "3".
		assertEquals("1", mdm.getTmppkid(0));
		assertEquals("3", mdm.getTmppkid(2));
		assertEquals(1, mdm.getdbStatus(2));
		// the server answers each sent line: the new row gets its key, all saved
		Vector<RecordTrunk> lines = new Vector<RecordTrunk>();
		for (int r = 0; r < mdm.getRowCount(); r++) {
			RecordTrunk line = mdm.getRecordThunk(r).copy();
			line.setSaveresult(0);
			lines.add(line);
		}
		lines.get(2).setValueAt(mdm.getColumnindex("seqid"), "101");
		// setResult matches lines to rows by position; this works here because the lines keep the
		// order of getModifiedData.
		dm.setResult(lines);
		dm.clearDeleted();
		// The deleted row is gone, so the new row moved up to index 2 with key 101, and every row
		// is now saved.
		assertEquals(3, dm.getRowCount());
		assertEquals("101", dm.getItemValue(2, "seqid"));
		for (int r = 0; r < 3; r++) {
			assertEquals(0, dm.getdbStatus(r));
		}
		assertEquals(0, dm.getModifiedData().getRowCount());
	}

	@Test
	public void failedLinesKeepTheirRowsAndMessages() {
		DBTableModel dm = fourRows();
		Vector<RecordTrunk> lines = new Vector<RecordTrunk>();
		DBTableModel mdm = dm.getModifiedData();
		// The lines are built in reverse order, so only a match by tmppkid can pair them with
		// their rows.
		for (int r = mdm.getRowCount() - 1; r >= 0; r--) {
			RecordTrunk line = mdm.getRecordThunk(r).copy();
			line.setSaveresult(r == 1 ? 100 : 0, r == 1 ? "不能删除" : "");
			lines.add(line);
		}
		dm.setResultByTmppkid(lines);
		dm.clearDeleted();
		// The row whose delete failed stays in status 3 with its message, so clearDeleted keeps
		// all four rows, and the rows that succeeded become saved.
		assertEquals(4, dm.getRowCount());
		assertEquals(3, dm.getdbStatus(2));
		assertEquals("不能删除", dm.getRecordThunk(2).getSavemessage());
		assertEquals(0, dm.getdbStatus(1));
		assertEquals(0, dm.getdbStatus(3));
	}

	@Test
	public void valuesAndColumnLookup() {
		DBTableModel dm = new OperatorAccsetDbmodel();
		dm.appendRow();
		// A new row's values read as an empty string, not null.
		assertEquals("", dm.getItemValue(0, "seqid"));
		dm.setItemValue(0, "SEQID", "5");
		assertEquals("5", dm.getItemValue(0, "SeqId"));
		assertEquals(2, dm.getColumnindex("SEQID"));
		assertEquals("seqid", dm.getPkcolname());
		// An unknown column gives -1 or null, writing to it changes nothing, and searching it
		// finds nothing.
		assertEquals(-1, dm.getColumnindex("nosuch"));
		assertNull(dm.getDBColumnDisplayInfo("nosuch"));
		assertNull(dm.getItemValue(0, "nosuch"));
		dm.setItemValue(0, "nosuch", "x");
		assertEquals(-1, dm.searchColumnvalue("nosuch", "x"));
		assertEquals(0, dm.searchColumnvalue("seqid", "5"));
	}

	@Test
	public void sortIndexAndSum() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("code", "varchar", "编码"));
		cols.add(new DBColumnDisplayInfo("qty", "number", "数量"));
		DBTableModel dm = new DBTableModel(cols);
		String[][] rows = { { "b", "9" }, { "a", "10" }, { "b", "-1.5" }, { "a", "" } };
		for (int r = 0; r < rows.length; r++) {
			dm.appendRow();
			dm.setItemValue(r, "code", rows[r][0]);
			dm.setItemValue(r, "qty", rows[r][1]);
		}
		// The number column sorts by value, so 9 comes before 10 and -1.5 comes first.
		dm.sort("qty:asc");
		assertEquals("-1.5", dm.getItemValue(0, "qty"));
		assertEquals("10", dm.getItemValue(3, "qty"));
		// The sort spec pairs each column with a direction: code descending, then qty ascending.
		// That order gives b:-1.5, b:9, then the two a rows, with a:10 last.
		dm.sort("code:desc:qty:asc");
		assertEquals("b:-1.5", dm.getItemValue(0, "code") + ":" + dm.getItemValue(0, "qty"));
		assertEquals("a:10", dm.getItemValue(3, "code") + ":" + dm.getItemValue(3, "qty"));
		// The sum is 9 + 10 - 1.5 = 17.5, with the empty value adding nothing.
		assertEquals("17.5", dm.sum("qty").toPlainString());

		assertNull(dm.getIndexmap());
		// Index keys are the row's values joined with ':', so the last row is found under "a:10".
		dm.createIndex(new String[] { "code", "qty" });
		ArrayList<Integer> hit = dm.getIndexmap().get("a:10");
		assertEquals(Integer.valueOf(3), hit.get(0));
		assertEquals(3, dm.searchByindex(dm.createKeyvalue(3, new String[] { "code", "qty" }))[0]);
		// A key that is not in the index returns null rather than an empty array.
		assertNull(dm.searchByindex(new String[] { "c", "1" }));
	}

	@Test
	public void keysAndTitlesSwap() {
		DBTableModel dm = new OperatorAccsetDbmodel();
		dm.appendRow();
		dm.setItemValue(0, "accountsetid", "2");
		dm.appendRow();
		dm.setItemValue(1, "accountsetid", "9");
		KeytitleDbmodel kt = new KeytitleDbmodel();
		kt.addKeytitle("2", "演示账套");
		dm.putKeytitle("accountsetid", kt);
		// Only keys with a title are replaced: "2" becomes its title, and "9" stays as it is.
		dm.transKey2title();
		assertEquals("演示账套", dm.getItemValue(0, "accountsetid"));
		assertEquals("9", dm.getItemValue(1, "accountsetid"));
		dm.transTitle2key();
		assertEquals("2", dm.getItemValue(0, "accountsetid"));
	}

	@Test
	public void totalsRowFollowsTheData() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("name", "varchar", "名称"));
		DBColumnDisplayInfo money = new DBColumnDisplayInfo("money", "number", "金额");
		money.setCalcsum(true);
		cols.add(money);
		DBTableModel base = new DBTableModel(cols);
		// Judging by the assertions, Sumdbmodel keeps row 0 as a totals row above the bound data
		// rows, with money marked for summing.
		DBTableModel sum = new Sumdbmodel(base);
		sum.getRecordThunk(0).setValueAt(0, "合计");
		DBTableModel data = base.copyStruct();
		for (int r = 0; r < 3; r++) {
			data.appendRow();
			data.setItemValue(r, "money", String.valueOf(r + 1));
		}
		sum.clearAll();
		// Binding three rows gives four in all, and the total is 1 + 2 + 3 = 6.
		sum.bindMemds(data);
		assertEquals(4, sum.getRowCount());
		assertEquals("合计", sum.getItemValue(0, "name"));
		assertEquals("6", sum.getItemValue(0, "money"));
		sum.setItemValue(1, "money", "10");
		// After row 1 changes from 1 to 10, the total is 10 + 2 + 3 = 15 once fireDatachanged
		// runs.
		sum.fireDatachanged();
		assertEquals("15", sum.getItemValue(0, "money"));
		// Clearing leaves only the totals row, with its total set to 0.
		sum.clearAll();
		assertEquals("0", sum.getItemValue(0, "money"));
		assertEquals(1, sum.getRowCount());
	}

	@Test
	public void editorsAreMadeFromTheColumns() {
		TpLoginDbmodel dm = new TpLoginDbmodel();
		assertTrue(dm.getEditComp("url") instanceof CComboBox);
		assertTrue(dm.getEditComp("password") instanceof JPasswordField);
		assertTrue(dm.getEditComp("operatedate") instanceof JDatePicker);
		assertTrue(dm.getEditComp("accyear") instanceof CFormatTextField);
		// The model returns the very component held by the column, named after it.
		assertSame(dm.getEditComp("operatorcode"), dm.getDBColumnDisplayInfo("operatorcode").getEditComponent());
		assertEquals("operatorcode", dm.getEditComp("operatorcode").getName());
		DBColumnDisplayInfo url = dm.getDBColumnDisplayInfo("url");
		url.addComboxBoxItem("127.0.0.1", "本机");
		// A combobox column stores the key, and getFormatvalue maps that key to the item's title.
		url.setValue("127.0.0.1");
		assertEquals("127.0.0.1", url.getValue());
		assertEquals("本机", url.getFormatvalue("127.0.0.1"));
		DBColumnDisplayInfo flag = new DBColumnDisplayInfo("flag", "number", "标志");
		flag.setEditcomptype("checkbox");
		flag.setValue("1");
		assertTrue(flag.getEditComponent() instanceof CCheckBox);
		assertEquals("1", flag.getValue());
		// A date column keeps only the date part of a value that carries a time.
		dm.getDBColumnDisplayInfo("operatedate").setValue("2026-12-17 10:00:00");
		assertEquals("2026-12-17", dm.getDBColumnDisplayInfo("operatedate").getValue());
	}

	@Test
	public void tableEditsReachModelAndListeners() throws Exception {
		DBTableModel dm = fourRows();
		CEditableTable table = new CEditableTable(dm);
		final StringBuffer heard = new StringBuffer();
		table.addTablelistener(new EditableTableListener() {
			public void onItemchanged(int row, String colname, String oldvalue, String newvalue) {
				heard.append(row + ":" + colname + ":" + oldvalue + ">" + newvalue);
			}
		});
		int col = table.getColumnviewindex("operatorid");
		assertTrue(table.isCellEditable(0, col));
		// Writing through the table notifies the listener with the old and new values and changes
		// the saved row's status to modified.
		table.setValueAt("new", 0, col);
		assertEquals("0:operatorid:op0>new", heard.toString());
		assertEquals(2, dm.getdbStatus(0));
		dm.getDBColumnDisplayInfo("operatorid").setReadonly(true);
		assertFalse(table.isCellEditable(0, col));
		dm.getDBColumnDisplayInfo("operatorid").setReadonly(false);
		// A TablecontrolIF can block editing by row: row 1 is locked here while row 0 stays
		// editable.
		table.setTablecontrolif(new TablecontrolIF() {
			public boolean isCelleditable(int row, String colname) {
				return row != 1;
			}

			public Color getCellcolor(int row, String colname) {
				return null;
			}

			public Color getCellbgcolor(int row, String colname) {
				return null;
			}
		});
		assertFalse(table.isCellEditable(1, col));
		assertTrue(table.isCellEditable(0, col));
		table.removeColumn("seqid");
		assertEquals(-1, table.getColumnviewindex("seqid"));
		// Removing a column only hides it from the view; adding it back returns its original model
		// index 2.
		assertEquals(2, table.addColumn("seqid").getModelIndex());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The serialized copy keeps the edited value, the status of the deleted row and
		// case-insensitive lookup.
		new ObjectOutputStream(bytes).writeObject(dm);
		DBTableModel copy = (DBTableModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
				.readObject();
		assertEquals("new", copy.getItemValue(0, "operatorid"));
		assertEquals(3, copy.getdbStatus(2));
		assertEquals(2, copy.getColumnindex("SEQID"));
	}
}
