/*
 * Holds a cell's display settings as public fields and turns them into an AWT Font or a flat tag
 * string. toString writes each field as <name>value</name> inside a cellstyle wrapper. read,
 * reached through fromString, looks each tag up with value or intValue and passes the current
 * field as the default, so a missing or blank tag leaves the field unchanged and the output of
 * toString reads back to the same settings. Colors travel as packed ARGB ints and are rebuilt with
 * their alpha kept.
 */
package com.callebex.tfn.rpt.client.report.model;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;

/**
 * 单元格样式：字体、对齐、边框线、单元类型与数字格式、颜色。
 * toString 写出 &lt;cellstyle&gt;...&lt;/cellstyle&gt;，Cell.fromString 取出标签之间的内容交给 fromString。
 * fontStyle: 0 普通 1 加粗 2 斜体 3 下划线 4 粗斜体 5 粗下划线 6 斜下划线 7 粗斜下划线
 * textHorAlign: 0 左 1 中 2 右；textVerAlign: 0 居中 1 靠上 2 靠下
 * 边框线: 0 无线，其它值见 ReportUtils.getLineStyleStroke
 * celltype: 1 数值 2 字符 3 表样
 */
public class CellStyle {
	/**
	 * 数字格式的类型，ReportUtils.format 按这些名称处理零值
	 */
	public static String[] types = { "常规", "数值", "货币", "百分比", "科学计数" };
	/**
	 * 与 types 一一对应，每项是以冒号分隔的预置格式
	 */
	public static String[] numberFormats = {
			"",
			"0:0.00:#,##0:#,##0.00:#,##0.00;-#,##0.00:0.00;-0.00;\"\"",
			"\uffe5#,##0.00;-\uffe5#,##0.00:\uffe5#,##0;-\uffe5#,##0:$#,##0.00;-$#,##0.00",
			"0%:0.00%:#,##0.00%;-#,##0.00%",
			"0.00E+00:0.0E+0" };

	public String fontName = "宋体";
	public int fontSize = 12;
	public int fontStyle = 0;
	public int textHorAlign = 0;
	public int textVerAlign = 0;
	public int topLine = 0;
	public int bottomLine = 0;
	public int leftLine = 0;
	public int rightLine = 0;
	public int celltype = 1;
	public int dotNum = 2;
	public boolean isComma = false;
	public boolean isPercent = false;
	public boolean isSymbol = false;
	public String type = "常规";
	public String numberFormat = "";
	/**
	 * 负数用红色显示
	 */
	public boolean red = false;
	/**
	 * A null color writes no tag in toString, and read then keeps the default, so a null
	 * background reads back as white.
	 */
	public Color backgroundColor = Color.white;
	public Color frontColor = Color.black;

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public int getTextHorAlign() {
		return textHorAlign;
	}

	public void setTextHorAlign(int textHorAlign) {
		this.textHorAlign = textHorAlign;
	}

	public int getTextVerAlign() {
		return textVerAlign;
	}

	public void setTextVerAlign(int textVerAlign) {
		this.textVerAlign = textVerAlign;
	}

	public int getTopLine() {
		return topLine;
	}

	public int getBottomLine() {
		return bottomLine;
	}

	public int getLeftLine() {
		return leftLine;
	}

	public int getRightLine() {
		return rightLine;
	}

	public int getCelltype() {
		return celltype;
	}

	public int getDotNum() {
		return dotNum;
	}

	public boolean isComma() {
		return isComma;
	}

	public void setComma(boolean isComma) {
		this.isComma = isComma;
	}

	public boolean isPercent() {
		return isPercent;
	}

	public void setPercent(boolean isPercent) {
		this.isPercent = isPercent;
	}

	public boolean isSymbol() {
		return isSymbol;
	}

