package com.callebex.dbmanager.client.gui;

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

/** The database manager's start, run from app/ (needs a display: xvfb-run): its window lists the tables and views. */
public class StaterOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsTablesColumnsAndViews() throws Exception {
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					Stater.main(new String[0]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		MainFrame frame = null;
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
			table |= "t_sys_operator".equalsIgnoreCase(model.systablemodel.getItemValue(r, "tablename")) && "1".equals(kinds);
			view |= "2".equals(kinds);
		}
		assertTrue("t_sys_operator listed as a table", table);
		assertTrue("views listed", view);
		// the first row is selected and its columns shown
		assertTrue(model.syscolumntablemodel.getRowCount() > 0);
		frame.dispose();
	}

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
