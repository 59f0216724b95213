package com.callebex.np.gui.uimanager;

import java.awt.Color;
import java.util.HashMap;

import com.callebex.np.gui.skin.SkinFactory;

/** The colours the tables and edit fields are drawn with. */
public class UIProperties {
	private static UIProperties instance = new UIProperties();
	private HashMap<String, Color> colors = new HashMap<String, Color>();

	public static UIProperties getInstance() {
		return instance;
	}

	private UIProperties() {
		colors.put("table.grid.color", SkinFactory.getDefault().getColor("table.grid.color"));
		colors.put("table.cell.selected.background", new Color(184, 207, 229));
	}

	/** The colour of the key, or null when there is none. */
	public Color getColor(String key) {
		return colors.get(key);
	}
}
