/*
 * Shows a card edit page in a dialog with only a close button and a fixed preferred size of 900 by
 * 710. After the base init, it configures the page's CardEditController from the use status and
 * binds it to the card id.
 */
package com.callebex.tfn.fa.gdzc;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;

public class CardEditDlg extends VisiablepageDlg {
	private static final long serialVersionUID = 1L;

	String usestatus = null;
	String cardid = null;

	public CardEditDlg(Pagedefine page, String title, String usestatus,
			String cardid, boolean istoolbar) throws HeadlessException {
		super(page, title, true);

		this.usestatus = usestatus;
		this.cardid = cardid;
	}

	CardEditController controller = null;
	
	
	@Override
	protected void onAfterInit() {
		super.onAfterInit();
		
		CardEditController controller = (CardEditController) page.getSplitpane()
		.getCompmanager().getSmartcontroller();
		
		// usestatus must be non-null. A value of "0" selects the longer list, which adds opening
		// columns such as alreadyvalue, monthcount and estimatevalue.
		controller.setNotempty(usestatus.equals("0"));

		// Runs after setNotempty so it sees the list just chosen; the card's data is loaded only
		// after that.
		controller.setNotemptyText();
		
		controller.onBindData(cardid);
	}

	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();

		AbstractAction cancel = new AbstractAction("关闭") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		};
		// Registered as the default cancel action as well as the button's action, so both paths
		// call onCancel.
		this.setDefaultCancelAction(cancel);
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

	public Dimension getPreferredSize() {
		return new Dimension(900, 710);
	}
}