	public void setSymbol(boolean isSymbol) {
		this.isSymbol = isSymbol;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public Color getFrontColor() {
		return frontColor;
	}

	/**
	 * 按 fontStyle 的编码生成字体，3 及 5-7 带下划线
	 */
	public Font getFont() {
		// Codes 0, 1 and 2 equal Font.PLAIN, Font.BOLD and Font.ITALIC, so the code is passed
		// straight through as the style; for example fontStyle 1 gives a bold font.
		if (fontStyle < 3) {
			return new Font(fontName, fontStyle, fontSize);
		}
		if (fontStyle == 4) {
			return new Font(fontName, Font.BOLD | Font.ITALIC, fontSize);
		}
		// Underlined codes need an attribute map because the style int has no underline bit. Code
		// 7 adds both weight and posture, code 3 neither, and any code above 7 also lands here and
		// gets the underline only.
		HashMap<TextAttribute, Object> hm = new HashMap<TextAttribute, Object>();
		hm.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		hm.put(TextAttribute.SIZE, fontSize);
		hm.put(TextAttribute.FAMILY, fontName);
		if (fontStyle == 5 || fontStyle == 7) {
			hm.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		}
		if (fontStyle == 6 || fontStyle == 7) {
			hm.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		}
		return new Font(hm);
	}

	/**
	 * Tag order does not matter to read, because each tag is searched for by name.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<cellstyle>");
		tag(sb, "fontname", fontName);
		tag(sb, "fontsize", fontSize);
		tag(sb, "fontstyle", fontStyle);
		tag(sb, "horalign", textHorAlign);
		tag(sb, "veralign", textVerAlign);
		tag(sb, "topline", topLine);
		tag(sb, "bottomline", bottomLine);
		tag(sb, "leftline", leftLine);
		tag(sb, "rightline", rightLine);
		tag(sb, "celltype", celltype);
		tag(sb, "dotnum", dotNum);
		tag(sb, "comma", isComma);
		tag(sb, "percent", isPercent);
		tag(sb, "symbol", isSymbol);
		tag(sb, "type", type);
		tag(sb, "numberformat", numberFormat);
		tag(sb, "red", red);
		if (backgroundColor != null)
			tag(sb, "backcolor", backgroundColor.getRGB());
		if (frontColor != null)
			tag(sb, "frontcolor", frontColor.getRGB());
		sb.append("</cellstyle>");
		return sb.toString();
	}

	/**
	 * 读 toString 的标签内容(不含 cellstyle 标签本身也可)；缺少的标签保持缺省值
	 */
	public static CellStyle fromString(String s) {
		CellStyle cs = new CellStyle();
		cs.read(s);
		return cs;
	}

	protected void read(String s) {
		fontName = value(s, "fontname", fontName);
		fontSize = intValue(s, "fontsize", fontSize);
		fontStyle = intValue(s, "fontstyle", fontStyle);
		textHorAlign = intValue(s, "horalign", textHorAlign);
		textVerAlign = intValue(s, "veralign", textVerAlign);
		topLine = intValue(s, "topline", topLine);
		bottomLine = intValue(s, "bottomline", bottomLine);
		leftLine = intValue(s, "leftline", leftLine);
		rightLine = intValue(s, "rightline", rightLine);
		celltype = intValue(s, "celltype", celltype);
		dotNum = intValue(s, "dotnum", dotNum);
		// Boolean.valueOf is true only for the text "true" in any case, so any other text in the
		// tag reads as false.
		isComma = Boolean.valueOf(value(s, "comma", String.valueOf(isComma)));
		isPercent = Boolean.valueOf(value(s, "percent", String.valueOf(isPercent)));
		isSymbol = Boolean.valueOf(value(s, "symbol", String.valueOf(isSymbol)));
		type = value(s, "type", type);
		numberFormat = value(s, "numberformat", numberFormat);
		red = Boolean.valueOf(value(s, "red", String.valueOf(red)));
		// The presence check comes first because intValue's default 0 would build a transparent
		// black; with it, an absent tag keeps the current color. For example, white's getRGB of -1
		// (0xFFFFFFFF) reads back as opaque white.
		if (value(s, "backcolor", null) != null)
			backgroundColor = new Color(intValue(s, "backcolor", 0), true);
		if (value(s, "frontcolor", null) != null)
			frontColor = new Color(intValue(s, "frontcolor", 0), true);
	}

	public void dump() {
		System.out.println(toString());
	}

	private static void tag(StringBuffer sb, String name, Object value) {
		sb.append("<").append(name).append(">").append(value).append("</").append(name).append(">");
	}

	/**
	 * Uses the first opening and the first closing tag of that name, and returns def when the
	 * opening tag is absent or the closing tag comes before it. For example, name "red" in
	 * "<red>true</red>" gives p 0 and p2 9, and substring(5, 9) is "true".
	 */
	private static String value(String s, String name, String def) {
		int p = s.indexOf("<" + name + ">");
		int p2 = s.indexOf("</" + name + ">");
		if (p < 0 || p2 < p) {
			return def;
		}
		return s.substring(p + name.length() + 2, p2);
	}

	/**
	 * A blank value gives def, but non-numeric text throws NumberFormatException out of read.
	 */
	private static int intValue(String s, String name, int def) {
		String v = value(s, name, null);
		return v == null || v.trim().length() == 0 ? def : Integer.parseInt(v.trim());
	}
}
