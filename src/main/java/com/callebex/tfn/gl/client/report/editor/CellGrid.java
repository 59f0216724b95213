/*
 * Swing panel that paints a scrolled window onto a Report's cell grid. A 20-pixel column-header
 * strip runs along the top and a 30-pixel row-header strip down the left, and cells are laid out
 * from startcol and startrow after them. paint fills the background and calls paintCells.
 * paintCells draws the headers, then grid lines in design mode, then every visible cell, then the
 * selection outline and the panel border. The number of visible rows and columns comes from
 * walking row heights and column widths, scaled by the report's scale rate, until the panel size
 * is exceeded, while getCellRect, getViewWidth and getViewHeight sum unscaled sizes. The
 * start-position setters trigger a repaint.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.tfn.gl.client.report.ReportUtils;
import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.Report;
import com.callebex.tfn.gl.client.report.model.ReportStyle;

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

/**
 * 单元格面板
 */
public class CellGrid  extends JPanel {     

	private static final long serialVersionUID = 1L;

	protected Report report = null ;
	
	/**
	 * Zero-based index of the first visible column and row; the row headers show startrow+i+1, so
	 * users see 1-based row numbers.
	 */
	protected int startcol = 0 ;
	protected int startrow = 0 ;
	
	Category  logger = Category.getInstance(getClass()) ;
	
	public CellGrid(Report report){
		this.report = report ;
		this.setLayout(null) ;
		this.setBorder(BorderFactory.createLineBorder(Color.BLACK)) ;
	}

	/**
	 * 画面板
	 */
	@Override
	public void paint(Graphics g) {
		// Any exception during painting is logged and swallowed, so a bad cell does not break
		// Swing's paint cycle.
		try {
			int width = getViewWidth() ;
			int height = getViewHeight() ;
			g.setColor(ReportStyle.backgroundColor) ;
			// 填充底色
			g.fillRect(0,0, this.getWidth(), this.getHeight()) ;
			// The first fill covers the whole panel and this one only the area taken by visible
			// rows and columns plus the headers.
			g.setColor(ReportStyle.panelBackgroudColor) ;
			// 填充底色
			g.fillRect(0,0, width, height) ;
			paintCells(g) ;
		}catch(Exception e){
			logger.error("error", e) ;
		}
	}
	
	/**
	 * 画单元格面板
	 * @param g
	 * @throws Exception 
	 */
	public void paintCells(Graphics g) throws Exception{
		// The selection is read once and shared by the header highlighting and the selection
		// outline, so both reflect the same state.
		Cell[] cells = report.getSelectedCell() ;
		paintHeader(g, cells) ;
		if(report.isDesign()){
			paintGrid(g);
		}
		
		// 遍历要绘制的坐标范围
		int endRow = this.startrow + getCurrViewRowCount() ;
		int endCol = this.startcol + getCurrViewColCount() ;
		
		for(int col = startcol ; col <endCol ; col++ ){
			for(int row = startrow ; row < endRow ; row++){
				paintCell(g, col,row) ;
			}
		}
		
		///保存原来的样式
		Color oldColor = g.getColor();
	    Font oldFont = g.getFont();
	    //画选中单元格	
	    paintSelelectCell(g,cells);
	    paintPanelBorder(g);
	    g.setColor(oldColor);
	    g.setFont(oldFont);
		
	}
	
	/**
	 * 画面板边框
	 * @param g
	 * @throws Exception
	 */
	public void paintPanelBorder(Graphics g) throws Exception{
		int width = this.getViewWidth() ;
		int height = this.getViewHeight() ;
		g.setColor(ReportStyle.panelBorderColor) ;
		// The border is drawn one pixel larger than the view area in each direction.
		g.drawRect(0, 0, width+1, height+1) ;
	}
	
	
	/**
	 * 画选中单元格
	 * @param g
	 * @param cells
	 */
	public void  paintSelelectCell(Graphics g,Cell[] cells){
		//获取单元格范围
			    if (cells == null) {
			        return;
			    }
			    Rectangle r = getCellRect(  cells);
			    if ( r == null) {
			        return;
			    }

				// A copy of the Graphics object is used, so the XOR mode and stroke do not leak
				// into the caller's Graphics.
				Graphics2D g2d = (Graphics2D) g.create();
			    Stroke oldStroke = g2d.getStroke();
			    Stroke newStroke = new BasicStroke(3);
			    g2d.setColor(Color.BLACK);
			    // XOR against white inverts the pixels underneath, which keeps the 3-pixel outline
			    // visible over any cell background.
			    g2d.setXORMode(Color.WHITE);
			    g2d.setStroke(newStroke);
			    g2d.drawRect((int)r.getX(), (int)r.getY(),
			    		(int)r.getWidth(), (int)r.getHeight());
			    g2d.setStroke(oldStroke);

			    // Cells from index 1 on are filled and the first cell is left unfilled. g2d is
			    // still in XOR mode here, so the fills combine with the existing pixels instead of
			    // covering them.
			    for (int i = 1; i < cells.length; i++) {
			        Rectangle rect = getCellRect(cells[i]);
			        if (rect != null) {
			            g2d.setColor(ReportStyle.cellSelectColor);
			            g2d.fillRect(rect.x, rect.y, rect.width, rect.height);
			        }
			    }
			    g2d.dispose();
	}
	
