/*
 * Paints a scroll bar that has zero-size arrow buttons. The track and the thumb are each drawn
 * from three images through paint3, which returns false when any of its images is missing, and the
 * caller then falls back to BasicScrollBarUI painting.
 */
package com.callebex.tfn.mainframe.center.tabright;

import com.callebex.tfn.mainframe.help.ImageMap;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * 右侧列表的竖直滚动条：没有箭头按钮，滑条和滑块各由上、中、下三段图片画成(scroll_ht_*、scroll_htk_*)；
 * 图片缺少时按缺省外观画。
 */
public class CustomScrollBarUI extends BasicScrollBarUI {
	/**
	 * Images are fetched from the shared ImageMap on every paint call.
	 */
	ImageMap images = ImageMap.getInstance();

	protected JButton createDecreaseButton(int orientation) {
		return createZeroButton();
	}

	protected JButton createIncreaseButton(int orientation) {
		return createZeroButton();
	}

	/**
	 * Zero preferred, minimum and maximum sizes keep the arrow buttons from taking up any length.
	 */
	private JButton createZeroButton() {
		JButton button = new JButton();
		Dimension zero = new Dimension(0, 0);
		button.setPreferredSize(zero);
		button.setMinimumSize(zero);
		button.setMaximumSize(zero);
		return button;
	}

	protected void paintTrack(Graphics g, JComponent c, Rectangle r) {
		if (!paint3(g, r, images.getImage(ImageMap.scroll_ht_s_path), images.getImage(ImageMap.scroll_ht_z_path),
				images.getImage(ImageMap.scroll_ht_x_path))) {
			super.paintTrack(g, c, r);
		}
	}

	protected void paintThumb(Graphics g, JComponent c, Rectangle r) {
		// Nothing is drawn for an empty thumb rectangle or a disabled scroll bar.
		if (r.isEmpty() || !scrollbar.isEnabled()) {
			return;
		}
		if (!paint3(g, r, images.getImage(ImageMap.scroll_htk_s_path), images.getImage(ImageMap.scroll_htk_z_path),
				images.getImage(ImageMap.scroll_htk_x_path))) {
			super.paintThumb(g, c, r);
		}
	}

	/**
	 * 上段、下段按原高度画在两端，中段拉伸填满中间
	 */
	private boolean paint3(Graphics g, Rectangle r, BufferedImage top, BufferedImage middle, BufferedImage bottom) {
		if (top == null || middle == null || bottom == null) {
			return false;
		}
		// The end caps are capped at half the height each. Example: height 100 with 8-pixel caps
		// gives a top of 8, a bottom of 8 and a stretched middle of 84. Height 30 with 20-pixel
		// caps gives 15 and 15, and the middle has height 0.
		int th = Math.min(top.getHeight(), r.height / 2);
		int bh = Math.min(bottom.getHeight(), r.height - th);
		draw(g, top, r.x, r.y, r.width, th);
		draw(g, middle, r.x, r.y + th, r.width, r.height - th - bh);
		draw(g, bottom, r.x, r.y + r.height - bh, r.width, bh);
		return true;
	}

	private void draw(Graphics g, Image image, int x, int y, int w, int h) {
		// Parts left with no height are skipped, as with the zero-height middle above.
		if (h > 0) {
			g.drawImage(image, x, y, w, h, null);
		}
	}
}
