/*
 * Static helpers for report editing, printing and export, keeping no state except the logger. Page
 * splitting converts PageConfig paper sizes and margins from millimetres with getPixel, then walks
 * the Report's row heights or column widths, scaled by getScale, and emits PageInfo ranges whose
 * end is exclusive. getformatValue tests text with isNumber, rounds it with BigDecimal and groups
 * digits with formatDig3, and drawStyleLine takes its pen from getLineStyleStroke. getUser prefers
 * the logged-in operator and otherwise reads the ContextBean that CalcContext holds for the
 * current thread.
 */
package com.callebex.tfn.gl.client.report;

import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.util.ImageUtil;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.report.editor.ToolBarPanel;
import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.CellStyle;
import com.callebex.tfn.gl.client.report.model.PageConfig;
import com.callebex.tfn.gl.client.report.model.PageInfo;
import com.callebex.tfn.gl.client.report.model.Param;
import com.callebex.tfn.gl.client.report.model.Report;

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
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;

import org.apache.log4j.Category;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.Region;

public class ReportUtils {
	static Category logger = Category.getInstance(ReportUtils.class);
		/**
		 * Zero-based index to column letters: 0 gives "A", 25 "Z", 26 "AA", 701 "ZZ"; indexes
		 * from 702 on all return "ZZ".
		 */
		public static String getColHeaderTextByInt(int col) {
			int n = 26;
			if (col >= n * (n + 1))
				return "ZZ";
			int high = col / n;
			char[] c = null;
			if (high > 0) {
				c = new char[2];
				c[1] = (char) (col % n + 65);
				// The prefix letter is high minus one because a leading "A" stands for one full
				// block of 26: 27 gives high 1 and "AB".
				c[0] = (char) (high + 65 - 1);
			} else {
				c = new char[1];
				c[0] = (char) (col + 65);
			}
			return new String(c);
		}
		/**
		 * Inverse of getColHeaderTextByInt and case-insensitive: "AB" gives 1*26+1 = 27. "ZZ" is
		 * special-cased to 26*27 = 702, and strings of any other length give 0.
		 */
		public static int getColIndexByString(String s) {
			int n = 26;
			s = s.toUpperCase();
			if (s.equals("ZZ"))
				return n * (n + 1);
			if (s.length() == 1) {
				char c = s.charAt(0);
				return c - 65;
			} else if (s.length() == 2) {
				char c = s.charAt(0);
				char c2 = s.charAt(1);
				int heigh = c - 65 + 1;
				int ys = c2 - 65;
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
		 * Values below 3 are passed to Font as the AWT style (0 plain, 1 bold, 2 italic), and 4 is
		 * bold italic. Any other value builds an underlined font from TextAttributes, adding bold
		 * for 5, oblique for 6 and both for 7, so 3 gives underline alone.
		 */
		public static Font getFont(String fontName,int fontStyle,int fontSize){
			if (fontStyle<3){ //普通,斜体，黑体
				return new Font(fontName, fontStyle, fontSize);
			}else if (fontStyle==4){
				return new Font(fontName, Font.ITALIC|Font.BOLD, fontSize);
			}else{
				HashMap<TextAttribute, Object> hm=new  HashMap<TextAttribute, Object>();
				 hm.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON); 
				 hm.put(TextAttribute.SIZE,fontSize);
				 hm.put(TextAttribute.FAMILY,fontName);
				 if (fontStyle==5){
					 hm.put(TextAttribute.WEIGHT,TextAttribute.WEIGHT_BOLD);
				 }
				 if (fontStyle==6){
					 hm.put(TextAttribute.POSTURE,TextAttribute.POSTURE_OBLIQUE);
				 }
				 if (fontStyle==7){
					 hm.put(TextAttribute.WEIGHT,TextAttribute.WEIGHT_BOLD);
					 hm.put(TextAttribute.POSTURE,TextAttribute.POSTURE_OBLIQUE);
				 }
				return new Font(hm);
			}
		}
		/**
		 * Parses the text returned by getNumberAtEnd, so "B12" gives 12 and text without digits
		 * gives 0; text with letters after its first digit, such as "A1B", makes Integer.valueOf
		 * throw NumberFormatException.
		 */
		public static int getNumberAtStringEnd(String s){
			String ret=getNumberAtEnd(s);
			int iret=0;
			if(ret.length()>0)iret=Integer.valueOf(ret);
			return iret;
		}
		/**
		 * Returns the trimmed, upper-cased text from the first digit onward, not only a trailing
		 * run: " b12 " gives "12", "A1B" gives "1B", and text with no digit gives "".
		 */
		public static String  getNumberAtEnd(String s) {
			s = s.trim().toUpperCase();
			String number = "0123456789";
			for(int i=0;i<s.length();i++){
				if(number.indexOf(s.charAt(i))>=0)
				   return s.substring(i);
			}
			return "";
		}
		/**
		 * Counterpart of getNumberAtEnd that returns the upper-cased letters before the first
		 * digit, so "b12" gives "B"; when there is no digit the result is "", not the whole text.
		 */
		public static String  getStrAtStart(String s) {
			s = s.trim().toUpperCase();
			String number = "0123456789";
			for(int i=0;i<s.length();i++){
				if(number.indexOf(s.charAt(i))>=0)
				   return s.substring(0,i);
			}
			return "";
		}
		
		public static String[] getFontFamilyNames() {
			String[] fontFamilyNames = GraphicsEnvironment
					.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			return fontFamilyNames;
		}
		
		
		/**
		 * Prints sample results: getMM(100) is 35, column 10 is "K" and converts back to 10,
		 * followed by the current day, year, month and quarter.
		 */
		public static void main(String[] args) {
			System.out.println(getMM(100));
			System.out.println(getColHeaderTextByInt(10));
			System.out.println(getColIndexByString(getColHeaderTextByInt(10)));
			System.out.println(getToday());
			System.out.println(getYear());
			System.out.println(getMonth());
			System.out.println(getQuarter());
		}
		
		
		/**
		 * Thousands separators are dropped before Double.parseDouble, so "1,234.5" counts as a
		 * number; any exception, including the NullPointerException from a null argument, gives
		 * false.
		 */
		public static boolean isNumber(String s) {
			boolean b = true;
			try {
				s=s.replace(",", "");
				Double.parseDouble(s);
			} catch (Exception e) {
				b = false;
			}
			return b;
		}
		
		/**
		 * 绘制线
		 * 
		 * @param g2d
		 * @param lineStyle
		 * @param x1
		 * @param y1
		 * @param x2
		 * @param y2
		 */
		public static void drawStyleLine(Graphics2D g2d, int lineStyle, int x1,
				int y1, int x2, int y2) {
			// Only the stroke is saved and put back at the end; after a style 4 line the colour is
			// left as black.
			Stroke oldStroke = g2d.getStroke();
			Stroke st = ReportUtils.getLineStyleStroke(lineStyle);
			if (st != null) {
				g2d.setStroke(st);
				// Style 4 works only on horizontal or vertical segments: it draws three parallel
				// lines one pixel apart and paints the middle one white, so a double rule remains;
				// a diagonal segment draws nothing.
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
		
		/**
		 * 根据线风格得到Stroke
		 * 
		 * @param lineStyle
		 * @return
		 */
		public static Stroke getLineStyleStroke(int lineStyle) {
			// Style 0 returns null, which drawStyleLine treats as no line. Styles with no branch,
			// including 4, keep the default one-unit solid BasicStroke. Each dash array alternates
			// drawn and skipped lengths, so {5, 3} gives a 5-unit dash and a 3-unit gap, and style
			// -1 reuses the {1, 1} dots with a phase of 1.
			Stroke st = new BasicStroke();
			if (lineStyle == 0) {// 无线
				return null;
			} else if (lineStyle == 1) {// 细实线
				st = new BasicStroke();
			} else if (lineStyle == 2) {// 细点线
				float[] dots = { 1, 1 };
				st = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_BEVEL, 10.0f, dots, 0.0f);
			} else if (lineStyle == 7) {// 点划线
				float[] dots = { 5, 3, 1, 3 };
				st = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_BEVEL, 10.0f, dots, 0.0f);
			} else if (lineStyle == 3) {// 虚线
				float[] dots = { 5, 3 };
				st = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_BEVEL, 10.0f, dots, 0.0f);
			} else if (lineStyle == 5) {// 细粗线
				st = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
			} else if (lineStyle == 6) {// 粗线
				st = new BasicStroke(4, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
			} else if (lineStyle == -1) {// 双点线
				float[] dots = { 1, 1 };
				st = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_BEVEL, 10.0f, dots, 1f);
			}
			return st;
		}
		
