/*
 * Modal dialog for editing one cell's formula. A text area holds the expression without its
 * leading "=", operator buttons insert symbols at the caret, and a read-only table lists every
 * function from ReportFunctionFactory. A left click or F12 on a table row inserts that function's
 * call: either an empty "NAME()" or the result of the reference dialog the factory registers for
 * it, pre-filled with the arguments already written for that name. pack loads the selected cell's
 * value into the editor, and onOk writes the edited text back to the cell field and asks the
 * designer to redraw. setDesigner must be called before pack runs or the banner is built, and
 * setCell before onOk.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CTextArea;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.report.ReportUtils;
import com.callebex.tfn.gl.client.report.calc.ReportFunctionFactory;
import com.callebex.tfn.gl.client.report.functionDlg.FunctionRefDlgFactory;
import com.callebex.tfn.gl.client.report.functionDlg.FunctionRefDlgIF;
import com.callebex.tfn.gl.client.report.model.Cell;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Category;

public class FunctionDlg extends StandardOKCancelDialog {
	Category logger = Category.getInstance(FunctionDlg.class);
	private static final long serialVersionUID = 1L;
	private DesignerIF designer;
	private Cell cell;
	private javax.swing.JTextField nowcellname;
	private CTextArea txtExpr;

	public FunctionDlg() {
		super(null, "定义公式", true);
	}

	public Cell getCell() {
		return cell;
	}

	public void setCell(Cell cell) {
		this.cell = cell;
	}

	public void onOk() {
		// Normalises the text to exactly one leading "=". For example, "  =SUM(A1) " trims to
		// "=SUM(A1)", loses its "=", and is stored as "=SUM(A1)". A blank box or a lone "=" clears
		// the cell to "". The value goes to the cell given by setCell, which need not be the cell
		// that pack read from.
		String s = txtExpr.getText().trim();
		if (s.startsWith("="))
			s = s.substring(1);
		if (s.length() > 0) {
			cell.setValue("=" + s);
		} else
			cell.setValue("");
		// Redraw before closing so the designer shows the new value; designer must already be set.
		designer.updateview();
		super.onOk();
	}

	public DesignerIF getDesigner() {
		return designer;
	}

	public void setDesigner(DesignerIF designer) {
		this.designer = designer;
	}

	public void pack() {
		logger.debug("pack");
		super.pack();
		// Reads from the report's first selected cell, not the cell field, and strips one leading
		// "=", so "=SUM(A1)" shows as "SUM(A1)". txtExpr and table are built by createContentTop
		// and createContentBottom, so those must have run by this point.
		String value = designer.getReport().getFirstSelectedCell().getValue();
		if (value.length() > 0 && value.startsWith("="))
			txtExpr.setText(value.substring(1));
		else
			txtExpr.setText(value);
		localCenter();
		// The key listener sits on the table, so giving it focus on row 0 lets F12 work at once.
		table.requestFocusInWindow();
		table.setRow(0);
		logger.debug("pack end");
	}

	public JComponent createBannerPanel() {
		DlgPanel panel = new DlgPanel("functiongdlg_BannerPanel");
		// The report's selection description is wrapped in bold HTML; designer must be set before
		// this runs.
		JLabel label = new JLabel("<html><strong>" + "设置" + this.designer.getReport().getSelectedInfoDisplayString() + "单元格的公式" + "</strong>");
		label.setName("label");
		label.setAlignmentX(0f);
		panel.add(label);
		return panel;
	}

	public JComponent createContentPanel() {
		JPanel jp = new JPanel();
		jp.setLayout(new java.awt.BorderLayout());
		jp.add(createContentTop(), java.awt.BorderLayout.CENTER);
		jp.add(createContentBottom(), java.awt.BorderLayout.SOUTH);
		// Preferred size of the whole dialog, not of this panel.
		this.setPreferredSize(new java.awt.Dimension(600, 630));
		return jp;
	}

	/**
	 * Shared between methods: getTableDm fills tableModel, and showFuncRefDlg reads the "name"
	 * column of the row the table reports as current.
	 */
	CEditTableRowindicate table = null;
	DBTableModel tableModel = null;

	private JScrollPane createContentBottom() {
		table = new CEditTableRowindicate(getTableDm());
		// With sorting off, the row number the table gives can be used directly against
		// tableModel.
		table.setReadonly(true);
		table.setSortable(false);
		table.addMouseListener(new TableMouseHander());
		table.addKeyListener(new TableKeyHander());
		CEdittableScrollpane csp = new CEdittableScrollpane(table);
		table.initRowhead();
		table.setRowHeight(30);
		csp.setPreferredSize(new java.awt.Dimension(590, 400));
		return csp;
	}

	private DBTableModel getTableDm() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("cnname", "varchar", "中文名称");
		cols.add(col);
		col = new DBColumnDisplayInfo("name", "varchar", "英文名称");
		cols.add(col);
		col = new DBColumnDisplayInfo("desc", "varchar", "描述");
		col.setTablecolumnwidth(420);
		cols.add(col);
		tableModel = new DBTableModel(cols);
		// Adds one row per function name, walking the classes in the factory's order and then the
		// names within each class; a name listed under two classes gets two rows. Each row index
		// is read from getRowCount just before appendRow, so with 3 rows already present the next
		// function lands at index 3.
		int row = 0;
		String[] functionclass = ReportFunctionFactory.getInstance().getFunctionClass();
		for (String type : functionclass) {
			String[] names = ReportFunctionFactory.getInstance().getFunctionNames(type);
			for (String functionname : names) {
				row = tableModel.getRowCount();
				tableModel.appendRow();
				tableModel.setItemValue(row, "cnname", functionname);
				tableModel.setItemValue(row, "name", ReportFunctionFactory.getInstance().getEnglishName(functionname));
				tableModel.setItemValue(row, "desc", ReportFunctionFactory.getInstance().getFunctionDesc(functionname));
			}
		}
		return tableModel;
	}

	private DlgPanel createContentTop() {
		DlgPanel contentPanel = new DlgPanel("FunctionDlg_contentPanel");
		txtExpr = new CTextArea();
		txtExpr.setName("txtExpr");
		contentPanel.add(txtExpr);
		Hander handler = new Hander();
		JButton btn = new JButton("(");
		// Buttons never take focus, so a click leaves focus and caret in the text area and the
		// symbol goes where the user was typing.
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(handler);
		contentPanel.add(btn);
		btn = new JButton(")");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(handler);
		contentPanel.add(btn);
		btn = new JButton("+");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(handler);
		contentPanel.add(btn);
		btn = new JButton("-");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(handler);
		contentPanel.add(btn);
		btn = new JButton("*");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(handler);
		contentPanel.add(btn);
		btn = new JButton("/");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(handler);
		contentPanel.add(btn);
		btn = new JButton("%");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(handler);
		contentPanel.add(btn);
		return contentPanel;
	}

	JButton okButton = null;

	public com.callebex.ide.dialog.ButtonPanel createButtonPanel() {
		com.callebex.ide.dialog.ButtonPanel buttonPanel = new com.callebex.ide.dialog.ButtonPanel(0);
		buttonPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 6, 10));
		AbstractAction okAction = new AbstractAction("确定") {
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		};
		AbstractAction cancelAction = new AbstractAction("取消") {
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		};
		// Kept in a field so showFuncRefDlg can move focus to it after a reference dialog inserts
		// a call.
		okButton = new JButton(okAction);
		buttonPanel.addButton(okButton, "AFFIRMATIVE");
		buttonPanel.addButton(new JButton(cancelAction), "CANCEL");
		setDefaultCancelAction(cancelAction);
		setDefaultAction(okAction);
		// Makes OK the root pane's default button, so Enter triggers onOk unless the focused
		// component consumes it.
		getRootPane().setDefaultButton(okButton);
		return buttonPanel;
	}

	// 获取选中的函数的参数
	private String getHelpValue(String enname) {
		// Searches the selection if any, else the whole text. It takes the text between the first
		// "NAME(" and its matching ")". "SUM(A1,B2)+1" with SUM gives "A1,B2", and
		// "IF(MAX(a),b)" with IF gives "MAX(a),b". No match gives "".
		if (txtExpr.getText().length() > 0) {
			String value = txtExpr.getText();
			String selecttext = txtExpr.getTextarea().getSelectedText();
			if (selecttext != null && txtExpr.getTextarea().getSelectedText().length() > 0)
				value = txtExpr.getTextarea().getSelectedText();
			int start = value.indexOf(enname + "(");
			int end = start < 0 ? -1 : ReportUtils.matchingParen(value, start + enname.length());
			if (end > 0) {
				String s = value.substring(start, end);
				s = s.substring(enname.length() + 1);
				return s;
			}
		}
		return "";
	}

	/**
	 * Deleting the selection first leaves the caret at its start, so the inserted text takes the
	 * selection's place; with no selection this is a plain insert at the caret.
	 */
	private void setValue(String value) {
		txtExpr.getTextarea().replaceRange("", txtExpr.getTextarea().getSelectionStart(), txtExpr.getTextarea().getSelectionEnd());
		txtExpr.getTextarea().insert(value, txtExpr.getTextarea().getCaretPosition());
	}

	private void showFuncRefDlg() {
		// Does nothing unless the table reports a valid current row. A function with no registered
		// reference dialog is inserted as "NAME()" with nothing between the parentheses.
		int row = table.getRow();
		if (row > -1 && row < table.getRowCount()) {
			String enname = tableModel.getItemValue(row, "name");
			Class dlgclass = FunctionRefDlgFactory.getInstance().getDlg(enname);
			if (dlgclass == null)
				setValue(enname + "()");
			else {
				FunctionRefDlgIF dlg = null;
				try {
					// Instantiates the registered class through its no-argument constructor and
					// seeds it with getHelpValue, for example "A1,B2" from "SUM(A1,B2)". Only an
					// accepted, non-empty result is inserted, as "NAME(result)" over the
					// selection. Instantiation errors are logged and insert nothing.
					dlg = (FunctionRefDlgIF) FunctionRefDlgFactory.getInstance().getDlg(enname).newInstance();
					dlg.show(getHelpValue(enname));
					if (dlg.isOk() && dlg.getValue() != null && dlg.getValue().length() > 0) {
						setValue(enname + "(" + dlg.getValue() + ")");
						// Moving focus to OK lets a following Enter confirm the formula.
						okButton.requestFocusInWindow();
					}
				} catch (InstantiationException e) {
					logger.error("error", e);
				} catch (IllegalAccessException e) {
					logger.error("error", e);
				}
			}
		}
	}

	/**
	 * One instance serves every operator button; it inserts the button's own label at the caret
	 * and leaves any selection in place.
	 */
	class Hander implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (e.getSource() instanceof JButton) {
				JButton btn = (JButton) e.getSource();
				txtExpr.getTextarea().insert(btn.getText(), txtExpr.getTextarea().getCaretPosition());
			}
		}
	}

	class TableMouseHander extends java.awt.event.MouseAdapter {
		public void mouseClicked(java.awt.event.MouseEvent e) {
			// The row used is whatever table.getRow() reports inside showFuncRefDlg when the click
			// arrives.
			if (e.getButton() == java.awt.event.MouseEvent.BUTTON1)
				showFuncRefDlg();
		}
	}

	class TableKeyHander extends java.awt.event.KeyAdapter {
		public void keyPressed(java.awt.event.KeyEvent e) {
			// F12 gives the keyboard route to the same insertion as a left click.
			if (e.getKeyCode() == java.awt.event.KeyEvent.VK_F12)
				showFuncRefDlg();
		}
	}
}
