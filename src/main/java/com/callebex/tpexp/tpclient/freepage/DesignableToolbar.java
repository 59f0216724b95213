package com.callebex.tpexp.tpclient.freepage;

import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The toolbar of a page: one button for each toolbar item of the page file, then one
 * (命令:发送请求) for each key of a component's getHanldeMap() the page file does not list; such a
 * button names the component in the method's place, so it goes to the component and no method.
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
			SpcompManager mgr = (SpcompManager) compmgr;
			Vector<String> titles = new Vector<String>();
			for (String[] item : mgr.getToolbaritems()) {
				addButton(mgr, item[0], item[1]);
				titles.add(item[0]);
			}
			for (ISppaneComponent comp : mgr.getComps()) {
				if (comp.getHanldeMap() == null)
					continue;
				for (String key : comp.getHanldeMap().keySet()) {
					if (!titles.contains(key)) {
						addButton(mgr, key, "命令:发送请求#" + comp.getCompname());
						titles.add(key);
					}
				}
			}
		}
		revalidate();
		repaint();
	}

	protected void addButton(final SpcompManager mgr, final String title, final String command) {
		JButton btn = new JButton(new AbstractAction(title) {
			public void actionPerformed(ActionEvent e) {
				mgr.onToolbarcommand(title, command);
			}
		});
		btn.setName(title);
		btn.setFocusable(false);
		add(btn);
	}
}
