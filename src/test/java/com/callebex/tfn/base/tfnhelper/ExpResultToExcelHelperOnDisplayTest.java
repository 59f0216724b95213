/*
 * Exports a one-row model to Excel on a worker thread while the test thread answers its dialogs.
 * The chooser is given a file name without extension, the completion message is recorded and
 * confirmed, and the written file is checked.
 */
package com.callebex.tfn.base.tfnhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

/** 导出 of a result to Excel, its file picked in the chooser and its message answered. */
public class ExpResultToExcelHelperOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** A name typed without extension in a folder whose name has a dot is written as that name with .xls. */
	@Test(timeout = 60000)
	public void exportsIntoAFolderWithADotInItsName() throws Exception {
		// The folder name contains a dot, so the extension cannot be taken from the folder part of
		// the path.
		File dir = folder.newFolder("a.b");
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("goodsname", "varchar", "物品名称"));
		DBTableModel dm = new DBTableModel(cols);
		dm.appendRow();
		dm.setItemValue(0, "goodsname", "螺钉");
		// onExpResult waits on modal dialogs, so it runs on its own thread while this one drives
		// them.
		Thread job = new Thread(() -> ExpResultToExcelHelper.onExpResult(dm));
		job.start();
		Vector<String> said = new Vector<String>();
		// The visible dialogs are polled every 200 ms until the export thread ends, bounded by the
		// 60-second timeout.
		while (job.isAlive()) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible() && ((JDialog) w).getContentPane().getComponentCount() > 0) {
					Object c = ((JDialog) w).getContentPane().getComponent(0);
					if (c instanceof JFileChooser)
						SwingUtilities.invokeAndWait(() -> {
							((JFileChooser) c).setSelectedFile(new File(dir, "report"));
							((JFileChooser) c).approveSelection();
						});
					else if (c instanceof JOptionPane)
						SwingUtilities.invokeAndWait(() -> {
							// The check is repeated on the event thread, and only a still-open,
							// unanswered pane is recorded, so that one message is never recorded
							// twice across polls.
							if (w.isVisible() && ((JOptionPane) c).getValue() == JOptionPane.UNINITIALIZED_VALUE) {
								said.add(String.valueOf(((JOptionPane) c).getMessage()));
								((JOptionPane) c).setValue(JOptionPane.OK_OPTION);
							}
						});
				}
			Thread.sleep(200);
		}
		// Exactly one message is expected.
		assertEquals("[结果导出完成]", said.toString());
		// The name "report" was given without extension, and .xls is added to it.
		assertTrue(new File(dir, "report.xls").length() > 0);
	}
}
