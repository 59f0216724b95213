package com.callebex.ide.dialog;

import javax.swing.ImageIcon;

/** The dialogs' banner: a BannerPanel whose look (texture, colours, font) the caller sets. */
public class MyBannerPanel extends BannerPanel {
	private static final long serialVersionUID = 1L;

	public MyBannerPanel(String title, String subtitle, ImageIcon icon) {
		super(title, subtitle, icon);
	}
}