	/**
	 * 获取多单元格范围
	 * @param cells
	 * @return
	 */
	public Rectangle getCellRect (Cell[] cells){
		// Builds the union of the visible cells' rectangles with Rectangle.add. An empty array, or
		// one in which no cell is visible, yields null.
		Rectangle r = null ;
		for (Cell cell: cells){
			Rectangle rec = getCellRect(cell);
			if (rec != null && r == null) {
                r = rec;
            } else if (rec != null) {
                r.add(rec);
            }
		}
		return r ;
	}
	
	
	
	/**
	 * 绘制单元格 
	 * @param g
	 * @param col
	 * @param row
	 */
	public void paintCell(Graphics g,int col,int row){
		if(col == 0 && row == 0){
			boolean x = col == 0 && row ==0 ;
		}
		// getCell takes the row first and the column second, the reverse of this method's
		// parameter order.
		Cell cell = this.report.getCell(row, col) ;
		Rectangle rect = getCellRect(cell) ;
		// A null rectangle means the cell lies entirely left of or above the visible window.
		if(rect ==null){
			// 范围不显示
			return  ;
		}
		if(report.isDesign()){
			cell.paint(g,report,rect);
		}else{
			// Outside design mode the cell paints its data for the report's current tab index.
			cell.paintdata(g, report, rect,report.getCurrentTabIndex());
		}
	}

	/**
	 * 获取单元格在画板上的位置
	 * @param cell
	 * @return
	 */
	public Rectangle getCellRect(Cell cell){
		Rectangle r = new Rectangle() ;
		
		// 检测范围
		if(cell.getCol()+cell.getColSpan()-1 < this.startcol
				|| cell.getRow()+cell.getRowSpan()-1 < this.startrow){
			return null ;
		}
		
		// 查找坐标
		int posx = 30 ;
		int posy = 20 ;
		
		// posx,posy显示视图左上角坐标
		for(int i = this.startcol ; i < cell.getCol() ; i++){
			posx += this.report.getColWidth(i) ;
		}
		for(int i = this.startrow ; i < cell.getRow() ; i++){
			posy += report.getRowHeight(i) ;
		}
		
		
		// 宽度
		int width = 0 ;
		// colspan 可能占用的宽度，此宽度包括被隐藏的单元格
		for(int i = 0 ; i < cell.getColSpan() ; i++){ 
			width += this.report.getColWidth(cell.getCol()+i) ;
		}
		// 被隐藏的区域
		if(cell.getCol() < this.startcol){
			width = 0 ;
			// 滚动条可能隐藏了一些区域
			for(int i = (this.startcol-cell.getCol())  ; i < cell.getColSpan() ; i++){ 
				width += this.report.getColWidth(cell.getCol()+i) ;
			}
		}
		
		// 高度
		int height = 0 ;
		for(int i = 0 ; i < cell.getRowSpan() ; i++){ 
			height += this.report.getRowHeight(cell.getRow()+i) ;
		}
		// 被隐藏的区域
		if(cell.getRow() < this.startrow){
			height =0 ;
			for(int i = (this.startrow-cell.getRow())  ; i < cell.getRowSpan() ; i++ ){ 
				height += this.report.getRowHeight(cell.getRow()+i) ;
			}
		}
		
		r.setBounds(posx, posy, width, height) ;
		
		return r ;
		
	}
	
