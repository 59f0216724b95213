/*
 * Paints a thin light-gray vertical rule as a label, the vertical counterpart of HorizontalLine.
 */
package com.callebex.tfn.als.dupont.pane;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

public class VeriticallLine extends JLabel {
	private static final long serialVersionUID = 1L;

    public VeriticallLine(String name){
    	super("");
    	this.setName(name);
    }

    public Dimension getPreferredSize() {

        return new Dimension(5, 200);

    }

    public void paint(Graphics g) {

        Graphics2D g2 = (Graphics2D) g;

        g2.setStroke(new BasicStroke(1.2f));

        g2.setColor(new Color(200, 200, 200));
        // The line is drawn at x=0 down the current height; the preferred size is 5 by 200 pixels.
        g2.drawLine(0, 0, 0, this.getSize().height);
    }
}
