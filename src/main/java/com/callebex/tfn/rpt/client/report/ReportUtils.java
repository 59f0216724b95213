/*
 * Static helpers shared by the report editor. getformatValue passes cell text through isNumber and
 * format, which picks a section of a semicolon-separated pattern by the value's sign and the cell
 * type label. splitPage and splitHPage add up scaled row heights and column widths against the
 * printable area from PageConfig, converted by getPixel, and return inclusive-start, exclusive-end
 * ranges. export walks the report's cell map into an HSSF workbook. getUser falls back to the
 * ContextBean that CalcContext holds for the current thread.
 */
package com.callebex.tfn.rpt.client.report;

import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.util.ImageUtil;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.rpt.client.report.editor.ToolBarPanel;
import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.CellStyle;
import com.callebex.tfn.rpt.client.report.model.PageConfig;
import com.callebex.tfn.rpt.client.report.model.PageInfo;
import com.callebex.tfn.rpt.client.report.model.Report;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;

import org.apache.log4j.Category;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.Region;

public class ReportUtils {

	static Category logger = Category.getInstance(ReportUtils.class);
	/**
	 * Turns a zero-based index into column letters: 0 gives "A" and 25 gives "Z". 26 gives high 1
	 * and so "AA", and 701 gives "ZZ".
	 */
	public static String getColHeaderTextByInt(int col) {
		int n = 26;
		// Every index from 702 (26 * 27) on is shown as "ZZ".
		if (col >= n * (n + 1))
			return "ZZ";
		int high = col / n;
		char c[] = null;
		if (high > 0) {
			c = new char[2];

			c[1] = (char) ((col % n) + (int) 'A');
			c[0] = (char) (high + (int) 'A' - 1);
		} else {
			c = new char[1];
			c[0] = (char) (col + (int) 'A');
		}
		return new String(c);
	}

	/**
	 * Reverses the letter form on upper-cased input. One letter counts from "A" as 0, and two
	 * letters give (first + 1) * 26 + second, so "AB" gives 1 * 26 + 1 = 27. "ZZ" maps to 702, and
	 * any other length gives 0.
	 */
	public static int getColIndexByString(String s) {
		int n = 26;
		s = s.toUpperCase();
		if (s.equals("ZZ"))
			return n * (n + 1);
		if (s.length() == 1) {
			char c = s.charAt(0);
			return (int) c - (int) 'A';
		}
		if (s.length() == 2) {
			char c = s.charAt(0);
			char c2 = s.charAt(1);

			int heigh = (int) c - (int) 'A' + 1;
			int ys = (int) c2 - (int) 'A';
			return heigh * n + ys;
		}

		return 0;
	}

