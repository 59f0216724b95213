/*
 * Renders a report onto a Graphics2D page by page, both for printing through java.awt.print and
 * for preview when isview is set. The report is cut into vertical pages (row ranges) and
 * horizontal pages (column slices), and each printer page index maps to one pair of them.
 * printPage sets up the background, margins, landscape rotation, horizontal offset and scale, then
 * paints header, body and footer cells placed by the three cell-rectangle methods. When the report
 * is marked dirty, the page splits and page config are rebuilt before painting, which is how
 * print() applies a new paper size.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.tfn.gl.client.report.ReportUtils;
import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.PageConfig;
import com.callebex.tfn.gl.client.report.model.PageInfo;
import com.callebex.tfn.gl.client.report.model.Report;

import java.awt.Color;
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

public class ReportPrinter implements Printable, Pageable
{
	Category logger = Category.getInstance(ReportPrinter.class);
	Report report;
	/**
	 * Vertical page slices; each PageInfo gives the first row (inclusive) and end row (exclusive)
	 * painted on that page.
	 */
	Vector<PageInfo> pages;
	/**
	 * Horizontal page slices across the report's columns; their count times the vertical count
	 * gives the total page count.
	 */
	Vector<PageInfo> hpages;
	PageConfig pageconfig;
	/**
	 * When true, printPage scales by the page config's scale; otherwise it uses the viewer's scale
	 * field.
	 */
	boolean isprinting;
	AffineTransform t;
	PageFormat pagefmt = null;
	int endpage;
	int printendcopy;
	int print = 0;
	double scale = 1.0;
	/**
	 * True when drawing for preview rather than a printer, which changes how landscape pages are
	 * sized and rotated.
	 */
	boolean isview=false;
	
	public ReportPrinter(Report report,boolean isview)
	{
		this.report=report;
		this.pages=ReportUtils.splitPage(report);
		this.hpages=ReportUtils.splitHPage(report);
		this.pageconfig=report.getPageConfig();
		t=new AffineTransform();
		this.isview=isview;
	}
	public int getHorizontalPagecount()
	{
		return hpages.size();
	}

	public int getPagecount()
	{
		return pages.size();
	}

	public int getmaxpage()
	{
		// For example, 4 vertical pages and 2 horizontal slices give 8 pages.
		return getHorizontalPagecount()*getPagecount();
	}
	
	public void printPage(Graphics2D  g2,int pageno,int hpageno)
	{
		// Works on a copy so colour, clip and transform changes do not leak into the caller's
		// graphics.
		Graphics2D gtmp=(Graphics2D)g2.create();
		// Re-splitting happens before the page lists are indexed, because edits or a new paper
		// size set in print change the row and column ranges.
		if(report.isDirty())
		{
			pages=ReportUtils.splitPage(report);
			hpages=ReportUtils.splitHPage(report);
			pageconfig=report.getPageConfig();
			report.setDirty(false);
		}
		PageInfo page=pages.get(pageno);
		PageInfo hpage=hpages.get(hpageno);
		gtmp.setColor(Color.WHITE);
		//画背景
		if(!isview||!pageconfig.isLandscape())
			gtmp.fillRect(0,0,pageconfig.getWidthPixel(),pageconfig.getHeightPixel());
		else
			gtmp.fillRect(0,0,pageconfig.getHeightPixel(),pageconfig.getWidthPixel());

		// Printable area inside the margins, with the left and top margins reused on the right and
		// bottom. With a width of 800 px and a left margin of 50.4 px, x is (int)50.9 = 50 and
		// width is (int)(800-100.8-0.5) = 698.
		Rectangle rect=new Rectangle((int)(pageconfig.getLeftPixel()+0.5), (int)(pageconfig.getTopPixel()+0.5),(int) (pageconfig.getWidthPixel()-2*pageconfig.getLeftPixel()-0.5),(int) (pageconfig.getHeightPixel()-2*pageconfig.getTopPixel()-0.5));
		Graphics2D g=null;
		//设置打印设置
		if(pageconfig.isLandscape()&&!isview)
			g=(Graphics2D)gtmp.create(rect.x,rect.y,rect.width,rect.height);
		else if(pageconfig.isLandscape()&&isview)
			g=(Graphics2D)gtmp.create(rect.x,rect.y,rect.height,rect.width);
		else
			g=(Graphics2D)gtmp.create(rect.x,rect.y,rect.width,rect.height);

		// g was created as its own copy, so it keeps working after this intermediate copy is
		// released.
		gtmp.dispose();
		
		g.setColor(Color.BLACK);
		//设置横向打印
		if(pageconfig.isLandscape()&&!isview)
		{
			// For printed landscape output the content is turned a quarter turn counter-clockwise
			// and translated so it falls back inside the clip.
			g.rotate(-Math.PI/2);
			g.translate(-rect.height+pageconfig.getTopPixel()-pageconfig.getLeftPixel(),0);
		}
		else if(pageconfig.isLandscape())
		{
		}
		
		AffineTransform oldtran=g.getTransform();
		AffineTransform newtran=new AffineTransform(oldtran);
		//按横向页号平移到正确的位置,横向打印时按旋转后的宽度平移
		double xtranslate=0;
		if(pageconfig.isLandscape()&&!isview)
			xtranslate-=hpageno*rect.height;
		else
			xtranslate-=hpageno*rect.width;

		newtran.translate(xtranslate,0);

		g.setTransform(newtran);
		
		// Scaling comes after the shift, so the shift is in unscaled units while all cell
		// coordinates below are scaled.
		if(isprinting)
			g.scale(pageconfig.getScale(),pageconfig.getScale());
		else
			g.scale(scale,scale);
		
		//如果页头只打印一遍,则只在第一页打印,否则每页都打印
		if(pageno==0||!pageconfig.isHeaderOnce())
		{
			logger.debug("打印页头,起始行为："+pageconfig.getHeaderstart()+":"+pageconfig.getHeaderend());
			paintHeader(g,pageno,hpageno);
		}
		int startcol=0;
		//正文打印
		logger.debug("打印正文,起始行为："+page.getStartrow()+":"+page.getEndrow());
		
		// Each body row of this vertical page is walked across every column.
		for(int row=page.getStartrow();row<page.getEndrow();row++)
		{
			for(int col=startcol;col<report.getMaxcol();col++)
			{
				paintCell(g,col,row,pageno,hpageno);				
			}
		}
		//如果禁止每页都打印页脚,则只在最后一页打印
		if(!pageconfig.isForbidFooterEverypage())
		{
			logger.debug("打印页脚,起始行为："+pageconfig.getFootstart()+":"+pageconfig.getFootend());
			paintFoot(g,pageno,hpageno);
		}
		else if(pageconfig.isForbidFooterEverypage()&& pageno==pages.size()-1)
		{
			logger.debug("打印页脚,起始行为："+pageconfig.getFootstart()+":"+pageconfig.getFootend());
			paintFoot(g,pageno,hpageno);
		}
		g.dispose();
	}
	
	/**
	 * Paints every header row, whose start is 1-based in the page config, across all columns; the
	 * caller decides whether this page gets a header.
	 */
	public void paintHeader(Graphics g,int pageno,int hpageno)
	{
		PageInfo page=hpages.get(hpageno);
		int startcol=0;
		for(int col=startcol;col<report.getMaxcol();col++)
		{
			for(int row=0;row<pageconfig.getHeaderRowCount();row++)
				paintHeaderCell(g,col,pageconfig.getHeaderstart()-1+row,pageno,hpageno);
		}
	}
	
	public void paintFoot(Graphics g,int pageno,int hpageno)
	{
		PageInfo page=hpages.get(hpageno);
		int startcol=0;
		for(int col=startcol;col<report.getMaxcol();col++)
		{
			for(int row=0;row<pageconfig.getFooterRowCount();row++)
				paintFooterCell(g,col,pageconfig.getFootstart()-1+row,pageno,hpageno);
		}
	}
	
	public void paintCell(Graphics g,int col,int row,int pageno,int hpageno)
	{
		//只在单元格的起始行列处绘制
		Cell c=report.getCell(row,col);
		// Only the position matching the cell's own row and column paints it, so a cell spanning
		// several positions is drawn once.
		if(c.getCol()==col&&c.getRow()==row)
		{
			Rectangle rect=getCellRect(c,pageno,hpageno);
			if(rect==null)
				return;
			paint(c,g,rect);
		}
	}
	
	public void paintHeaderCell(Graphics g,int col,int row,int pageno,int hpageno)
	{
		//只在单元格的起始行列处绘制
		Cell c=report.getCell(row,col);
		if(c.getCol()==col&&c.getRow()==row)
		{
			Rectangle rect=getHeaderCellRect(c,pageno,hpageno);
			if(rect==null)
				return;
			paint(c,g,rect);
		}
	}
	
	public void paintFooterCell(Graphics g,int col,int row,int pageno,int hpageno)
	{
		//只在单元格的起始行列处绘制
		Cell c=report.getCell(row,col);
		if(c.getCol()==col&&c.getRow()==row)
		{
			Rectangle rect=getFooterCellRect(c,pageno,hpageno);
			if(rect==null)
				return;
			paint(c,g,rect);
		}
	}

	/**
	 * 比起getCellRect来,省略了跳过标题或页脚代表的行高 
	 * @param cell
	 * @param pageno
	 * @param hpageno
	 * @return Rectangle
	 */
	public Rectangle getHeaderCellRect(Cell cell,int pageno,int hpageno)
	{
		Rectangle r=new Rectangle();
		PageInfo page=pages.get(pageno);
		PageInfo hpage=hpages.get(hpageno);
		//起始列
		int startcol=0;
		//起始行
		int startrow=0;

		
		//单元格的绝对坐标
		int posx=0;
		int posy=0;
		
		
		// x and y are measured from the report's first column and row, so a header row keeps its
		// report offset: header rows 0 to 2 of height 20 put row 2 at y = 40.
		for(int i=startcol;i<cell.getCol();i++)
			posx+=report.getColWidth(i);
		
		for(int i=startrow;i<cell.getRow();i++)
			posy+=report.getRowHeight(i);
		
		//单元格的宽度
		int width=0;

		// Width is the sum of every spanned column, so a 3-column span of 60 px columns is 180
		// wide.
		for(int i=0;i<cell.getColSpan();i++)
			width+=report.getColWidth(cell.getCol()+i);
		
		//如果是跨起始列打印
		if(cell.getCol()<startcol)
		{
			width=0;
			for(int i=0;i<(cell.getColSpan()+cell.getCol()-startcol)&&i<hpage.getEndcol();i++)
				width+=report.getColWidth(cell.getCol()+i);
		}
		
		//单元格的高度
		int height=0;
		
		for(int i=0;i<cell.getRowSpan();i++)
			height+=report.getRowHeight(cell.getRow()+i);
		
		//如果是跨起始行打印
		if(cell.getRow()<startrow)
		{
			height=0;
			for(int i=0;i<(cell.getRowSpan()+cell.getRow()-startrow);i++)
				height+=report.getRowHeight(cell.getRow()+i);
			
		}		
		r.setBounds(posx,posy,width,height);
		return r;
	}	
	
	
	/**
	 * Places a footer cell below the header block and this page's body rows, then below any footer
	 * rows above it.
	 */
	public Rectangle getFooterCellRect(Cell cell,int pageno,int hpageno)
	{
		Rectangle r=new Rectangle();
		PageInfo page=pages.get(pageno);
		PageInfo hpage=hpages.get(hpageno);
		//起始列
		int startcol=0;
		//起始行
		int startrow=page.getStartrow();

		
		//单元格的绝对坐标
		int posx=0;
		int posy=0;
		
		// Header height is added only for cells after the header rows, and getHeaderHeight is zero
		// on pages that print no header.
		if(cell.getRow()>=pageconfig.getHeaderend())
			posy+=getHeaderHeight(pageno);

		for(int i=startcol;i<cell.getCol();i++)
			posx+=report.getColWidth(i);
		
		//跳过正文部分高度
		for(int i=startrow;i<page.getEndrow();i++)
			posy+=report.getRowHeight(i);

		//跳过页脚中该单元格之前的行高
		for(int i=pageconfig.getFootstart()-1;i<cell.getRow();i++)
			posy+=report.getRowHeight(i);

		//单元格的宽度
		int width=0;

		for(int i=0;i<cell.getColSpan();i++)
			width+=report.getColWidth(cell.getCol()+i);
		
		//如果是跨起始列打印
		if(cell.getCol()<startcol)
		{
			width=0;
			for(int i=0;i<(cell.getColSpan()+cell.getCol()-startcol);i++)
				width+=report.getColWidth(cell.getCol()+i);
		}
		
		//单元格的高度
		int height=0;
		
		for(int i=0;i<cell.getRowSpan();i++)
			height+=report.getRowHeight(cell.getRow()+i);
		
		//如果是跨起始行打印
		if(cell.getRow()<startrow)
		{
			height=0;
			for(int i=0;i<(cell.getRowSpan()+cell.getRow()-startrow);i++)
				height+=report.getRowHeight(cell.getRow()+i);
			
		}		
		r.setBounds(posx,posy,width,height);
		return r;
	}
	
	
	
	/**
	 * Places a body cell relative to this vertical page's first row, below the header block;
	 * returns null when the cell's span ends above that row, so paintCell skips it.
	 */
	public Rectangle getCellRect(Cell cell,int pageno,int hpageno)
	{
		Rectangle r=new Rectangle();
		PageInfo page=pages.get(pageno);
		PageInfo hpage=hpages.get(hpageno);
		//起始列
		int startcol=0;
		//起始行
		int startrow=page.getStartrow();

		//如果这个单元格跨越的行或列不在这个打印区域,就不需要打印
		if(cell.getCol()+cell.getColSpan()-1<startcol||cell.getRow()+cell.getRowSpan()-1<startrow)
			return null;
		
		//单元格的绝对坐标
		int posx=0;
		int posy=0;
		
		if(cell.getRow()>=pageconfig.getHeaderend())
			posy+=getHeaderHeight(pageno);

		for(int i=startcol;i<cell.getCol();i++)
			posx+=report.getColWidth(i);
		
		// Only this page's rows before the cell count, so the page's first row sits directly under
		// the header.
		for(int i=startrow;i<cell.getRow();i++)
			posy+=report.getRowHeight(i);

		//单元格的宽度
		int width=0;

		for(int i=0;i<cell.getColSpan();i++)
			width+=report.getColWidth(cell.getCol()+i);
		
		//如果是跨起始列打印
		if(cell.getCol()<startcol)
		{
			width=0;
			for(int i=0;i<(cell.getColSpan()+cell.getCol()-startcol);i++)
				width+=report.getColWidth(cell.getCol()+i);
		}
		//单元格的高度
		int height=0;
		
		for(int i=0;i<cell.getRowSpan();i++)
			height+=report.getRowHeight(cell.getRow()+i);
		
		//如果是跨起始行打印
		if(cell.getRow()<startrow)
		{
			height=0;
			for(int i=0;i<(cell.getRowSpan()+cell.getRow()-startrow);i++)
				height+=report.getRowHeight(cell.getRow()+i);
			
		}		
		r.setBounds(posx,posy,width,height);
		
		// Logs the value and bounds of non-empty cells at debug level.
		if(cell.getShowvalue(report.getCurrentTabIndex())!=null&&cell.getShowvalue(report.getCurrentTabIndex()).length()>0)
		{
			logger.debug(cell.getShowvalue(report.getCurrentTabIndex()));
			logger.debug(r);
		}
		return r;
	}

	/**
	 * Returns the header block height, or 0 when a once-only header is not printed on this page,
	 * matching printPage's header test.
	 */
	private int getHeaderHeight(int pageno)
	{
		int height=0;
		if(pageno==0||!pageconfig.isHeaderOnce())
		{
			PageConfig pc=report.getPageConfig();
			// Header start and end are 1-based with the end inclusive: start 1 and end 3 sum rows
			// 0, 1 and 2. A start of 0 gives index -1 and an empty loop, and rows at or past
			// getMaxrow are not counted.
			for(int i=pc.getHeaderstart()-1;i>-1&&i<pc.getHeaderend()&&i<report.getMaxrow();i++)
			{
				height+=report.getRowHeight(i);
			}			
		}
		return height;
	}
	
	private void paint(Cell cell,Graphics g,Rectangle rect)
	{
		// The formatted value for the report's current tab is what the cell draws into rect.
		String drawstring=cell.getShowvalueWithFormat(report.getCurrentTabIndex());
		cell.paint(g,rect,drawstring);
	}
	
	public void setEndpage(int endpage)
	{
		this.endpage=endpage;
	}

	/**
	 * 实现Printable接口的专用函数,打印界面
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException
	{
		// Pages run through all horizontal slices of one vertical page before the next: with 3
		// slices, index 7 is vertical page 2, slice 1.
		int pageno=pageIndex/getHorizontalPagecount();
		int hpageno=pageIndex%getHorizontalPagecount();
		
		if(pageno<getPagecount()&&hpageno<getHorizontalPagecount())
		{
			//把纸的信息进行更新
			Paper paper = pageFormat.getPaper();
			// Paper sizes are in points (1/72 inch), so 595 points becomes about 209.9 mm.
			report.getPageConfig().setPaperheight((float)paper.getHeight()/72*25.4f);
			report.getPageConfig().setPaperwidth((float)paper.getWidth()/72*25.4f);
			// Marking the report dirty makes printPage recompute the page splits from the new
			// paper size.
			report.setDirty(true);
			
			printPage((Graphics2D)graphics,pageno,hpageno);
			return PAGE_EXISTS;
		}
		else
			return NO_SUCH_PAGE;
	}

	/**
	 * 实现Pageable接口的专用函数,返回打印的总页数
	 */
	@Override
	public int getNumberOfPages() {
		return getPagecount()*getHorizontalPagecount();
	}

	/**
	 * 实现Pageable接口的专用函数,返回指定页号的打印格式
	 */
	@Override
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException
	{
		// Returns the format last given to setPageFormat, the same for every index, or null if
		// none was set.
		return pagefmt;
	}

	/**
	 * 实现Pageable接口的专用函数,返回打印对象
	 */
	@Override
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException
	{
		// One object serves every page; print decodes the page index itself.
		return this;
	}

	public void setPrintcopys(int printendcopy)
	{
		this.printendcopy=printendcopy;
	}

	public void setPrintcopy(int c)
	{
		this.print=c;
	}

	public void setPageFormat(PageFormat curpageformat)
	{
		pagefmt=curpageformat;
	}

	public double getScale()
	{
		return scale;
	}

	/**
	 * For example, 5.0 is stored as 3.0 and 0.1 as 0.3; printPage uses this value only when
	 * isprinting is false.
	 */
	public void setScale(double scale)
	{
		//缩放范围为30%至300%
		if(scale<0.3)
			scale=0.3;
		else if(scale>3.0)
			scale=3.0;
		this.scale=scale;
	}
}
