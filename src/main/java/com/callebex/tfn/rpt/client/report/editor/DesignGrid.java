/*
 * Turns mouse and keyboard input on the report grid into selection changes, column and row
 * resizing, popup-menu commands and in-place cell editing, and paints the cells at the report's
 * zoom rate. Input first goes through getMousePosition, which classifies a point as the corner, a
 * header, a header gap or a cell. Press, drag and release then share the moving and do flags to
 * carry a resize or a selection across events. The edit field lives in the top frame's layered
 * pane, and text, editCell and editing are set together on install and cleared together on commit
 * or cancel.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.CPlainTextField;
import com.callebex.np.gui.util.ImageUtil;
import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.ReportStyle;
import com.callebex.tfn.rpt.client.report.model.SelectedInfo;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;
import com.callebex.tfn.rpt.client.report.nreport.command.SetColWidth;
import com.callebex.tfn.rpt.client.report.nreport.command.SetRowHeight;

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

/**
 * Works in two modes chosen by the report's isDesign flag: design mode offers the full cell menu
 * and formula editing, otherwise only page setup and plain value entry.
 */
public class DesignGrid extends CellGrid {
	/**
	 * Receives every popup action command as its ActionListener, stores edited values through
	 * setReportValue and supplies the layered pane that hosts the edit field; it must be set
	 * before any menu, edit or commit path runs.
	 */
	DesignerIF designer;

	/**
	 * Column or row index captured at the press on a header gap, so a drag keeps resizing that
	 * line even when the pointer leaves it.
	 */
	protected int movingRow;

	protected int movingCol;

	/**
	 * Press point in component pixels, not divided by the zoom rate; resizing measures the pointer
	 * offset from it, and selection resolves it to the anchor cell on each drag.
	 */
	protected Point moveStartPoint;

	/**
	 * Unscaled size at the press; the new size is this plus the raw pointer offset, e.g. width 80
	 * dragged 15 pixels right gives 95, clamped at 0 when dragged past the start.
	 */
	protected int moveStartWidth = 0;

	protected int moveStartHeight = 0;

	/**
	 * Set by mousePressed and cleared by mouseReleased, so at most one of the three gestures is
	 * active for a press-drag-release sequence.
	 */
	protected boolean doMoveColHeader;

	protected boolean doMoveRowHeader;

	protected boolean doSelectCells;

	protected Cursor hmoveCursor; // 拖动列头光标

	protected Cursor vmoveCursor; // 拖动行头光标
	
	protected Cursor hselectCursor; //选择列头方格

	protected Cursor vselectCursor; //选择行头方格	

	protected Cursor cellDefaultCursor;

	protected Cursor sysDefaultCursor;

	/**
	 * Non-null only while an edit field is installed; every commit path checks it first and nulls
	 * it after removing the field.
	 */
	protected CFormatTextField text = null;

	protected Cell editCell;

	public DesignGrid() {
		init();
	}

	protected void init() {

		loadCursor();

		Hander hander = new Hander();
		this.addMouseListener(hander);
		this.addMouseMotionListener(hander);
		this.addMouseWheelListener(hander);

		this.addKeyListener(new PanelKeyHander());

	}

