package com.callebex.np.gui.editcomp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/** The border of a form's edit field: one line under the field, in the given colour. */
public class TextfieldBorder extends AbstractBorder {
	Color color;

	public TextfieldBorder(Color color) {
		this.color = color;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color old = g.getColor();
		g.setColor(color == null ? Color.GRAY : color);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		g.setColor(old);
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(1, 2, 2, 2);
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(1, 2, 2, 2);
		return insets;
	}
}
