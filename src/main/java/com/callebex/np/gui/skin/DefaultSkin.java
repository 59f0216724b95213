/*
 * Supplies the default skin's colours from a fixed table filled in the constructor. Its icons and
 * images are loaded from the classpath beside this class on first request and cached by name in
 * per-instance maps. A missing or unreadable resource is cached as null, so it is looked up only
 * once.
 */
package com.callebex.np.gui.skin;

import java.awt.Color;
import java.awt.Image;
import java.util.HashMap;

import javax.swing.Icon;

import com.callebex.np.gui.util.ImageUtil;

/** The default skin: its icons and images lie beside this class in defaultskin/icons and defaultskin/images. */
public class DefaultSkin extends SkinFactory {
	/**
	 * Holds only the three keys put in the constructor; getColor gives null for any other key.
	 */
	private HashMap<String, Color> colors = new HashMap<String, Color>();
	private HashMap<String, Icon> icons = new HashMap<String, Icon>();
	private HashMap<String, Image> images = new HashMap<String, Image>();

	public DefaultSkin() {
		colors.put("designablepanel.background", new Color(236, 243, 250));
		colors.put("search.font.color", new Color(21, 66, 139));
		colors.put("table.grid.color", new Color(180, 196, 214));
	}

	public Color getColor(String key) {
		return colors.get(key);
	}

	/**
	 * Synchronized so that concurrent callers neither load the same icon twice nor change the
	 * HashMap at once.
	 */
	public synchronized Icon getIcon(String name) {
		// Tests containsKey rather than a null get(), because ImageUtil gives null for a missing
		// file and that null stays cached as the answer.
		if (!icons.containsKey(name))
			icons.put(name, ImageUtil.getIcon(DefaultSkin.class, "defaultskin/icons/" + name));
		return icons.get(name);
	}

	public synchronized Image getImage(String name) {
		if (!images.containsKey(name))
			images.put(name, ImageUtil.getImage(DefaultSkin.class, "defaultskin/images/" + name));
		return images.get(name);
	}
}
