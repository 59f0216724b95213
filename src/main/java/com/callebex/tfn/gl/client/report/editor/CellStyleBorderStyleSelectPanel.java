/*
 * A white picker panel that draws eight line-style samples stacked in bands of `height` pixels and
 * lets a left click choose one by its vertical position. paint draws each row through
 * ReportUtils.drawStyleLine, using the row index as the style, writes a text label over row 0, and
 * outlines the selected row in gray. mouseClicked turns the click's y into a row index, stores it
 * in `selected` and repaints, and getSelectStyle reports it.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.tfn.gl.client.report.ReportUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import org.apache.log4j.Category;

//线型选择
public class CellStyleBorderStyleSelectPanel extends JPanel implements
		MouseListener {
	Category logger = Category.getInstance(CellStyleBorderStyleSelectPanel.class);

	public int height = 20;

	/**
	 * Row index from 0 to 7; row 0 carries the text label, so the default of 1 picks the first
	 * plain sample.
	 */
	public int selected = 1; // 默认选中1

	public CellStyleBorderStyleSelectPanel() {
		super();
		init();
	}

	public void init() {
		setBorder(new LineBorder(Color.black));
		setBackground(Color.white);
		addMouseListener(this);
	}

	public int getSelectStyle() {
		return selected;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		int count = 8; // 线数总数
		// Samples are inset 5 px on each side, so w spans the width minus 10; each row is `height`
		// tall and its line is drawn at its vertical middle.
		int x = 5, w = getWidth() - 10, h = height;
		Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(Color.black);

		Stroke oldStroke = g2d.getStroke();
		try {
			for (int i = 0; i < count; i++) {
				g2d.setColor(Color.black);
				int y = i * h;

				// draw line
				ReportUtils.drawStyleLine(g2d, i, x, y + h / 2, x
						+ w, y + h / 2);

				// 画"无"
				if (i == 0) {
					int tw = g2d.getFontMetrics().stringWidth("无");
					int fs = g2d.getFontMetrics().getFont().getSize();
					g2d.drawString("无", x + (w - tw) / 2, y + (h + fs) / 2);
				}

				// 画选定框
				if (i == selected) {
					g2d.setColor(Color.gray);
					g2d.drawRect(2, y + 2, getWidth() - 5, h - 3);
				}
			}
		} catch (Exception e) {
			logger.error("error",e);
		}
		// Placed after the try/catch so the original stroke comes back even when a row fails to
		// draw.
		g2d.setStroke(oldStroke);

	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == 1){
			// Integer division maps a y range to a row, e.g. y=45 with height 20 gives row 2;
			// clicks below the eighth row are ignored but still repaint.
			int index = e.getY() / height; // 坐标除以线型高度 即为选中线型索引
			if (index < 8)
				selected = index;
			repaint();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

}
