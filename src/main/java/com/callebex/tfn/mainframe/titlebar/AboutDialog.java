/*
 * Shows a modal "about" dialog over the main application frame. The dialog displays three texts
 * taken by key from the product's about map, drawn over a skin background image. Of the
 * StandardDialog factory callbacks, only the content panel returns a component; the banner and
 * button panels are null. pack centres the dialog after sizing it.
 */
package com.callebex.tfn.mainframe.titlebar;

import com.callebex.auth.client.enginer.Products;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.mainframe.TPMainframe;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.HeadlessException;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.log4j.Category;

public class AboutDialog extends StandardDialog {
	private DesignablePanel panel;

	Category logger = Category.getInstance(AboutDialog.class);

	/**
	 * Closing disposes the dialog instead of hiding it, so each showing needs a new instance.
	 */
	public AboutDialog() throws HeadlessException {
		super(TPMainframe.tpframe, "关于", true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public JComponent createBannerPanel() {
		return null;
	}

	public JComponent createContentPanel() {
		// A new content panel is built on every call and kept in panel.
		panel = new aboutpanel();
		return panel;
	}

	public ButtonPanel createButtonPanel() {
		return null;
	}

	public void pack() {
		super.pack();
		// Centring runs after super.pack so it uses the final packed size.
		localCenter();
	}

	class aboutpanel extends DesignablePanel {
		public aboutpanel() {
			super("aboutpanel");
			// Non-opaque, so super.paint does not fill a background over the image drawn first in
			// paint.
			setOpaque(false);
			JLabel lable1 = new JLabel();
			lable1.setText(Products.getInstance().getAboutmap().get(
					"version"));
			lable1.setName("lablefor");
			lable1.setForeground(Color.WHITE);
			lable1.setFont(new Font("宋体", Font.BOLD, 14));
			JLabel lable2 = new JLabel();
			lable2.setText(Products.getInstance().getAboutmap().get(
					"forpc"));
			lable2.setName("lablever");
			lable2.setForeground(Color.WHITE);
			lable2.setFont(new Font("宋体", Font.BOLD, 14));
			JLabel lable3 = new JLabel();
			lable3.setText(Products.getInstance().getAboutmap().get(
					"comright"));
			lable3.setName("lableown");
			lable3.setForeground(Color.WHITE);
			lable3.setFont(new Font("宋体", Font.BOLD, 14));
			add(lable1);
			add(lable2);
			add(lable3);

		}

		public void paint(Graphics g) {
			// The image is drawn first, and super.paint then draws the labels on top of it.
			g.drawImage(SkinFactory.getDefault().getImage("about.png"), 0, 0,
					this);
			super.paint(g);
		}
		public Dimension getPreferredSize(){
			// Matches the dialog's own fixed 550x320 size.
			return new Dimension(550,320);
		}
	}

	public Dimension getPreferredSize() {
		return new Dimension(550, 320);
	}

	public static void main(String[] args) {
		// Debug and develop flags are set before the dialog is built so they are in effect during
		// construction.
		DefaultNPParam.debug = 1;
		DefaultNPParam.develop = 1;

		AboutDialog cdd = new AboutDialog();
		cdd.pack();
		cdd.setVisible(true);

	}
}
