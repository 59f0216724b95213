/*
 * Hands the title, subtitle and icon straight to the JIDE banner; MyBannerPanel builds on it.
 */
package com.callebex.ide.dialog;

import javax.swing.ImageIcon;

/** JIDE's BannerPanel. */
public class BannerPanel extends com.jidesoft.dialog.BannerPanel {

	public BannerPanel(String title, String subtitle, ImageIcon icon) {
		super(title, subtitle, icon);
	}
}
