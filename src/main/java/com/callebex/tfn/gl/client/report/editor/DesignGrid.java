/*
 * Lets a user design or fill in a report on a cell grid. It paints the report's cells under a zoom
 * transform and turns mouse positions into header, header-border or cell hits. From those hits it
 * resizes columns and rows, selects ranges and shows a context menu whose commands go to the
 * designer. Double-click or Enter opens a text field over the selected cell, placed in the main
 * frame's layered pane: in design mode it can build formulas by clicking cells, and outside design
 * mode it edits values and commits when focus leaves. Editor state is shared through the text,
 * editCell, editing and oldvalue fields, and the ways of ending an edit commit or restore through
 * the designer, remove the field, clear those fields and give focus back to the grid so arrow keys
 * move the selection again.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.CNumberTextField;
import com.callebex.np.gui.control.CPlainTextField;
import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.Report;
import com.callebex.tfn.gl.client.report.model.ReportStyle;
import com.callebex.tfn.gl.client.report.model.SelectedInfo;
import com.callebex.tfn.mainframe.TPMainframe;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class DesignGrid extends CellGrid{
    /**
     * The listener for the popup menu items and the target for edited values, parameter input and
     * function dialogs; set through setDesigner.
     */
    DesignerIF designer;
    /**
     * Index of the row being resized by dragging its header border; reset to -1 by setReport.
     */
    protected int movingRow;
    protected int movingCol;
    /**
     * Point where the left button went down; both the resize offset and the drag-selection start
     * cell are measured from it.
     */
    protected Point moveStartPoint;
    /**
     * Width or height of the column or row when the resize began, so each drag event sets size =
     * start size + total offset rather than adding up increments.
     */
    protected int moveStartWidth = 0;
    protected int moveStartHeight = 0;
    /**
     * Which drag is in progress: set in mousePressed, used in mouseDragged and cleared in
     * mouseReleased, with at most one set by a single press.
     */
    protected boolean doMoveColHeader;
    protected boolean doMoveRowHeader;
    protected boolean doSelectCells;
    /**
     * Custom cursors built in loadCursor and switched by mouseMoved according to the region under
     * the pointer.
     */
    protected Cursor hmoveCursor;
    protected Cursor vmoveCursor;
    protected Cursor hselectCursor;
    protected Cursor vselectCursor;
    protected Cursor cellDefaultCursor;
    protected Cursor sysDefaultCursor;
    /**
     * The live editor field, or null when no editor is shown; it is added to the main frame's
     * layered pane, not to this grid.
     */
    protected CFormatTextField text = null;
    /**
     * Cell being edited; cleared together with text when the edit ends.
     */
    protected Cell editCell;
    /**
     * 构造器
     */
    public DesignGrid(Report report) {
        super(report);
        // Listeners are attached only here, once; setReport swaps the report without touching
        // them.
        init();
    }

    /**
     * 初始化
     */
    protected void init(){
        loadCursor();
        // One handler instance serves press, drag and release so they share the drag fields;
        // Hander overrides no wheel method, so wheel events fall through to the empty MouseAdapter
        // defaults.
        Hander hander = new Hander();
        addMouseListener(hander);
        addMouseMotionListener(hander);
        addMouseWheelListener(hander);
        addKeyListener(new PanelKeyHander());
    }

    /**
     * 装入光标
     */
    protected void loadCursor(){
        // Each cursor image is loaded from the classpath and given its hotspot at (16, 16); the
        // grid starts with the cell cursor.
        Toolkit tk = Toolkit.getDefaultToolkit();
        Image image = tk.createImage(this.getClass().getClassLoader().getResource("com/callebex/nfn/report/client/images/cursor_hmove.gif"));
        hmoveCursor = tk.createCustomCursor(image, new Point(16, 16), "hmoveCursor");
        image = tk.createImage(this.getClass().getClassLoader().getResource("com/callebex/nfn/report/client/images/cursor_vmove.gif"));
        vmoveCursor = tk.createCustomCursor(image, new Point(16, 16), "vmoveCursor");
        image = tk.createImage(this.getClass().getClassLoader().getResource("com/callebex/nfn/report/client/images/cell_default.gif"));
        cellDefaultCursor = tk.createCustomCursor(image, new Point(16, 16), "cellDefaultCursor");
        image = tk.createImage(this.getClass().getClassLoader().getResource("com/callebex/nfn/report/client/images/cursor_hselect.gif"));
        hselectCursor = tk.createCustomCursor(image, new Point(16, 16), "hselectCursor");
        image = tk.createImage(this.getClass().getClassLoader().getResource("com/callebex/nfn/report/client/images/cursor_vselect.gif"));
        vselectCursor = tk.createCustomCursor(image, new Point(16, 16), "vselectCursor");
        setCursor(cellDefaultCursor);
    }

    /**
     * 创建弹出菜单
     */
    protected JPopupMenu createPopMenu(){
        JPopupMenu menu;
        // In design mode the menu offers structure and style commands, otherwise only page setup.
        // The designer receives each item's action command, not its label, and the menu is rebuilt
        // on every right-click, so it uses whichever designer is set at that moment.
        if(report.isDesign()){//设计状态弹出菜单
            menu  = new JPopupMenu();
            JMenuItem style = new JMenuItem("样式设置");
            style.setActionCommand("设置单元格样式");
            style.addActionListener(designer);
            JMenuItem merge = new JMenuItem("合并");
            merge.setActionCommand("合并或解除合并单元格");
            merge.addActionListener(designer);
            JMenuItem unmerge = new JMenuItem("解除合并");
            unmerge.setActionCommand("解除合并单元格");
            unmerge.addActionListener(designer);
            JMenuItem rowheight = new JMenuItem("设置行高");
            rowheight.setActionCommand("设置行高");
            rowheight.addActionListener(designer);
            JMenuItem colwidth = new JMenuItem("设置列宽");
            colwidth.setActionCommand("设置列宽");
            colwidth.addActionListener(designer);
            JMenuItem maxrow = new JMenuItem("设置行数");
            maxrow.setActionCommand("设置行数");
            maxrow.addActionListener(designer);
            JMenuItem maxcol = new JMenuItem("设置列数");
            maxcol.setActionCommand("设置列数");
            maxcol.addActionListener(designer);
            JMenuItem appendrow = new JMenuItem("追加行");
            appendrow.setActionCommand("追加行");
            appendrow.addActionListener(designer);
            JMenuItem appendcol = new JMenuItem("追加列");
            appendcol.setActionCommand("追加列");
            appendcol.addActionListener(designer);
            JMenuItem delrow = new JMenuItem("删除行");
            delrow.setActionCommand("删除行");
            delrow.addActionListener(designer);
            JMenuItem delcol = new JMenuItem("删除列");
            delcol.setActionCommand("删除列");
            delcol.addActionListener(designer);
            JMenuItem insertrow = new JMenuItem("插入行");
            insertrow.setActionCommand("插入行");
            insertrow.addActionListener(designer);
            JMenuItem insertcol = new JMenuItem("插入列");
            insertcol.setActionCommand("插入列");
            insertcol.addActionListener(designer);
            menu.add(style);
            menu.add(merge);
            menu.add(unmerge);
            menu.add(rowheight);
            menu.add(colwidth);
            menu.add(maxrow);
            menu.add(maxcol);
            menu.add(appendrow);
            menu.add(appendcol);
        }else{
            menu = new JPopupMenu();
            JMenuItem pageconfig = new JMenuItem("页面设置");
            pageconfig.setActionCommand("页面设置");
            pageconfig.addActionListener(designer);
            menu.add(pageconfig);
        }
        return menu;
    }

    /**
     * Converts an unscaled length to screen pixels by multiplying by the report's zoom rate and
     * truncating; for example 30 at a rate of 1.5 gives 45, and at 0.75 gives 22.
     */
    @Override
    int addscale(int w) {
		return (int)(w * report.getScalerate());
	}

	/**
	 * Hit-tests a component point against the scaled layout: a 30-wide row header on the left, a
	 * 20-high column header on top, and a band near each header's right or bottom border that
	 * counts as the resize gap. Points exactly on x = 30 or y = 20 match none of the first three
	 * branches and are treated as cell hits.
	 */
	protected MousePosition getMousePosition(int x, int y){
        MousePosition pos = new MousePosition();
        // The view size is scaled too, so the scans below stop at the same screen edge the painted
        // cells reach.
        int width = this.getViewWidth();
        int height = this.getViewHeight();

        // 转换
        width = addscale(width);
        height = addscale(height);

        // 行头宽30，列头高20，边框判定宽3
        if (x < addscale(30) && y < addscale(20)) {
            pos.posType = MousePosition.POSTYPE_LEFTTOP;
            return pos;
        }else if(x > addscale(30) && y < addscale(20)){//col header
            pos.posType = MousePosition.POSTYPE_COLHEADER;
            int i = 0,  left = 30, right;
            left = addscale(left);
            // Walks the visible columns from startcol; a column matches when x lies from 3 past
            // its left edge to 3 past its right edge. At rate 1 with left 30 and width 80, x
            // 33..107 is the header and 108..113 is the gap.
            for (i = 0; left <= width && i < getCurrViewColCount(); i++) {
                int cellwidth = report.getColWidth(i + startcol);
                cellwidth = addscale(cellwidth);
                right = left + cellwidth;
                if (x >= left + addscale(3) && x <= right + addscale(3)) {
                    pos.col = i + startcol;
                    if (x <= right - 3) {
                        pos.posType = MousePosition.POSTYPE_COLHEADER;
                        break;
                    }
                    else {
                        pos.posType = MousePosition.POSTYPE_COLHEADERGAP;
                        break;
                    }
                }
                left += cellwidth;
            }
        }else if(x < addscale(30) && y > addscale(20)){//row header
            // -1 marks a row-header point that hit no row, so mouseMoved and mousePressed ignore
            // it.
            pos.posType = -1;
            int i = 0, top = addscale(20), bottom;
            // Unlike the column scan, this loop checks its bounds after advancing, so the first
            // row is always tested and the loop ends once top passes the view height or the
            // visible row count is reached.
            for (i = 0; ; i++) {
                int cellheight = report.getRowHeight(i + startrow);
                cellheight = addscale(cellheight);
                bottom = top + cellheight;
                if (y >= top + addscale(3) && y <= bottom + addscale(3)) {
                    pos.row = i + startrow;
                    if (y <= bottom - 3) {
                        pos.posType = MousePosition.POSTYPE_ROWHEADER;
                        break;
                    }
                    else {
                        pos.posType = MousePosition.POSTYPE_ROWHEADERGAP;
                        break;
                    }
                }
                top += cellheight;
                if(top > height || i >= getCurrViewRowCount()){
                    break;
                }
            }
        }else{//cell
            // A cell hit past the last visible column or row keeps index 0 for that axis.
            pos.posType = MousePosition.POSTYPE_CELL;
            pos.col = 0;
            pos.row = 0;
            int i = 0,  left = addscale(30), right;
            // Cell bounds are inclusive at both ends, so a point on a shared border goes to the
            // left or upper cell, which the scan reaches first.
            for (i = 0; left <= width && i < super.getCurrViewColCount(); i++) {
                int cellwidth = report.getColWidth(i + startcol);
                cellwidth = addscale(cellwidth);
                right = left + cellwidth;
                if (x >= left && x <= right) {
                    pos.col = i + startcol;
                    break;
                }
                left += cellwidth;
            }
            int top = addscale(20), bottom;
            for (i = 0; top <= height && i < super.getCurrViewRowCount(); i++) {
                int cellheight = report.getRowHeight(i + startrow);
                cellheight = addscale(cellheight);
                bottom = top + cellheight;
                if (y >= top && y <= bottom) {
                    pos.row = i + startrow;
                    break;
                }
                top += cellheight;
            }
        }
        return pos;
    }
    /**
     * log4j category for paint and mouse-move errors and edit tracing.
     */
    Category logger = Category.getInstance(DesignGrid.class);
    @Override
    public void paint(Graphics g) {
    	int width = this.getViewWidth();
        int height = this.getViewHeight();
        // The whole component is cleared to the outer background, then only the report's view area
        // gets the panel colour.
        g.setColor(ReportStyle.backgroundColor);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(ReportStyle.panelBackgroudColor);
        g.fillRect(0, 0, width, height);
        Graphics2D g2 = (Graphics2D)g;
        AffineTransform oldtran = g2.getTransform();
        // Scaling a copy of the current transform lets paintCells draw in unscaled report units;
        // the original transform is restored afterwards so later painting on the same Graphics is
        // unaffected.
        AffineTransform newtran = new AffineTransform(oldtran);
        newtran.scale(report.getScalerate(), report.getScalerate());
        g2.setTransform(newtran);
        try {
        	paintCells(g2);
        }catch (Exception e) {
        	logger.debug("error", e);
		}
        g2.setTransform(oldtran);
    }

    /**
     * True while a design-mode edit is open; outside design mode it stays false and the focus
     * listener ends the edit.
     */
    boolean editing = false;
    /**
     * Cell value captured when a design-mode edit opens, written back if Escape is pressed.
     */
    String oldvalue = "";
    /**
     * Opens an editor on the first selected cell. Outside design mode the cell must be editable,
     * and a second call while a field is shown does nothing.
     */
    public void installEditor(){
    	if(!report.isDesign() && !report.isEditable(report.getFirstSelectedCell())){
    		return;
    	}
        if(editing && text != null){
            return;
        }
        editCell = report.getFirstSelectedCell();
        if(report.isDesign()){
            editing = true;
            oldvalue = editCell.getValue();
            // A design-mode parameter cell gets no text field; editing is left true with text
            // unset, so a later installEditor call is not blocked.
            if(editCell.isParam()){
                return;
            }
            // The design-mode field edits the raw value or formula and gets key and double-click
            // handlers for committing, cancelling and the function dialog.
            text = new CPlainTextField();
            text.setBorder(BorderFactory.createLineBorder(Color.RED));
            text.addKeyListener(new KeyHander());
            text.addMouseListener(new TextMouseHander());
            text.setText(editCell.getValue() == null?"":editCell.getValue()+"");
        }else{
            editing = false;
            // At run time a parameter cell is handed to the designer instead of getting a text
            // field.
            if(editCell.isParam()){
                designer.keyinParam();
                return;
            }
            // Number cells get a numeric field limited to the style's decimal count; the field
            // shows the cell's display value for the current tab rather than its raw value.
            if(editCell.isNumber()){
                text = new CNumberTextField(editCell.getCellStyle().getDotNum());
            }else{
                text = new CPlainTextField();
            }
            text.setBorder(null);
            text.setText(editCell.getShowvalue(report.getCurrentTabIndex()));
            text.addFocusListener(new FocusListener() {
				@Override
				public void focusGained(FocusEvent e) {
				}

				@Override
				public void focusLost(FocusEvent e) {
				        // Leaving the field commits it, but only when the text is non-blank or the
				        // report already holds a cell at that row and column, so an empty,
				        // untouched cell is not created; then the field is removed and focus
				        // returns to the grid.
				        if(text == null)
				        	return;
				        String strText = text.getText();
				        if((strText != null && strText.trim().length() != 0) || report.getCell(editCell.getRow(), editCell.getCol()) != null)
				        	designer.setReportValue(editCell, text.getText());

				        removeEditComp();
				        DesignGrid.this.text = null;
				        DesignGrid.this.editCell = null;
				        DesignGrid.this.repaint();
				        DesignGrid.this.requestFocusInWindow();

				}
			});
        }
        // The cell rectangle is in unscaled units, so each part is scaled and then converted from
        // grid coordinates to the layered pane's, letting the field cover the cell at the current
        // zoom.
        Rectangle rc = getCellRect(editCell);
        text.setBounds(SwingUtilities.convertRectangle(this, new Rectangle(addscale(rc.x), addscale(rc.y), addscale(rc.width), addscale(rc.height)), TPMainframe.tpframe.getLayeredPane()));
        TPMainframe.tpframe.getLayeredPane().add(text);
        text.requestFocus();
    }

    //设计时选中单元格回调
    private void processSelectCellOnEditing() {
    	// Runs after a drag selection ends during a design-mode edit: a formula starting with "="
    	// gets the selected cells spliced in as references, any other text is committed.
    	if(!editing || !report.isDesign()|| editCell == null || text==null)
    		return;
    	//TextField 不为 = 开头 结束编辑
		if(text.getText()==null || !text.getText().startsWith("=")){
			stopEdit();
			return;
		}
		// Selected cell names other than the edited cell are joined with "+" and the leading "+"
		// is dropped; selecting C1 and C2 while editing A1 yields "C1+C2".
		Cell[] cells = report.getSelectedCell();
        StringBuffer sb = new StringBuffer();
        for(Cell cell : cells) {
        	if(!cell.getName().equals(editCell.getName()))
        		sb.append("+").append(cell.getName());
        }
        if(text!=null){
        	String t = text.getText();
        	if(sb.length()>0)
        		sb.delete(0, 1);
        	//如果公式是"="单独
        	if(t==null || t.length()<=1){
        		text.setText(t + sb.toString());
        	}else{
        		char c = t.charAt(t.length()-1);
        		if(c=='+' || c=='-' || c=='*' || c=='/'){
        			text.setText(t + sb.toString());
        		}else{
        			int p = t.lastIndexOf("+");
        			int p2 = t.lastIndexOf("-");
        			int p3 = t.lastIndexOf("*");
        			int p4 = t.lastIndexOf("/");
        			p = Math.max(p,p2);
        			p = Math.max(p,p3);
        			p = Math.max(p,p4);
        			//t中没有[+-*/]的情况
        			if(p<0){
        				text.setText("="+sb.toString());
        			}else if(p==t.length()-1){
        				text.setText(t + sb.toString());
        			}else{
        				//截到+-*/的位置
        				t = t.substring(0, p+1);
        				text.setText(t + sb.toString());
        			}
        		}
        	}
        	// The formula is written straight into the cell while the edit stays open.
        	editCell.setValue(text.getText());

        	//当最后一次计算结果为"="  不结束参照判断
        	if(text.getText().startsWith("=")){
        		// The grid took focus in mousePressed, so focus is requested later to put the
        		// caret back in the field after the current mouse event finishes.
        		SwingUtilities.invokeLater(new Runnable() {
    				public void run() {
    					text.requestFocusInWindow();
    				}
    			});
        	}else{
        		stopEdit();
        	}
        }
	}

    public DesignerIF getDesigner() {
		return designer;
	}

	public void setDesigner(DesignerIF designer) {
		this.designer = designer;
	}

	public Cell getEditCell(){
        return editCell;
    }

	/**
	 * Replaces the report and clears any resize or drag-selection state left from the previous
	 * one.
	 */
	public void setReport(Report report) {
        super.setReport(report);
        movingRow = -1;
        movingCol = -1;
        moveStartPoint = null;
        moveStartWidth = -1;
        moveStartHeight = -1;
        doMoveColHeader = false;
        doMoveRowHeader = false;
        doSelectCells = false;
    }

    /**
     * Mouse handling for the grid body: each event is hit-tested with getMousePosition and drives
     * selection, resizing, editing or the popup menu.
     */
    class Hander extends MouseAdapter{
        public Hander(){
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // A double left-click opens the editor on the cell the first press selected; a
            // right-click shows the popup at the pointer.
            if(e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1){
               installEditor();
            }

            if (e.getButton() == java.awt.event.MouseEvent.BUTTON3) {
                JPopupMenu m = DesignGrid.this.createPopMenu();
				m.show(DesignGrid.this, e.getX(), e.getY());
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if(e.getButton() == java.awt.event.MouseEvent.BUTTON1) {
                // Taking focus here lets PanelKeyHander receive arrow keys and Enter after a
                // click.
                requestFocus();
                MousePosition pos = getMousePosition(e.getX(), e.getY());
                // A press on a header gap starts a resize and remembers the starting size; a press
                // on a cell selects just that cell and starts a drag selection; a header press
                // selects the whole column or row, and the top-left area selects the whole sheet.
                if(pos.posType == MousePosition.POSTYPE_COLHEADERGAP) {
                    moveStartPoint = e.getPoint();
                    movingCol = pos.col;
                    moveStartWidth = report.getColWidth(movingCol);
                    doMoveColHeader = true;
                } else if(pos.posType == MousePosition.POSTYPE_ROWHEADERGAP) {
                    moveStartPoint = e.getPoint();
                    movingRow = pos.row;
                    moveStartHeight = report.getRowHeight(movingRow);
                    doMoveRowHeader = true;
                } else if(pos.posType == MousePosition.POSTYPE_CELL) {
                    moveStartPoint = e.getPoint();
                    report.setSelectedinfo(pos.col, pos.row, pos.col, pos.row);
                    doSelectCells = true;
                }else if(pos.posType == MousePosition.POSTYPE_COLHEADER) {
                	report.setSelectedinfo(pos.col, 0, pos.col, report.getMaxrow()-1);
                } else if(pos.posType == MousePosition.POSTYPE_ROWHEADER) {
                	report.setSelectedinfo(0, pos.row, report.getMaxcol()-1, pos.row);
                } else if(pos.posType == MousePosition.POSTYPE_LEFTTOP) {
                	// The top-left branch sets the four bounds one by one and then asks the
                	// designer to refresh its view.
                	report.setSelColEnd(report.getMaxcol() - 1);
					report.setSelColStart(0);
					report.setSelRowEnd(report.getMaxrow() - 1);
					report.setSelRowStart(0);
					designer.updateview();
                }

            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // The final size is the size at press time plus the pointer's movement, clamped at 0;
            // pressing at x 110 on an 80-wide column and releasing at 130 gives 100. The offset is
            // in component pixels and is not divided by the zoom rate.
            if (doMoveColHeader) {
                int addition = e.getX() - (int) moveStartPoint.getX();
                int colWidth = moveStartWidth + addition;
                // On release the size is stored through setColWidth and setRowHeight, whereas each
                // drag step uses the Direct setters.
                report.setColWidth(movingCol, (colWidth < 0) ? 0 : colWidth);
                doMoveColHeader = false;
                repaint();
            }
            if (doMoveRowHeader) {
                int addition = e.getY() - (int) moveStartPoint.getY();
                int rowHeight = moveStartHeight + addition;
                report.setRowHeight(movingRow, (rowHeight < 0) ? 0 : rowHeight);
                doMoveRowHeader = false;
                repaint();
            }
            if (doSelectCells) {
                // Both ends are hit-tested again from the saved press point and the release point,
                // so dragging up or left still passes both corners to setSelectedinfo.
                MousePosition startPos = getMousePosition(moveStartPoint.x, moveStartPoint.y);
                MousePosition endPos = getMousePosition(e.getX(), e.getY());
                report.setSelectedinfo(startPos.col, startPos.row, endPos.col, endPos.row);
                doSelectCells = false;
                repaint();
                // Ending a selection while a design-mode edit is open feeds the selection into the
                // formula being typed.
                if(report.isDesign() && editing)
                	processSelectCellOnEditing();
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // Each drag step recomputes the size from the press point, so the result does not
            // depend on how many events arrive.
            if (doMoveColHeader) {
                int addition = e.getX() - (int) moveStartPoint.getX();
                int colWidth = moveStartWidth + addition;
                report.setColWidthDirect(movingCol, (colWidth < 0) ? 0 : colWidth);
                repaint();
            }
            if (doMoveRowHeader) {
                int addition = e.getY() - (int) moveStartPoint.getY();
                int rowHeight = moveStartHeight + addition;
                report.setRowHeightDirect(movingRow, (rowHeight < 0) ? 0 : rowHeight);
                repaint();
            }
            if (doSelectCells) {
                MousePosition startPos = getMousePosition(moveStartPoint.x, moveStartPoint.y);
                MousePosition endPos = getMousePosition(e.getX(), e.getY());
                report.setSelectedinfo(startPos.col, startPos.row, endPos.col, endPos.row);
                repaint();
            }
        }

        @Override
        public void mouseMoved(MouseEvent e) {
        	// Only known regions change the cursor; the top-left area and a row-header miss keep
        	// the current one, and hit-test errors are logged instead of thrown.
        	try{
                MousePosition pos = getMousePosition(e.getX(), e.getY());
                if(pos.posType == MousePosition.POSTYPE_COLHEADER){
                    setCursor(hselectCursor);
                }else if(pos.posType == MousePosition.POSTYPE_COLHEADERGAP){
                   setCursor(hmoveCursor);
                }else if(pos.posType == MousePosition.POSTYPE_ROWHEADER){
                    setCursor(vselectCursor);
                }else if(pos.posType == MousePosition.POSTYPE_ROWHEADERGAP){
                    setCursor(vmoveCursor);
                }else if(pos.posType == MousePosition.POSTYPE_CELL){
                    setCursor(cellDefaultCursor);
                }
        	}catch(Exception ex){
        		logger.error("error", ex);
        	}
        }
    }

    /**
     * Result of a hit test: the region type and, where it applies, the column and row index in
     * report coordinates, already offset by startcol and startrow.
     */
    class MousePosition {
        public static final int POSTYPE_COLHEADER = 0;
        public static final int POSTYPE_ROWHEADER = 1;
        public static final int POSTYPE_COLHEADERGAP = 2;
        public static final int POSTYPE_ROWHEADERGAP = 3;
        public static final int POSTYPE_CELL = 4;
        public static final int POSTYPE_LEFTTOP = 5;
        public int posType = POSTYPE_COLHEADER;
        public Cell cell = null;
        public int col = 0;
        public int row = 0;
    }
    /**
     * Commits the open edit with the same non-blank-or-existing-cell rule as the other commit
     * paths, removes the field, clears the edit state and returns focus to the grid; does nothing
     * when no field or cell is open.
     */
    public void stopEdit(){
    	if(text == null || editCell == null)
    		return;
        String strText = text.getText();
        if((strText != null && strText.trim().length() != 0) || report.getCell(editCell.getRow(), editCell.getCol()) != null)
        	designer.setReportValue(editCell, text.getText());

        removeEditComp();
        text = null;
        editCell = null;
        editing = false;
        repaint();
        requestFocusInWindow();
    }

    /**
     * Deferred to the event queue: commits the current text, lets the designer run its function
     * dialog on the cell, copies the cell's resulting value into the field and ends the edit
     * through stopEdit, which commits that value again.
     */
    private void onOpenfunDlg(){
    	SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				logger.debug("onOpenfunDlg");
				if(text != null && editCell != null){
			        String strText = text.getText();
			        if((strText != null && strText.trim().length() != 0) || report.getCell(editCell.getRow(), editCell.getCol()) != null)
			        	designer.setReportValue(editCell, text.getText());

				}
				designer.onfunction(editCell);
				text.setText(editCell.getValue());
				stopEdit();
				logger.debug("onOpenfunDlg  end stopEdit()");
			}
		});
    }
    /**
     * Only detaches the field from the layered pane; callers clear text and editCell themselves.
     */
    private void removeEditComp(){
    	if(text != null)
    		TPMainframe.tpframe.getLayeredPane().remove(text);
    }

    /**
     * Keys inside the design-mode field: Enter commits, Escape writes back oldvalue, and Up or F12
     * opens the function dialog. oldvalue is captured only in design mode, the only mode that
     * attaches this handler.
     */
    class KeyHander extends KeyAdapter{
        public void keyPressed(KeyEvent e) {
            if(e.getKeyCode() == KeyEvent.VK_ENTER) {
            	 if(text == null)
                 	return;
                 String strText = text.getText();
                 if((strText != null && strText.trim().length() != 0) || report.getCell(editCell.getRow(), editCell.getCol()) != null)
                 	designer.setReportValue(editCell, text.getText());

                 removeEditComp();
                 text = null;
                 editCell = null;
                 editing = false;
                 repaint();
                 requestFocusInWindow();
            }else if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                // Escape routes the saved value through the designer, so a formula already written
                // into the cell by reference selection is replaced as well.
                designer.setReportValue(editCell, oldvalue);
                removeEditComp();
                text = null;
                editCell = null;
                editing = false;
                repaint();
                requestFocusInWindow();
            }else if(e.getKeyCode() == KeyEvent.VK_UP || (e.getKeyCode() == KeyEvent.VK_F12) ) {
                onOpenfunDlg();
                // Focus moves to the grid now, while the dialog itself runs later on the event
                // queue.
                requestFocusInWindow();
            }
        }
    }

    /**
     * Double-clicking inside the design-mode field opens the function dialog.
     */
    class TextMouseHander extends MouseAdapter{
        public void mouseClicked(MouseEvent e) {
            if(e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1){
               onOpenfunDlg();
            }
        }
    }

    /**
     * Keys on the grid itself: arrows shift the selection and Enter opens the editor.
     */
    class PanelKeyHander extends KeyAdapter{
        public void keyPressed(KeyEvent e) {
            if(e.getKeyCode() == KeyEvent.VK_UP ) {
                moveup();
            }else if(e.getKeyCode() == KeyEvent.VK_DOWN) {
                movedown();
            }else if(e.getKeyCode() == KeyEvent.VK_LEFT) {
                moveleft();
            }else if(e.getKeyCode() == KeyEvent.VK_RIGHT) {
                moveright();
            }else if(e.getKeyCode() == KeyEvent.VK_ENTER) {
                installEditor();
            }
        }
        /**
         * Each move shifts the whole selected range by one and keeps its size, and is refused when
         * either edge would leave 0..max-1. With columns 2..4 selected out of 5, moving right is
         * refused because the end would reach 5.
         */
        private void moveright() {
            SelectedInfo info = report.getSelectedinfo();
            if(info.getEndcol()+1<report.getMaxcol() && info.getStartcol()+1<report.getMaxcol()){
                report.setSelectedinfo(info.getStartcol()+1, info.getStartrow(), info.getEndcol()+1, info.getEndrow());
            }
        }
        private void moveleft() {
            SelectedInfo info = report.getSelectedinfo();
            if(info.getEndcol()-1>-1 && info.getStartcol()-1>-1){
                report.setSelectedinfo(info.getStartcol()-1, info.getStartrow(), info.getEndcol()-1, info.getEndrow());
            }
        }
        private void moveup() {
            SelectedInfo info = report.getSelectedinfo();
            if(info.getEndrow()-1>-1 && info.getStartrow()-1>-1){
                report.setSelectedinfo(info.getStartcol(), info.getStartrow()-1, info.getEndcol(), info.getEndrow()-1);
            }
        }
        private void movedown() {
            SelectedInfo info = report.getSelectedinfo();
            if(info.getEndrow()+1<report.getMaxrow() && info.getStartrow()+1<report.getMaxrow()){
                report.setSelectedinfo(info.getStartcol(), info.getStartrow()+1, info.getEndcol(), info.getEndrow()+1);
            }
        }

    }
}