		/**
		 * 根据配置，格式化显示值
		 * 
		 * @param showvalue
		 * @param cellStyle
		 * @return
		 */
		public static String getformatValue(String showvalue, CellStyle cellStyle) {
			// Commas are removed so that text already grouped, such as "1,234.5", is reformatted
			// from scratch; non-numeric text is returned unchanged, commas included.
			String value = showvalue.replaceAll(",", "");
			if (ReportUtils.isNumber(value)) {
				// A numeric value that DecimalHelper reports equal to "0" is shown blank, before
				// any rounding, percent or currency is applied.
				if(DecimalHelper.comparaDecimal(value, "0")==0){
					return "";
				}
				if (cellStyle.dotNum > 0) {
					BigDecimal bdec = null;
					try{
					    // BigDecimal rejects some values that Double accepts, such as "NaN", and
					    // the catch then returns the original text.
					    bdec = new BigDecimal(value);
					    if(cellStyle.isPercent){//百分比
						    bdec =bdec.multiply(new BigDecimal(100));
						}
						// Example: "0.12345" with isPercent and dotNum 2 becomes 12.345 after the
						// multiply and rounds half up to "12.35".
						bdec =bdec.setScale(cellStyle.dotNum, BigDecimal.ROUND_HALF_UP);
						value = bdec.toPlainString();
					}catch(Exception  ne){
						return showvalue;
					}
				}
				// 是否千分位
				if (cellStyle.isComma) {
					// With isComma, "1234.50" becomes "1,234.50".
					value = ReportUtils.formatDig3(value);
				}
				if (cellStyle.isPercent) {//百分比
					value += "%";
				}
				// The currency sign is added last, in front of everything including a minus: "-5"
				// becomes "￥-5".
				if (cellStyle.isSymbol) {//货币符号
					value = "￥" + value;
				}
				return value;
			}
			return showvalue;
		}
		
