/*
 * Edits which table and key column the print plan reads its data from, and lists the columns of
 * that data. The 应用 button passes both text fields to plan.setDatasource. bind copies the plan's
 * table and key back into the fields and rebuilds the read-only column list from plan.getData().
 * The list therefore only reflects a new source after bind runs again.
 */
package com.callebex.np.anyprint;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import org.apache.log4j.Category;

/**
 * The plan's data source: the table (or view) and key column its rows are read from for the
 * chosen records, and the columns of the data, as {NAME} in the cells uses them.
 */
public class Datasourcepane extends JPanel {
	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(Datasourcepane.class);
	SetCursorIF owner;
	Printplan plan;
	JTextField txttable = new JTextField(20);
	JTextField txtkey = new JTextField(12);
	/**
	 * Each row shows one data column: its name in upper case, its display title and its type.
	 */
	DefaultTableModel columns = new DefaultTableModel(new Object[] { "列名", "中文名", "类型" }, 0) {
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public Datasourcepane(SetCursorIF owner, Printplan plan) {
		this.owner = owner;
		this.plan = plan;
		setLayout(new BorderLayout());
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("数据表"));
		top.add(txttable);
		top.add(new JLabel("关键字列"));
		top.add(txtkey);
		JButton btnapply = new JButton("应用");
		btnapply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both texts go to the plan exactly as typed, with no checking; this pane's column
				// list is not refreshed here.
				Datasourcepane.this.plan.setDatasource(txttable.getText(), txtkey.getText());
			}
		});
		top.add(btnapply);
		top.add(new JLabel("数据列在单元中写作{列名}"));
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(columns)), BorderLayout.CENTER);
	}

	/** Takes the plan again (after it changed). */
	public void bind() {
		txttable.setText(plan.getDatatable());
		txtkey.setText(plan.getDatakey());
		columns.setRowCount(0);
		DBTableModel dm;
		// If reading the data fails, the error is logged and the column list stays empty, while
		// the two fields already show the plan's values.
		try {
			dm = plan.getData();
		} catch (Exception e) {
			logger.error("error", e);
			return;
		}
		// Names are upper-cased for display, in the same form the hint label asks to be written
		// inside braces.
		for (DBColumnDisplayInfo col : dm.getDisplaycolumninfos())
			columns.addRow(new Object[] { col.getColname().toUpperCase(), col.getTitle(), col.getColtype() });
	}
}
