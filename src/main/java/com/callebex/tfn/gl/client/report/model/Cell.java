/*
 * Models one report cell: its grid position, spans, style and entered text, plus the results of a
 * calculation pass kept per tab index as real and show values. getCellType derives the kind of
 * cell from the param, the text and the style, and most other methods branch on that number.
 * toString and export turn the cell into a tag-delimited string that fromString reads back. paint
 * and paintdata draw the formatted text, word-wrapped and aligned inside the cell, and then its
 * four border lines.
 */
package com.callebex.tfn.gl.client.report.model;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.report.ReportUtils;
import com.callebex.tfn.gl.client.report.calc.ExprParser;
import com.callebex.tfn.gl.client.report.calc.ExprToken;
import com.callebex.tfn.gl.client.report.calc.ReportFunctionFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 报表的单元格,包含客观的(行,列,样式,内容)和主观的(计算普通单元格时的临时数据)数据
 */
public class Cell {

	/**
	 * Zero-based; getName adds 1 to the row, and getKey joins row and col as "row#col", so row 2,
	 * col 3 gives "2#3".
	 */
	public int row;

	public int col;

	/**
	 * 行合并
	 */
	public int rowSpan = 1;
	
	/**
	 * 列合并
	 */
	public int colSpan = 1;

	/**
	 * 单元格样式
	 */
	public CellStyle cellStyle = new CellStyle();

	/**
	 * 录入的单元格内容
	 */
	String value = "";
	/**
	 * 计算时的中间真实值 key:tabIndex
	 */
	Map<Integer, RealValue> realValueMap = new HashMap<Integer, RealValue>();
	/**
	 * 计算时的中间显示值 key:tabIndex
	 */
	Map<Integer, ShowValue> showValueMap = new HashMap<Integer, ShowValue>();

	/**
	 * 单元格所包含的DataSet
	 */
	DBTableModel dbtablemodel = null;

	/**
	 * 当前单元格是否被计算过
	 */
	boolean computed = false;

	/**
	 * Token cache for value, filled lazily by getExprTokenlist and dropped by setValue so a
	 * changed text is parsed again.
	 */
	List<ExprToken> exprTokenlist;
	/**
	 * When set, getCellType returns 5 ahead of every other check, and getShowvalue returns the
	 * param's show value.
	 */
	Param param = null;