		/**
		 * Groups the integer part in threes and keeps any leading sign and the text from the first
		 * "." unchanged: "-1234567.89" gives "-1,234,567.89". Text whose integer part is empty,
		 * such as ".5", is returned as given.
		 */
		protected static String formatDig3(String s) {
			String digs = "";
			int p = s.indexOf(".");
			if (p < 0) {
				digs = s;
			} else {
				digs = s.substring(0, p);
			}
			if (digs.length() == 0)
				return s;
			char firstc = digs.charAt(0);
			StringBuffer resultsb = new StringBuffer();
			if (firstc == '+' || firstc == '-') {
				resultsb.append(firstc);
				digs = digs.substring(1);
			}
			int index = 0;
			if (digs.length() > 3) {
				// The leftover digits (length mod 3) form the leading group, so seven digits start
				// with "1,"; when the length is a multiple of 3, or at most 3, the loop below
				// places every comma.
				int morect = digs.length() % 3;
				if (morect > 0) {
					for (int i = 0; i < morect; i++) {
						resultsb.append(digs.charAt(index++));
					}
					resultsb.append(",");
				}
			}
			int i = 1;
			while (index < digs.length()) {
				resultsb.append(digs.charAt(index++));
				if (i % 3 == 0 && index != digs.length())
					resultsb.append(",");
				i++;
			}
			if (p > 0) {
				resultsb.append(s.substring(p));
			}
			return resultsb.toString();
		}
		
