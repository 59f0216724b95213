/*
 * A mutable holder for the values the cell style dialog shows and edits, shared by the dialog and
 * its tab panels through public fields and plain accessors. In the dialog code, -1 marks
 * alignment, font style and font size as mixed or unset, and a null fontName marks the font family
 * as mixed. Border fields also use -2 for "not yet seen" while prepareData merges the cells, and
 * it replaces any -2 left over with 0 before the panels see the model.
 */
package com.callebex.tfn.gl.client.report.editor;

public class CellStyleDlgModel {
	public int textHorAlign=-1;

	public int textVerAlign=-1;

	/**
	 * The four outer border lines of the selection's bounding box start at -2 so the first cell on
	 * each edge can seed them.
	 */
	public int topLine=-2;

	public int bottomLine=-2;

	public int leftLine=-2;

	public int rightLine=-2;
	
	/**
	 * middleLine is the shared value for horizontal edges inside the selection and centerLine for
	 * vertical ones; onOk writes them to the inner sides of non-edge cells.
	 */
	public int middleLine=-2;
	
	public int centerLine=-2;
	
	public String fontName="";  // 空值为混合；非空为具体字体名
	
	public int fontStyle=-1;
	
	public int fontSize= -1 ; // 默认

	/**
	 * The type and number-format fields are taken from the first selected cell and copied to every
	 * cell in onOk without any mixed check.
	 */
	public int celltype;
	
	public boolean isComma = false;
	
	public boolean isPercent = false;
	
	public boolean isSymbol = false;
	
	/**
	 * The default of 2 decimals matches the fallback prepareData uses when a cell has no positive
	 * dotNum.
	 */
	public int dotNum = 2;
	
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
