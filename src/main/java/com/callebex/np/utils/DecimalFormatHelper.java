package com.callebex.np.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Decimal formats with a fixed '.' and ',' whatever the machine's locale, rounding half up. */
public class DecimalFormatHelper {

	public static DecimalFormat create(String pattern) {
		DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df;
	}
}
