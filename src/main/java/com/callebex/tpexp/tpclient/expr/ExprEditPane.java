package com.callebex.tpexp.tpclient.expr;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ParamsetupbasePane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * 公式: an expression over the component's columns, as Exprcalcer evaluates it (column names,
 * numbers, 'text', + - * /, comparisons, and/or/not). A double click on a column inserts its name;
 * 确定 checks the expression's syntax on an empty row of the component's columns and sets the
 * parameter.
 */
public class ExprEditPane extends ParamsetupbasePane {
	private static final long serialVersionUID = 1L;
	protected JTextArea textarea;

	public ExprEditPane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		textarea = new JTextArea(param.getValue(), 4, 40);
		textarea.setLineWrap(true);
		final DBTableModel coldm = createDbmodel("colname", "列名", "title", "列标题");
		for (DBColumnDisplayInfo info : comp.getDbmodel().getDisplaycolumninfos())
			appendRow(coldm, info.getColname(), info.getTitle());
		final CEditableTable coltable = new CEditableTable(coldm);
		coltable.setReadonly(true);
		coltable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int row = coltable.getRow();
				if (e.getClickCount() == 2 && row >= 0) {
					textarea.replaceSelection(coldm.getItemValue(row, "colname"));
					textarea.requestFocus();
				}
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(new JButton(new AbstractAction("确定") {
			public void actionPerformed(ActionEvent e) {
				onConfirm();
			}
		}));
		add(buttons, BorderLayout.NORTH);
		add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(textarea), new JScrollPane(coltable)),
				BorderLayout.CENTER);
	}

	/**
	 * An expression Exprcalcer cannot read is shown as an error and not set.
	 */
	protected void onConfirm() {
		String expr = textarea.getText().replace('\n', ' ').trim();
		if (expr.length() > 0) {
			Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
			for (DBColumnDisplayInfo info : comp.getDbmodel().getDisplaycolumninfos())
				cols.add(new DBColumnDisplayInfo(info.getColname(), info.getColtype(), info.getTitle()));
			DBTableModel dm = new DBTableModel(cols);
			dm.appendRow();
			try {
				new Exprcalcer(dm).calc(0, expr);
			} catch (ArithmeticException e) {
				// a division by the empty row's 0: the expression itself is readable
			} catch (Exception e) {
				ErrorManager.showError(e.getMessage());
				return;
			}
		}
		param.setValue(expr);
		onOk();
	}
}
