/*
 * Lays out a container's visible components in rows, each at its preferred size, with hgap between
 * components and vgap between rows. A component added with a CFormlineBreak constraint closes its
 * row. One routine both places components and measures them, so the preferred and minimum sizes
 * match what layoutContainer produces. The set of line-break components is the only state kept
 * between calls.
 */
package com.callebex.np.gui.control;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashSet;

/**
 * 表单布局: components are laid out left to right at their preferred sizes; a component added with
 * a CFormlineBreak constraint ends its line.
 */
public class CFormlayout implements LayoutManager2 {
	private int hgap;
	private int vgap;
	private HashSet<Component> linebreaks = new HashSet<Component>();

	public CFormlayout(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		// Any other constraint, or none, leaves the component flowing on its current row.
		if (constraints instanceof CFormlineBreak) {
			linebreaks.add(comp);
		}
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		linebreaks.remove(comp);
	}

	/**
	 * Lays the components out, or only measures when place is false.
	 */
	Dimension layout(Container parent, boolean place) {
		Insets in = parent.getInsets();
		int x = in.left + hgap;
		int y = in.top + vgap;
		int lineheight = 0;
		int width = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (!c.isVisible()) {
				continue;
			}
			Dimension d = c.getPreferredSize();
			if (place) {
				c.setBounds(x, y, d.width, d.height);
			}
			x += d.width + hgap;
			lineheight = Math.max(lineheight, d.height);
			width = Math.max(width, x);
			// The break is tested after placing, so the breaking component stays on its own row.
			// With hgap 5 and in.left 0, the next component starts at x 5.
			if (linebreaks.contains(c)) {
				x = in.left + hgap;
				y += lineheight + vgap;
				lineheight = 0;
			}
		}
		// width already ends with a trailing hgap, so only the right inset is added.
		return new Dimension(width + in.right, y + lineheight + vgap + in.bottom);
	}

	public void layoutContainer(Container parent) {
		layout(parent, true);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layout(parent, false);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layout(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0f;
	}

	public void invalidateLayout(Container target) {
	}
}
