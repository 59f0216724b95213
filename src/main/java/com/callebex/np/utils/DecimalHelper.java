package com.callebex.np.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Arithmetic on decimal strings, as the data models hold amounts and quantities. An empty or null
 * string counts as 0; results are rounded half up to the given scale.
 */
public class DecimalHelper {

	public static BigDecimal toDec(String s) {
		if (s == null || s.trim().length() == 0)
			return BigDecimal.ZERO;
		return new BigDecimal(s.trim());
	}

	public static String add(String a, String b, int scale) {
		return toDec(a).add(toDec(b)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	public static String sub(String a, String b, int scale) {
		return toDec(a).subtract(toDec(b)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	public static String multi(String a, String b, int scale) {
		return toDec(a).multiply(toDec(b)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/** Throws ArithmeticException when b is 0: callers test the divisor first. */
	public static String divide(String a, String b, int scale) {
		return toDec(a).divide(toDec(b), scale, RoundingMode.HALF_UP).toPlainString();
	}

	/** -1, 0 or 1 as a is less than, equal to or greater than b, whatever their scales. */
	public static int comparaDecimal(String a, String b) {
		return toDec(a).compareTo(toDec(b));
	}

	public static String format(String s, int scale) {
		return toDec(s).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/** The value with the opposite sign. */
	public static String toNego(String s) {
		return toDec(s).negate().toPlainString();
	}

	/** Drops the trailing zeros of the fraction: "12.500" gives "12.5", "12.00" gives "12". */
	public static String trimZero(String s) {
		BigDecimal d = toDec(s);
		if (d.signum() == 0)
			return "0";
		d = d.stripTrailingZeros();
		if (d.scale() < 0)
			d = d.setScale(0);
		return d.toPlainString();
	}

	/** A zero value gives an empty string (a blank cell), any other value stays as it is. */
	public static String removeZero(String s) {
		if (toDec(s).signum() == 0)
			return "";
		return s;
	}
}
