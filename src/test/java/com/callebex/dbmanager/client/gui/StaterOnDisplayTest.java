/*
 * Starts the database manager on the event thread with tfn.datadir in a temporary folder, finds
 * its showing MainFrame, and drives it through buttons found by their text. 查询 fills the table
 * list, which must hold t_sys_operator with kinds 1 and some row with kinds 2. 新建 then adds a row;
 * its name and first column are set straight in the models before 保存. JDBC queries and metadata on
 * the local Oracle schema confirm the new table and its NUMBER column.
 */
package com.callebex.dbmanager.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database manager's start, run from app/ (needs a display: xvfb-run): its window lists the tables and views,
 * and a new table, named in the row 新建 adds, is created by 保存.
 */
public class StaterOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsTablesColumnsAndViews() throws Exception {
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					// A checked exception from main is wrapped, so invokeAndWait rethrows it as an
					// InvocationTargetException and the test fails.
					Stater.main(new String[0]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		MainFrame frame = null;
		// The loop does not stop at a match, so the last showing MainFrame in the list is the one
		// used.
		for (Window w : Window.getWindows()) {
			if (w instanceof MainFrame && w.isShowing()) {
				frame = (MainFrame) w;
			}
		}
		assertNotNull("the SQL window", frame);
		final AbstractButton query = button(frame.getContentPane(), "查询");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				query.doClick();
			}
		});
		MainFrameModel model = frame.getModel();
		boolean table = false;
		boolean view = false;
		for (int r = 0; r < model.systablemodel.getRowCount(); r++) {
			String kinds = model.systablemodel.getItemValue(r, "kinds");
			// Both flags accumulate over all rows; one case-insensitive name match with kinds 1 is
			// enough.
			table |= "t_sys_operator".equalsIgnoreCase(model.systablemodel.getItemValue(r, "tablename")) && "1".equals(kinds);
			view |= "2".equals(kinds);
		}
		assertTrue("t_sys_operator listed as a table", table);
		assertTrue("views listed", view);
		// the first row is selected and its columns shown
		assertTrue(model.syscolumntablemodel.getRowCount() > 0);

		// 新建: the new row is clicked and named, its column typed, then 保存 creates the table
		final MainFrame f = frame;
		// One event-thread task, so no other event runs between adding, selecting, naming, typing
		// and saving.
		SwingUtilities.invokeAndWait(() -> {
			button(f.getContentPane(), "新建").doClick();
			javax.swing.JTable left = null;
			for (Component c : all(f.getContentPane()))
				if (c instanceof javax.swing.JTable && ((javax.swing.JTable) c).getModel() == model.systablemodel)
					left = (javax.swing.JTable) c;
			// The added row is the last one; it is selected through the JTable shown over
			// systablemodel.
			int r = model.systablemodel.getRowCount() - 1;
			left.changeSelection(r, 0, false, false);
			model.systablemodel.setItemValue(r, "tablename", "t_demo_new");
			model.syscolumntablemodel.setItemValue(0, "colname", "demoid");
			model.syscolumntablemodel.setItemValue(0, "data_type", "NUMBER");
			button(f.getContentPane(), "保存").doClick();
		});
		try (java.sql.Connection con = java.sql.DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:tfn", "tfn", "tfn")) {
			// count(*) always returns one row, so next() only proves the table exists; an absent
			// table makes the query throw instead.
			assertTrue(con.createStatement().executeQuery("select count(*) from t_demo_new").next());
			java.sql.ResultSet col = con.getMetaData().getColumns(null, null, "T_DEMO_NEW", "DEMOID");
			assertTrue(col.next());
			// Oracle's metadata reports a NUMBER column as java.sql.Types.NUMERIC.
			assertEquals("the type picked in the column editor", java.sql.Types.NUMERIC, col.getInt("DATA_TYPE"));
		}
		frame.dispose();
	}

	/**
	 * Depth-first list of every descendant component, each parent before its children.
	 */
	static java.util.List<Component> all(Container c) {
		java.util.List<Component> out = new java.util.ArrayList<Component>();
		for (Component comp : c.getComponents()) {
			out.add(comp);
			if (comp instanceof Container)
				out.addAll(all((Container) comp));
		}
		return out;
	}

	/**
	 * Depth-first search for the first button whose text is exactly the given one; returns null
	 * when there is none.
	 */
	static AbstractButton button(Container c, String text) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())) {
				return (AbstractButton) comp;
			}
			if (comp instanceof Container) {
				AbstractButton b = button((Container) comp, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
