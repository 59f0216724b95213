package com.callebex.tpexp.tpclient.component;

import com.callebex.np.communicate.NVPair;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.tpexp.tpclient.freepage.Selecthelpdlg;
import com.callebex.tpexp.tpclient.listener.CellValueHovSetListener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Opens a help page from a table cell: F2 in the cell's editor shows the page, and the chosen
 * row's values fill the row's columns.
 */
public class TableHelper {
	protected CEditableTable table;
	protected Vector<CellValueHovSetListener> listeners = new Vector<CellValueHovSetListener>();

	public TableHelper(CEditableTable table) {
		this.table = table;
	}

	public void addCellValueHovSetListener(CellValueHovSetListener l) {
		listeners.add(l);
	}

	/**
	 * columnmap pairs (help page column, table column); wheres (help condition column, value).
	 */
	public void addHelpListener(final String triggercolname, final CFormatTextField editcomp, final String pagename,
			final String compname, final Vector<NVPair> columnmap, final Vector<NVPair> wheres) {
		editcomp.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() != KeyEvent.VK_F2)
					return;
				int row = table.getRow();
				if (row < 0)
					return;
				String text = editcomp.getText();
				table.stopEdit();
				if (Selecthelpdlg.showHelp(pagename, compname, text, wheres, table.getDbmodel(), row, columnmap) != 0)
					return;
				table.getDbmodel().fireTableChanged(new javax.swing.event.TableModelEvent(table.getDbmodel(), row));
				for (CellValueHovSetListener l : listeners)
					l.fireCellvalueChg(table, row);
			}
		});
	}
}
