/*
 * A focused, editable field paints as normal text. Otherwise the field draws thirteen equal cells
 * itself and places the value's digits in them from the right, leaving the cells empty for zero or
 * for text that is not a plain number.
 */
package com.callebex.np.gui.editcomp;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;

import com.callebex.np.gui.control.CNumberTextField;
import com.callebex.np.utils.DecimalHelper;

/**
 * The voucher money field with digit lines: out of editing (or when only displaying) the amount is
 * drawn one digit a cell, right to left from the last decimal, with a red line before the decimals
 * and negative amounts in red.
 */
public class TGridMoneyField extends CNumberTextField {
	private static final long serialVersionUID = 1L;

	MoneyKeyhandler keyhandler = new MoneyKeyhandler(this);
	boolean displayonly = false;
	int decimals;
	static final int CELLCOUNT = 13;

	public TGridMoneyField(int decimals) {
		super(decimals);
		this.decimals = decimals;
		addKeyListener(keyhandler);
	}

	public void setBalancelistener(TGridmoneybalanceListener l) {
		keyhandler.balancelistener = l;
	}

	public void setDisplayonly(boolean displayonly) {
		this.displayonly = displayonly;
		setEditable(!displayonly);
	}

	public void setUseroundborder(boolean useroundborder) {
		if (!useroundborder)
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	}

	protected void paintComponent(Graphics g) {
		if (!displayonly && hasFocus()) {
			super.paintComponent(g);
			return;
		}
		Insets in = getInsets();
		int w = getWidth() - in.left - in.right;
		int h = getHeight() - in.top - in.bottom;
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		float cellw = (float) w / CELLCOUNT;
		for (int i = 1; i < CELLCOUNT; i++) {
			int x = in.left + Math.round(i * cellw);
			// The red line is boundary CELLCOUNT - decimals, so with 2 decimals it is drawn at the
			// left edge of cell 11, before the last two cells.
			g.setColor(i == CELLCOUNT - decimals ? Color.RED : new Color(200, 210, 225));
			g.drawLine(x, in.top, x, in.top + h - 1);
		}
		String value = getValue();
		// Only plain decimals pass the pattern, so text with an exponent or grouping commas draws
		// no digits.
		if (!value.matches("-?[0-9]*\\.?[0-9]+") || DecimalHelper.comparaDecimal(value, "0") == 0)
			return;
		boolean negative = value.startsWith("-");
		// The point is removed so the digits line up with the cells; a negative amount shows its
		// sign by the red colour, not by a minus.
		String digits = DecimalHelper.format(negative ? value.substring(1) : value, decimals).replace(".", "");
		g.setColor(negative ? Color.RED : getForeground());
		int ascent = g.getFontMetrics().getAscent();
		int y = in.top + (h + ascent) / 2 - 2;
		// Digits go from the last cell leftwards, so "12340" fills cells 8 to 12; any digits past
		// thirteen are not drawn.
		for (int i = 0; i < digits.length() && i < CELLCOUNT; i++) {
			String d = String.valueOf(digits.charAt(digits.length() - 1 - i));
			int cell = CELLCOUNT - 1 - i;
			int x = in.left + Math.round(cell * cellw) + Math.round((cellw - g.getFontMetrics().stringWidth(d)) / 2);
			g.drawString(d, x, y);
		}
	}
}
