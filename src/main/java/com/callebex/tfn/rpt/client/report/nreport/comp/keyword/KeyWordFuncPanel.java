/*
 * Builds and reads a KEYWORD formula for the first selected report cell. center() builds a one-row
 * form backed by MyDBModel, whose name column offers the report's keywords. onOk writes the chosen
 * name into the cell as a formula, and bind() parses a formula already in the cell back into that
 * form. Both cast the inherited center field to DlgPanel, so they expect it to hold the panel that
 * center() returns.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.keyword;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.rpt.client.report.editor.DlgPanel;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;
import com.callebex.tfn.rpt.client.report.nreport.comp.FunctionHelpDlg;
import com.callebex.tfn.rpt.client.report.nreport.comp.FunctionPanel;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;

public class KeyWordFuncPanel extends FunctionPanel {

	public KeyWordFuncPanel(FunctionHelpDlg popup) {
		super(popup);
		setDesc("关键字函数:\n该公式取1个参数，关键字名称。取数对应表页设置的关键字的值。");
	}

	/**
	 * The anonymous DlgPanel swaps in MyDBModel as its data model, so the form shows a single name
	 * field listing the keywords. The label with the formula pattern is added before dbmodel2form
	 * fills the form.
	 */
	protected Component center() {
		DlgPanel dp = new DlgPanel("KeyWordFuncPanel") {
			private static final long serialVersionUID = 1L;

			@Override
			protected DBTableModel createDbmodel() {
				return new MyDBModel();
			}
		};
		dp.init();
		JLabel lable = new JLabel("函数表达式:KEYWORD(\"\")");
		lable.setName("label");
		dp.add(lable);
		dp.dbmodel2form();
		return dp;
	}

	/**
	 * Focus listener tied to one column's display info. When its component gains focus, it shows
	 * that column's hint through showTips.
	 */
	class FocusHander implements FocusListener {

		DBColumnDisplayInfo info;

		public FocusHander(DBColumnDisplayInfo info) {
			this.info = info;
		}

		@Override
		public void focusGained(FocusEvent e) {
			showTips(info);

		}

		@Override
		public void focusLost(FocusEvent e) {

		}

	}

	@Override
	protected void onOk() {
		DlgPanel dp = (DlgPanel) center;
		dp.form2dbmodel();
		DBTableModel dm = dp.getDbmodel();
		// The name is inserted exactly as it is stored, with no quotes added. For example, year
		// becomes =KEYWORD(year), and bind reads that back as year because it strips quotes
		// anyway.
		String name = dm.getItemValue(0, "name");

		ClientContext.getReport().getFirstSelectedCell()
				.setValue("=KEYWORD(" + name + ")");
		super.onOk();
		// The view is refreshed after the cell value changes so that the new formula appears.
		ClientContext.getDesigner().updateview();
	}

	/**
	 * Reads the selected cell back into the form. =KEYWORD("year") becomes year, and only the text
	 * before the first comma is kept. A cell holding no KEYWORD formula leaves the form unchanged.
	 */
	public void bind() {
		String v = ClientContext.getReport().getFirstSelectedCell().getValue();
		if (v.startsWith("=KEYWORD(")) {
			v = v.replace("=KEYWORD(", "");
			// This removes every closing parenthesis and every double quote, not just the outer
			// ones.
			v = v.replace(")", "");
			v = v.replaceAll("\"", "");
			DlgPanel dp = (DlgPanel) center;
			DBTableModel dm = dp.getDbmodel();
			String[] args = v.split(",");
			if (args.length > 0) {
				dm.setItemValue(0, "name", args[0]);
			}
			dp.dbmodel2form();
		}
	}

	/**
	 * Looks up the focused column's name in a small name-to-tip table. Only the name column has a
	 * tip, so focus on any other column leaves the hint unchanged.
	 */
	public void showTips(DBColumnDisplayInfo info) {
		String[] colnames = { "name" };
		String[] tooltips = { "关键字的名称" };
		for (int i = 0; i < colnames.length; i++) {
			String colname = colnames[i];
			if (colname.equals(info.getColname())) {
				super.setHits(tooltips[i]);
				break;
			}
		}
	}

}