	public Cell(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Clearing the cached tokens here is what keeps getExprTokenlist in step with the new text.
	 */
	public void setValue(String txtvalue) {
		this.value = txtvalue;
		if (exprTokenlist != null) {
			exprTokenlist.clear();
			exprTokenlist = null;
		}
	}

	/**
	 * Text cells (type 3) answer with the raw entered text for every tab; a tab that has no stored
	 * real value reads as "0", not as empty.
	 */
	public String getRealvalue(int tabIndex) {
		if (this.getCellType() == 3) {
			return value;
		}
		if (this.realValueMap.containsKey(tabIndex)) {
			return realValueMap.get(tabIndex).getValue();
		}
		return "0";
	}

	public void setRealvalue(int tabIndex, String realvalue) {
		this.realValueMap.put(tabIndex, new RealValue(tabIndex, realvalue));
	}

	public String getKey() {
		return row + "#" + col;
	}

	public CellStyle getCellStyle() {
		return cellStyle;
	}

	public void setCellStyle(CellStyle cellStyle) {
		this.cellStyle = cellStyle;
	}

	/*
	 * 获取单元格导出字符串
	 */
	public String toString() {
		// Unlike export, this leaves out the computed show values, so it holds only what the user
		// entered plus the style.
		StringBuffer sb = new StringBuffer();
		sb.append("<cell>");
		sb.append("<rowcol>");
		sb.append(row);
		sb.append(":");
		sb.append(col);
		sb.append(":");
		sb.append(rowSpan);
		sb.append(":");
		sb.append(colSpan);
		sb.append("</rowcol>");
		sb.append("<expr>");
		sb.append(replaceBlank(value));
		sb.append("</expr>");
		sb.append(cellStyle.toString());
		sb.append("</cell>");
		return sb.toString();
	}

	/**
	 * 判断两个单元格是否相等
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Cell) {
			Cell tmp = (Cell) obj;
			// Two cells are equal only if their whole export strings match, which includes
			// position, spans, style and every stored show value.
			if (tmp.export().equals(this.export()))
				return true;
		}
		return false;
	}

	/**
	 * The layout is the toString layout with a showvalues block inserted before the style; each
	 * ShowValue is followed by ";".
	 */
	public String export() {
		StringBuffer sb = new StringBuffer();
		sb.append("<cell>");
		sb.append("<rowcol>");
		sb.append(row);
		sb.append(":");
		sb.append(col);
		sb.append(":");
		sb.append(rowSpan);
		sb.append(":");
		sb.append(colSpan);
		sb.append("</rowcol>");
		sb.append("<expr>");
		sb.append(replaceBlank(value));
		sb.append("</expr>");
		sb.append("<showvalues>");
		for (ShowValue sv : showValueMap.values()) {
			sb.append(sv.toString());
			sb.append(";");
		}
		sb.append("</showvalues>");
		sb.append(cellStyle.toString());
		sb.append("</cell>");
		return sb.toString();
	}

	/**
	 * The rowcol, expr and cellstyle tags must be present: if one is missing, indexOf gives -1 and
	 * substring throws. rowcol must hold four ":"-separated integers.
	 */
	public static Cell fromString(String s) {
		Cell cell = new Cell(0, 0);
		int p = s.indexOf("<rowcol>");
		int p2 = s.indexOf("</rowcol>");
		String temp = s.substring(p, p2).substring("<rowcol>".length());
		String[] temps = temp.split(":");
		cell.setRow(Integer.valueOf(temps[0]).intValue());
		cell.setCol(Integer.valueOf(temps[1]).intValue());
		cell.setRowSpan(Integer.valueOf(temps[2]).intValue());
		cell.setColSpan(Integer.valueOf(temps[3]).intValue());

		p = s.indexOf("<expr>");
		p2 = s.indexOf("</expr>");
		temp = s.substring(p, p2).substring("<expr>".length());
		// setValue is used, not a plain field write, so the token cache starts out empty.
		cell.setValue(temp);
		
		p = s.indexOf("<showvalues>");
		p2 = s.indexOf("</showvalues>");
		// The showvalues block is optional, so strings made by toString also parse, and their
		// show-value map stays empty.
		if (p > 0 & p2 > 0 && p2 > p) {
			temp = s.substring(p, p2).substring("<showvalues>".length());
			if (temp.length() > 0) {
				// Splitting on "</showvalue>;" strips each entry's closing tag, which is why it is
				// appended again before ShowValue.fromString; the split relies on every ShowValue
				// string ending in that tag.
				String[] ss = temp.split("</showvalue>;");
				for (int i = 0; i < ss.length; i++) {
					ShowValue sv = ShowValue.fromString(ss[i]
							+ "</showvalue>");
					cell.getShowValueMap().put(sv.getTabIndex(), sv);
				}
			}
		}

		// The style block is parsed last and replaces the default CellStyle created by the
		// constructor.
		p = s.indexOf("<cellstyle>");
		p2 = s.indexOf("</cellstyle>");
		temp = s.substring(p, p2).substring("<cellstyle>".length());
		cell.setCellStyle(CellStyle.fromString(temp));
		return cell;
	}

	public void dump() {
		cellStyle.dump();
	}

	public DBTableModel getDbtablemodel() {
		return dbtablemodel;
	}

	public void setDbtablemodel(DBTableModel dbtablemodel) {
		this.dbtablemodel = dbtablemodel;
	}

	/**
	 * Checks run in a fixed order: param gives 5, text starting with "=" gives 4, non-empty
	 * non-numeric text gives 3 unless the style's celltype is 2, and anything else falls back to
	 * the style's own type.
	 */
	public int getCellType() {
		if (param != null)
			return 5;
		if (value != null && value.startsWith("="))
			return 4;
		if (value != null && value.length() > 0 && !ReportUtils.isNumber(value)
				&& cellStyle.celltype != 2) {
			return 3;
		}
		return this.cellStyle.getCelltype();
	}

	public boolean isComputed() {
		return computed;
	}

	public void setComputed(boolean computed) {
		this.computed = computed;
	}

	public boolean isExpr() {
		if (this.getCellType() == 4) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isNumber() {
		if (this.getCellType() == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 当前单元格是否允许编辑
	 * 
	 * @return
	 */
	public boolean canEdit() {
		// Only types 1 and 2 are editable, so formula, text and param cells are all refused.
		if (this.getCellType() == 1
				|| this.getCellType() == 2) {
			return true;
		}
		return false;
	}

	/**
	 * 当前单元格的表达式是否引用传进来的单元格
	 * 
	 * @param cell
	 * @return
	 */
	public boolean isRef(Cell cell) {
		// The lookarounds make the match whole-name: with name A1, "=A1+B2" matches, but "=BA1" (a
		// letter before it) and "=A10" (a digit after it) do not.
		if (isExpr()) {
			// Whole-name match on the expression text, not a token comparison.
			if (Pattern.compile("(?<![A-Za-z])" + Pattern.quote(cell.getName()) + "(?![0-9])")
					.matcher(value).find()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 当前单元格在cell之前
	 * 
	 * @param cell
	 * @return
	 */
	public boolean isBefore(Cell cell) {
		// Row-major order: a lower row is always earlier, and inside the same row a lower column
		// is earlier; a cell is not before itself.
		if (row == cell.getRow()) {
			if (col < cell.getCol()) {
				return true;
			} else {
				return false;
			}
		} else if (row < cell.getRow()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据行，列号（从0开始）获取名称
	 * 
	 * @return 如A1
	 */
	public String getName() {
		// Column header text from ReportUtils followed by the 1-based row number.
		String headertxt = ReportUtils.getColHeaderTextByInt(col);
		return headertxt + (row + 1);
	}

	/**
	 * 词法解析表达式,如果已经parse过，直接返回
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<ExprToken> getExprTokenlist() throws Exception {
		// Parsing happens at most once per text, because setValue drops the cache.
		if (exprTokenlist == null) {
			exprTokenlist = ExprParser.parse(value, ReportFunctionFactory
					.getInstance());
		}
		return exprTokenlist;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public int getColSpan() {
		return colSpan;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public static void main(String[] args) {
		Cell c = new Cell(1, 2);
		System.out.println(c.toString());
		Cell c2 = Cell.fromString(c.toString());
		System.out.println(c2.toString());

		System.out.println(replaceBlank("   =YC(10002,)\r\ntest\r</expr>   \r\n"));
	}

	public String getShowvalue(int tabIndex, TUserinfo user) {
		if (this.getCellType() == 3) {
			return getValue();
		}
		// For a parameter cell, this overwrites the entered value with the param's show value for
		// that tab, so later export or paint calls see that text.
		if (this.isParam()) {
			value = param.getShowValue(tabIndex);
			return this.value;
		}
		if (showValueMap.containsKey(tabIndex)) {
			return showValueMap.get(tabIndex).getValue();
		}
		return "";
	}

	/**
	 * 根据计算时的indext,获取单元格的显示值
	 * 
	 * @return
	 */
	public String getShowvalue(int tabIndex) {
		if (this.getCellType() == 3) {
			return getValue();
		}
		if (this.isParam()) {
			value = param.getShowValue(tabIndex);
			return this.value;
		}
		if (showValueMap.containsKey(tabIndex)) {
			return showValueMap.get(tabIndex).getValue();
		}
		return "";
	}

	/**
	 * Param cells skip formatting; every other value goes through the cell style's format.
	 */
	public String getShowvalueWithFormat(int tabIndex) {
		String value = getShowvalue(tabIndex);
		if (this.isParam())
			return value;
		return ReportUtils.getformatValue(value, cellStyle);
	}

	public void setShowvalue(int tabIndex, String showvalue) {
		this.showValueMap.put(tabIndex, new ShowValue(tabIndex, showvalue));
	}

	public void paint(Graphics g, Report report, Rectangle rect) {

		// Design-time drawing: it shows the entered text, or the param's show string, and not any
		// computed value.
		String value = this.value;
		if (isParam())
			value = this.param.getShowString();
		paint(g, rect, ReportUtils.getformatValue(value, cellStyle));
	}
	
	public void paintdata(Graphics g, Report report, Rectangle rect, int tabIndex ) {

		paint(g, rect, getShowvalueWithFormat(tabIndex));
	}
	
	public void paint(Graphics g, Rectangle rect, String drawstring)
	{
		Color oldColor = g.getColor();
		Font oldFont = g.getFont();
		// The font is set before g.create, so g2 and the bottom-alignment metrics on g both use
		// the cell font.
		g.setFont(cellStyle.getFont());
		/*
		 * 计算单元格画的范围
		 */
		Rectangle newrect = new Rectangle(rect.x + 1, rect.y + 1, rect.width - 2,
				rect.height - 2);
		// Both the drawing area and the clip are the cell inset by 1 pixel on each side, so the
		// white fill and the text never cover the border lines drawn later.
		Graphics g2 = g.create(rect.x + 1, rect.y + 1, rect.width - 2, rect.height - 2);
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, rect.width, rect.height);

		/*
		 * 如果没有drawstring则不画字符
		 */
		if (drawstring != null && drawstring.length() > 0) {
			StringsplitInfo ssinfo = splitText(drawstring, newrect, cellStyle
					.getFont());
			int linepadding = 1;
			int starty = 0;
			// Each line takes fontheight plus 1 pixel; with 2 lines and fontheight 12, endy is 26
			// and blockheight is 27.
			int endy = starty + ssinfo.parts.size()
					* (ssinfo.fontheight + linepadding);
			int blockheight = endy - starty + 1;

			int offsety = 0;
			g2.setColor(Color.BLACK);

			// Red marks param cells and values whose text starts with "ERROR"; everything else is
			// black.
			if (isParam() || drawstring.startsWith("ERROR"))
				g2.setColor(Color.RED);

			// 1 puts the text at the top, 0 centres it, and 2 uses a single font height measured
			// from the bottom. Centring with height 38 and blockheight 27 gives (38-2-27)/2 = 4.
			if (cellStyle.getTextVerAlign() == 1) {
				offsety = 1;
			} else if (cellStyle.getTextVerAlign() == 0) {
				offsety = (newrect.height - 2 - blockheight) / 2;
			} else if (cellStyle.getTextVerAlign() == 2) {
				offsety = newrect.height - 1 - g.getFontMetrics().getHeight();
			}
			int y = offsety;
			for (Enumeration<String> en = ssinfo.parts.elements(); en.hasMoreElements();) {
				String text = en.nextElement();
				// The baseline is the line's top plus the ascent, so y walks down one line slot
				// per wrapped part.
				drawHString(g2, text, 0, y + ssinfo.fontasc, cellStyle.getTextHorAlign(),
						newrect);
				y += ssinfo.fontheight + linepadding;
			}
		}
		g2.dispose();
		// 绘制单元格上下左右的属性
		Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(Color.black);
		int rectx1 = rect.x;
		int recty1 = rect.y;
		int rectx2 = rect.x + rect.width;
		int recty2 = rect.y + rect.height;
		ReportUtils.drawStyleLine(g2d, cellStyle.getTopLine(), rectx1, recty1, rectx2, recty1);
		ReportUtils.drawStyleLine(g2d, cellStyle.getBottomLine(), rectx1, recty2, rectx2, recty2);
		ReportUtils.drawStyleLine(g2d, cellStyle.getLeftLine(), rectx1, recty1, rectx1, recty2);
		ReportUtils.drawStyleLine(g2d, cellStyle.getRightLine(), rectx2, recty1, rectx2, recty2);

		// The caller's colour and font are put back because g is shared with the rest of the
		// painting.
		g.setColor(oldColor);
		g.setFont(oldFont);
	}

	int xpadding = 1;

	/**
	 * 按水平对齐方式画文字
	 * 
	 * @param g2
	 * @param text
	 * @param x
	 * @param y
	 * @param align
	 * @param rect
	 */
	void drawHString(Graphics g2, String text, int x, int y, int align,
			Rectangle rect) {
		FontMetrics fm = g2.getFontMetrics();
		int strwidth = fm.charsWidth(text.toCharArray(), 0, text.length());
		int xoffset = 0;
		// Alignment 0 is left with 1 pixel of padding, 1 is centred and 2 is right with padding;
		// other values start at 0. For width 100 and text width 40, centre gives 30 and right
		// gives 59.
		if (align == 0) {
			xoffset = xpadding;
		} else if (align == 1) {
			xoffset = (rect.width - strwidth) / 2;
		} else if (align == 2) {
			xoffset = rect.width - xpadding - strwidth;
		}
		g2.drawString(text, x + xoffset, y);

	}

	/**
	 * 切分字符串的结果,如果太长就自动换行
	 */
	class StringsplitInfo {
		int fontheight = 0;
		int fontasc = 0;
		Vector<String> parts = new Vector<String>();
	}

	StringsplitInfo splitText(String value, Rectangle rect, Font newfont) {
		// The rect passed in is already inset, so the text has the cell width minus 4 pixels.
		int width = rect.width - 2;
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(newfont);
		int fontheight = fm.getAscent() + fm.getDescent();

		StringsplitInfo ssinfo = new StringsplitInfo();
		int tmpw = 0;
		ssinfo.fontheight = fontheight;
		ssinfo.fontasc = fm.getAscent();

		// 循环切分.
		do {
			boolean sped = false;
			int i = 1;
			// Greedy wrap: i grows until the first i characters are too wide, and the first i-1 go
			// on the line. With width 30 and 10-pixel characters, "ABCDEFG" gives "ABC", "DEF",
			// "G".
			for (i = 1; i <= value.length(); i++) {
				int charw = fm.charsWidth(value.toCharArray(), 0, i);
				if (charw <= width) {
					continue;
				} else {
					// A single character wider than the cell is still taken on its own line, so
					// each pass uses up at least one character and the loop ends.
					if (i == 1)
						i = 2;
					ssinfo.parts.add(value.substring(0, i - 1));
					value = value.substring(i - 1);
					sped = true;
					break;
				}
			}
			// 到最底部了.
			if (!sped) {
				ssinfo.parts.add(value);
				return ssinfo;
			}

		} while (value.length() > 0);
		return ssinfo;
	}

	public Map<Integer, RealValue> getRealValueMap() {
		return realValueMap;
	}

	public void setRealValueMap(Map<Integer, RealValue> realValueMap) {
		this.realValueMap = realValueMap;
	}

	public Map<Integer, ShowValue> getShowValueMap() {
		return showValueMap;
	}

	public void setShowValueMap(Map<Integer, ShowValue> showValueMap) {
		this.showValueMap = showValueMap;
	}

	public Param getParam() {
		return param;
	}

	public void setParam(Param param) {
		this.param = param;
	}

	public boolean isParam() {
		if (param != null)
			return true;
		return false;
	}

	/**
	 * Strips CR and LF so an expression stays on one line inside the exported tags.
	 */
	public static String replaceBlank(String text) {
		Pattern p = Pattern.compile("\r|\n");
		Matcher m = p.matcher(text);
		return m.replaceAll("");
	}

}
