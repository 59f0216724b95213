/*
 * Shows a CellGrid with a horizontal scroll bar below and a vertical bar on the right, and keeps
 * the grid's shown position matched to the bars. Every bar value change and every wheel step over
 * the grid goes through onBarAdjuest, which hands both bar values to setDisplayPosition. The bar
 * ranges are recomputed when a bar is released, on each layout and on reportChange. They come from
 * the grid's current visible column and row counts and the report's max column and row, read
 * through ClientContext.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

import java.awt.BorderLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class CellPanel extends JPanel {
	protected CellGrid cellgrid = null;
	protected JScrollBar vScrollBar = null;
	protected JScrollBar hScrollBar = null;

	public CellPanel() {
		init();
	}

	protected void init() {
		// The grid and both bars must exist before they are added below. These are protected steps
		// that a subclass may override.
		createGrid();
		createScrollBar();
		this.setLayout(new BorderLayout());
		this.add(this.hScrollBar, BorderLayout.SOUTH);
		this.add(this.vScrollBar, BorderLayout.EAST);
		this.add(this.cellgrid, BorderLayout.CENTER);
		// 鼠标滚轮控制垂直滚动条
		this.cellgrid.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Each wheel event moves one row, down for a positive rotation and up for a
				// negative one. The value stays at least 0 and below the bar maximum.
				int move = e.getWheelRotation();
				int value = vScrollBar.getValue();
				if (move>0) { //向下
					int max = vScrollBar.getMaximum();
					if (++value<max) {
						vScrollBar.setValue(value);
						// setValue already fires the vertical adjustment listener, so this repeats
						// the grid update with the same values.
						onBarAdjuest();
					}
				}
				else if (move<0) { //向上
					--value;
					if (value > -1) {
						vScrollBar.setValue(value);
						onBarAdjuest();
					}
				}
				
			}
		});
	}

	/**
	 * 创建网格控件
	 */
	protected void createGrid() {
		this.cellgrid = new CellGrid();
		
	}

	/**
	 * 创建两个滚动条
	 */
	protected void createScrollBar() {
		this.hScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);// 水平
		this.vScrollBar = new JScrollBar(JScrollBar.VERTICAL);// 垂直

		// 添加监听器，实现滚动条和网格的联动效果
		this.hScrollBar.addAdjustmentListener(new AdjustmentListener() {
			// 拖动时
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// Also runs when a value is set in code, for example the resets in reportChange.
				onBarAdjuest();
			}
		});

		this.vScrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				onBarAdjuest();
			}
		});

		// 鼠标松开时，对滚动条做调整
		this.vScrollBar.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			// Ranges are recomputed only when the mouse is released, not at each step of a drag.
			public void mouseReleased(MouseEvent e) {
				onVerBarRelease();
			}
		});

		// 鼠标松开时，对滚动条做调整
		this.hScrollBar.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
				onHorBarRelease();
			}
		});
	}

	/**
	 * 水平滚动条松开后处理，调整滚动条的范围
	 */
	public void onHorBarRelease() {
		// 当前可视列数
		int viewColCount = this.cellgrid.getCurrViewColCount();
		// 按照可视列数来进行控制
		this.hScrollBar.setMaximum(ClientContext.getReport().getMaxcol());
		// 总数
		int colCount = Math.max((viewColCount + 1), ClientContext.getReport().getMaxcol());
		// The thumb spans the visible columns. With 10 visible and maxcol 30, the maximum is 30,
		// colCount is 30 and the visible amount is 10.
		this.hScrollBar.setVisibleAmount(viewColCount);
		// When scrolled away from the left edge and the total is below the current maximum, the
		// maximum is cut to one column past the current view.
		if (colCount < this.hScrollBar.getMaximum() && this.hScrollBar.getValue() > 0) {
			this.hScrollBar.setMaximum(this.hScrollBar.getValue()
					+ this.hScrollBar.getVisibleAmount() + 1);
		}
		// Keeps the maximum at least one past the total, so the last column can be scrolled into
		// view.
		if (colCount > this.hScrollBar.getMaximum()) {
			this.hScrollBar.setMaximum(colCount + 1);
		}
		// 如果到达左边，则将maxcount设为正常值
		if (this.hScrollBar.getValue() == 0) {
			// At the left edge the range is always reset. In the example above, the maximum
			// becomes 31 and the visible amount 10.
			this.hScrollBar.setMaximum(colCount + 1);
			this.hScrollBar.setVisibleAmount(viewColCount);
		}
	}

	/**
	 * 垂直滚动条在变化后处理
	 */
	public void onVerBarRelease() {
		int viewRowCount = this.cellgrid.getCurrViewRowCount();
		int rowCount = Math.max((viewRowCount + 1), ClientContext.getReport().getMaxrow());
		// Only the maximum is set here, straight from the report's max row. The vertical visible
		// amount is left unchanged.
		this.vScrollBar.setMaximum(ClientContext.getReport().getMaxrow());
	}

	/**
	 * 滚动条变化时，设置网格的显示位置
	 */
	public void onBarAdjuest() {
		System.out.println("11->" + this.hScrollBar.getValue() + ":" + this.vScrollBar.getValue());
		// The horizontal value goes first and the vertical value second.
		this.cellgrid.setDisplayPosition(this.hScrollBar.getValue(), this.vScrollBar.getValue());
	}

	public void resetBarValue() {
		this.onHorBarRelease();
		this.onVerBarRelease();
	}

	@Override
	public void doLayout() {
		super.doLayout();
		// Each layout pass, such as after a resize, re-derives both bar ranges after the children
		// are placed.
		this.resetBarValue();
	}

	public CellGrid getCellgrid() {
		return cellgrid;
	}

	/**
	 * This only replaces the field. The grid added in init, with its wheel listener, stays in the
	 * panel.
	 */
	public void setCellgrid(CellGrid cellgrid) {
		this.cellgrid = cellgrid;
	}

	public void reportChange() {
		// For a new report, both bars go back to the origin, the grid follows, and then both
		// ranges are recomputed.
		this.vScrollBar.setValue(0);
		this.hScrollBar.setValue(0);
		this.onBarAdjuest();
		this.onVerBarRelease();
		this.onHorBarRelease();
	}

}
