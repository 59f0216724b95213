/*
 * Modal dialog that shows a page with the yearly budget table for one account row. The caller
 * passes the account model and row index. onAfterInit wraps them in a BudgetInfo, gives it to the
 * page's YBudgetComp and initialises that component before the base class runs. The button panel
 * has only a close button, which is also set as the default cancel action.
 */
package com.callebex.tfn.gl.client.account;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tfn.gl.client.budget.BudgetInfo;
import com.callebex.tfn.gl.client.budget.YBudgetComp;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;

import org.apache.log4j.Category;

public class BudgetDlg extends VisiablepageDlg {
	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(BudgetDlg.class);
	DBTableModel accdm = null;
	int row = -1;

	public BudgetDlg(Pagedefine page, DBTableModel srcdm, int row) throws HeadlessException {
		super(page, true);
		this.accdm = srcdm;
		this.row = row;
	}

	@Override
	protected void onAfterInit() {
		// The page must contain a YBudgetComp named 总账.科目预算.年预算_table, or the cast fails.
		YBudgetComp comp = (YBudgetComp) page.getComp("总账.科目预算.年预算_table");
		BudgetInfo budgetinfo = new BudgetInfo(accdm, row);
		comp.setInfo(budgetinfo);
		comp.init();
		super.onAfterInit();
	}

	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();

		AbstractAction cancel = new AbstractAction("关闭") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}

		};
		setDefaultCancelAction(cancel);
		JideButton btncancel = new JideButton(cancel);
		bp.addButton(btncancel);
		btncancel.setName("CANCEL");

		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return bp;
	}

	@Override
	protected void onCancel() {
		super.onCancel();
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(1000, 750);
	}

}
