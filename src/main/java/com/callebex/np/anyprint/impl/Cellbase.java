package com.callebex.np.anyprint.impl;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.SwingConstants;

/**
 * A cell of a print plan: a box in its part (points, 72 a inch) and an expression. The expression
 * is a quoted text ("合计"), or text where each {NAME} stands for the current row's column NAME, or
 * else the parameter NAME ({PAGENO} and {PAGECOUNT} are the page number and count).
 */
public abstract class Cellbase {
	protected Rectangle rect = new Rectangle(0, 0, 80, TextCell.DEFAULT_HEIGHT);
	protected String expr = "";
	/** SwingConstants.LEFT, CENTER (0) or RIGHT, as the labels it is made from. */
	protected int align = SwingConstants.LEFT;
	protected boolean bold = false;

	public Rectangle getRect() {
		return rect;
	}

	public void setRect(Rectangle rect) {
		this.rect = rect;
	}

	public String getExpr() {
		return expr;
	}

	public void setExpr(String expr) {
		this.expr = expr == null ? "" : expr;
	}

	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	/** The kind written in the plan file. */
	public abstract String getKind();

	/** The text the cell shows for the row (-1: no row). */
	public String getText(Parts parts, int row) {
		String e = expr.trim();
		if (e.length() >= 2 && e.startsWith("\"") && e.endsWith("\"") && e.indexOf('{') < 0)
			return e.substring(1, e.length() - 1);
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		while (pos < e.length()) {
			int s = e.indexOf('{', pos);
			int t = s < 0 ? -1 : e.indexOf('}', s);
			if (s < 0 || t < 0) {
				sb.append(e.substring(pos));
				break;
			}
			sb.append(e.substring(pos, s));
			sb.append(parts.getValue(e.substring(s + 1, t), row));
			pos = t + 1;
		}
		String r = sb.toString();
		if (r.length() >= 2 && r.startsWith("\"") && r.endsWith("\""))
			r = r.substring(1, r.length() - 1);
		return r;
	}

	/** Draws the cell's text into its box moved down by dy. */
	public void paint(Graphics2D g, Parts parts, int row, int dy, boolean frame) {
		Rectangle r = new Rectangle(rect.x, rect.y + dy, rect.width, rect.height);
		if (frame)
			g.drawRect(r.x, r.y, r.width, r.height);
		String text = getText(parts, row);
		if (text.length() == 0)
			return;
		Font old = g.getFont();
		if (bold)
			g.setFont(old.deriveFont(Font.BOLD));
		FontMetrics fm = g.getFontMetrics();
		int tw = fm.stringWidth(text);
		int x = r.x + 2;
		if (align == SwingConstants.CENTER)
			x = r.x + (r.width - tw) / 2;
		else if (align == SwingConstants.RIGHT || align == SwingConstants.TRAILING)
			x = r.x + r.width - tw - 2;
		int y = r.y + (r.height + fm.getAscent() - fm.getDescent()) / 2;
		java.awt.Shape clip = g.getClip();
		g.clipRect(r.x, r.y, r.width + 1, r.height + 1);
		g.drawString(text, x, y);
		g.setClip(clip);
		g.setFont(old);
	}
}
