/*
 * Reads and writes a date field as yyyy-MM-dd text, cutting longer values to their first ten
 * characters.
 */
package com.callebex.np.gui.control;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期输入框: the value is a date yyyy-MM-dd; text that is no date gives "".
 */
public class CDateTextField extends CFormatTextField {
	private static final long serialVersionUID = 1L;

	public CDateTextField() {
		super();
	}

	public String getValue() {
		String t = getText().trim();
		if (t.length() == 0) {
			return "";
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// Strict parsing rejects a day or month out of range instead of rolling it over.
		f.setLenient(false);
		try {
			// Only the first ten characters are parsed, so a time part is dropped; reformatting
			// writes month and day with two digits.
			return f.format(f.parse(t.length() > 10 ? t.substring(0, 10) : t));
		} catch (ParseException e) {
			return "";
		}
	}

	public void setValue(Object value) {
		String v = value == null ? "" : value.toString();
		super.setValue(v.length() > 10 ? v.substring(0, 10) : v);
	}
}
