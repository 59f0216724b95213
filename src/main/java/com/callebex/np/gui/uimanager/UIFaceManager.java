package com.callebex.np.gui.uimanager;

import javax.swing.UIManager;

import org.apache.log4j.Category;

/** Sets the program's look: the cross-platform look and feel, plain fonts, the skin's grid colour. */
public class UIFaceManager {
	static Category logger = Category.getInstance(UIFaceManager.class);

	public static void installFace() {
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			// The JIDE components (tabbed panes, split panes, buttons) need JIDE's defaults on top of it.
			com.jidesoft.plaf.LookAndFeelFactory.installJideExtension();
		} catch (Exception e) {
			logger.error("error", e);
		}
		UIManager.put("Table.gridColor", UIProperties.getInstance().getColor("table.grid.color"));
	}
}
