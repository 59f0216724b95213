/*
 * Lets the user choose a number display type and a format pattern, and shows sample output for a
 * positive number, a negative number and zero. The left table lists CellStyle.types. Choosing a
 * row fills the right table with that row's presets from CellStyle.numberFormats, split on ':'.
 * Choosing a preset copies it into the text field and the model, and typing in the field also
 * updates the model. The selection and key listeners are attached in setDlgModel rather than in
 * init, so setDlgModel must be called before the panel is used, and each further call adds another
 * set of listeners.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.np.gui.control.CTable;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.model.CellStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class CellStyleNumberPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(getClass());
	CTable table = null;
	CTable table2 = null;
	/**
	 * A row index in the left model is also used as an index into CellStyle.numberFormats, so the
	 * two arrays must stay aligned.
	 */
	MyDBModel left = null;
	MyDBModel right = null;
	JLabel label = new JLabel("自定义格式:");
	JTextField txtField = new JTextField(100);
	/**
	 * Sample inputs for onFormatChanged: a positive value, a negative value and zero.
	 */
	JLabel zs = new JLabel("12345.6789");
	JLabel fs = new JLabel("-12345.6789");
	JLabel l = new JLabel("0");

	public CellStyleNumberPanel() {
		init();
	}

	public void init() {

		left = new MyDBModel();
		for (int i = 0; i < CellStyle.types.length; i++) {
			left.appendRow();
			left.setItemValue(i, 0, CellStyle.types[i]);
		}
		left.getDBColumnDisplayInfo("name").setTablecolumnwidth(50);
		right = new MyDBModel();
		// A single empty row gives the preset table something to show before any type is chosen.
		right.appendRow();

		table = new CTable(left);
		table.autoSize();
		table.setReadonly(true);
		table.setPreferredSize(new Dimension(100, 160));
		table2 = new CTable(right);
		table2.setReadonly(true);
		this.setLayout(new BorderLayout(2, 2));

		this.add(table, BorderLayout.WEST);
		this.add(table2, BorderLayout.CENTER);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(label, BorderLayout.NORTH);
		panel.add(txtField, BorderLayout.CENTER);
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEADING));
		p.add(new JLabel("示例："));
		p.add(zs);
		p.add(fs);
		p.add(l);
		p.setPreferredSize(new Dimension(200, 20));
		panel.add(p, BorderLayout.SOUTH);
		this.add(panel, BorderLayout.SOUTH);
		// 创建完毕后的操作在setDlgModel中
	}

	public CellStyleDlgModel dlgModel = null;

	public CellStyleDlgModel getDlgModel() {
		return dlgModel;
	}

	public void setDlgModel(CellStyleDlgModel dlgModel) throws Exception {
		this.dlgModel = dlgModel;
		// The type row is selected before the listeners below exist, so this first selection does
		// not run the handler that jumps to preset 0. If no type matches, no row is selected and
		// the presets remain the single empty row.
		for (int i = 0; i < CellStyle.types.length; i++) {
			if (dlgModel.type.equals(CellStyle.types[i])) {
				table.setRow(i);
				changeRightModel(i);
				break;
			}
		}
		// This runs only after the listeners below are attached, so selecting a matching preset
		// can run the preset handler, which stores that same pattern again. If no preset matches,
		// the custom pattern is kept.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int row = 0; row < right.getRowCount(); row++) {
					if (dlgModel.numberFormat.equals(right.getItemValue(row, 0))) {
						table2.setRow(row);
						break;
					}
				}
			}
		});
		// This is queued after the preset lookup, so the text field ends up showing the model's
		// pattern.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				txtField.setText(dlgModel.numberFormat);
				onFormatChanged();
			}
		});

		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Events fired while the selection is still changing are skipped.
				if (e.getValueIsAdjusting()) {
					return;
				}
				// Changing the type replaces the preset list and moves to its first entry.
				int row = table.getSelectedRow();
				changeRightModel(row);
				table2.setRow(0);

				dlgModel.type = left.getItemValue(row, 0);
				onFormatChanged();
			}
		});

		table2.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}
				int row = table2.getSelectedRow();
				// When there is no selection, the first preset is used, for example right after
				// the list has been rebuilt.
				if (row < 0) {
					row = 0;
				}
				String v = right.getItemValue(row, 0);
				if (v == null) {
					v = "";
				}
				txtField.setText(v.trim());
				dlgModel.numberFormat = v.trim();
				// The type is re-read from the left table so that the model keeps the type and
				// pattern as a matching pair.
				dlgModel.type = left.getItemValue(table.getSelectedRow(), 0);

				onFormatChanged();
			}
		});
		// Key listeners run before the field handles the key, so keyTyped and keyPressed see the
		// old text. keyReleased then brings the samples and the model up to date.
		txtField.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
				onFormatChanged();
				String v = txtField.getText();
				if (v == null) {
					v = "";
				}
				dlgModel.numberFormat = v;
			}

			public void keyReleased(KeyEvent e) {
				onFormatChanged();
				String v = txtField.getText();
				if (v == null) {
					v = "";
				}
				dlgModel.numberFormat = v;
			}

			public void keyPressed(KeyEvent e) {
				onFormatChanged();
				String v = txtField.getText();
				if (v == null) {
					v = "";
				}
				dlgModel.numberFormat = v;
			}
		});
	}

	/**
	 * Formats the three samples with ReportUtils.format, using the left table's current type and
	 * the text in the field, where null is treated as empty. When the model's red flag is set, the
	 * negative sample is formatted from DecimalHelper.toNego of the negative input and drawn in
	 * red.
	 */
	public void onFormatChanged() {
		String format = txtField.getText();
		if (format == null) {
			format = "";
		}
		// The type comes from the selected table row, not from dlgModel.type.
		int row = table.getRow();
		String type = left.getItemValue(row, 0);
		System.out.println(type);
		System.out.println(format);
		zs.setText(ReportUtils.format("12345.6789", type, format));
		String fss = ReportUtils.format("-12345.6789", type, format);
		if (dlgModel.red) {
			fss = ReportUtils.format(DecimalHelper.toNego("-12345.6789"), type, format);
			fs.setForeground(Color.RED);
		} else {
			fs.setForeground(Color.BLACK);
		}
		fs.setText(fss);
		l.setText(ReportUtils.format("0", type, format));
	}

	public void changeRightModel(int row) {
		String s = CellStyle.numberFormats[row];
		// For example, "a:b" gives two presets. ":" gives an empty array, because String.split
		// drops trailing empty strings, and that case is handled below.
		String[] presets = s.split(":");
		right.clearAll();
		for (int i = 0; i < presets.length; i++) {
			right.appendRow();
			right.setItemValue(i, 0, presets[i]);
		}
		// Keeps at least one row, so that a preset row 0 always exists for the selection handler.
		if (right.getRowCount() == 0) {
			right.appendRow();
		}
		// The right model was changed directly, so the table is told to reload its rows.
		this.table2.tableChanged(new TableModelEvent(right));
	}
}