		/**
		 * Builds an icon-only toolbar button: the image is loaded through ImageUtil relative to
		 * ToolBarPanel from the report images path, the title becomes the tooltip, and a click
		 * does not move focus to the button.
		 */
		public static JButton createButton(String title, String icon_name,
				String command, ActionListener actionListener) {
			JideButton button = new JideButton();
			button.setRequestFocusEnabled(false);
			button.setMargin(new Insets(0, 0, 0, 0));
			button.setIcon(ImageUtil
					.getIcon(ToolBarPanel.class,
							"/com/callebex/nfn/report/client/images/"
									+ icon_name));
			button.setActionCommand(command);
			button.setToolTipText(title);
			button.addActionListener(actionListener);
			return button;
		}
		
		
		/**
		 * 得到毫米的像素
		 * @param mm
		 * @return
		 */
		public static int getPixel(int mm){
			//1英寸=25.4毫米  72象素=1英寸
			float h = ((float)mm/(float)25.4) * 72;
			// Uses 72 pixels per inch and 25.4 mm per inch, truncated toward zero: 210 mm is
			// 595.27 pixels, returned as 595.
			return new Integer((int)h);
		}
		
		/**
		 * Same conversion for fractional millimetres: 297.0 gives 841.
		 */
		public static int getPixel(float mm){
			//1英寸=25.4毫米  72象素=1英寸
			float h = (mm/(float)25.4) * 72;
			return new Integer((int)h);
		}
		
		/**
		 * 根据象素得到多少毫米
		 * @return
		 */
		public static int getMM(int pix){
			//1英寸=25.4毫米  72象素=1英寸
			float h = (float)pix / (float)72 * (float)25.4;
			// Inverse conversion, also truncated: 100 pixels is 35.28 mm, returned as 35.
			return new Integer((int)h);
		}
		
