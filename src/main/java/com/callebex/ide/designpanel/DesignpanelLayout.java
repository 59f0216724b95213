package com.callebex.ide.designpanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.HashSet;

/**
 * Puts every component of a DesignablePanel at its design rectangle and hides the hidden ones. When
 * the panel's layout scales, a panel wider than its design size stretches the x positions, and the
 * widths of the components that are not fixed, by the same ratio.
 */
public class DesignpanelLayout implements LayoutManager {
	protected String prefix;
	protected DesignablePanel dpanel;
	/** Components this layout has hidden, so that only these are shown again. */
	private HashSet<Component> hiddenbylayout = new HashSet<Component>();

	public DesignpanelLayout(String prefix, DesignablePanel dpanel) {
		this.prefix = prefix;
		this.dpanel = dpanel;
	}

	public void layoutContainer(Container parent) {
		double v = 1;
		Dimension design = dpanel.getPreferredSize();
		if (dpanel.isScale() && design.width > 0 && parent.getWidth() > design.width) {
			v = parent.getWidth() / (double) design.width;
		}
		Enumeration<Compinfo> en = dpanel.getCompinfos();
		while (en.hasMoreElements()) {
			Compinfo info = en.nextElement();
			Component comp = info.realcomp;
			if (comp == null) {
				continue;
			}
			if (info.hidden) {
				if (comp.isVisible()) {
					comp.setVisible(false);
					hiddenbylayout.add(comp);
				}
				continue;
			}
			if (hiddenbylayout.remove(comp)) {
				comp.setVisible(true);
			}
			Rectangle r = info.rect;
			if (r == null) {
				continue;
			}
			int width = dpanel.isFix(info.compname) ? r.width : (int) (r.width * v);
			comp.setBounds((int) (r.x * v), r.y, width, r.height);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return dpanel.getPreferredSize();
	}

	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}
}
