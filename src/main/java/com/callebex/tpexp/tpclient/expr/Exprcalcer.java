/*
 * Evaluates by recursive descent: each parse method handles one precedence level and calls the
 * next tighter one, from or, and, not, comparison, sum and product down to unary and operands, so
 * "1+2*3" gives 7 and "a=1 or b=2" compares before or-ing. Values pass between levels as
 * BigDecimal or String, converted by num, bool and text. Text, position and row live in fields
 * that calc resets, so one instance evaluates one expression at a time.
 */
package com.callebex.tpexp.tpclient.expr;

import com.callebex.np.gui.control.DBTableModel;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Evaluates an expression over a row of a model: numbers, 'text', column names (the row's
 * values), + - * /, comparisons (= <> != > < >= <=), and/or/not and parentheses. A condition
 * gives "1" or "0"; a number is given without trailing zeros.
 */
public class Exprcalcer {
	protected DBTableModel dbmodel;
	private String expr;
	private int pos;
	private int row;

	public Exprcalcer(DBTableModel dbmodel) {
		this.dbmodel = dbmodel;
	}

	public String calc(int row, String expr) throws Exception {
		this.row = row;
		this.expr = expr;
		this.pos = 0;
		Object v = parseOr();
		skip();
		// Input left after a whole expression, as in "1 2", is an error rather than ignored.
		if (pos < expr.length())
			throw new Exception("表达式错误:" + expr);
		return text(v);
	}

	private Object parseOr() throws Exception {
		Object v = parseAnd();
		while (word("or") || sym("||"))
			v = bool(v) | bool(parseAnd()) ? "1" : "0";
		return v;
	}

	private Object parseAnd() throws Exception {
		Object v = parseNot();
		while (word("and") || sym("&&"))
			v = bool(v) & bool(parseNot()) ? "1" : "0";
		return v;
	}

	private Object parseNot() throws Exception {
		if (word("not") || sym("!"))
			return bool(parseNot()) ? "0" : "1";
		return parseCompare();
	}

	private Object parseCompare() throws Exception {
		Object a = parseSum();
		// Two-character operators come first so ">=" is not read as ">" then "=".
		String[] ops = { ">=", "<=", "<>", "!=", "=", ">", "<" };
		for (String op : ops) {
			if (sym(op)) {
				int c = compare(a, parseSum());
				boolean r = op.equals(">=") ? c >= 0 : op.equals("<=") ? c <= 0 : op.equals("=") ? c == 0
						: op.equals(">") ? c > 0 : op.equals("<") ? c < 0 : c != 0;
				return r ? "1" : "0";
			}
		}
		return a;
	}

	private Object parseSum() throws Exception {
		Object v = parseProduct();
		while (true) {
			if (sym("+"))
				v = num(v).add(num(parseProduct()));
			else if (sym("-"))
				v = num(v).subtract(num(parseProduct()));
			else
				return v;
		}
	}

	private Object parseProduct() throws Exception {
		Object v = parseUnary();
		while (true) {
			if (sym("*"))
				v = num(v).multiply(num(parseUnary()));
			else if (sym("/"))
				v = num(v).divide(num(parseUnary()), MathContext.DECIMAL64);
			else
				return v;
		}
	}

	private Object parseUnary() throws Exception {
		if (sym("-"))
			return num(parseUnary()).negate();
		if (sym("(")) {
			Object v = parseOr();
			if (!sym(")"))
				throw new Exception("表达式缺少):" + expr);
			return v;
		}
		skip();
		if (pos >= expr.length())
			throw new Exception("表达式不完整:" + expr);
		char c = expr.charAt(pos);
		if (c == '\'') {
			int end = expr.indexOf('\'', pos + 1);
			if (end < 0)
				throw new Exception("表达式缺少':" + expr);
			String s = expr.substring(pos + 1, end);
			pos = end + 1;
			return s;
		}
		int start = pos;
		if (Character.isDigit(c) || c == '.') {
			while (pos < expr.length() && (Character.isDigit(expr.charAt(pos)) || expr.charAt(pos) == '.'))
				pos++;
			return new BigDecimal(expr.substring(start, pos));
		}
		while (pos < expr.length() && (Character.isLetterOrDigit(expr.charAt(pos)) || expr.charAt(pos) == '_'))
			pos++;
		if (start == pos)
			throw new Exception("表达式错误:" + expr);
		// Any other run of letters, digits and "_" is a column name, read from the row; a null
		// value becomes "".
		String v = dbmodel.getItemValue(row, expr.substring(start, pos));
		return v == null ? "" : v;
	}

	private void skip() {
		while (pos < expr.length() && Character.isWhitespace(expr.charAt(pos)))
			pos++;
	}

	private boolean sym(String s) {
		skip();
		if (expr.startsWith(s, pos)) {
			pos += s.length();
			return true;
		}
		return false;
	}

	private boolean word(String w) {
		skip();
		int end = pos + w.length();
		// Case-insensitive, and the word must end there, so a column named "order" is not read as
		// "or".
		if (expr.regionMatches(true, pos, w, 0, w.length())
				&& (end >= expr.length() || !Character.isLetterOrDigit(expr.charAt(end)))) {
			pos = end;
			return true;
		}
		return false;
	}

	private static BigDecimal num(Object v) {
		if (v instanceof BigDecimal)
			return (BigDecimal) v;
		String s = v.toString().trim();
		// Empty text counts as zero, so an empty cell adds as 0; other non-numeric text throws
		// NumberFormatException.
		return s.length() == 0 ? BigDecimal.ZERO : new BigDecimal(s);
	}

	private static boolean bool(Object v) {
		String s = text(v);
		return s.length() > 0 && !s.equals("0");
	}

	/**
	 * Numbers compare by value, anything else as text.
	 */
	private static int compare(Object a, Object b) {
		try {
			// "10" and "9" compare as numbers, 10 > 9; when either side is not a number both
			// compare as text.
			return num(a).compareTo(num(b));
		} catch (NumberFormatException e) {
			return text(a).compareTo(text(b));
		}
	}

	private static String text(Object v) {
		if (v instanceof BigDecimal) {
			BigDecimal d = ((BigDecimal) v).stripTrailingZeros();
			// stripTrailingZeros turns 2.50 into 2.5 but 100 into 1E+2 (scale -2), which
			// setScale(0) turns back into 100.
			return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
		}
		return v == null ? "" : v.toString();
	}
}