		/**
		 * 分页
		 * @param report
		 * @return
		 */
		public static Vector<PageInfo> splitPage(Report report){
			// Splits the body rows into vertical pages, each PageInfo holding startrow and an
			// exclusive endrow. Example: with a 100-pixel limit, no header or footer, and five
			// rows of height 30 at scale 1, the pages are [0,3) and [3,5).
			Vector<PageInfo> v = new Vector<PageInfo>();
			PageConfig pc = report.getPageConfig();
			// The usable height is the paper height minus the top and bottom margins in pixels,
			// less one; in landscape the paper width and the left and right margins are used
			// instead.
			int maxheight = ReportUtils.getPixel(pc.getPaperheight() - pc.getTop()-pc.getBottom())-1;
			if(pc.isLandscape()){	//横向
				maxheight = ReportUtils.getPixel(pc.getPaperwidth() - pc.getLeft() - pc.getRight())-1;
			}
			// Rows before getHeaderend are the title block, so the body starts there; the title's
			// height is reserved through headerheight instead.
			int startrow = pc.getHeaderend();//分页固定标题，从标题之后开始
			int headerheight = getHeaderHeight(report);
			int footerheight = getFooterHeight(report);
			do{
				PageInfo info = new PageInfo();
				info.setStartrow(startrow);
				int pagestart = startrow;
				int height = 0;
				// The header height is counted on the first page, and on every page when
				// isHeaderOnce() is true.
				if(startrow==pc.getHeaderend() || pc.isHeaderOnce())
					height += headerheight;
				// The footer height is reserved on every page unless isForbidFooterEverypage() is
				// set; in that case it is added only when the last body row is reached.
				if(!pc.isForbidFooterEverypage())
					height += footerheight;

				
				// The last getFooterRowCount rows are not body rows and are never placed on a page
				// here.
				while(startrow < report.getMaxrow()-pc.getFooterRowCount()){
					height += report.getRowHeight(startrow) * report.getPageConfig().getScale();
				
					// The row that overflows is left out of this page (endrow is exclusive) and
					// starts the next page; a row that overflows alone is kept on its own page.
					if(height >= maxheight){//超过了
						if(startrow==pagestart)
							startrow++;
						info.setEndrow(startrow);
						v.add(info);
						break;
					}
					//最后一行
					if(startrow==report.getMaxrow()-pc.getFooterRowCount()-1){
						// On the last body row a once-only footer is counted now; if that pushes
						// the page over the limit and the page already holds earlier rows, the
						// last row moves alone to an extra page.
						if(pc.isForbidFooterEverypage())
							height += footerheight;
						if(height > maxheight && startrow > pagestart){
							info.setEndrow(startrow);
							v.add(info);
							info = new PageInfo();
							info.setStartrow(startrow);
							info.setEndrow(startrow+1);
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
			}while(startrow < report.getMaxrow()-pc.getFooterRowCount());
			return v;
		}

		/**
		 * Sums the scaled heights of rows headerstart-1 up to but not including headerend, so
		 * headerstart is 1-based and headerend inclusive: 1 and 3 cover rows 0 to 2. A headerstart
		 * of 0 starts the loop at -1, which fails the test and gives height 0.
		 */
		private static int getHeaderHeight(Report report) {
			int height = 0;
			PageConfig pc = report.getPageConfig();
			for(int i=pc.getHeaderstart()-1;i>-1&&i<pc.getHeaderend()&& i < report.getMaxrow();i++){
				height += report.getRowHeight(i) * report.getPageConfig().getScale();
			}
			return height;
		}
		
		/**
		 * Same rule for footstart and footend: a footstart of 0 gives a footer height of 0.
		 */
		private static int getFooterHeight(Report report) {
			int height = 0;
			PageConfig pc = report.getPageConfig();
			for(int i=pc.getFootstart()-1;i>-1&&i<pc.getFootend()&& i < report.getMaxrow();i++){
				height += report.getRowHeight(i) * report.getPageConfig().getScale();
			}
			return height;
		}
		
		/**
		 * 水平方向分页
		 * @param report
		 * @return
		 */
		public static Vector<PageInfo> splitHPage(Report report){
			// Column counterpart of splitPage, starting at column 0 with no header or footer
			// reserved; each PageInfo gets startcol and an exclusive endcol, and a column wider
			// than the page gets a page of its own.
			Vector<PageInfo> v = new Vector<PageInfo>();
			PageConfig pc = report.getPageConfig();
			// The usable width is the paper width minus the left and right margins, less one
			// pixel; landscape uses the paper height and the top and bottom margins.
			int maxwidth = ReportUtils.getPixel(pc.getPaperwidth() - pc.getLeft() - pc.getRight())-1;
			if(pc.isLandscape()){
				maxwidth = ReportUtils.getPixel(pc.getPaperheight() - pc.getTop() - pc.getBottom())-1;
			}
			int startcol = 0;
			do{
				PageInfo info = new PageInfo();
				info.setStartcol(startcol);
				int pagestart = startcol;
				int width = 0;
				while(startcol < report.getMaxcol()){
					
					width += report.getColWidth(startcol) * report.getPageConfig().getScale();
					// The overflowing column is excluded here (endcol is exclusive) and begins the
					// next page, unless it is alone on the page.
					if(width>=maxwidth){
						if(startcol==pagestart)
							startcol++;
						info.setEndcol(startcol);
						v.add(info);
						break;
					}
					if(startcol==report.getMaxcol()-1){
						info.setEndcol(startcol+1);
						v.add(info);
					}
					startcol++;
				}
			}while(startcol < report.getMaxcol());
			return v;
		}
		
		/**
		 * The key is the 1-based tab index and "#", then name#value for each parameter in the
		 * map's iteration order, with no separator between pairs: tab 0 and one parameter org
		 * shown as 01 give "1#org#01".
		 */
		public static String getReportKey(Report report){
			StringBuffer sb = new StringBuffer();
			int tabidx = report.getCurrentTabIndex();
			sb.append(tabidx + 1).append("#");
			for (Param param : report.getParamMap().values()) {
				sb.append(param.getname()).append("#").append(param.getShowValue(tabidx));
			}
			return sb.toString();
		}
		
		/**
		 * Same layout as getReportKey, with each show value obtained from the getShowValue
		 * overload that takes the supplied user.
		 */
		public static String getReportKeyServer(Report report, TUserinfo user){
			StringBuffer sb = new StringBuffer();
			int tabidx = report.getCurrentTabIndex();
			sb.append(tabidx + 1).append("#");
			for (Param param : report.getParamMap().values()) {
				sb.append(param.getname()).append("#").append(param.getShowValue(tabidx,user));
			}
			return sb.toString();
		}
		
		/**
		 * Returns the text between the first opening tag and the first closing tag:
		 * getXmlValue("<a>x</a>", "a") gives "x". Tags with attributes are not matched, and a
		 * missing tag or a closing tag before the opening one gives "".
		 */
		public static String getXmlValue(String s, String tag){
			String start = "<" + tag +">";
			String end = "</" + tag + ">";
			int p = s.indexOf(start);
			int p2 = s.indexOf(end);
			if(p>-1&& p2>-1 && p2>p){
				return s.substring(p,p2).substring(start.length());
			}
			return "";
		}
		
		/**
		 * 得到当天是几号
		 * @return
		 */
		public static String getToday(){
			Calendar c = Calendar.getInstance();
			return String.valueOf(c.get(Calendar.DATE));
		}
		/**
		 * 得到当前年
		 * @return
		 */
		public static String getYear(){
			Calendar c = Calendar.getInstance();
			return String.valueOf(c.get(Calendar.YEAR));
		}
		/**
		 * 得到当前月份
		 * @return
		 */
		public static String getMonth(){
			Calendar c = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so one is added: August gives "8".
			return String.valueOf(c.get(Calendar.MONTH)+1);
		}
		/**
		 * 得到当前季
		 * @return
		 */
		public static String getQuarter(){
			// Months 1 to 3 are quarter 1, and so on; August gives "3".
			Calendar c = Calendar.getInstance();
			int month = c.get(Calendar.MONTH)+1;
			int season = 1;
			if (month>=1&&month<=3){
				season = 1;
			}else if (month>=4&&month<=6){
				season = 2;
			}else if (month>=7&&month<=9){
				season = 3;
			}else if (month>=10&&month<=12){
				season = 4;
			}
			return String.valueOf(season);
		}
		
		/**
		 * Writes every cell in the report's cell map to one sheet named after the report, or a
		 * default name when the name is empty, as string text formatted for the current tab, and
		 * merges spanned areas. Failures while building the workbook propagate to the caller;
		 * failures while opening, writing or closing the file are logged and shown through
		 * ErrorManager instead of being thrown.
		 */
		public static void export(File outfile, Report report) throws Exception {
			 HSSFWorkbook wk = new HSSFWorkbook();
			 String name = report.getReportName() ;
			 if (name.length()==0){
				 name = "报表导出";
			 }
			 HSSFSheet sheet = wk.createSheet(name);
			 HSSFRow hrow = null;
			 HSSFCell hcell = null;
			 for(int row = 0; row < report.getMaxrow(); row++) {
				hrow = sheet.createRow(row);
				for (int col = 0; col < report.getMaxcol(); col++) {
					// Positions with no Cell in the map are left empty in the sheet.
					Cell cell = report.getCellmap().get(report.getCellKey(row, col));
					if (cell!=null){	
						hcell  = hrow.createCell(cell.getCol());
						hcell.setCellType(hcell.CELL_TYPE_STRING);
						hcell.setCellValue(new HSSFRichTextString(cell.getShowvalueWithFormat(report.getCurrentTabIndex())));
						// Bounds are inclusive: a cell at row 4, column 1 spanning 3 rows and 2
						// columns merges rows 4 to 6 and columns 1 to 2.
						if (cell.colSpan > 1 || cell.rowSpan >1){
							sheet.addMergedRegion(new Region(cell.row, (short) cell.col, cell.row+cell.rowSpan-1, (short)(cell.col+cell.colSpan-1)));
						}
					}
				}
			 }
			 FileOutputStream fout = null;
			 try{
			     fout = new FileOutputStream(outfile);
			     wk.write(fout);
			 }catch(Exception e){
				 logger.error("error", e);
				 ErrorManager.showError("-Error:输出EXCEL失败！" + e.getMessage());
			 } finally{
				  try{ if (fout != null) { fout.flush();fout.close(); } }catch(IOException e1){
					 logger.error("error", e1);
					 ErrorManager.showError("-Error:关闭EXCEL输出流失败！" + e1.getMessage());
				  }
			 }
	   } 
		
		/**
		 * 用户部分信息
		 * @return
		 */
		public static  TUserinfo getUser(){
			// Prefers the logged-in operator. Otherwise it takes the user from the ContextBean in
			// CalcContext for the current thread, and returns null when neither exists.
			TUserinfo info = TUserinfo.getCurrentoperator();
			if (info!=null){
				return info;
			}else{
				// Throws ClassCastException if CalcContext holds anything other than a
				// ContextBean.
				ContextBean bean = (ContextBean) CalcContext.get();
				if (bean!=null){
					return bean.getUserinfo();
				}else{
					return null;
				}
			}
		}
	
	
}
