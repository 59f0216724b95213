/*
 * Button that draws a small four-cell border preview on top of its normal look. The preview is a
 * dotted outline with a dotted centre cross. Depending on lineSelButtonStyle, the outer frame or
 * the inner cross is redrawn solid at 2 pixels, and LSBS_NONE leaves only the dotted preview. The
 * strokes are built once in init and reused on every paint.
 */
package com.callebex.tfn.rpt.client.report.editor;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JButton;

public class CellLineSelectButton extends JButton {
	public static final int LSBS_NONE = 0;
	public static final int LSBS_OUTTER = 1;
	public static final int LSBS_INNER = 2;
	public int lineSelButtonStyle = LSBS_NONE;
	public Stroke dotLineStroke, lineStroke;
	
	public CellLineSelectButton() {
		super();
		init();
	}
	
	public CellLineSelectButton(int lineSelButtonStyle) {
		super();
		this.lineSelButtonStyle = lineSelButtonStyle;
		init();
	}
	
	public void init() {
		float[] dots = new float[2];
		dots[0] = 1;
		dots[1] = 1;
		// Dash pattern of one pixel on and one off, with butt caps and bevel joins.
		dotLineStroke = new BasicStroke(1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,10,dots,0);
		lineStroke = new BasicStroke(2f);
	}

	public void paint(Graphics g) {
		super.paint(g);
		int gap = 5;
		int w = getWidth()-gap*2, h = getHeight()-gap*2;
		// The preview is drawn on a translated, clipped copy inset 5 pixels, so (0,0) is the inset
		// corner. The copy is disposed afterwards.
		Graphics2D g2d = (Graphics2D)g.create(gap,gap,w,h);
		
        g2d.setStroke(dotLineStroke);
        g2d.drawRect(0, 0, w-1, h-1);
		g2d.drawLine(0, h/2, w, h/2);
		g2d.drawLine(w/2, 0, w/2, h);
		g2d.setStroke(lineStroke);
		if(lineSelButtonStyle == LSBS_INNER) {
			g2d.drawLine(0, h/2, w, h/2);
			g2d.drawLine(w/2, 0, w/2, h);
		} else if(lineSelButtonStyle == LSBS_OUTTER) {
			// The solid frame is inset by one pixel so the 2-pixel stroke, which is centred on the
			// path, is not cut off by the clip.
			g2d.drawRect(1, 1, w-2, h-2);
		}
		g2d.dispose();
	}

	public int getLineSelButtonStyle() {
		return lineSelButtonStyle;
	}

	/**
	 * Does not repaint, so a new style shows on the next paint.
	 */
	public void setLineSelButtonStyle(int lineSelButtonStyle) {
		this.lineSelButtonStyle = lineSelButtonStyle;
	}
}