	/**
	 * Builds the five custom cursors with their hotspot at (16,16) and starts with the cell
	 * cursor.
	 */
	protected void loadCursor() {
		Toolkit tk = Toolkit.getDefaultToolkit();
		//hmove
		Image image = ImageUtil.getImage(this.getClass(), "/com/callebex/tfn/rpt/client/report/images/cursor_hmove.gif");
		hmoveCursor = tk.createCustomCursor(image, new Point(16, 16), "hmoveCursor");
		//vmove
		image = ImageUtil.getImage(this.getClass(), "/com/callebex/tfn/rpt/client/report/images/cursor_vmove.gif");
		vmoveCursor = tk.createCustomCursor(image, new Point(16, 16), "vmoveCursor");
		//cell default
		image = ImageUtil.getImage(this.getClass(), "/com/callebex/tfn/rpt/client/report/images/cell_default.gif");
		cellDefaultCursor = tk.createCustomCursor(image, new Point(16, 16), "cellDefaultCursor");
		//hselect cursor
		image = ImageUtil.getImage(this.getClass(), "/com/callebex/tfn/rpt/client/report/images/cursor_hselect.gif");
		hselectCursor = tk.createCustomCursor(image, new Point(16, 16), "hselectCursor");
		//vselect cursor
		image = ImageUtil.getImage(this.getClass(), "/com/callebex/tfn/rpt/client/report/images/cursor_vselect.gif");
		vselectCursor = tk.createCustomCursor(image, new Point(16, 16), "vselectCursor");
		// default
		this.setCursor(cellDefaultCursor);

	}

	/**
	 * Built anew on every right click, so the items always reflect the current mode; each item
	 * sends its action command string to the designer, which decides what to do with it.
	 */
	protected JPopupMenu createPopMenu() {
		JPopupMenu popMenu = null;
		//如果是设计态，显示单元格设置菜单
		if (ClientContext.getReport().isDesign()) {
			popMenu = new JPopupMenu();
			JMenuItem menuItem = new JMenuItem("样式设置");
			menuItem.setActionCommand("设置单元格样式");
			menuItem.addActionListener(designer);
			JMenuItem menuItem1 = new JMenuItem("合并");
			menuItem1.setActionCommand("合并或解除合并单元格");
			menuItem1.addActionListener(designer);
			JMenuItem menuItem2 = new JMenuItem("解除合并");
			menuItem2.setActionCommand("解除合并单元格");
			menuItem2.addActionListener(designer);
			JMenuItem menuItem3 = new JMenuItem("设置行高");
			menuItem3.setActionCommand("设置行高");
			menuItem3.addActionListener(designer);
			JMenuItem menuItem4 = new JMenuItem("设置列宽");
			menuItem4.setActionCommand("设置列宽");
			menuItem4.addActionListener(designer);
			JMenuItem menuItem5 = new JMenuItem("设置行数");
			menuItem5.setActionCommand("设置行数");
			menuItem5.addActionListener(designer);
			JMenuItem menuItem6 = new JMenuItem("设置列数");
			menuItem6.setActionCommand("设置列数");
			menuItem6.addActionListener(designer);

			JMenuItem menuItem7 = new JMenuItem("追加行");
			menuItem7.setActionCommand("追加行");
			menuItem7.addActionListener(designer);

			JMenuItem menuItem8 = new JMenuItem("追加列");
			menuItem8.setActionCommand("追加列");
			menuItem8.addActionListener(designer);
			//			删除行、删除列、插入行、插入列
			JMenuItem menuItem9 = new JMenuItem("删除行");
			menuItem9.setActionCommand("删除行");
			menuItem9.addActionListener(designer);
			JMenuItem menuItem10 = new JMenuItem("删除列");
			menuItem10.setActionCommand("删除列");
			menuItem10.addActionListener(designer);
			JMenuItem menuItem11 = new JMenuItem("插入行");
			menuItem11.setActionCommand("插入行");
			menuItem11.addActionListener(designer);
			JMenuItem menuItem12 = new JMenuItem("插入列");
			menuItem12.setActionCommand("插入列");
			menuItem12.addActionListener(designer);

			popMenu.add(menuItem);
			popMenu.add(menuItem1);
			popMenu.add(menuItem2);
			popMenu.add(menuItem3);
			popMenu.add(menuItem4);
			popMenu.add(menuItem5);
			popMenu.add(menuItem6);
			popMenu.add(menuItem7);
			popMenu.add(menuItem8);
		} else {//非设计态，只能设置页面（现实状态）
			popMenu = new JPopupMenu();
			JMenuItem menuItem = new JMenuItem("页面设置");
			menuItem.setActionCommand("页面设置");
			menuItem.addActionListener(designer);
			popMenu.add(menuItem);
		}
		return popMenu;
	}

