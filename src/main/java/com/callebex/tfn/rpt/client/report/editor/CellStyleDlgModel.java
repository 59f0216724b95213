/*
 * Holds the settings a cell-style dialog edits: text alignment, border lines, font, number display
 * options, colors, a red-negatives flag, a lock flag, and the chosen number type and pattern. The
 * font and number panels in this package both read and write the same instance, so a change made
 * on one panel is seen by the other. The fields are public and can be used directly or through the
 * plain accessors.
 */
package com.callebex.tfn.rpt.client.report.editor;

import java.awt.Color;

public class CellStyleDlgModel {
	/**
	 * Alignment and font style/size start at -1. The font panel writes -1 for style and size when
	 * its combo box is left blank.
	 */
	public int textHorAlign = -1;
	public int textVerAlign = -1;
	/**
	 * Line settings start at -2, a different initial value from the -1 used by the alignment and
	 * font fields.
	 */
	public int topLine = -2;
	public int bottomLine = -2;
	public int leftLine = -2;
	public int rightLine = -2;
	public int middleLine = -2;
	public int centerLine = -2;
	/**
	 * Starts as an empty string, but the font panel stores null when its name box is blank.
	 */
	public String fontName = "";
	/**
	 * The font panel stores its style list position minus one here, so its first real entry gives
	 * 0 and the blank entry gives -1.
	 */
	public int fontStyle = -1;
	/**
	 * Point size taken from the font panel's list of 1 to 63, or -1 when that list is blank.
	 */
	public int fontSize = -1;

	public int celltype;
	public boolean isComma = false;
	public boolean isPercent = false;
	public boolean isSymbol = false;
	public int dotNum = 2;

	public Color frontColor;
	public Color backgroudColor;
	public boolean red = false;
	/**
	 * There is no accessor for this flag, so the font panel, which is in the same package, reads
	 * and writes the field directly.
	 */
	protected boolean lock;

	/**
	 * The number panel preselects a type row only when this string equals one of the entries in
	 * CellStyle.types.
	 */
	public String type = "常规";
	/**
	 * Pattern text. The number panel matches it against the presets for the chosen type and also
	 * shows it in its custom-format field.
	 */
	public String numberFormat = "";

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

	public int getDotNum() {
		return dotNum;
	}

	public void setDotNum(int dotNum) {
		this.dotNum = dotNum;
	}

	public int getCelltype() {
		return celltype;
	}

	public void setCelltype(int celltype) {
		this.celltype = celltype;
	}

	public int getBottomLine() {
		return bottomLine;
	}

	public void setBottomLine(int bottomLine) {
		this.bottomLine = bottomLine;
	}

	public int getCenterLine() {
		return centerLine;
	}

	public void setCenterLine(int centerLine) {
		this.centerLine = centerLine;
	}

	public int getLeftLine() {
		return leftLine;
	}

	public void setLeftLine(int leftLine) {
		this.leftLine = leftLine;
	}

	public int getMiddleLine() {
		return middleLine;
	}

	public void setMiddleLine(int middleLine) {
		this.middleLine = middleLine;
	}

	public int getRightLine() {
		return rightLine;
	}

	public void setRightLine(int rightLine) {
		this.rightLine = rightLine;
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

	public void setTopLine(int topLine) {
		this.topLine = topLine;
	}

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
}
