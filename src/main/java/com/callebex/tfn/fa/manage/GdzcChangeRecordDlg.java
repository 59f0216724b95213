/*
 * A modal dialog that shows the change records for one card. The constructor hands the page to the
 * superclass and stores the card id. After the superclass finishes initializing, onAfterInit takes
 * the page's split-pane controller and binds the card id to it. The button panel holds a single
 * close button.
 */
package com.callebex.tfn.fa.manage;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tfn.fa.changed.ChangedRecordController;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;

import org.apache.log4j.Category;

public class GdzcChangeRecordDlg extends VisiablepageDlg
{
	private static final long serialVersionUID = 1L;
	/**
	 * Not used anywhere in this class.
	 */
	Category logger = Category.getInstance(GdzcChangeRecordDlg.class);
	String cardid = "";
	
	public GdzcChangeRecordDlg(Pagedefine page,String cardid) throws HeadlessException
	{
		super(page,true);
		this.cardid = cardid;
	}

	@Override
	protected void onAfterInit(){
		super.onAfterInit();
		// The cast assumes that the page's smart controller is a ChangedRecordController, and it
		// throws ClassCastException for any other type.
		ChangedRecordController controller = (ChangedRecordController) (page.getSplitpane().getCompmanager()
		.getSmartcontroller());
		// cardid is never null when it comes from the constructor. It may still be an empty string
		// if the caller passed one.
		controller.onBindChangedRecord(cardid);
	}
	ISppaneComponent comp = null;
	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();

		final AbstractAction cancel = new AbstractAction("\u5173\u95ed") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		};
		
		// The same action is registered as the default cancel action and used for the only button,
		// so both routes call onCancel.
		this.setDefaultCancelAction(cancel);

		JideButton btncancel = new JideButton(cancel);
		bp.addButton(btncancel);
		btncancel.setName("CANCEL");

		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		return bp;
	}

}