	/**
	 * 绘制表格线
	 * @param g
	 */
	public void paintGrid(Graphics g){
		int width = this.getViewWidth() ;
		int height = this.getViewHeight() ;
		// 绘制格网
		g.setColor(ReportStyle.gridLineColor) ;
		// 竖线
		int topx = 30 ;
		// Draws the right edge of each visible column from y=20 downward. Zero-width columns are
		// skipped, but the skip still advances i, so they count toward the visible column total.
		for(int i = 0 ; topx <= width && i < this.getCurrViewColCount() ;  i++){
			int cellwidth = this.report.getColWidth(this.startcol+i) ;
			if(cellwidth == 0){
				// 隐藏
				continue ;
			}
			int posx = topx+cellwidth ;
			// 前进一个width
			topx += cellwidth ;
			g.drawLine(posx, 20, posx, height) ;
		}
		
		// 横线
		int topy = 20  ;
		// The horizontal lines use the same scheme, with the bottom edge of each visible row drawn
		// from x=30.
		for(int i = 0 ; topy <= height  && i < this.getCurrViewRowCount() ; i++){
			int cellheight = this.report.getRowHeight(this.startrow+i) ;
			if(cellheight == 0){
				// 隐藏
				continue ;
			}
			int posy = topy+cellheight ;
			topy += cellheight ;
			g.drawLine(30, posy , width, posy) ;
		}
	}
	
	
	/**
	 * 绘制表头
	 * @param g
	 */
	public void paintHeader(Graphics g,Cell[] cells) {
		// 计算画布宽度
		int width = this.getViewWidth() ;
		int height = this.getViewHeight() ;
		// 画边框
		// 背景色
		// 左，上，右，下，全填充
		g.setColor(ReportStyle.headerBackgroudColor) ;
		// 填充
		g.fillRect(0,0, width, 21) ;
		// 填充竖条
		g.fillRect(0,0, 30, height+1) ;
		// 画边框线
		// 横线
		g.setColor(ReportStyle.headerLineColor) ;
		// 下横线
		g.drawLine(0, 20, width, 20) ;
		// 竖线
		g.drawLine(30, 0, 30, height) ;
		g.setFont(ReportStyle.headerFont) ;

		// 查找选中的行列
		HashMap<Integer,Object> selColMap = new HashMap<Integer, Object>() ;
		HashMap<Integer,Object> selRowMap = new HashMap<Integer, Object> () ;
		
		// 占位符号
		Object obj = new Object();
		for(int i = 0  ; i < cells.length ; i++){
			// 将选中的单元格坐标记录	
			for(int j = 0 ; j < cells[i].colSpan ; j++){
				selColMap.put(new Integer(cells[i].col+j), obj);
			}
			for(int j = 0 ; j < cells[i].rowSpan ; j++){
				selRowMap.put(new Integer(cells[i].row+j), obj) ;
			}
		}
		
			
		// 列头 
		int colheaderleft = 30 ;
		for(int i = 0 ; colheaderleft <= width && i < this.getCurrViewColCount() ;  i++){
			int cellwidth = this.report.getColWidth(i+this.startcol) ;
			if(cellwidth == 0){
				// 隐藏
				continue ;
			}
			int headleft = colheaderleft ;
			// 右边
			int headright = colheaderleft + cellwidth ;
			// 两个右环的位置差值，代表了宽度
			colheaderleft += cellwidth ;
			
			// 绘制选中列头
			if(selColMap.containsKey(new Integer(this.startcol+i))){
				// 此列选中 画选中底色
				g.setColor(ReportStyle.headerSelectColor) ;
				// 画
				g.fillRect(headleft, 0, cellwidth, 20) ;
			}
			// 画边框线
			g.setColor(ReportStyle.headerLineColor) ;
			g.drawLine(headleft,0, headleft, 20) ;
			g.drawLine(headright,0, headright, 20) ;
			
			// 画文字
			g.setColor(ReportStyle.headerForegroudColor) ;
			// 得到字母文字
			String headtxt = ReportUtils.getColHeaderTextByInt(this.startcol+i) ;
			// 文字宽度
			int textWidth = g.getFontMetrics().stringWidth(headtxt) ;
			// 字体高度
			int textHeight = g.getFontMetrics().getFont().getSize() ;
			// 输出文字
			if(cellwidth-textWidth > 0){
				// Centers the text horizontally and places the baseline so the text is vertically
				// centered in the 20-pixel header; with font size 12 the baseline is at y=16. Text
				// wider than the column is not drawn at all.
				g.drawString(headtxt,  headleft+(cellwidth-textWidth)/2, (20-textHeight)/2+textHeight ) ;
			}
		}
			
		selColMap.clear() ; //清空记录
		// 行表头
		int rowheaderstart = 20 ;
		for(int i = 0 ; rowheaderstart <= height  && i < this.getCurrViewRowCount() ; i++){
			int cellheight = this.report.getRowHeight(i+this.startrow) ;
			if(cellheight == 0){
				// 隐藏
				continue ;
			}
			int top = rowheaderstart ;
			int bottom = top+cellheight ;
			// 下面的一条线
			rowheaderstart += cellheight ;
			// 绘制选中行表头背景色
			if(selRowMap.containsKey(new Integer(this.startrow+i))){
				// 画选中状态背景
				g.setColor(ReportStyle.headerSelectColor) ;
				g.fillRect(0,  top,30, cellheight) ;
			}
			g.setColor(ReportStyle.headerLineColor) ;
			// 行表头只画上下两条边框线
			g.drawLine(0, top, 30, top) ;
			g.drawLine(0, bottom, 30, bottom) ;
			g.setColor(ReportStyle.headerForegroudColor) ;
			String txt = ""+(this.startrow+i+1) ;
			int textWidth = g.getFontMetrics().stringWidth(txt) ;
			// 字体高度
			int textHeight = g.getFontMetrics().getFont().getSize() ;
			// Row numbers are drawn only when the row is taller than the font size.
			if(cellheight-textHeight > 0){
				g.drawString(txt,0+ (30-textWidth)/2, top + (cellheight-textHeight)/2+textHeight  ) ;
			}
		}
		selRowMap.clear();
	}

