package com.callebex.tpexp.tpclient.freepage;

import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The toolbar of a page: one button for each toolbar item of the page file.
 */
public class DesignableToolbar extends JToolBar {
	protected ISpCompmanager compmgr;

	public DesignableToolbar(ISpCompmanager compmgr) {
		this.compmgr = compmgr;
		setFloatable(false);
	}

	/**
	 * Rebuilds the buttons from the page's toolbar items.
	 */
	public void recreate() {
		removeAll();
		if (compmgr instanceof SpcompManager) {
			final SpcompManager mgr = (SpcompManager) compmgr;
			for (final String[] item : mgr.getToolbaritems()) {
				JButton btn = new JButton(new AbstractAction(item[0]) {
					public void actionPerformed(ActionEvent e) {
						mgr.onToolbarcommand(item[0], item[1]);
					}
				});
				btn.setName(item[0]);
				btn.setFocusable(false);
				add(btn);
			}
		}
		revalidate();
		repaint();
	}
}
