/*
 * A Swing button that draws its action's name in white, centred over an image, and shows a second
 * image while pressed; border, background fill and focus ring are turned off, and it shows a hand
 * cursor.
 */
package com.callebex.auth.client.login.logincomponent;

import com.callebex.ide.icons.IconsFactory;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * 登录窗口的图片按钮：常态图片上写动作的名称，按下时换成按下的图片。图片在本类旁的 icons/ 下。
 */
public class LoginButton extends JButton {
	private static final long serialVersionUID = 1L;

	public LoginButton(Action action) {
		this(action, "login_n.png", "login_down.png");
	}

	public LoginButton(Action action, String normalimage, String downimage) {
		super(action);
		setIcon(IconsFactory.getImageIcon(LoginButton.class, "icons/" + normalimage));
		setPressedIcon(IconsFactory.getImageIcon(LoginButton.class, "icons/" + downimage));
		// Centring the text both ways over the icon makes the name sit on the image rather than
		// beside it.
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.CENTER);
		setForeground(Color.white);
		setBorderPainted(false);
		// Without this the look and feel paints its own background behind the image.
		setContentAreaFilled(false);
		setFocusPainted(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