	/**
	 * Returns 30 plus the unscaled widths of the visible columns.
	 */
	public int getViewWidth(){
		// 此范围内显示的列数
		int colcount = this.getCurrViewColCount() ;
		// 计算画布宽度,包括行表头
		int width = 30;
		for(int i = 0 ; i < colcount ; i++){
			width += this.report.getColWidth(this.startcol+i) ;
		}
		return width ;
	}
	/**
	 * Returns 20 plus the unscaled heights of the visible rows.
	 */
	public int getViewHeight(){
		// 此范围内显示的行数
		int rowcount = this.getCurrViewRowCount() ;
		// 计算画布高度,包括列表头
		int height = 20;
		for(int i = 0 ; i < rowcount ; i++){
			height += this.report.getRowHeight(this.startrow+i) ;
		}
		return height ;
	}
	/**
	 * 获取当前视图中显示的行的数量
	 * @return
	 */
	public int getCurrViewRowCount(){
		// 要绘制的高度 - 包括行表头
		int height = this.getHeight() ;
		// 总行数
		int i = 0 ;
		// rowHeaderTop 当前行的顶部
		int rowHeaderTop = 20 ;
		rowHeaderTop = addscale(rowHeaderTop) ;
		// A row is counted as long as its top is at or above the panel's bottom edge, so a partly
		// visible last row is included. At scale 1 with 20-pixel rows and a height of 100, the
		// tops are 20, 40, 60, 80 and 100 and the result is 5.
		for(; rowHeaderTop <= height ; i++){
			int rowHeaderHeight = this.report.getRowHeight(i + this.startrow) ;
			// 缩放
			rowHeaderHeight = addscale(rowHeaderHeight) ;
			
			// 行的高度增加
			rowHeaderTop += rowHeaderHeight ;
		}
		// The count is clamped so it never runs past the report's last row.
		return Math.min(i, report.getMaxrow()-this.startrow) ;
		
	}
	
	
	/**
	 * 缩放
	 * @param w
	 * @return
	 */
	int addscale(int w){
		// The int cast truncates toward zero.
		return (int)(w*report.getScalerate()) ;
	}
	
	
	/**
	 * 获取当前视图中显示的列数
	 * @return
	 */
	public int getCurrViewColCount(){
		// 要绘制的空间宽
		int width = this.getWidth();
		// 总列数
		int i = 0 ;
		// Works like the row count, starting from the scaled row-header width and clamping to the
		// report's column count.
		for( int colHeaderLeft = addscale(30) ; colHeaderLeft <= width  ; i++){
			// 列头宽度
			int colHeaderWidth = this.report.getColWidth(i + this.startcol) ;
			
			// 缩放
			colHeaderWidth = addscale(colHeaderWidth) ;
			
			// 记录列头左边，共计移动一列宽
			colHeaderLeft += colHeaderWidth ;
		}
		return Math.min(i, report.getMaxcol()-this.startcol) ;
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
		repaint() ;
	}
	
	public void setDisplayPosition(int col,int row){
		startcol = col ;
		startrow = row ;
		repaint() ;
	}
	
	public Report getReport() {
		return report;
	}

	/**
	 * Resets the window to the top-left corner but does not call repaint, unlike the setters
	 * above.
	 */
	public void setReport(Report report) {
		this.report = report;
		startcol = 0 ;
		startrow = 0 ;
	}
}
