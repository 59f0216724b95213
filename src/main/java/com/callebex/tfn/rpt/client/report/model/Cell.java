/*
 * A report grid cell that holds its position, its spans, its style and three strings for its
 * content: the entered text or formula (value), a computed result (realvalue) and the text to
 * display (showvalue). getCellType classifies the cell from the entered text, and getRealvalue and
 * getShowvalue use that type to pick which string to return. export and fromString write and read
 * a tag-delimited string form, and equals compares two cells by their export strings. paint fills
 * the background, formats the text and wraps it through splitText, draws each line with
 * drawHString, then draws the four border lines. Expression tokens are parsed on first request and
 * kept until setValue discards them.
 */
package com.callebex.tfn.rpt.client.report.model;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.calc.ExprParser;
import com.callebex.tfn.rpt.client.report.calc.ExprToken;
import com.callebex.tfn.rpt.client.report.calc.ReportFunctionFactory;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cell {
	/**
	 * Zero-based position; getName adds 1 to the row for the displayed name.
	 */
	public int row;
	public int col;
	

	/**
	 * Number of rows and columns the cell covers, written as the last two numbers of the rowcol
	 * section.
	 */
	public int rowSpan = 1;
	public int colSpan = 1;

	public CellStyle cellStyle = new CellStyle();

	 /**
	  * A leading "=" makes this an expression (type 4), and any other non-empty text makes it a
	  * text cell (type 3).
	  */
	 String value = "";
	 /**
	  * Returned by getRealvalue only for expression cells.
	  */
	 String realvalue = "0";
	String showvalue = "";
	

	DBTableModel dbtablemodel = null;

	boolean computed = false;
	/**
	 * Cached parse of value: null until getExprTokenlist runs, and reset to null by setValue.
	 */
	List<ExprToken> exprTokenlist;
	
	boolean locked=false;
	boolean doubleedit=false;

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
	 * Dropping the cached tokens makes the next getExprTokenlist call parse the new text instead
	 * of returning the tokens of the old formula.
	 */
	public void setValue(String txtvalue) {
		this.value = txtvalue;
		if (exprTokenlist != null) {
			exprTokenlist.clear();
			exprTokenlist = null;
		}
	}

	/**
	 * Non-expression cells keep no separate result, so their entered text is returned as the
	 * result.
	 */
	public String getRealvalue() {
		// 4: expression cell
		if (this.getCellType() != 4) {
			return value;
		} else {
			return realvalue;
		}
	}

	public void setRealvalue(String realvalue) {
		this.realvalue = realvalue;
	}

	public String getKey() {
		// Zero-based "row#col", e.g. row 2, column 3 gives "2#3"; the display methods use it to
		// look up this cell in the client model.
		return getMapKey("" + row, "" + col);
	}

	public static String getMapKey(String row, String col) {
		return new StringBuilder(String.valueOf(row)).append("#").append(col).toString();
	}

	public CellStyle getCellStyle() {
		return cellStyle;
	}

	public void setCellStyle(CellStyle cellStyle) {
		this.cellStyle = cellStyle;
	}

	/**
	 * Same layout as export but without the showvalues section; fromString still reads it because
	 * that section is optional.
	 */
	public String toString() {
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
		// Carriage returns and newlines are stripped from the formula before it is written.
		sb.append(replaceBlank(value));
		sb.append("</expr>");
		sb.append(cellStyle.toString());
		sb.append("</cell>");
		return sb.toString();
	}
	@Override
	public boolean equals(Object obj) {
		// Cells are equal only when their export strings match, so position, spans, formula,
		// display text and style all have to agree.
		if(obj instanceof Cell){
			Cell cell=(Cell) obj;
			if(cell.export().equals(this.export()))
				return true;
		}
		return false;
	}

	/**
	 * Example output for row 1, column 2, spans 1 and display text X:
	 * "<cell><rowcol>1:2:1:1</rowcol><expr>...</expr><showvalues>X;</showvalues>" followed by the
	 * style string; fromString strips the trailing ";".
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
		sb.append(showvalue);
		sb.append(";");
		sb.append("</showvalues>");
		sb.append(cellStyle.toString());
		sb.append("</cell>");
		return sb.toString();
	}

	/**
	 * Each tag is found by its first occurrence. A missing rowcol, expr or cellstyle tag makes
	 * indexOf return -1, and substring then throws. Fewer than four numbers in rowcol throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric value throws NumberFormatException.
	 */
	public static Cell fromString(String s) {
		Cell cell = new Cell(0, 0);
		String temp = "";
		int p = s.indexOf("<rowcol>");
		int p2 = s.indexOf("</rowcol>");
		temp = s.substring(p, p2).substring("<rowcol>".length());
		String[] temps = temp.split(":");
		cell.setRow(Integer.valueOf(temps[0]));
		cell.setCol(Integer.valueOf(temps[1]));
		cell.setRowSpan(Integer.valueOf(temps[2]));
		cell.setColSpan(Integer.valueOf(temps[3]));

		p = s.indexOf("<expr>");
		p2 = s.indexOf("</expr>");
		temp = s.substring(p, p2).substring("<expr>".length());
		cell.setValue(temp);
		
		p = s.indexOf("<showvalues>");
		p2 = s.indexOf("</showvalues>");
		// The showvalues section is read only when both of its tags are found after the start of
		// the string and the closing tag comes after the opening tag.
		if((p>0)&(p2>0))
		{
			if(p2>p)
			{
				temp = s.substring(p, p2).substring("<showvalues>".length());
				if(temp.endsWith(";"))
					temp = temp.substring(0, temp.length() - 1);
				if(temp.length()>0)
				{
					// The loop overwrites showvalue on each pass, so the cell keeps only the last
					// segment after the split; a single value written by export is kept whole.
					String[] ss=temp.split("</showvalue>;");
					for(int i=0;i<ss.length;i++){
						cell.showvalue=ss[i];
					}
				}
			}
		}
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

	// 4: expression, 3: text, otherwise the style's type
	public int getCellType() {
		// Empty or null text falls back to the style's type, e.g. an empty cell whose style type
		// is 1 counts as a number for isNumber.
		if (this.value != null && this.value.startsWith("=")) {
			return 4;
		}
		if (this.value != null && this.value.length() > 0) {
			return 3;
		} else {
			return cellStyle.getCelltype();
		}
	}

	public boolean isComputed() {
		return computed;
	}

	public void setComputed(boolean computed) {
		this.computed = computed;
	}

	public boolean isExpr() {
		if (value != null && value.length() > 0) {
			if (value.startsWith("=")) {
				return true;
			}
		}
		return false;
	}

	public boolean isNumber() {
		if (this.getCellType() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Only an empty cell is editable; any entered text or formula makes this false.
	 */
	public boolean canEdit() {
		if (value != null && value.length() != 0) {
			return false;
		}
		return true;
	}

	// 当前的表达式是否引用cell
	public boolean isRef(Cell cell) {
		// Only formulas are searched, and the search is purely textual over the formula string.
		if (this.isExpr()) {
			// Whole-name match, so a reference to "A1" is not found inside "A10".
			if (Pattern.compile("(?<![A-Za-z])" + Pattern.quote(cell.getName()) + "(?![0-9])")
					.matcher(this.value).find())
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * Row-major order: true for an earlier row, or for the same row with a smaller column; equal
	 * positions give false.
	 */
	public boolean isBefore(Cell cell) {
		if (this.row == cell.getRow()) {
			if (this.col < cell.getCol()) {
				return true;
			} else {
				return false;
			}
		} else if (this.row < cell.getRow()) {
			return true;
		} else {
			return false;
		}
	}

	// 单元格名称 DC3
	public String getName() {
		// The column part comes from ReportUtils and the row is shown one-based, so row 4 gets the
		// suffix 5.
		String headertxt = ReportUtils.getColHeaderTextByInt(col);
		return new StringBuilder(String.valueOf(headertxt)).append(row + 1).toString();
	}

	/**
	 * Parses with the shared function factory. If ExprParser throws, the exception propagates and
	 * the cache stays null, so the next call parses again.
	 */
	public List<ExprToken> getExprTokenlist() throws Exception {
		if (exprTokenlist == null) {
			exprTokenlist = ExprParser.parse(this.value, ReportFunctionFactory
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

	/**
	 * Round-trips a cell through toString and fromString and prints the result of replaceBlank.
	 */
	public static void main(String[] args) {
		Cell c = new Cell(1, 2);
		System.out.println(c.toString());
		Cell c2 = Cell.fromString(c.toString());
		System.out.println(c2.toString());
		System.out.println(Cell.replaceBlank("   =YC(10002,)\r\ntest\r</expr>   \r\n"));
	}

	/**
	 * Priority: a non-empty stored showvalue; otherwise text cells (type 3) show their entered
	 * text; other types return showvalue as it is (empty or null).
	 */
	public String getShowvalue() {
		if(showvalue!=null&&showvalue.length()>0){
			return showvalue;
		}else{
			if(getCellType() ==3){
				return this.getValue();
			}else{
				return showvalue;
			}
		}
	}
	/**
	 * Reads the display value from the shared client model by key, not from this cell's showvalue
	 * field, then formats it with this cell's style.
	 */
	public String getShowvalueWithFormat(){
		String value=ClientContext.getModel().getShowValue(this.getKey());
		return ReportUtils.getformatValue(value, this.cellStyle);
		
	}

	public void setShowvalue(String showvalue) {
		this.showvalue = showvalue;
	}

	public void paint(Graphics g, Rectangle rect) {

		paint(g, rect, value);
	}

	/**
	 * Draws the model's value for this key, whereas paint(g, rect) draws the entered text or
	 * formula.
	 */
	public void paintdata(Graphics g, Rectangle rect) {

		paint(g, rect, ClientContext.getModel().getShowValue(this.getKey()));
	}

	/**
	 * Saves the caller's color and font, draws the background and text through a child graphics
	 * offset into the cell, disposes it, then draws the borders on g and restores the saved color
	 * and font.
	 */
	public void paint(Graphics g, Rectangle rect, String drawstring) {
		Color oldColor = g.getColor();
		Font oldFont = g.getFont();
		g.setFont(this.cellStyle.getFont());
		// The text area is inset by 1 pixel on each side; the child graphics starts at rect.x+1,
		// rect.y+1, so drawing in g2 uses coordinates relative to that corner.
		Rectangle newrect = new Rectangle(rect.x + 1, rect.y + 1,
				rect.width - 2, rect.height - 2);
		Graphics g2 = g
				.create(rect.x + 1, rect.y + 1, rect.width - 1,
						rect.height - 1);
		g2.setColor(this.cellStyle.backgroundColor);
		g2.fillRect(0, 0, rect.width, rect.height);

		if (drawstring != null && drawstring.length() > 0) {
			g2.setColor(cellStyle.frontColor);
			String formatvalue =ReportUtils.getformatValue(drawstring, cellStyle);  
			// With the style's red flag set, a negative value is passed through
			// DecimalHelper.toNego before formatting and is drawn in red.
			if (cellStyle.red) {
				// 如果是负数,用红色显示
				if (ReportUtils.isNegative(drawstring)) {
					g2.setColor(Color.RED);
					formatvalue = ReportUtils.getformatValue(DecimalHelper.toNego(drawstring),
							cellStyle);
					drawstring=formatvalue;
				}else{
					drawstring=formatvalue;
				}
			}else{
				drawstring=formatvalue;
			}
			StringsplitInfo ssinfo = splitText(drawstring, newrect, this.cellStyle.getFont());
			int linepadding = 1;
			int starty = 0;
			// Block height is lines × (font height + 1) + 1, e.g. 3 lines of height 12 give endy
			// 39 and blockheight 40; centred in a text area of height 58, offsety = (58 − 2 − 40)
			// / 2 = 8.
			int endy = ssinfo.parts.size() * (ssinfo.fontheight + linepadding);
			int blockheight = endy - starty + 1;
			int offsety = 0;
			// Formatted text that begins with "ERROR" is drawn in red.
			if (drawstring.startsWith("ERROR")) {
				g2.setColor(Color.RED);
			}
			// vertical alignment: 1 top, 0 center, 2 bottom
			if (cellStyle.getTextVerAlign() == 1) {
				offsety = 1;
			} else if (cellStyle.getTextVerAlign() == 0) {
				offsety = (newrect.height - 2 - blockheight) / 2;
			} else if (cellStyle.getTextVerAlign() == 2) {
				// Bottom alignment places one line's height above the bottom edge, using g's
				// metrics, which carry the style font set above.
				offsety = newrect.height - 1 - g.getFontMetrics().getHeight();
			}
			int y = offsety;
			Enumeration<String> en = ssinfo.parts.elements();
			while (en.hasMoreElements()) {
				String text = en.nextElement();
				// drawString expects the baseline, so each line is drawn at its top y plus the
				// font ascent.
				drawHString(g2, text, 0, y + ssinfo.fontasc,
						cellStyle.getTextHorAlign(), newrect);
				y +=  (ssinfo.fontheight + linepadding);
			}

		}
		g2.dispose();
		// The borders are drawn on the original graphics, after the child is disposed, from rect.x
		// to rect.x + width and from rect.y to rect.y + height.
		Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(Color.black);
		int rectx1 = rect.x;
		int recty1 = rect.y;
		int rectx2 = rect.x + rect.width;
		int recty2 = rect.y + rect.height;
		ReportUtils.drawStyleLine(g2d, cellStyle.getTopLine(), rectx1, recty1,
				rectx2, recty1);
		ReportUtils.drawStyleLine(g2d, cellStyle.getBottomLine(), rectx1,
				recty2, rectx2, recty2);
		ReportUtils.drawStyleLine(g2d, cellStyle.getLeftLine(), rectx1, recty1,
				rectx1, recty2);
		ReportUtils.drawStyleLine(g2d, cellStyle.getRightLine(), rectx2,
				recty1, rectx2, recty2);
		g.setColor(oldColor);
		g.setFont(oldFont);
	}
	
	/**
	 * Pixel gap used by left and right alignment.
	 */
	int xpadding=1;
	/**
	 * Measures the string with g2's current font, e.g. rect width 100 and text width 40 give
	 * xoffset 1 for left, 30 for centre and 59 for right; text wider than rect gives a negative
	 * offset for centre and right.
	 */
	void drawHString(Graphics g2,String str,int x,int y,int align,Rectangle rect){
		
		FontMetrics fm=g2.getFontMetrics();
		int strwidth= fm.charsWidth(str.toCharArray(), 0, str.length());
		int xoffset=0;
		// horizontal alignment: 0 left, 1 center, 2 right
		if(align==0){
			xoffset=xpadding;
		}else if(align==1){
			xoffset=(rect.width-strwidth)/2;
		}else if(align==2){
			xoffset=rect.width-xpadding-strwidth;
		}
		g2.drawString(str, x+xoffset, y);
	}
	/**
	 * Result of splitText: line height (ascent + descent), the ascent used for baselines, and the
	 * lines in order.
	 */
	class StringsplitInfo{
		int fontheight=0;
		int fontasc=0;
		Vector<String> parts=new Vector<String>();
	}
	/**
	 * Greedy wrapping within rect.width − 2: prefixes grow one character at a time, and when i
	 * characters are too wide, the first i − 1 become a line. E.g. width 20 with 8-pixel
	 * characters: 16 fits and 24 does not, so lines hold 2 characters. When even one character is
	 * too wide, i is set to 2 so that character still forms a line and the loop advances. Empty
	 * input yields one empty line.
	 */
	StringsplitInfo splitText(String value, Rectangle rect, Font newfont) {
		int width = rect.width -  2;

		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(newfont);

		int tmpw = 0;
		int fontheight = fm.getAscent() + fm.getDescent();
		StringsplitInfo ssinfo = new StringsplitInfo();
		ssinfo.fontheight = fontheight;
		ssinfo.fontasc = fm.getAscent();
		do {
			boolean sped = false;
			int i = 1;
			for (i = 1; i <= value.length(); i++) {
				int charw = fm.charsWidth(value.toCharArray(), 0, i);
				if (charw > width) {
					if (i == 1)
						i = 2;
					ssinfo.parts.add(value.substring(0, i - 1));
					value = value.substring(i - 1);
					sped = true;
					break;
				}
			}
			if (!sped) {
				ssinfo.parts.add(value);
				break;
				
			}
			// Reached when the last character alone was too wide and was split off, leaving
			// nothing.
			if (value.length() <= 0)
				break;
		} while (true);
		return ssinfo;
	}
	/**
	 * Removes every CR and LF and keeps other whitespace, e.g. "a\r\nb" becomes "ab".
	 */
	public static String replaceBlank(String str) {  
        Pattern p = Pattern.compile("\r|\n");  
        Matcher m = p.matcher(str);  
        String dest = m.replaceAll("");  
        return dest;  
    }  
	/**
	 * Empties the three content strings, leaving realvalue as "" rather than its initial "0";
	 * position, spans and style are kept.
	 */
	public void clear(){
		value="";
		realvalue="";
		showvalue="";
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isDoubleedit() {
		return doubleedit;
	}

	public void setDoubleedit(boolean doubleedit) {
		this.doubleedit = doubleedit;
	}
}
