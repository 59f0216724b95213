package com.callebex.np.gui.control;

import java.math.BigDecimal;

import javax.swing.SwingConstants;

/**
 * 数字输入框 with a number of decimals: the value is a plain decimal string; grouping commas typed
 * or shown are left out of it.
 */
public class CNumberTextField extends CFormatTextField {
	private static final long serialVersionUID = 1L;

	private int decimals;

	public CNumberTextField(int decimals) {
		super();
		this.decimals = decimals;
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public int getDecimals() {
		return decimals;
	}

	public String getValue() {
		String v = getText().replace(",", "").trim();
		if (v.length() == 0) {
			return "";
		}
		try {
			BigDecimal d = new BigDecimal(v);
			if (decimals > 0 && d.scale() > decimals) {
				d = d.setScale(decimals, BigDecimal.ROUND_HALF_UP);
			}
			return d.toPlainString();
		} catch (NumberFormatException e) {
			return v;
		}
	}
}
