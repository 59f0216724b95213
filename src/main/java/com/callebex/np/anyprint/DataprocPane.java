/*
 * Lists the print plan's parameters and their values in a read-only two-column table below a hint
 * label. bind refills the rows from plan.getParts().getParams(), copied into a TreeMap so the rows
 * come out sorted by parameter name. Nothing appears until bind is called, and it must be called
 * again whenever the plan changes.
 */
package com.callebex.np.anyprint;

import java.awt.BorderLayout;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** The plan's parameters ({NAME} in head and foot cells) and their values for this print. */
public class DataprocPane extends JPanel {
	private static final long serialVersionUID = 1L;
	SetCursorIF owner;
	Printplan plan;
	DefaultTableModel params = new DefaultTableModel(new Object[] { "参数", "值" }, 0) {
		private static final long serialVersionUID = 1L;

		// Every cell refuses editing, so the table only displays the values.
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public DataprocPane(SetCursorIF owner, Printplan plan) {
		this.owner = owner;
		this.plan = plan;
		setLayout(new BorderLayout());
		add(new JLabel("参数(在单元中写作{参数}; PAGENO页号, PAGECOUNT页数)"), BorderLayout.NORTH);
		add(new JScrollPane(new JTable(params)), BorderLayout.CENTER);
	}

	/** Takes the plan again (after it changed). */
	public void bind() {
		// Clearing first keeps repeated calls to bind from piling up duplicate rows.
		params.setRowCount(0);
		for (Map.Entry<String, String> e : new TreeMap<String, String>(plan.getParts().getParams()).entrySet())
			params.addRow(new Object[] { e.getKey(), e.getValue() });
	}
}