	@Override
	int addscale(int value) {
		return (int) (value * ClientContext.getReport().getScalerate());
	}

	/**
	 * 取得鼠标所在的单元格
	 */
	protected MousePosition getMousePosition(int x, int y) {
		MousePosition mposition = new MousePosition();

		int llx = getViewWidth();
		int lly = getViewHeight();

		llx = addscale(llx);
		lly = addscale(lly);

		// 左上角：全选
		if (x < addscale(30) && y < addscale(20)) {
			mposition.posType = MousePosition.POSTYPE_LEFTTOP;
			return mposition;
		}

		if (x > addscale(30) && y < addscale(20)) {
			mposition.posType = MousePosition.POSTYPE_COLHEADER;
			int colhleft = 30; // 列头
			colhleft = addscale(colhleft);
			// Stops at the view width or the current visible column count, whichever comes first;
			// if nothing matches, col stays 0 with type COLHEADER.
			for (int i = 0; colhleft <= llx && i < this.getCurrViewColCount(); i++) {
				int cw = ClientContext.getReport().getColWidth(i + startcol);
				cw = addscale(cw);
				int colhright = colhleft + cw;
				// The window is shifted three pixels right, so the strip just past a column's
				// right edge counts as that column's gap; at rate 1 a column from 30 to 110 is
				// header for x 33 to 107 and gap for 108 to 113.
				if (x >= colhleft + addscale(3)
						&& x <= colhright + addscale(3)) { // 三个象素的偏差
					mposition.col = i + this.startcol;
					if (x <= colhright - 3) {
						mposition.posType = MousePosition.POSTYPE_COLHEADER;
						break;
					} else {
						mposition.posType = MousePosition.POSTYPE_COLHEADERGAP;
						break;
					}
				}
				colhleft = colhleft + cw;
			}
			return mposition;
		}
		if (x < addscale(30) && y > addscale(20)) {
			// Left as -1 when no visible row matches, a type that mouseMoved and mousePressed both
			// ignore.
			mposition.posType = -1;
			int rowhtop = addscale(20);
			// No loop condition: it ends on a hit, when the next top passes the view height, or
			// once the index reaches the visible row count.
			for (int i = 0;; i++) {
				int rh = ClientContext.getReport().getRowHeight(i + startrow);
				rh = addscale(rh);
				int rowhbottom = rowhtop + rh;
				if (y >= rowhtop + addscale(3)
						&& y <= rowhbottom + addscale(3)) {// 三个象素的偏差
					mposition.row = i + this.startrow;
					if (y <= rowhbottom - 3) {
						mposition.posType = MousePosition.POSTYPE_ROWHEADER;
						break;
					} else {
						mposition.posType = MousePosition.POSTYPE_ROWHEADERGAP;
						break;
					}
				}
				rowhtop = rowhtop + rh;
				if (rowhtop > lly)
					break;
				if (i >= this.getCurrViewRowCount()) {
					break;
				}
			}
			return mposition;
		}

		// 单元格
		mposition.posType = MousePosition.POSTYPE_CELL;
		mposition.col = 0;
		mposition.row = 0;
		int colhleft = 0;
		colhleft = addscale(30);
		for (int i = 0; colhleft <= llx && i < super.getCurrViewColCount(); i++) {
			int cw = ClientContext.getReport().getColWidth(this.startcol + i);
			cw = addscale(cw);
			int colhright = colhleft + cw;
			// Bounds are inclusive, so a pixel on a shared border belongs to the left column, the
			// first one tested.
			if (x >= colhleft && x <= colhright) {
				mposition.col = i + this.startcol;
				break;
			}
			colhleft = colhleft + cw;
		}

		int rowhtop = addscale(20);
		for (int i = 0; rowhtop <= lly && i < super.getCurrViewRowCount(); i++) {
			int rh = ClientContext.getReport().getRowHeight(i + this.startrow);
			rh = addscale(rh);
			int rowhbottom = rowhtop + rh;
			if (y >= rowhtop && y <= rowhbottom) {
				mposition.row = i + this.startrow;
				break;
			}
			rowhtop = rowhtop + rh;
		}
		return mposition;
	}

