/*
 * Swing panel that draws a scrolled window onto the report held by ClientContext. It paints column
 * labels in a 20-pixel top header, row numbers in a 30-pixel left header, grid lines in design
 * mode, each visible cell and the current selection. startcol and startrow mark the first visible
 * column and row, and their setters repaint. How many rows and columns fit, and the pixel size of
 * the view, are worked out again on every paint from the report's column widths, row heights and
 * scale rate. Painting errors are logged instead of propagating.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.ReportStyle;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class CellGrid extends JPanel{

	private static final long serialVersionUID = 1L;
	
	/**
	 * First visible column and row indexes. getCellRect drops cells that end before them and clips
	 * cells that straddle them.
	 */
	protected int startcol=0;
	protected int startrow=0;
	
	Category logger=Category.getInstance(getClass());
	
	public CellGrid(){
		setLayout(null);
		setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
	}
	
	/**
	 * Fills the whole panel with the outer background, then only the used view area with the panel
	 * colour. Any exception is logged, which can leave a partly drawn frame.
	 */
	@Override
	public void paint(Graphics g) {
		try{
			int width=getViewWidth();
			int height=getViewHeight();
			g.setColor(ReportStyle.backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(ReportStyle.panelBackgroudColor);
			g.fillRect(0, 0, width, height);
			paintCells(g);
		}catch(Exception e){
			logger.error("error",e);
		}
	}
	
	/**
	 * Layers are drawn in order: header, design grid, cells, selection, then border, so later
	 * layers cover earlier ones.
	 */
	public void paintCells(Graphics g) throws Exception{
		Cell[] cells=ClientContext.getReport().getSelectedCell();
		paintHeader(g,cells);
		if(ClientContext.getReport().isDesign()){
			paintGrid(g);
		}
		// Both end indexes are exclusive, so the loops cover exactly the counted visible rows and
		// columns.
		int endRow=startrow+getCurrViewRowCount();
		int endCol=startcol+getCurrViewColCount();
		for(int col=startcol;col<endCol;col++){
			for(int row=startrow;row<endRow;row++){
				paintCell(g,col,row);
			}
		}
		// Selection and border painting change colour and font, so the values left by the cell
		// loop are saved and restored afterwards.
		Color oldColor=g.getColor();
		Font oldFont=g.getFont();
		paintSelelectCell(g,cells);
		paintPanelBorder(g);
		g.setColor(oldColor);
		g.setFont(oldFont);
	}

	public void paintPanelBorder(Graphics g)throws Exception {
		int width=getViewWidth();
		int height=getViewHeight();
		g.setColor(ReportStyle.panelBorderColor);
		// The border is drawn one pixel beyond the view width and height, so it sits just outside
		// the painted area.
		g.drawRect(0, 0, width+1, height+1);
	}
	

	/**
	 * Outlines the bounding box of all selected cells with a 3-pixel XOR stroke against white,
	 * then fills every selected cell after the first with the selection colour. XOR mode stays set
	 * on the copied Graphics, so those fills are XOR-drawn too. The copy is disposed at the end.
	 */
	public void paintSelelectCell(Graphics g, Cell[] cells){
		if(cells==null)
			return;
		Rectangle r=getCellRect(cells);
		if(r==null)	return;
		Graphics2D g2d=(Graphics2D)g.create();
		Stroke oldStroke=g2d.getStroke();
		Stroke newStroke=new BasicStroke(3f);
		g2d.setColor(Color.BLACK);
		g2d.setXORMode(Color.WHITE);
        g2d.setStroke(newStroke);
        g2d.drawRect((int)r.getX(), (int)r.getY(), (int)r.getWidth(), (int)r.getHeight());
        g2d.setStroke(oldStroke);
		for(int i=1;i<cells.length;i++){
			Rectangle rect=getCellRect(cells[i]);
			if(rect==null) continue;
			g2d.setColor(ReportStyle.cellSelectColor);
			g2d.fillRect(rect.x,rect.y,rect.width,rect.height);
		}
		g2d.dispose();
	}

	
	/**
	 * Unions the rectangles of the cells that are visible. Returns null for an empty array or when
	 * every cell lies before the view start.
	 */
	public Rectangle getCellRect(Cell[] cells){
		Rectangle r=null;
		for(Cell cell:cells){
			Rectangle rec=getCellRect(cell);
			if(rec==null)
				continue;
			if(r==null){
				r=rec;
			}else{
				r.add(rec);
			}
		}
		return r;
	}
	
	public void paintCell(Graphics g,int col,int row){
			if(col==0&&row==0){
			}
			// Design mode paints the cell's definition, and otherwise its data.
			Cell cell=ClientContext.getReport().getCell(row, col);
			Rectangle rect=getCellRect(cell);
			if(rect==null) return;
			if(ClientContext.getReport().isDesign()){
				cell.paint(g,rect);
			}else{
				cell.paintdata(g,rect);
			}
	}
	
	
	/**
	 * Returns null when the cell ends before startcol or startrow. x starts at 30 (the row-header
	 * width) and adds each column width from startcol up to the cell. For example, startcol 2,
	 * cell column 4 and widths 60 and 70 give x = 160. y is found the same way from 20. A cell
	 * that starts before startcol gets x = 30 and a width counting only its columns from startcol
	 * on. For example, column 1 with span 3 and startcol 2 sums the widths of columns 2 and 3. No
	 * scale is applied here.
	 */
	public  Rectangle getCellRect(Cell cell){
		Rectangle r=new Rectangle();
		if((cell.getCol()+cell.getColSpan()-1<startcol)||(cell.getRow()+cell.getRowSpan()-1<startrow)){
			return null;
		}
		int posx=30;
		int posy=20;
		for(int i=startcol;i<cell.getCol();i++){
			posx+=ClientContext.getReport().getColWidth(i);
		}
		for(int i=startrow;i<cell.getRow();i++){
			posy+=ClientContext.getReport().getRowHeight(i);
		}
		int width=0;
		for(int i=0;i<cell.getColSpan();i++){
			width+=ClientContext.getReport().getColWidth(cell.getCol()+i);
		}
		if(cell.getCol()<startcol){
			width=0;
			for(int i=startcol-cell.getCol();i<cell.getColSpan();i++){
				width+=ClientContext.getReport().getColWidth(cell.getCol()+i);
			}
		}
		int height=0;
		for(int i=0;i<cell.getRowSpan();i++){
			height+=ClientContext.getReport().getRowHeight(cell.getRow()+i);
		}
		if(cell.getRow()<startrow){
			height=0;
			for(int i=startrow-cell.getRow();i<cell.getRowSpan();i++){
				height+=ClientContext.getReport().getRowHeight(cell.getRow()+i);
			}
		}
		r.setBounds(posx, posy, width, height);
		return r;
	}
	
	
	/**
	 * Draws one vertical line at each visible column's right edge and one horizontal line under
	 * each row. Zero-width or zero-height columns and rows are skipped, so hidden ones add no
	 * line.
	 */
	public void paintGrid(Graphics g){
		int width=getViewWidth();
		int height=getViewHeight();
		g.setColor(ReportStyle.gridLineColor);
		int topx=30;
		for(int i=0;(topx<=width)&&(i<getCurrViewColCount());i++){
			int cellwidth=ClientContext.getReport().getColWidth(startcol+i);
			if(cellwidth==0) continue;
			int posx=topx+cellwidth;
			topx+=cellwidth;
			g.drawLine(posx, 20, posx, height);
		}
		int topy=20;
		for(int i=0;(topy<=height)&&(i<getCurrViewRowCount());i++){
			int cellheight=ClientContext.getReport().getRowHeight(startrow+i);
			if(cellheight==0)continue;
			int posy=topy+cellheight;
			topy+=cellheight;
			g.drawLine(30, posy, width, posy);
		}
	}
	
	
	/**
	 * Collects every column and row covered by the selected cells' spans into maps, whose values
	 * are ignored, and highlights the matching header boxes. Row labels are 1-based (startrow + i
	 * + 1).
	 */
	public void paintHeader(Graphics g, Cell[] cells){
		int width=getViewWidth();
		int height=getViewHeight();
		g.setColor(ReportStyle.headerBackgroudColor);
		g.fillRect(0, 0, width, 21);
		g.fillRect(0, 0, 30, height+1);
		
		g.setColor(ReportStyle.headerLineColor);
		g.drawLine(0, 20, width, 20);
		g.drawLine(30, 0, 30, height);
	
		g.setFont(ReportStyle.headerFont);
		HashMap<Integer,Object>  selColMap=new HashMap<Integer,Object>();
		HashMap<Integer,Object> selRowMap=new HashMap<Integer,Object>();
		Object obj=new Object();
		for(int i=0;i<cells.length;i++){
			for(int j=0;j<cells[i].colSpan;j++){
				selColMap.put(new Integer(cells[i].col+j), obj);
			}
			for(int j=0;j<cells[i].rowSpan;j++){
				selRowMap.put(new Integer(cells[i].row+j), obj);
			}
		}
		int colheaderleft=30;
		for(int i=0;(colheaderleft<=width)&&(i<getCurrViewColCount());i++){
			int cellwidth=ClientContext.getReport().getColWidth(i+startcol);
			if(cellwidth==0) continue;
			int headleft=colheaderleft;
			int headright=colheaderleft+cellwidth;
			colheaderleft+=cellwidth;
			if(selColMap.containsKey(new Integer(startcol+i))){
				g.setColor(ReportStyle.headerSelectColor);
				g.fillRect(headleft,0,cellwidth,20);
			}
			g.setColor(ReportStyle.headerLineColor);
			g.drawLine(headleft, 0, headleft, 20);
			g.drawLine(headright, 0, headright, 20);
			g.setColor(ReportStyle.headerForegroudColor);
			String headtxt=ReportUtils.getColHeaderTextByInt(startcol+i);
			int textWidth=g.getFontMetrics().stringWidth(headtxt);
			int textHeight=g.getFontMetrics().getFont().getSize();
			
			// A label is drawn centred only if it fits. For example, width 60, text 20 and font
			// size 12 put it at headleft + 20 with its baseline at (20 - 12) / 2 + 12 = 16.
			if(cellwidth-textWidth>0){
				g.drawString(headtxt, headleft+(cellwidth-textWidth)/2, (20-textHeight)/2+textHeight);
			}
		}
		selColMap.clear();
		int rowheaderstart=20;
		for(int i=0;(rowheaderstart<=height)&&(i<getCurrViewRowCount());i++){
			int cellheight=ClientContext.getReport().getRowHeight(i+startrow);
			if(cellheight==0) continue;
			int top=rowheaderstart;
			int bottom=top+cellheight;
			rowheaderstart+=cellheight;
			if(selRowMap.containsKey(new Integer(startrow+i))){
				g.setColor(ReportStyle.headerSelectColor);
				g.fillRect(0,top,30,cellheight);
			}
			g.setColor(ReportStyle.headerLineColor);
			g.drawLine(0, top, 30, top);
			g.drawLine(0, bottom , 30, bottom);
			g.setColor(ReportStyle.headerForegroudColor);
			String txt=(startrow+i+1)+"";
			int textWidth=g.getFontMetrics().stringWidth(txt);
			int textHeight=g.getFontMetrics().getFont().getSize();
			if(cellheight-textHeight>0){
				g.drawString(txt, (30-textWidth)/2, top+(cellheight-textHeight)/2+textHeight);
			}
		}
		selRowMap.clear();
	}
	
	/**
	 * Row-header width plus the unscaled widths of the visible columns.
	 */
	public int getViewWidth(){
		int colcount=getCurrViewColCount();
		int width=30;
		for(int i=0;i<colcount;i++){
			width+=ClientContext.getReport().getColWidth(startcol+i);
		}
		return width;
	}
	
	public int getViewHeight(){
		int rowcount=getCurrViewRowCount();
		int height=20;
		for(int i=0;i<rowcount;i++){
			height+=ClientContext.getReport().getRowHeight(startrow+i);
		}
		return height;
	}

	
	/**
	 * Walks rows from startrow, adding scaled heights to a scaled top of 20, until the running
	 * total passes the panel height, so the row crossing the bottom edge is counted. For example,
	 * with height 100, scale 1 and rows of 20, the result is 5. The result is capped at
	 * getMaxrow() - startrow.
	 */
	public int getCurrViewRowCount(){
		int height=getHeight();
		int i=0;
		int rowHeaderTop=20;
		rowHeaderTop=addscale(rowHeaderTop);
		while(rowHeaderTop<=height){
			int rowHeaderHeight=ClientContext.getReport().getRowHeight(i+startrow);
			rowHeaderHeight=addscale(rowHeaderHeight);
			rowHeaderTop+=rowHeaderHeight;
			i++;
		}
		return Math.min(i,ClientContext.getReport().getMaxrow()-startrow);
	}
	
	/**
	 * The int cast truncates: 25 at scale 0.5 gives 12, and 30 at scale 1.5 gives 45.
	 */
	int addscale(int w){
		return (int)(w*ClientContext.getReport().getScalerate());
	}
	
	/**
	 * Same walk as the row count, across columns from a scaled left edge of 30, and capped at
	 * getMaxcol() - startcol.
	 */
	public int getCurrViewColCount(){
		int width=getWidth();
		int i=0;
		int colHeaderLeft=30;
		colHeaderLeft=addscale(colHeaderLeft);
		while(colHeaderLeft<=width){
			int colHeaderWidth=ClientContext.getReport().getColWidth(i+startcol);
			colHeaderWidth=addscale(colHeaderWidth);
			colHeaderLeft+=colHeaderWidth;
			i++;
		}
		return Math.min(i,ClientContext.getReport().getMaxcol()-startcol);
	}
	public int getStartcol() {
		return startcol;
	}
	public void setStartcol(int startcol) {
		this.startcol = startcol;
		repaint();
	}
	public int getStartrow() {
		return startrow;
	}
	public void setStartrow(int startrow) {
		this.startrow = startrow;
		repaint();
	}
	
	/**
	 * Sets both start indexes and then triggers a single repaint.
	 */
	public void setDisplayPosition(int col,int row){
		this.startcol=col;
		this.startrow=row;
		repaint();
	}
	

	/**
	 * Resets the view to the report origin without repainting.
	 */
	public void reportChanged() {
		startcol = 0;
		startrow = 0;
	}
	
	public void removetext(){
		
	}
}
