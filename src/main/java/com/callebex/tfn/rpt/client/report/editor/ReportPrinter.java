/*
 * Renders a Report as a grid of printed or previewed pages: ReportUtils splits it into vertical
 * pages by row range (pages) and horizontal pages (hpages), whose sizes multiply to the page
 * count. print, the Printable callback, converts a flat page index into a vertical and horizontal
 * page number, re-splits the report for the printer's paper and calls printPage. printPage clears
 * the page, clips it to the margins, rotates it for landscape printing, shifts it left by whole
 * page widths, scales it, then paints the header rows, the body rows and the footer rows. Each
 * cell is drawn once, at its own row and column, in a rectangle built by summing column widths and
 * row heights. The page lists are shared state, rebuilt whenever the report is marked dirty.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.CellStyle;
import com.callebex.tfn.rpt.client.report.model.PageConfig;
import com.callebex.tfn.rpt.client.report.model.PageInfo;
import com.callebex.tfn.rpt.client.report.model.Report;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import org.apache.log4j.Category;

public class ReportPrinter implements Printable,Pageable{
	Category logger = Category.getInstance(ReportPrinter.class);
	Report report;
	/**
	 * Vertical pages; each PageInfo supplies the start row (inclusive) and end row (exclusive) of
	 * its body.
	 */
	Vector<PageInfo> pages;
	Vector<PageInfo> hpages;
	PageConfig pageconfig;
	/**
	 * When true, printPage scales by the page config's scale; otherwise it uses the preview field
	 * scale.
	 */
	boolean isprinting;
	AffineTransform t;
	/**
	 * Returned by getPageFormat for every index, and null until setPageFormat is called.
	 */
	PageFormat pagefmt = null;
	
	/**结束打印页*/
	int endpage;
	/**结束打印的拷贝次数*/
	int printendcopy;
	/** 当前开始打印的份数*/
	int print = 0;
	
	double scale = 1;
	/**
	 * Preview mode: in landscape, a preview keeps the drawing unrotated and swaps page width and
	 * height, whereas printing rotates it.
	 */
	boolean isview = false;
	
	public ReportPrinter(Report report,boolean isview){
		super();
		this.report = report;
		// The split runs at construction so the page counts are valid before anything is drawn.
		pages = ReportUtils.splitPage(report);
		hpages = ReportUtils.splitHPage(report);
		pageconfig = report.getPageConfig();
		t = new AffineTransform();
		this.isview = isview;
	}
	
	public int getHorizontalPagecount() {
		return hpages.size();
	}
	public int getPagecount(){
		
		return pages.size();
	}
	public int getmaxpage(){
		
		// With 3 vertical and 2 horizontal pages this gives 6, the same count getNumberOfPages
		// reports.
		return getHorizontalPagecount() * getPagecount();		
	}
	public void printPage(Graphics2D g2,int pageno,int hpageno){
		// Drawing goes through a copy so the clip, rotation and scale set below never reach the
		// caller's Graphics.
		Graphics2D gtmp = (Graphics2D)g2.create();
		// A dirty report is re-split first, so pageno and hpageno index the current layout; an
		// index past either list makes get throw.
		if(report.isDirty()){
			pages = ReportUtils.splitPage(report);
			hpages = ReportUtils.splitHPage(report);
			pageconfig = report.getPageConfig();
			report.setDirty(false);
		}
		PageInfo page = pages.get(pageno);
		PageInfo hpage = hpages.get(hpageno);

		gtmp.setColor(Color.WHITE);
		//直接在g上绘制出白色的区域
		if(!isview||!pageconfig.isLandscape())
			gtmp.fillRect(0, 0, pageconfig.getWidthPixel(), pageconfig.getHeightPixel());
		else
			gtmp.fillRect(0, 0, pageconfig.getHeightPixel(), pageconfig.getWidthPixel());
			
		// Margins are rounded with +0.5, and the right and bottom margins are taken equal to the
		// left and top ones. For example, width 800 and left 50.4 give x 50 and width (int)(800 -
		// 100.8 - 0.5) = 698.
		Rectangle rect=
			new Rectangle((int)(pageconfig.getLeftPixel()+0.5),
			(int)(pageconfig.getTopPixel() + 0.5),
			(int)(pageconfig.getWidthPixel() - 2 * pageconfig.getLeftPixel() - 0.5),
			(int)(pageconfig.getHeightPixel() - 2 * pageconfig.getTopPixel() - 0.5));
		
		Graphics2D g = null;
		if(pageconfig.isLandscape() && !isview)
			g = (Graphics2D)gtmp.create(rect.x, rect.y, rect.width, rect.height);
		else if(pageconfig.isLandscape() && isview)
			g = (Graphics2D)gtmp.create(rect.x, rect.y, rect.height, rect.width);
		else
			g = (Graphics2D)gtmp.create(rect.x, rect.y, rect.width, rect.height);
		gtmp.dispose();
		g.setColor(Color.BLACK);
		//进行坐标转换
		if(pageconfig.isLandscape() && !isview){
			// Rotating by minus a quarter turn, then shifting along the rotated x axis, lets cells
			// laid out in portrait coordinates land across the landscape sheet.
			g.rotate(-Math.PI/2);
			g.translate(-rect.height + pageconfig.getTopPixel() - pageconfig.getLeftPixel(), 0);
		}else if(pageconfig.isLandscape()){
		}
		
		//实现在横向上向左移动一个页面的操作
		AffineTransform oldtran = g.getTransform();
		AffineTransform newtran = new AffineTransform(oldtran);
		// Horizontal page n starts n content widths to the right, so everything is shifted left by
		// that much. With hpageno 2 and a content width of 698, the shift is -1396. Rotated
		// printing uses the content height as its width.
		double xtranslate = 0;
		if(pageconfig.isLandscape() && !isview)
			xtranslate -=(double)hpageno * rect.height;
		else
			xtranslate -=(double)hpageno * rect.width;
		newtran.translate(xtranslate, 0);
		g.setTransform(newtran);
		
//		set the scale
		if(isprinting)
			g.scale(pageconfig.getScale(), pageconfig.getScale());
		else
			g.scale(scale, scale);

//		打印头
//		 !isheaderonce 表示页眉每页都打印
		if((pageno == 0 ||!pageconfig.isHeaderOnce())){
			
			logger.debug("打印页头,起始行为："+pageconfig.getHeaderstart()+":"+pageconfig.getHeaderend());
			paintHeader(g,pageno,hpageno);
		}
		int startcol = 0;
		//打印正文部分
		logger.debug("打印正文,起始行为："+page.getStartrow()+":"+page.getEndrow());
		// Every column is visited for each body row; the clip rectangle, not this loop, limits
		// what a horizontal page shows.
		for(int row = page.getStartrow();row < page.getEndrow() ;row ++){
			for(int col = startcol ;col < report.getMaxcol();col++){
				paintCell(g,col,row,pageno,hpageno);	
			}
		}
		//打印页脚
		//!forbidfooteverypage 表示每页都打印页脚
		if(!pageconfig.isForbidFooterEverypage()){
			logger.debug("打印页脚,起始行为："+pageconfig.getFootstart()+":"+pageconfig.getFootend());
			paintFoot(g,pageno,hpageno);			
		}else if(pageconfig.isForbidFooterEverypage() && pageno == pages.size() - 1){
			logger.debug("打印页脚,起始行为："+pageconfig.getFootstart()+":"+pageconfig.getFootend());
			paintFoot(g,pageno,hpageno);			
		}
		g.dispose();
		
	}
	public void paintHeader(Graphics g,int pageno,int hpageno){
		PageInfo page = hpages.get(hpageno);
		int startcol = 0;
		for(int col = startcol ;col < report.getMaxcol();col++){
			// Header rows start at getHeaderstart() - 1, so a header start of 1 with two header
			// rows paints rows 0 and 1.
			for(int row = 0; row < pageconfig.getHeaderRowCount();row++){
				paintHeaderCell(g, col, pageconfig.getHeaderstart() - 1 + row, pageno, hpageno);
			}	
		}
	}
	public void paintFoot(Graphics g,int pageno,int hpageno){
		PageInfo page = hpages.get(hpageno);
		int startcol = 0;
		for(int col = startcol ;col < report.getMaxcol();col++ ){
			for(int row = 0; row < pageconfig.getFooterRowCount();row++){
				paintFooterCell(g, col, pageconfig.getFootstart() - 1 +  row, pageno, hpageno);
			}	
		}
	}
	public void paintCell(Graphics g,int col,int row,int pageno,int hpageno){
		Cell cell = report.getCell(row,col);
		
		// A cell is painted only at the position equal to its own column and row, so a cell
		// spanning several positions is drawn once.
		if(cell.getCol() == col ){
			if(cell.getRow() == row){			
				Rectangle rect = this.getCellRect(cell, pageno, hpageno);
				// getCellRect returns null for a cell whose span ends above the page's start row,
				// and such cells are skipped.
				if(rect == null)
					return;
				paint(cell,g,rect);
			}
		}
	}
	public void paintHeaderCell(Graphics g,int col,int row,int pageno,int hpageno){
		Cell cell = report.getCell(row,col);
		
		if(cell.getCol() == col ){
			if(cell.getRow() == row){			
				Rectangle rect = this.getHeaderCellRect(cell, pageno, hpageno);
				if(rect == null)
					return;
				paint(cell,g,rect);
			}
		}
	}
	public void paintFooterCell(Graphics g,int col,int row,int pageno,int hpageno){
		Cell cell = report.getCell(row,col);
		
		if(cell.getCol() == col ){
			if(cell.getRow() == row){			
				Rectangle rect = this.getFooterCellRect(cell, pageno, hpageno);
				if(rect == null)
					return;
				paint(cell,g,rect);
			}
		}
	}
	/**
	 * Header cells are placed from column 0 and from the header's first row. Their width and
	 * height are the sums over their column and row spans. With startcol fixed at 0, the
	 * column-clipping branch below runs only for a negative column.
	 */
	public Rectangle getHeaderCellRect(Cell cell,int pageno,int hpageno){
		Rectangle r = new Rectangle();
		PageInfo page = pages.get(pageno);
		PageInfo hpage = hpages.get(hpageno);
		
		int startcol = 0;
		int startrow = 0;
		
		int posx = 0;
		int posy = 0;
		// Header cells are placed from the header's first row and column 0 of the report, not from
		// the page's start row.
		for (int i = startcol; i < cell.getCol(); i++) {
			posx+=report.getColWidth(i);
		}
		for (int i = pageconfig.getHeaderstart() - 1; i < cell.getRow(); i++) {
			posy +=report.getRowHeight(i);
		}

		int width = 0;
		
		for(int i= 0;i < cell.getColSpan() ; i ++){
			width += report.getColWidth(cell.getCol() + i);
		}
		if(cell.getCol() < startcol){
			width = 0;
		
			for(int i = 0;i < (cell.getColSpan() + cell.getCol() - startcol) && i < hpage.getEndcol(); i++){
				width += report.getColWidth( cell.getCol() + i);
				
				
			}
		}
		int height = 0;
		for(int i = 0; i < cell.getRowSpan();i ++){
			height += report.getRowHeight( cell.getRow() + i);
		}
		if(cell.getRow() < startrow){
			height = 0;
			for(int i = 0;i < (cell.getRowSpan() + cell.getRow() - startrow) ; i++){
				height += report.getRowHeight( cell.getRow() + i);
			}
		}
	
		r.setBounds(posx,posy,width,height);
		return r;
	}
	public Rectangle getFooterCellRect(Cell cell,int pageno,int hpageno){
		Rectangle r = new Rectangle();
		PageInfo page = pages.get(pageno);
		PageInfo hpage = hpages.get(hpageno);
		
		int startcol = 0;
		int startrow = page.getStartrow(); 
		int posx = 0;
		int posy = 0;
		
		// The y position stacks three parts: the header height for rows below the header, every
		// body row of this page, then the footer rows above this cell. For example, a 40 px
		// header, 600 px of body rows and one 20 px footer row before the cell give y = 660.
		if(cell.getRow() >= pageconfig.getHeaderend()){
			posy += getHeaderHeight(pageno);
		}
			for (int i = startcol; i < cell.getCol(); i++) {
				posx+=report.getColWidth(i);
			}
			for (int i = startrow; i < page.getEndrow(); i++) {
				posy +=report.getRowHeight(i);
		
		}
		
		//偏移页脚中位于该行之前的行高
		for(int i = pageconfig.getFootstart() - 1; i < cell.getRow(); i++){
			
			posy += report.getRowHeight(i);
			
		}
		int width = 0;
		
		for(int i= 0;i < cell.getColSpan() ; i ++){
			width += report.getColWidth(cell.getCol() + i);
		}
		
		if(cell.getCol() < startcol){
			width = 0;
			for(int i = 0;i < (cell.getColSpan() + cell.getCol() - startcol) ; i++){
				width += report.getColWidth( cell.getCol() + i);
				
			}
		}
		int height = 0;
		for(int i = 0; i < cell.getRowSpan();i ++){
			height += report.getRowHeight(cell.getRow() + i);
		}
		if(cell.getRow() < startrow){
			height = 0;
			for(int i = 0;i < (cell.getRowSpan() + cell.getRow() - startrow) ; i++){
				height += report.getRowHeight( cell.getRow() + i);
			}
		}
	
		r.setBounds(posx, posy, width, height);
		return r;
	}
	/** 得到一个表格的行 在页上面的实现=> 真实的像素坐标和尺寸*/
	public Rectangle getCellRect(Cell cell,int pageno,int hpageno){
		Rectangle r = new Rectangle();
		PageInfo page = pages.get(pageno);
		PageInfo hpage = hpages.get(hpageno);
		
		int startcol = 0;
		int startrow = page.getStartrow(); 
		
		if(cell.getCol() + cell.getColSpan() - 1  < startcol)
			return null;
		if(cell.getRow() + cell.getRowSpan() - 1  < startrow)
			return null;
		int posx = 0;
		int posy = 0;

		// getHeaderend() is used as an exclusive zero-based bound, so rows at or past it sit below
		// the header and are pushed down by its height.
		if(cell.getRow() >= pageconfig.getHeaderend()){
			posy += getHeaderHeight(pageno);
		}
		
			for (int i = startcol; i < cell.getCol(); i++) {
				posx+=report.getColWidth(i);
			}
			for (int i = startrow; i < cell.getRow(); i++) {
				posy +=report.getRowHeight(i);
			}
		

		int width = 0;
		
		for(int i= 0;i < cell.getColSpan() ; i ++){
			width += report.getColWidth(cell.getCol() + i);
		}
		if(cell.getCol() < startcol){
			width = 0;
			for(int i = 0;i < (cell.getColSpan() + cell.getCol() - startcol) ; i++){
				width += report.getColWidth( cell.getCol() + i);
				
			}
		}
		int height = 0;
		for(int i = 0; i < cell.getRowSpan();i ++){
			height += report.getRowHeight(cell.getRow() + i);
		}
		if(cell.getRow() < startrow){
			height = 0;
			for(int i = 0;i < (cell.getRowSpan() + cell.getRow() - startrow) ; i++){
				height += report.getRowHeight( cell.getRow() + i);
			}
		}
	
		r.setBounds(posx, posy, width, height);
		if(cell.getShowvalue() != null&& cell.getShowvalue().length() > 0){
			logger.debug((cell.getShowvalue()));
			logger.debug(r);
		}
		return r;
	}
	
	/**
	 * Sums the heights of rows getHeaderstart() - 1 up to getHeaderend() - 1, stopping at the
	 * report's last row. For example, header start 1 and end 2 with heights 20 and 25 give 45. A
	 * header start of 0 begins at -1, where the i > -1 test ends the loop, giving 0. It is also 0
	 * on later pages when the header is printed only once.
	 */
	private int getHeaderHeight(int pageno) {
		//页头高度
		int height = 0;
		if((pageno == 0 ||!pageconfig.isHeaderOnce())){
			PageConfig pc = report.getPageConfig();
			for(int i = pc.getHeaderstart() - 1 ; i > - 1 && i < pc.getHeaderend() && i < report.getMaxrow(); i++){
				height += report.getRowHeight(i);
			}
		}
		
		return height;
	}
	private void paint(Cell cell, Graphics g,
			 Rectangle rect) {
		// Color and font are saved and restored so one cell's style does not carry over to the
		// next.
		Color oldColor = g.getColor();
		Font oldFont = g.getFont();		
		
		CellStyle cellStyle = cell.getCellStyle();	
		String drawstring = cell.getShowvalueWithFormat();	
		g.setFont(cellStyle.getFont());
		cell.paint(g, rect, drawstring);
		
		Graphics2D g2d=(Graphics2D) g;
		g2d.setColor(Color.black);
		
		int rectx1=rect.x;
		int recty1=rect.y;
		// Borders are drawn after the content so they sit on top of it. The right and bottom edges
		// lie at x + width and y + height, the same lines as the neighbouring cells' left and top
		// edges.
		int rectx2=rect.x+rect.width;
		int recty2=rect.y+rect.height;		
		
		ReportUtils.drawStyleLine(g2d, cellStyle.getTopLine(), rectx1, recty1, rectx2, recty1);
		ReportUtils.drawStyleLine(g2d, cellStyle.getBottomLine(), rectx1, recty2, rectx2, recty2);
		ReportUtils.drawStyleLine(g2d, cellStyle.getLeftLine(), rectx1, recty1, rectx1, recty2);
		ReportUtils.drawStyleLine(g2d, cellStyle.getRightLine(), rectx2, recty1, rectx2, recty2);
		
		
		g.setColor(oldColor);
		g.setFont(oldFont);
	}
	

	public void setEndpage(int endpage) {
		this.endpage = endpage;
	}
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		
		//simple paintting,no care the endpage,print copy, etc.
		Paper paper =	pageFormat.getPaper();
		// Paper size comes in points and is stored in millimetres: 595.3 / 72 * 25.4 is about
		// 210. The pages are re-split for this size before the page index is checked.
		report.getPageConfig().setPaperheight((float)paper.getHeight()/72f*25.4f);
		report.getPageConfig().setPaperwidth((float)paper.getWidth()/72f*25.4f);
		pages = ReportUtils.splitPage(report);
		hpages = ReportUtils.splitHPage(report);
		pageconfig = report.getPageConfig();
		report.setDirty(false);
		// Page indexes run across the horizontal pages first: index 5 with 2 horizontal pages
		// gives vertical page 2, horizontal page 1. Returning NO_SUCH_PAGE tells the print system
		// there are no more pages.
		int pageno = pageIndex/getHorizontalPagecount();
		int hpageno = pageIndex%getHorizontalPagecount();
		if(pageno >= getPagecount() || hpageno >= getHorizontalPagecount())
			return NO_SUCH_PAGE;
		else{
			printPage((Graphics2D)graphics, pageno,hpageno);
			return PAGE_EXISTS;
		}
	}
	public int getNumberOfPages() {
		return this.getPagecount() * getHorizontalPagecount();
	}
	public PageFormat getPageFormat(int pageIndex)
			throws IndexOutOfBoundsException {
		
		return pagefmt;
	}
	/**
	 * The same object serves every index, because print itself maps the index to a page.
	 */
	public Printable getPrintable(int pageIndex)
			throws IndexOutOfBoundsException {
		return this;
	}
	public void setPrintcopys(int printendcopy) {
		this.printendcopy = printendcopy;
		
	}
	public void setPrintcopy(int c) {
		this.print = c;
		
	}
	public void setPageFormat(PageFormat curpageformat) {
		this.pagefmt = curpageformat;
		
	}
	public double getScale(){
		return scale;
	}
	public void setScale(double scale){
		// A scale below 0.3 becomes 0.3, and one above 3 becomes 2.0.
		if(scale < 0.3)
			scale = 0.3;
		else if(scale > 3)
			scale = 2.0;
		this.scale = scale;
	}
}
