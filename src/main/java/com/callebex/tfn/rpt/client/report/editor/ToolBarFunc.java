/*
 * Shows the selected cell's location and content in an editable text field and sends edits back to
 * the designer. update refreshes the label and text from the report's first selected cell, showing
 * the raw value in design mode and the shown value otherwise, and locks the field and buttons in
 * data mode. Pressing Enter hands the text to the designer through getNowCellValue, which also
 * records the cell's earlier value in oldvalue for reading through ToolBarPanel. reportChanged
 * clears the text and both remembered fields.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <p>
 * Title:功能栏
 * </p>
 */
public class ToolBarFunc extends JPanel {

	private JLabel selectCellLabel;

	private JButton btnFunc;

	private JButton btnCancel;

	private JButton btnOK;

	private JTextField txtValue;

	/**
	 * Value of the first selected cell captured by the latest getNowCellValue call, or the empty
	 * string after reportChanged; null until either has run.
	 */
	private String oldvalue;

	/**
	 * Cell shown by the previous update; reportChanged resets it to null, which makes setvalue
	 * return without writing.
	 */
	private Cell oldcell;

	public ToolBarFunc() {
		super();
		this.init();
	}

	private void init() {
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
		selectCellLabel = new JLabel(ClientContext.getReport().getSelectedInfoDisplayString());
		selectCellLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		selectCellLabel.setPreferredSize(new Dimension(80, 22));
		selectCellLabel.setHorizontalAlignment(JLabel.CENTER);
		this.add(selectCellLabel);
		btnCancel = ReportUtils.createButton("取消输入", "cancel.png", "点红叉按钮", ClientContext.getDesigner());
		btnOK = ReportUtils.createButton("确定输入", "ok.png", "点绿勾按钮", ClientContext.getDesigner());
		btnFunc = ReportUtils.createButton("输入函数", "fx.png", "点FX按钮", ClientContext.getDesigner());
		this.add(btnCancel);
		this.add(btnOK);
		this.add(btnFunc);
		txtValue = new JTextField(100);
		txtValue.setMinimumSize(new Dimension(400, 22));
		txtValue.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		// Index 4 puts the field after the label and the three buttons already added.
		this.add(txtValue, 4);

		txtValue.getDocument().addDocumentListener(new DocumentListener() {

			public void removeUpdate(DocumentEvent e) {
			}

			public void insertUpdate(DocumentEvent e) {
			}

			public void changedUpdate(DocumentEvent e) {
			}

		});

		txtValue.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				// Enter writes the edited text back to the report
				if (e.getKeyCode() == 10) {
					// getNowCellValue runs before setReportValue, so oldvalue holds the cell's
					// value from before this edit.
					ClientContext.getDesigner().setReportValue(getNowCellValue());
				}
			}

		});

	}

	/**
	 * Writes the field's text into the remembered cell: into its value in design mode, into its
	 * shown value in data mode, and into neither otherwise; the grid view is refreshed whenever a
	 * cell is remembered.
	 */
	private void setvalue() {
		if (oldcell == null)
			return;
		if (ClientContext.getReport().isDesign()) {
			oldcell.setValue(txtValue.getText());
		} else if (ClientContext.getReport().isData()) {
			oldcell.setShowvalue(txtValue.getText());
		}
		ClientContext.getDesigner().getGridView().update();
	}

	/**
	 * Expects the report to have a first selected cell, since its value is read without a null
	 * check. Controls are all enabled first and then disabled in data mode, so leaving data mode
	 * makes them editable again.
	 */
	public void update() {
		Cell cell = null;
		if (cell == null) {
			cell = ClientContext.getReport().getFirstSelectedCell();
			this.selectCellLabel.setText(ClientContext.getReport().getSelectedInfoDisplayString());
		} else {
			this.selectCellLabel.setText(cell.getName());
		}
		if(ClientContext.getReport().isDesign()){
			txtValue.setText(cell.getValue());
		}else{
			txtValue.setText(cell.getShowvalue());
		}
		txtValue.setEditable(true);
		btnOK.setEnabled(true);
		btnCancel.setEnabled(true);
		btnFunc.setEnabled(true);
		if (cell.isExpr()) {
			ClientContext.getReport().isData();
		}
		if (ClientContext.getReport().isData()) {
			btnFunc.setEnabled(false);
			txtValue.setEditable(false);
			btnOK.setEnabled(false);
			btnCancel.setEnabled(false);
		}
		String value = "";
		if (oldcell != null && ClientContext.getReport().isDesign()) {
			value = oldcell.getValue();
		} else if (oldcell != null) {
			value = oldcell.getShowvalue();
		}
		// Remembered so that setvalue and the next update work on this cell.
		oldcell = cell;
		repaint();
	}


	public String getOldvalue() {
		return oldvalue;
	}

	public void setOldvalue(String oldvalue) {
		this.oldvalue = oldvalue;
	}

	/**
	 * Reads the selected cell's value before returning the text, so every call also updates
	 * oldvalue as a side effect; a null field yields the empty string.
	 */
	public String getNowCellValue() {
		oldvalue = ClientContext.getReport().getFirstSelectedCell().getValue();
		return txtValue == null ? "" : txtValue.getText();
	}

	public void reportChanged() {
		txtValue.setText("");
		oldcell = null;
		oldvalue = "";
	}
}