	Category logger = Category.getInstance(DesignGrid.class);

	@Override
	public void paint(Graphics g) {
		int llx = getViewWidth();
		int lly = getViewHeight();

		g.setColor(ReportStyle.backgroundColor);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		//选择模式的背景色
		g.setColor(ReportStyle.panelBackgroudColor);
		g.fillRect(0, 0, llx, lly);

		Graphics2D g2 = (Graphics2D) g;
		// The original transform is restored afterwards so whatever Swing paints later is not
		// zoomed.
		AffineTransform oldtran = g2.getTransform();

		AffineTransform newtran = new AffineTransform(oldtran);
		newtran.scale(ClientContext.getReport().getScalerate(), ClientContext.getReport().getScalerate());
		g2.setTransform(newtran);

		try {
			paintCells(g2);
		} catch (Exception e) {
			logger.debug("error", e);
		}

		g2.setTransform(oldtran);
	}

	/**
	 * True only for a design-mode edit; the value-entry mode leaves it false and relies on focus
	 * loss to commit.
	 */
	boolean editing = false;

	/**
	 * Value of the cell when the design editor opened, written back by Escape.
	 */
	String oldvalue = "";

	/**
	 * 安装编辑器
	 */
	public void installEditor() {
		if (!ClientContext.getReport().isDesign()
				&& !ClientContext.getReport().isEditable(ClientContext.getReport().getFirstSelectedCell()))
			return;
		// A design edit already in progress is kept, so a second double click or Enter does not
		// replace the field.
		if (editing && text != null)
			return;
		editCell = ClientContext.getReport().getFirstSelectedCell();
		if (editCell.isLocked()) {
			CMessageDialog.infoMessage("提示", "此单元已锁定");
			return;
		}
		if (ClientContext.getReport().isDesign()) {
			// Design edits show the raw value in a red-bordered field with Enter, Escape and
			// function-dialog keys; the other branch shows the display value and commits when
			// focus leaves.
			editCell.setDoubleedit(true);
			editing = true;
			oldvalue = editCell.getValue();
			text = new CPlainTextField();
			text.setBorder(BorderFactory.createLineBorder(Color.RED));
			text.addKeyListener(new KeyHander());
			text.addMouseListener(new TextMouseHander());
			text.setText(editCell.getValue() == null ? "" : editCell.getValue() + "");
		} else {
			editCell.setDoubleedit(false);
			editing = false;
			text = new CPlainTextField();
			text.setBorder(null);
			text.setText(editCell.getShowvalue());
			text.addFocusListener(new FocusListener() {

				@Override
				public void focusGained(FocusEvent e) {

				}

				@Override
				public void focusLost(FocusEvent e) {
					if (text == null)
						return;
					String strText = text.getText();
					// Commit rule shared by all exits: store the text if it is not blank or the
					// cell already exists, so clearing an empty cell does not create one.
					if ((strText != null && strText.trim().length() != 0)
							|| ClientContext.getReport().getCell(editCell.getRow(), editCell.getCol()) != null)
						designer.setReportValue(editCell, text.getText());
					removeEditComp();
					text = null;
					editCell = null;
					repaint();
					DesignGrid.this.requestFocusInWindow();
				}
			});
		}
		// The cell rectangle is in unscaled report units, so it is zoomed before conversion into
		// layered-pane coordinates.
		Rectangle rc = getCellRect(editCell);
		text.setBounds(SwingUtilities.convertRectangle(this, new Rectangle(addscale(rc.x), addscale(rc.y),
				addscale(rc.width), addscale(rc.height)), designer.getTopFrame().getLayeredPane()));
		designer.getTopFrame().getLayeredPane().add(text);
		text.requestFocus();
	}

