package com.callebex.np.gui.skin;

import java.awt.Color;
import java.awt.Image;

import javax.swing.Icon;

/** The program's skin: the colours, icons and images the screens ask for by name. */
public abstract class SkinFactory {
	private static SkinFactory defaultskin = null;

	public static synchronized SkinFactory getDefault() {
		if (defaultskin == null)
			defaultskin = new DefaultSkin();
		return defaultskin;
	}

	/** The colour of the key, or null when the skin has none. */
	public abstract Color getColor(String key);

	/** The icon of the name, or null when the skin has none. */
	public abstract Icon getIcon(String name);

	/** The image of the name (a BufferedImage), or null when the skin has none. */
	public abstract Image getImage(String name);
}
