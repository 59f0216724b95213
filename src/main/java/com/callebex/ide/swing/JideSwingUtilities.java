package com.callebex.ide.swing;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/** JIDE's JideSwingUtilities, plus drawMultilineString: text wrapped inside a rectangle. */
public class JideSwingUtilities extends com.jidesoft.swing.JideSwingUtilities {

	/**
	 * Draws text wrapped at the width of bounds, gap pixels between lines, in c's foreground. bounds is given in
	 * c's parent's coordinates (its caller, a label UI's paint, hands c.getBounds()); g paints in c's own.
	 */
	public static void drawMultilineString(JComponent c, Graphics g, FontMetrics fm, Rectangle bounds, String text,
			int gap) {
		if (text == null)
			return;
		g.setColor(c.getForeground());
		bounds = new Rectangle(bounds.x - c.getX(), bounds.y - c.getY(), bounds.width, bounds.height);
		int y = bounds.y + fm.getAscent();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '\n' || (line.length() > 0 && fm.stringWidth(line.toString() + ch) > bounds.width)) {
				g.drawString(line.toString(), bounds.x, y);
				y += fm.getHeight() + gap;
				line.setLength(0);
				if (ch == '\n')
					continue;
			}
			line.append(ch);
		}
		if (line.length() > 0)
			g.drawString(line.toString(), bounds.x, y);
	}
}