	/**
	 * Called after a selection drag while a design edit is open: for a formula, appends the names
	 * of the selected cells, joined by plus signs and excluding the edited cell, when the text
	 * ends in an operator or is just "=", e.g. "=" plus A1 and B2 gives "=A1+B2".
	 */
	private void processSelectCellOnEditing() {
		if (!editing || !ClientContext.getReport().isDesign() || editCell == null || text == null)
			return;
		if (text.getText() != null && text.getText().startsWith("=")) {
			Cell[] cells = ClientContext.getReport().getSelectedCell();
			StringBuffer sb = new StringBuffer();
			for (Cell cell : cells) {
				if (cell.getName().equals(editCell.getName()))
					continue;
				sb.append("+").append(cell.getName());
			}
			if (text != null) {
				String t = text.getText();
				if (sb.length() > 0)
					sb.delete(0, 1);
				if (t != null && t.length() > 0) {
					char c = t.charAt(t.length() - 1);
					if (c == '+' || c == '-' || c == '*' || c == '/' || (t.length() == 1 && t.charAt(0) == '='))
						text.setText(t + sb.toString());
					else if (t.length() == 1) {
						char x = t.charAt(0);
					}
				}
				// Stores the text in the cell right away; only Escape's write of oldvalue returns
				// the cell to its old content.
				editCell.setValue(text.getText());
				if (text.getText().startsWith("=")) {
					// Queued until the current mouse event finishes, so focus returns to the field
					// after the press moved it to the grid and the formula can continue.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							text.requestFocusInWindow();
						}
					});
				} else {
					stopEdit();
				}
			}
		} else {
			stopEdit();
		}
	}

	/**
	 * One instance serves as mouse, motion and wheel listener so press, drag and release all see
	 * the same gesture flags.
	 */
	class Hander extends MouseAdapter {

		public Hander() {

		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// A double click also delivers its presses first, so the cell under the pointer is
			// selected before installEditor reads the first selected cell.
			if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
				installEditor();
			}
			if (e.getButton() == MouseEvent.BUTTON3) {
				JPopupMenu popMenu = createPopMenu();
				popMenu.show(DesignGrid.this, e.getX(), e.getY());
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				DesignGrid.this.requestFocus();
				MousePosition mp = getMousePosition(e.getX(), e.getY());
				if (mp.posType == MousePosition.POSTYPE_COLHEADERGAP) {
					moveStartPoint = e.getPoint();
					movingCol = mp.col;
					// The size is read now because drags change it live and the offset must be
					// added to the starting value, not the current one.
					moveStartWidth = ClientContext.getReport().getColWidth(movingCol);
					doMoveColHeader = true;
				} else if (mp.posType == MousePosition.POSTYPE_ROWHEADERGAP) {

					moveStartPoint = e.getPoint();
					movingRow = mp.row;
					moveStartHeight = ClientContext.getReport().getRowHeight(movingRow);
					doMoveRowHeader = true;
				} else if (mp.posType == MousePosition.POSTYPE_CELL) {
					moveStartPoint = e.getPoint();
					ClientContext.getReport().setSelectedinfo(mp.col, mp.row, mp.col, mp.row);
					doSelectCells = true;
				} else if (mp.posType == MousePosition.POSTYPE_COLHEADER) {
					// A header click selects the full column or row from index 0 to max minus 1,
					// regardless of what is visible.
					ClientContext.getReport().setSelectedinfo(mp.col, 0, mp.col, ClientContext.getReport().getMaxrow() - 1);
				} else if (mp.posType == MousePosition.POSTYPE_ROWHEADER) {
					ClientContext.getReport().setSelectedinfo(0, mp.row, ClientContext.getReport().getMaxcol() - 1, mp.row);
				} else if (mp.posType == MousePosition.POSTYPE_LEFTTOP) {
					// Only the select-all branch calls updateviewnochange here; the other branches
					// go through setSelectedinfo.
					ClientContext.getReport().setSelColEnd(ClientContext.getReport().getMaxcol() - 1);
					ClientContext.getReport().setSelColStart(0);
					ClientContext.getReport().setSelRowEnd(ClientContext.getReport().getMaxrow() - 1);
					ClientContext.getReport().setSelRowStart(0);
					ClientContext.getDesigner().updateviewnochange();
				}
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (doMoveColHeader) {
				// Applies the final width both directly and through a SetColWidth command, with
				// the same clamp to 0.
				int addition = e.getX() - (int) moveStartPoint.getX();
				int colWidth = moveStartWidth + addition;
				ClientContext.getReport().setColWidth(movingCol, colWidth < 0 ? 0 : colWidth);
				ClientContext.getCommandFactory().exec(new SetColWidth(Integer.valueOf(movingCol), colWidth < 0 ? 0 : colWidth));
				doMoveColHeader = false;
				DesignGrid.this.repaint();
			}
			if (doMoveRowHeader) {
				int addition = e.getY() - (int) moveStartPoint.getY();
				int rowHeight = moveStartHeight + addition;
				// Row resizing is applied only through the SetRowHeight command, here and on each
				// drag event.
				ClientContext.getCommandFactory().exec(new SetRowHeight(Integer.valueOf(movingRow), rowHeight < 0 ? 0 : rowHeight));
				doMoveRowHeader = false;
				DesignGrid.this.repaint();
			}
			if (doSelectCells) {
				// Both ends are resolved again from points, so the range runs from the press cell
				// to the release cell and may be passed with end before start when dragging up or
				// left.
				MousePosition startPos = getMousePosition(moveStartPoint.x, moveStartPoint.y);
				MousePosition endPos = getMousePosition(e.getX(), e.getY());
				ClientContext.getReport().setSelectedinfo(startPos.col, startPos.row, endPos.col, endPos.row);
				doSelectCells = false;
				DesignGrid.this.repaint();
				if (ClientContext.getReport().isDesign() && editing)
					processSelectCellOnEditing();
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (doMoveColHeader) {
				int addition = e.getX() - (int) moveStartPoint.getX();
				int colWidth = moveStartWidth + addition;
				// setColWidthDirect gives a live preview while dragging; the command for the
				// column is issued only on release.
				ClientContext.getReport().setColWidthDirect(movingCol, colWidth < 0 ? 0 : colWidth);
				DesignGrid.this.repaint();
			}
			if (doMoveRowHeader) {
				int addition = e.getY() - (int) moveStartPoint.getY();
				int rowHeight = moveStartHeight + addition;
				ClientContext.getCommandFactory().exec(new SetRowHeight(Integer.valueOf(movingRow), rowHeight < 0 ? 0 : rowHeight));
				DesignGrid.this.repaint();
			}
			if (doSelectCells) {
				MousePosition startPos = getMousePosition(moveStartPoint.x, moveStartPoint.y);
				MousePosition endPos = getMousePosition(e.getX(), e.getY());
				ClientContext.getReport().setSelectedinfo(startPos.col, startPos.row, endPos.col, endPos.row);
				DesignGrid.this.repaint();
			}
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			MousePosition mp = null;
			try {
				mp = getMousePosition(e.getX(), e.getY());
				if (mp.posType == MousePosition.POSTYPE_COLHEADER) {
					DesignGrid.this.setCursor(hselectCursor);
				} else if (mp.posType == MousePosition.POSTYPE_COLHEADERGAP) {
					DesignGrid.this.setCursor(hmoveCursor);
				} else if (mp.posType == MousePosition.POSTYPE_ROWHEADER) {
					DesignGrid.this.setCursor(vselectCursor);
				} else if (mp.posType == MousePosition.POSTYPE_ROWHEADERGAP) {
					DesignGrid.this.setCursor(vmoveCursor);
				} else if (mp.posType == MousePosition.POSTYPE_CELL) {
					DesignGrid.this.setCursor(cellDefaultCursor);
				}
			} catch (Exception ex) {
				logger.error("error", ex);
			}
		}
	}

	/**
	 * 鼠标所在的位置信息
	 * 
	 */
	class MousePosition {
		/**
		 * 列头
		 */
		public static final int POSTYPE_COLHEADER = 0;

		/**
		 * 行头
		 */
		public static final int POSTYPE_ROWHEADER = 1;

		/**
		 * 列头间隙
		 */
		public static final int POSTYPE_COLHEADERGAP = 2;

		/**
		 * 行头间隙
		 */
		public static final int POSTYPE_ROWHEADERGAP = 3;

		/**
		 * 单元
		 */
		public static final int POSTYPE_CELL = 4;
		
		/**
		 * 左上
		 */
		public static final int POSTYPE_LEFTTOP = 5;

		/**
		 * Every branch of getMousePosition assigns this, so the initial 0 is never read as a
		 * result.
		 */
		public int posType = 0;

		public Cell cell = null;

		public int col = 0;

		public int row = 0;

	}

	/**
	 * Commits the field with the shared non-blank-or-existing rule, removes it and clears all edit
	 * state, then gives focus back to the grid so PanelKeyHander receives arrow keys again.
	 */
	public void stopEdit() {
		if (text == null || editCell == null)
			return;
		String strText = text.getText();
		if ((strText != null && strText.trim().length() != 0)
				|| ClientContext.getReport().getCell(editCell.getRow(), editCell.getCol()) != null)
			designer.setReportValue(editCell, text.getText());
		removeEditComp();
		editCell.setDoubleedit(false);

		text = null;
		editCell = null;
		editing = false;
		repaint();
		DesignGrid.this.requestFocusInWindow();
	}

	/**
	 * Queued so it runs after the key or click that triggered it; commits the current text but
	 * leaves the field installed before handing the cell to the designer's function handler.
	 */
	private void onOpenfunDlg() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				logger.debug("onOpenfunDlg");
				if (text != null && editCell != null) {
					String strText = text.getText();
					if ((strText != null && strText.trim().length() != 0)
							|| ClientContext.getReport().getCell(editCell.getRow(), editCell.getCol()) != null)
						designer.setReportValue(editCell, text.getText());
				}
				designer.onfunction(editCell);
				logger.debug("onOpenfunDlg  end stopEdit()");
			}
		});
	}

	/**
	 * Only detaches the field from the layered pane; callers must null text and editCell
	 * themselves.
	 */
	private void removeEditComp() {
		if (text != null)
			designer.getTopFrame().getLayeredPane().remove(text);
	}

	class KeyHander extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				if (text == null)
					return;
				String strText = text.getText();
				if ((strText != null && strText.trim().length() != 0)
						|| ClientContext.getReport().getCell(editCell.getRow(), editCell.getCol()) != null)
					designer.setReportValue(editCell, text.getText());
				removeEditComp();
				editCell.setDoubleedit(false);
				text = null;
				editCell = null;
				editing = false;
				repaint();
				DesignGrid.this.requestFocusInWindow();
			} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				designer.setReportValue(editCell, oldvalue);
				removeEditComp();
				editCell.setDoubleedit(false);
				text = null;
				editCell = null;
				editing = false;
				repaint();
				DesignGrid.this.requestFocusInWindow();
			} else if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_F12) {
				onOpenfunDlg();
				DesignGrid.this.requestFocusInWindow();
			}
		}
	}

	/**
	 * Double-clicking inside the open field opens the function dialog instead of starting another
	 * edit.
	 */
	class TextMouseHander extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
				onOpenfunDlg();
			}
		}
	}

	/**
	 * 设计视图面板的键盘监听类
	 * 
	 */
	class PanelKeyHander extends KeyAdapter {

		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_UP) {
				moveup();
			} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				movedown();
			} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
				moveleft();
			} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
				moveright();
			} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				installEditor();
			} else if (e.getKeyChar() == '=') {
				// "=" is placed only when the new field is empty, so existing content is kept; the
				// write is queued until the current key event finishes.
				installEditor();
				if (text != null && text.getText().length() == 0)
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							if (text != null) {
								text.setText("=");
								text.requestFocusInWindow();
							}
						}
					});
			} else if (e.getKeyCode() == KeyEvent.VK_F12) {
				// F12 installs the editor first so onOpenfunDlg has a cell to commit and pass on.
				installEditor();
				onOpenfunDlg();
				DesignGrid.this.requestFocusInWindow();
			}
		}

		/**
		 * Moves the whole range one column right, keeping its size, only if both ends stay inside
		 * the sheet, e.g. columns 2 to 4 with maxcol 5 do not move since 5 is not below 5; the
		 * other three moves apply the same rule.
		 */
		private void moveright() {
			SelectedInfo info = ClientContext.getReport().getSelectedinfo();
			if (info.getEndcol() + 1 < ClientContext.getReport().getMaxcol() && info.getStartcol() + 1 < ClientContext.getReport().getMaxcol())
				ClientContext.getReport().setSelectedinfo(info.getStartcol() + 1, info.getStartrow(), info.getEndcol() + 1, info.getEndrow());
		}

		private void moveleft() {
			SelectedInfo info = ClientContext.getReport().getSelectedinfo();
			if (info.getEndcol() - 1 > -1 && info.getStartcol() - 1 > -1)
				ClientContext.getReport().setSelectedinfo(info.getStartcol() - 1, info.getStartrow(), info.getEndcol() - 1, info.getEndrow());
		}

		private void moveup() {
			SelectedInfo info = ClientContext.getReport().getSelectedinfo();
			if (info.getEndrow() - 1 > -1 && info.getStartrow() - 1 > -1)
				ClientContext.getReport().setSelectedinfo(info.getStartcol(), info.getStartrow() - 1, info.getEndcol(), info.getEndrow() - 1);
		}

		private void movedown() {
			SelectedInfo info = ClientContext.getReport().getSelectedinfo();
			if (info.getEndrow() + 1 < ClientContext.getReport().getMaxrow() && info.getStartrow() + 1 < ClientContext.getReport().getMaxrow())
				ClientContext.getReport().setSelectedinfo(info.getStartcol(), info.getStartrow() + 1, info.getEndcol(), info.getEndrow() + 1);
		}
	}

	public DesignerIF getDesigner() {
		return designer;
	}

	public void setDesigner(DesignerIF designer) {
		this.designer = designer;
	}

	public Cell getEditCell() {
		return editCell;
	}

	@Override
	public void reportChanged() {
		// Resets the gesture state to -1 and false so a drag begun before the report changed
		// cannot write into it; the edit field is not touched.
		movingRow = -1;
		movingCol = -1;
		moveStartPoint = null;
		moveStartWidth = -1;
		moveStartHeight = -1;
		doMoveColHeader = false;
		doMoveRowHeader = false;
		doSelectCells = false;
	}

	@Override
	public void removetext() {
		if (text == null)
			return;
		String strText = text.getText();
		if ((strText != null && strText.trim().length() != 0)
				|| ClientContext.getReport().getCell(editCell.getRow(), editCell.getCol()) != null)
			designer.setReportValue(editCell, text.getText());
		removeEditComp();
		editCell.setDoubleedit(false);
		text = null;
		editCell = null;
		editing = false;
		repaint();
		DesignGrid.this.requestFocusInWindow();
	}
}
