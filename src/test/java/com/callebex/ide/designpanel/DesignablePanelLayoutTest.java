/*
 * Checks that a form's layout is written to a file through its save handler and read back into a
 * new form built with the same handler. The test sets a field's rectangle and hides another field,
 * then saves. A second form picks up the stored rectangle at construction, before any real
 * components exist. After initFromDbmodelNew and doLayout, those values are applied to the built
 * fields. The hidden flag is read again on each layout.
 */
package com.callebex.ide.designpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.awt.Rectangle;
import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A form's layout goes out through its IDesignablepaneSave handler and comes back the same. */
public class DesignablePanelLayoutTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Reads and writes one file, as the form handlers do. */
	static class FileHandler implements IDesignablepaneSave {
		/**
		 * The one file that both the load hook and the save hook use, so a save followed by a load
		 * round-trips through the same path.
		 */
		File file;

		FileHandler(File file) {
			this.file = file;
		}

		/**
		 * Does the whole load itself through DpanestoreHelper, then returns -1; afterLoad only
		 * returns 0.
		 */
		public int beforeLoad(DesignablePanel dpanel, String prefix) {
			DpanestoreHelper.loadPanel(file, dpanel);
			return -1;
		}

		public int afterLoad(DesignablePanel dpanel, String prefix) {
			return 0;
		}

		/**
		 * Writes the panel to the file before the panel's own save step and returns -1; afterSave
		 * returns 0.
		 */
		public int beforeSave(DesignablePanel dpanel, String prefix) {
			DpanestoreHelper.savePanel(file, dpanel);
			return -1;
		}

		public int afterSave(DesignablePanel dpanel, String prefix) {
			return 0;
		}
	}

	static class Form extends DesignablePanel {
		private static final long serialVersionUID = 1L;

		Form(IDesignablepaneSave saver) {
			super("form", saver);
		}

		/**
		 * Gives the form two varchar columns, code and name, which become the keys that
		 * getCompinfo looks up.
		 */
		protected DBTableModel createDbmodel() {
			Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
			cols.add(new DBColumnDisplayInfo("code", "varchar", "编码"));
			cols.add(new DBColumnDisplayInfo("name", "varchar", "名称"));
			return new DBTableModel(cols);
		}
	}

	@Test
	public void savedLayoutIsReadBackAndApplied() {
		// The subdirectories do not exist yet, and the isFile assertion below shows that saving
		// creates them.
		FileHandler handler = new FileHandler(new File(tmp.getRoot(), "comps/paneform/form.form"));
		Form first = new Form(handler);
		first.initFromDbmodelNew();
		first.getCompinfo("name").rect = new Rectangle(300, 40, 200, 22);
		first.getCompinfo("code").hidden = true;
		first.savePanel();
		assertTrue(handler.file.isFile());

		Form second = new Form(handler);
		// The layout is already loaded at construction, but no real component has been made yet,
		// so only the stored rect is there.
		assertNull(second.getCompinfo("name").realcomp);
		assertEquals(new Rectangle(300, 40, 200, 22), second.getCompinfo("name").rect);
		assertEquals(first.getPreferredSize(), second.getPreferredSize());
		second.initFromDbmodelNew();
		// A size must be set before doLayout, or the stored bounds could not be checked against
		// the laid-out components.
		second.setSize(second.getPreferredSize());
		second.doLayout();
		Compinfo name = second.getCompinfo("name");
		assertTrue(name.realcomp instanceof EditField);
		assertEquals(new Rectangle(300, 40, 200, 22), name.realcomp.getBounds());
		assertFalse(second.getCompinfo("code").realcomp.isVisible());

		// Clearing hidden and laying out again shows that visibility is recomputed on every
		// layout, not fixed when the form is built.
		second.getCompinfo("code").hidden = false;
		second.doLayout();
		assertTrue(second.getCompinfo("code").realcomp.isVisible());
	}
}
