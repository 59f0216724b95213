/*
 * A toggle button that draws a small cell diagram over its normal look. The diagram is a dotted
 * rectangle split into quarters by dotted midlines, plus one solid line on the side or axis chosen
 * by the LTBS_ style. The style is fixed by the constructor or changed through
 * setLineToggleButtonStyle, which repaints. Both constructors call init, which builds the two
 * strokes that paint needs.
 */
package com.callebex.tfn.rpt.client.report.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JToggleButton;

/**
 * 自绘的一个按钮，可根据指定的风格在按钮上画出一条线 该按钮用于在选中/没选中状态下绘制
 * 
 */
public class CellLineToggleButton extends JToggleButton {
	/** 各种绘制线的风格 */
	public static final int LTBS_TOP = 0;// 顶部
	public static final int LTBS_MIDDLE = 1;// 中间，水平
	public static final int LTBS_BOTTOM = 2;// 下部
	public static final int LTBS_LEFT = 3;// 左部
	public static final int LTBS_CENTER = 4;// 中部，竖直
	public static final int LTBS_RIGHT = 5;// 右部

	/** 按钮用于绘制线所采用的风格 */
	public int lineToggleButtonStyle = LTBS_TOP;

	/** 矩形的线风格 */
	public Stroke dotLineStroke;
	/** 普通线的线风格 */
	public Stroke lineStroke;

	public CellLineToggleButton() {
		super();
		init();
	}

	public CellLineToggleButton(int style) {
		super();
		this.lineToggleButtonStyle = style;
		init();
	}

	/**
	 * 一些初始化工作
	 */
	public void init() {
		// One pixel drawn, one pixel skipped: this gives the dotted frame and midlines.
		float dash1[] = { 1.0f, 1.0f };
		dotLineStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_BEVEL, 10.0f, dash1, 0.0f);
		lineStroke = new BasicStroke(1);
		// Keeps the focus rectangle from being painted over the diagram lines.
		this.setFocusPainted(false);
	}

	public int getLineToggleButtonStyle() {
		return lineToggleButtonStyle;
	}

	/**
	 * 设置按钮绘制所对应的线的风格
	 * 
	 * @param lineToggleButtonStyle
	 *            风格值，参看LTBS_xxx
	 */
	public void setLineToggleButtonStyle(int lineToggleButtonStyle) {
		this.lineToggleButtonStyle = lineToggleButtonStyle;
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		// The diagram is inset 5 pixels on every side, so a 25x25 button gives w = h = 15.
		int bg = 5;
		int w = getWidth() - bg * 2;
		int h = getHeight() - bg * 2;

		// This is a translated, clipped copy, so (0,0) is the inset corner and the passed Graphics
		// keeps its own state. The copy is disposed at the end.
		Graphics2D g2d = (Graphics2D) g.create(bg, bg, w, h);

		g2d.setColor(Color.black);
		g2d.setStroke(dotLineStroke);// 设置矩形线风格
		// 画矩形
		g2d.drawRect(0, 0, w - 1, h - 1);

		// The dotted midlines divide the frame into four quarters, like a two-by-two block of
		// cells.
		g2d.drawLine(0, h / 2, w, h / 2);
		g2d.drawLine(w / 2, 0, w / 2, h);

		// A solid 1-pixel stroke draws the style line, with bottom and right at h-1 and w-1 to sit
		// on the frame edge. A style outside 0..5 draws no solid line.
		g2d.setStroke(lineStroke);
		// 画风格线

		if (lineToggleButtonStyle == LTBS_TOP) g2d.drawLine(0, 0, w, 0);
		else if (lineToggleButtonStyle == LTBS_MIDDLE) g2d.drawLine(0, h / 2, w, h / 2);
		else if (lineToggleButtonStyle == LTBS_BOTTOM) g2d.drawLine(0, h - 1, w, h - 1);
		else if (lineToggleButtonStyle == LTBS_LEFT) g2d.drawLine(0, 0, 0, h);
		else if (lineToggleButtonStyle == LTBS_CENTER) g2d.drawLine(w / 2, 0, w / 2, h);
		else if (lineToggleButtonStyle == LTBS_RIGHT) g2d.drawLine(w - 1, 0, w - 1, h);

		g2d.dispose();
	}

}
