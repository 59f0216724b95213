/*
 * Dialog that shows one row of a caller's table model inside a named component of a page. The
 * constructor keeps the source model, the row index and the component name. onAfterInit copies
 * that row into row 0 of the component's model before the base initialisation finishes. The button
 * panel offers only a close action, which calls onCancel.
 */
package com.callebex.tfn.gl.client.book.multiple;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;

/**
 * 本窗口负责：
 * 把源数据行装载到页面元件中显示
 */
public class MultiplebaseDlg extends VisiablepageDlg{

	DBTableModel srcdm = null;
	int row = -1;
	String compname = null;
	
	public MultiplebaseDlg(Pagedefine page, DBTableModel srcdm, int row, String compname)
			throws HeadlessException {
		super(page, true);
		this.srcdm = srcdm;
		this.row = row;
		this.compname = compname;
	}

	@Override
	protected void onAfterInit() {
		//主体看成是卡片
		ISppaneComponent comp = page.getComp(compname);
		// The source row is copied into row 0 of the page component; MultipleTableComp reads the
		// stored row back from the server after the dialog returns.
		comp.getDbmodel().bindDbmodel(srcdm, row, 0);
		comp.dataChanged();
		super.onAfterInit();
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(800,600);
	}

	@Override
	public ButtonPanel createButtonPanel() {
	  ButtonPanel bp = new ButtonPanel();
	  AbstractAction cancel = new AbstractAction("关闭") {
		  private static final long serialVersionUID = 1L;
		  public void actionPerformed(ActionEvent e) { onCancel(); }
	  };
	    // The close action is also registered as the dialog's default cancel action.
	    setDefaultCancelAction(cancel);
	    JideButton btncancel = new JideButton(cancel);
	    bp.addButton(btncancel);
	    btncancel.setName("CANCEL");
	    bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	    return bp;
	}

	
}
