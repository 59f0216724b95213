/*
 * Replaces the tab-area background and the selected tab's background with images stretched to the
 * painted rectangle. Each method falls back to the base painting when its image is null.
 */
package com.callebex.tfn.mainframe.maintabberbar;

import com.callebex.ide.plaf.basic.BasicJideTabbedPaneUI;
import com.callebex.tfn.mainframe.help.ImageMap;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * 主标签栏的外观：标签区铺 miantab_lan 图片，选中的标签画 miantab_x 图片；图片缺少时按缺省外观画。
 */
public class MainTabbedpaneUI extends BasicJideTabbedPaneUI {
	/**
	 * Both images are loaded once, when this UI object is created. An image that is missing then
	 * stays null for the lifetime of the object.
	 */
	BufferedImage barimage = ImageMap.getInstance().getImage(ImageMap.miantab_lan_path);
	BufferedImage selectedimage = ImageMap.getInstance().getImage(ImageMap.miantab_x_path);

	protected void paintTabAreaBackground(Graphics g, Rectangle rect, int tabPlacement) {
		if (barimage == null) {
			super.paintTabAreaBackground(g, rect, tabPlacement);
			return;
		}
		g.drawImage(barimage, rect.x, rect.y, rect.width, rect.height, null);
	}

	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w,
			int h, boolean isSelected) {
		// Unselected tabs always use the base painting.
		if (!isSelected || selectedimage == null) {
			super.paintTabBackground(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
			return;
		}
		g.drawImage(selectedimage, x, y, w, h, null);
	}
}