	/**
	 * Index of the ")" that closes the first "(" at or after open, counting nested pairs:
	 * "IF(MAX(a),b)" from 2 gives 11. -1 when it is not closed.
	 */
	public static int matchingParen(String s, int open) {
		int depth = 0;
		for (int i = open; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '(')
				depth++;
			else if (c == ')' && --depth == 0)
				return i;
		}
		return -1;
	}

	/**
	 * Styles 0 to 2 go straight to Font, and 4 is bold italic. Every other value of 3 or more
	 * builds an attribute map that is always underlined, adding bold for 5, oblique for 6 and both
	 * for 7. So 3, or anything above 7, is underlined only.
	 */
	public static Font getFont(String fontName, int fontStyle, int fontSize) {
		if (fontStyle < 3) {
			return new Font(fontName, fontStyle, fontSize);
		} else {
			if (fontStyle == 4) {
				return new Font(fontName, Font.BOLD | Font.ITALIC, fontSize);
			}
			// 其它针对下划线+粗体or斜体
			HashMap<TextAttribute,Object> hm = new HashMap<TextAttribute, Object>();
			hm.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			hm.put(TextAttribute.SIZE, fontSize);
			hm.put(TextAttribute.FAMILY, fontName);

			if (fontStyle == 5) {
				hm.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
			}
			if (fontStyle == 6) {
				hm.put(TextAttribute.POSTURE,
						TextAttribute.POSTURE_OBLIQUE);
			}
			if (fontStyle == 7) {
				hm.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
				hm.put(TextAttribute.POSTURE,
						TextAttribute.POSTURE_OBLIQUE);
			}
			Font font = new Font(hm);
			return font;
		}
	}

	/**
	 * Parses the text from the first digit onward, so "B12" gives 12 and text with no digit gives
	 * 0. That whole suffix must parse as an int, so "A1B" makes Integer.valueOf throw.
	 */
	public static int getNumberAtStringEnd(String s) {
		String ret = getNumberAtEnd(s);
		int iret = 0;
		if (ret.length() > 0) {
			iret = Integer.valueOf(ret);
		}
		return iret;
	}

	/**
	 * Returns everything from the first digit to the end, after trimming and upper-casing, not
	 * only the trailing digits: "a1b2" gives "1B2".
	 */
	public static String getNumberAtEnd(String s) {
		s = s.trim().toUpperCase();
		String number = "0123456789";
		for (int i = 0; i < s.length(); i++) {
			if (number.indexOf(s.charAt(i)) >= 0) {
				return s.substring(i);
			}
		}
		return "";
	}

	/**
	 * Returns the upper-cased text before the first digit, so " ab12" gives "AB". With no digit it
	 * returns an empty string rather than the whole input.
	 */
	public static String getStrAtStart(String s) {
		s = s.trim().toUpperCase();
		String number = "0123456789";
		for (int i = 0; i < s.length(); i++) {
			if (number.indexOf(s.charAt(i)) >= 0) {
				return s.substring(0, i);
			}
		}
		return "";
	}

	/**
	 * 得到本地支持字体的名称
	 *
	 * @return
	 */
	public static String[] getFontFamilyNames() {
		String[] fontFamilyNames = GraphicsEnvironment
		.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

		return fontFamilyNames;
	}

	/**
	 * 判断是否是数字
	 *
	 * @param s
	 * @return
	 */
	public static boolean isNumber(String s) {
		// Commas are removed, so "1,234.5" counts as a number. Null also ends in the catch and
		// gives false, while anything Double.parseDouble accepts, such as "NaN" or "1e3", gives
		// true.
		boolean b = true;
		try {
			s = s.replace(",", "");
			Double.parseDouble(s);
		} catch (Exception e) {
			b = false;
		}
		return b;
	}

	/**
	 * Draws one border edge with the stroke for lineStyle and puts the previous stroke back
	 * afterwards. Style 0 has no stroke and draws nothing.
	 */
	public static void drawStyleLine(Graphics2D g2d, int lineStyle, int x1, int y1, int x2,
			int y2) {
		Stroke oldStroke = g2d.getStroke();

		Stroke st = getLineStyleStroke(lineStyle);

		if (st != null) {

			g2d.setStroke(st);

			// Style 4 gets the default solid stroke and draws a double line: one line a pixel to
			// either side, and the middle one painted white. Only horizontal or vertical segments
			// are drawn, and the colour is left black.
			if (lineStyle == 4) {
				if (y1 == y2) {
					g2d.drawLine(x1, y1 - 1, x2, y2 - 1);
					g2d.setColor(Color.white);
					g2d.drawLine(x1, y1, x2, y2);
					g2d.setColor(Color.black);
					g2d.drawLine(x1, y1 + 1, x2, y2 + 1);
				} else if (x1 == x2) {
					g2d.drawLine(x1 - 1, y1, x2 - 1, y2);
					g2d.setColor(Color.white);
					g2d.drawLine(x1, y1, x2, y2);
					g2d.setColor(Color.black);
					g2d.drawLine(x1 + 1, y1, x2 + 1, y2);
				}
			} else if (lineStyle == -1) {
				// Style -1 draws three dotted lines one pixel apart, the middle one starting a
				// pixel later, which thickens the dot pattern. Diagonal segments draw nothing.
				if (y1 == y2) {
					g2d.drawLine(x1, y1 - 1, x2, y2 - 1);
					g2d.drawLine(x1 + 1, y1, x2, y2);
					g2d.drawLine(x1, y1 + 1, x2, y2 + 1);
				} else if (x1 == x2) {
					g2d.drawLine(x1 - 1, y1, x2 - 1, y2);
					g2d.drawLine(x1, y1 + 1, x2, y2);
					g2d.drawLine(x1 + 1, y1, x2 + 1, y2);
				}

			} else {
				g2d.drawLine(x1, y1, x2, y2);
			}
		}
		g2d.setStroke(oldStroke);
	}

	// 线型为0时返回null，表示不画线
	public static java.awt.Stroke getLineStyleStroke(int lineStyle) {
		// Any style not matched below, such as 4, keeps this default one-pixel solid stroke.
		Stroke st = new java.awt.BasicStroke();
		if (lineStyle == 0) {
			return null;
		} else if (lineStyle == 1) {
			st = new java.awt.BasicStroke();
		} else if (lineStyle == 2) {
			// Dotted: one pixel on, one off.
			float dots[] = {1.0f, 1.0f};
			st = new java.awt.BasicStroke(1.0f, java.awt.BasicStroke.CAP_BUTT,java.awt.BasicStroke.JOIN_BEVEL, 10.0f, dots, 0.0f);
		} else 	if (lineStyle == 7) {
			// Dash-dot: 5 on, 3 off, 1 on, 3 off.
			float dots[] = {5.0f,3.0f,1.0f,3.0f};
			st = new java.awt.BasicStroke(1.0f, java.awt.BasicStroke.CAP_BUTT,java.awt.BasicStroke.JOIN_BEVEL, 10.0f, dots, 0.0f);
		} else 	if (lineStyle == 3) {
			float dots[] = {5.0f,3.0f};
			st = new java.awt.BasicStroke(1.0f, java.awt.BasicStroke.CAP_BUTT,java.awt.BasicStroke.JOIN_BEVEL, 10.0f, dots, 0.0f);
		} else if (lineStyle == 5) {
			st = new java.awt.BasicStroke(2.0f, java.awt.BasicStroke.CAP_BUTT,java.awt.BasicStroke.JOIN_BEVEL);
		} else if (lineStyle == 6) {
			st = new java.awt.BasicStroke(4.0f, java.awt.BasicStroke.CAP_BUTT,java.awt.BasicStroke.JOIN_BEVEL);
		} else if (lineStyle == -1) {
			float dots[] = {1.0f, 1.0f};
			// Same dots as style 2 but with phase 1, so the pattern is shifted by one pixel.
			st = new java.awt.BasicStroke(1.0f, java.awt.BasicStroke.CAP_BUTT,java.awt.BasicStroke.JOIN_BEVEL, 10.0f, dots, 1.0f);
		}
		return st;
	}

	/**
	 * 根据格式 将字符串显示成 某种格式
	 *
	 * @param showvalue
	 * @param cellStyle
	 * @return
	 */
	public static String getformatValue(String showvalue,CellStyle cellStyle) {
		// Commas are stripped before the number test, and format receives the stripped value.
		// Non-numeric text comes back with its commas intact.
		String value = showvalue.replaceAll(",", "");
		if (isNumber(value)) {
			return format(value, cellStyle.type, cellStyle.numberFormat);
		}
		return showvalue;
	}

	/**
	 * Puts thousands separators into the integer part, keeping a leading sign and everything from
	 * the first "." on. "-1234567.89" takes the sign, a lead group of 7 % 3 = 1 digit, and gives
	 * "-1,234,567.89"; "123456" gives "123,456". At least one character must come before any ".",
	 * since charAt(0) runs on the integer part.
	 */
	protected static String formatDig3(String s) {
		String digs="";
		int p=s.indexOf(".");
		if (p<0){
			digs = s;
		}else {
			digs = s.substring(0,p);
		}
		char firstc = digs.charAt(0);
		StringBuffer resultsb = new StringBuffer();
		if ((firstc == '+') || (firstc == '-')) {
			resultsb.append(firstc);
			digs = digs.substring(1);
		}
		int index = 0;
		int i = 0;
		if (digs.length() > 3) {
			int morect = digs.length() % 3;
			if (morect > 0) {
				for (i = 0; i < morect; i++) {
					resultsb.append(digs.charAt(index++));
				}
				resultsb.append(",");
			}
		}
		// From here a comma follows every third digit except the last one.
		i = 1;
		while (index < digs.length()) {
			resultsb.append(digs.charAt(index++));
			if ((i % 3 == 0) && (index != digs.length())) {
				resultsb.append(",");
			}
			i++;
		}
		if (p>0){
			resultsb.append(s.substring(p));
		}
		return resultsb.toString();
	}


	/**
	 * The button shows the icon when a name is given, otherwise the title, and the title is always
	 * the tooltip. It does not request focus on mouse clicks.
	 */
	public static  JButton createButton(String title, String icon_name,
			String command, ActionListener actionListener) {
		JideButton button = new JideButton();

		button.setRequestFocusEnabled(false);

		button.setMargin(new Insets(0, 0, 0, 0));

		if (icon_name != null && icon_name.length() > 0) {
			button.setIcon(ImageUtil.getIcon(ToolBarPanel.class,
					"/com/callebex/tfn/rpt/client/report/images/" + icon_name));
		} else {
			button.setText(title);
		}

		button.setActionCommand(command);

		button.setToolTipText(title);

		button.addActionListener(actionListener);
		return button;
	}


	/**
	 * Converts millimetres to points at 72 per inch, truncating: 25.4 mm gives 72, and 210 mm
	 * gives 595.27, so 595.
	 */
	public static int getPixel(int mm){
		float h = ((float)mm)/25.4f * 72f;
		return new Integer((int)h);
	}

	public static int getPixel(float mm){
		float h =mm/25.4f * 72f;
		return new Integer((int)h);
	}

	/**
	 * Inverse of getPixel, also truncating: 100 gives 35.27, so 35. A round trip can therefore
	 * lose a unit.
	 */
	public static int getMM(int pix){
		float h =((float)pix)/72f * 25.4f;
		return new Integer((int)h);
	}


	/**
	 * Splits the body rows, from headerend up to the footer rows, into pages whose scaled row
	 * heights fit the printable height. Each PageInfo has an inclusive start row and an exclusive
	 * end row. With no body rows the inner loop never runs and the vector stays empty.
	 */
	public static Vector<PageInfo> splitPage(Report report){
		Vector<PageInfo> v = new Vector<PageInfo>();

		PageConfig pc = report.getPageConfig();

		// Printable height less one; landscape swaps in the paper width and the left and right
		// margins.
		int maxheight = getPixel(pc.getPaperheight() - pc.getTop() - pc.getBottom())-1;
		if(pc.isLandscape()){
			maxheight =  getPixel(pc.getPaperwidth() - pc.getLeft() - pc.getRight())-1;
		}

		int startrow = pc.getHeaderend();
		int headerheight = getHeaderHeight(report);
		int footerheight = getFooterHeight(report);
		do{
			PageInfo info = new PageInfo();
			info.setStartrow(startrow);
			int pagestart = startrow;
			int height = 0;
			// Header height is reserved on the first page and, when isHeaderOnce() is true, on
			// every page. Footer height is reserved on every page unless
			// isForbidFooterEverypage(), which defers it to the last body row.
			if(startrow==pc.getHeaderend()||pc.isHeaderOnce())
				height+=headerheight;
			if(!pc.isForbidFooterEverypage())
				height+=footerheight;
			while(startrow<report.getMaxrow()-pc.getFooterRowCount()){
				height+=report.getRowHeight(startrow)*report.getPageConfig().getScale();
				// Take maxheight 100, a header of 20, no footer and rows of 30. The page reaches
				// 110 at its third row, so it ends before that row and the next page starts there.
				if(height>=maxheight){
					// endrow is exclusive; the row that reaches the limit starts the next page,
					// unless it is alone on this one.
					if(startrow==pagestart)
						startrow++;
					info.setEndrow(startrow);
					v.add(info);
					break;
				}else if(startrow==report.getMaxrow()-pc.getFooterRowCount()-1){
					if(pc.isForbidFooterEverypage())
						height+=footerheight;
					if(height>maxheight && startrow>pagestart){
						info.setEndrow(startrow);
						v.add(info);
						info = new PageInfo();
						info.setStartrow(startrow);
						info.setEndrow(startrow + 1);
						v.add(info);
					}else{
						info.setEndrow(startrow+1);
						v.add(info);
					}
					startrow++;
					break;
				}
				startrow++;
			}
		}while(startrow<report.getMaxrow()-pc.getFooterRowCount());
		return v;
	}

	/**
	 * Header rows are given 1-based: headerstart 1 and headerend 3 add up rows 0 to 2, the same
	 * rows splitPage skips by starting at headerend. Headerstart 0 gives a start of -1, so the
	 * loop never runs and the height is 0.
	 */
	private static int getHeaderHeight(Report report) {
		int height = 0;
		PageConfig pc = report.getPageConfig();
		for (int i = pc.getHeaderstart()-1; i > -1&&i<pc.getHeaderend()&&i<report.getMaxrow(); i++) {
			height += report.getRowHeight(i)*report.getPageConfig().getScale();
		}
		return height;
	}

	/**
	 * Same rule as getHeaderHeight, applied to footstart and footend.
	 */
	private static int getFooterHeight(Report report) {
		int height = 0;
		PageConfig pc = report.getPageConfig();
		for (int i = pc.getFootstart()-1; i > -1&&i<pc.getFootend()&&i<report.getMaxrow(); i++) {
			height += report.getRowHeight(i)*report.getPageConfig().getScale();
		}
		return height;
	}

	/**
	 * Column counterpart of splitPage, with no header or footer. It starts at column 0 and uses
	 * the printable width, or the height when landscape.
	 */
	public static Vector<PageInfo> splitHPage(Report report){
		Vector<PageInfo> v = new Vector<PageInfo>();
		PageConfig pc = report.getPageConfig();
		int maxwidth = getPixel(pc.getPaperwidth() - pc.getLeft() - pc.getRight())-1;

		if(pc.isLandscape()){
			maxwidth = getPixel(pc.getPaperheight() - pc.getTop() - pc.getBottom())-1;
		}
		int startcol = 0;
		do{
			PageInfo info = new PageInfo();
			info.setStartcol(startcol);
			int pagestart = startcol;
			int width = 0;
			while(startcol<report.getMaxcol()){
				width+=report.getColWidth(startcol)*report.getPageConfig().getScale();
				if(width>=maxwidth){
					// endcol excludes the column that reached the limit, so that column starts the
					// next page, unless it is alone on this one.
					if(startcol==pagestart)
						startcol++;
					info.setEndcol(startcol);
					v.add(info);
					break;
				} else if(startcol==report.getMaxcol()-1){
					info.setEndcol(startcol+1);
					v.add(info);
				}
				startcol++;
			}
		}while(startcol<report.getMaxcol());
		return v;
	}

	public static String getReportKey(Report report){
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}
	public static String getReportKeyServer(Report report,TUserinfo user){
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}

	/**
	 * 取出标签之间的内容
	 *
	 * @param s
	 * @param tag
	 * @return
	 */
	public static String getXmlValue(String s, String tag) {
		// Uses the first opening and the first closing tag: "<a>x</a>" with tag "a" gives "x". A
		// missing tag, or a closing tag before the opening one, gives an empty string.
		String start = "<" + tag + ">";
		String end = "</" + tag + ">";
		int p = s.indexOf(start);
		int p2 = s.indexOf(end);
		if ((p > -1) && (p2 > -1) && (p2 > p)) {
			return s.substring(p, p2).substring(start.length());
		}
		return "";
	}

	public static String getToday(){
		// Day of the month from the default calendar, not a full date.
		Calendar c= Calendar.getInstance();
		return String.valueOf(c.get(Calendar.DATE));
	}

	public static String getYear(){
		Calendar c= Calendar.getInstance();
		return String.valueOf(c.get(Calendar.YEAR));
	}

	public static String getMonth(){
		Calendar c= Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1.
		return String.valueOf(c.get(Calendar.MONTH)+1);
	}
	public static String getQuarter(){
		Calendar c= Calendar.getInstance();
		// Months 1 to 3 map to quarter 1, 4 to 6 to quarter 2, and so on.
		int month= c.get(Calendar.MONTH) +1;
		int season = 1;
		if(month>=1&&month<=3){
			season = 1;
		}else if(month>=4&&month<=6){
			season = 2;
		}else if(month>=7&&month<=9){
			season = 3;
		}else if(month>=10&&month<=12){
			season = 4;
		}
		return String.valueOf(season);
	}


	/**
	 * Writes each cell in the report's cell map as formatted text into one sheet of a new HSSF
	 * workbook, merges spanned cells, then saves the workbook to outfile.
	 */
	public static void export(File outfile,Report report)throws Exception{
		HSSFWorkbook wk = new HSSFWorkbook();
		String name = report.getReportName();
		if(name.length()==0){
			name = "报表导出";
		}
		HSSFSheet sheet = wk.createSheet(name);
		HSSFRow hrow=null;

		HSSFCell hcell = null;

	    HSSFCellStyle cellStyle = wk.createCellStyle();
        cellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);

        HSSFCellStyle mergerStyle = wk.createCellStyle();
        mergerStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

		// isstyle turns false after the first row that has any merged cell. So only merged cells
		// in that row are centred, and later merged cells keep left alignment.
		boolean isstyle=true;
		boolean ismerger = false;

		for(int row=0;row<report.getMaxrow();row++){

			hrow = sheet.createRow(row);

			for(int col=0;col<report.getMaxcol();col++){

				Cell cell =report.getCellmap().get(report.getCellKey(row, col));

				if(cell!=null){

					hcell = hrow.createCell(cell.getCol());
					hcell.setCellType(HSSFCell.CELL_TYPE_STRING);
					hcell.setCellValue(new HSSFRichTextString(cell.getShowvalueWithFormat()));

				       hcell.setCellStyle(cellStyle);

					//merger
					if((cell.colSpan>1||cell.rowSpan>1)){
						// Region takes first row, first column, last row, last column. A cell at
						// row 2, column 1 spanning 2 rows and 3 columns merges rows 2 to 3 and
						// columns 1 to 3.
						sheet.addMergedRegion(new org.apache.poi.ss.util.Region(cell.row,(short)cell.col,cell.row+cell.rowSpan-1,(short)(cell.col+cell.colSpan-1)));
					       if(isstyle)
					         hcell.setCellStyle(mergerStyle);
						ismerger = true;
					}
				}

				// Runs for every column on every row, so the final row's pass sizes each column
				// against all rows written.
				sheet.autoSizeColumn(col);
			}

			if(ismerger){
				isstyle=false;
			}
		}

		FileOutputStream fout = null;
		// Write and close failures are logged and passed to ErrorManager.showError instead of
		// being thrown to the caller.
		try{
			fout =new FileOutputStream(outfile);
			wk.write(fout);

		}catch(Exception e)
		{
			logger.error("error", e);
			ErrorManager.showError("-Error:输出EXCEL失败！"+e.getMessage());

		}finally
		{

			try {

				if(fout!=null)
				{
					fout.flush();
					fout.close();
				}
			} catch (IOException e) {

				logger.error("error", e);
				ErrorManager.showError("-Error:关闭EXCEL输出流失败！"+e.getMessage());
			}

		}

	}

	/**
	 * Prefers the current operator. When that is null it falls back to the ContextBean stored for
	 * this thread in CalcContext, so that slot must hold a ContextBean or nothing for the cast to
	 * succeed.
	 */
	public static TUserinfo getUser(){
		TUserinfo info = TUserinfo.getCurrentoperator();
		if(info!=null)
			return info;
		ContextBean bean = (ContextBean)CalcContext.get();
		if(bean!=null)
			return bean.getUserinfo();
		return null;
	}

	/**
	 * Commas are removed first, so "-1,200" is negative. Zero and unparseable text give false.
	 */
	public static boolean isNegative(String s){
		boolean b = false;
		try {
			s = s.replace(",", "");
			double db = Double.parseDouble(s);
			if(db<0)
				return true;
		} catch (Exception e) {
			b = false;
		}
		return b;
	}


	// 常规，数值，货币，科学计数
	public static String format(String s, String type, String format) {
		// Empty, null and non-numeric input come back unchanged, as does any number when the
		// pattern is empty.
		if (s==null||s.length() == 0)
			return s;
		if (!isNumber(s)) {
			return s;
		}
		// 常规格式 不带格式 原样返回
		if (format.length() == 0)
			return s;
		try {
			// Sections are split on ";": the first is for positive values, the second for negative
			// ones and the third for zero.
			String[] formats = format.split(";");
			// 0 正整数;负整数;零值;文本
			//1 正整数;负整数;文本
			if (DecimalHelper.comparaDecimal(s, "0") == 0) {
				// With fewer than three sections, zero gets fixed text chosen by the type label,
				// and an unknown label gives an empty string. A third section is used as typed,
				// with a literal "" meaning empty.
				if (formats.length == 1||formats.length==2) {
					if (type.equals("数值")) {
						return "0.00";
					} else if (type.equals("货币")) {
						return "￥0.00";
					} else if (type.equals("百分比")) {
						return "0.00%";
					} else if (type.equals("科学计数")) {
						return "0.00E+0";
					} else if (type.equals("常规")) {
						return "0";
					}
					return "";
				}else if(formats.length>=3){
					return formats[2].equals("\"\"")?"":formats[2];
				}
				// With no sections at all, zero is shown as "0".
				return "0";

			} else if (DecimalHelper.comparaDecimal(s, "0") > 0) {
				if (formats[0].length() == 0)
					return s;
				String f = formats[0];
				// For scientific type the "+" is dropped from the pattern, and "E+" is put back
				// after formatting unless the exponent is negative. "0.00E+00" becomes "0.00E00";
				// 12345.67 gives "1.23E04" and then "1.23E+04".
				if (type.equals("科学计数")){
					f=f.replace("E+#", "E0#");
					f=f.replace("+", "");
				}
				// HALF_UP rounding: 1234.567 with "#,##0.00" gives "1,234.57".
				java.text.DecimalFormat df = new java.text.DecimalFormat(f);
				df.setRoundingMode(RoundingMode.HALF_UP);
				String formatted = df.format(DecimalHelper.toDec(s));
				if (type.equals("科学计数"))
					return formatted.contains("E-") ? formatted : formatted.replace("E", "E+");
				return formatted;
			} else {// - 数
				String f = formats[0];
				// Negative values use the second section when there is one, otherwise the first.
				// An empty chosen section returns the input unchanged.
				if (formats.length > 1) {
					f = formats[1];
					if (f.length() == 0)
						return s;
				} else if(f.length() ==0)
					return s;
				if (type.equals("科学计数")) {
					f = f.replace("E+#", "E0#");
					f = f.replace("+", "");
				}
				java.text.DecimalFormat df = new java.text.DecimalFormat(f);

				df.setRoundingMode(RoundingMode.HALF_UP);
				// With a negative section the value is negated before formatting, so the minus sign
				// must come from the section text, e.g. "-#,##0.00". With only one section the
				// value keeps its sign.
				String formatted = df.format(formats.length > 1 ? DecimalHelper.toDec(s).negate() : DecimalHelper.toDec(s));
				if (type.equals("科学计数"))
					return formatted.contains("E-") ? formatted : formatted.replace("E", "E+");
				return formatted;
			}

		} catch (Exception e) {
			// Any failure in parsing the pattern or formatting is logged, and the result is an
			// empty string.
			logger.error("error", e);
		}
		return "";
	}

	/**
	 * Prints sample conversions and pattern handling to the console.
	 */
	public static void main(String[] args) {
		System.out.println(getMM(100));
		System.out.println(ReportUtils.getColHeaderTextByInt(10));
		System.out.println(ReportUtils.getColIndexByString(ReportUtils
				.getColHeaderTextByInt(10)));
		System.out.println(getToday());
		System.out.println(getYear());
		System.out.println(getMonth());
		System.out.println(getQuarter());


		DecimalFormat format = new DecimalFormat("0.00E00");
		System.out.println(format.format(DecimalHelper.toDec("-12345.67")));
		String s = "##0.00;-#,##0.00;\"\"";
		for (String tmp : s.split(";")) {
			System.out.println(tmp);
		}
		System.out.println(DecimalHelper.toDec("-12345.67").negate().toPlainString());
		System.out.println("zzzE+#00".replace("E+#", "E0#"));
	}
}
