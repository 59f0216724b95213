/*
 * A panel holding one fixed label, used as the area where authorization pages are shown.
 */
package com.callebex.auth.client.authmanage.authdialog;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 用来显示授权页面的Panel
 */
public class FlashPanel extends JPanel {
	private static final long serialVersionUID = 2254345898176872962L;
	public FlashPanel() {
		this.add(new JLabel("授权面板"));
	}

}
