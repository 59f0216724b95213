/*
 * Paints a buffered image at the top-left corner of a transparent label, over the normal label
 * painting, and sizes the label to the image.
 */
package com.callebex.tfn.mainframe.center.tabright;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

public class ListTitleLabel extends JLabel {
	private static final long serialVersionUID = -5724581878915797070L;
	private volatile float alpha = 1.0f;
	private BufferedImage bufImage;
	
	public ListTitleLabel(BufferedImage image) {		
		this.setOpaque(false);
		this.setBackground(Color.white);		
			this.setAlpha(alpha);
		bufImage = image;
		// The image must not be null because its size is read here; both list panes construct this
		// label only for a non-null image.
		this.setPreferredSize(new Dimension(bufImage.getWidth(),
				bufImage.getHeight()));
	}
	 public void paint(Graphics g) {
		super.paint(g);
		g.drawImage(bufImage, 0, 0, null);
	}

	 public synchronized void setAlpha(float alpha)
				throws IllegalArgumentException {
			// Values outside 0 to 1 throw before the field changes or a repaint is requested.
			if (alpha < 0.0f || alpha > 1.0f) {
				throw new IllegalArgumentException("alpha value must between 0.0 and 1.0");
			}
			this.alpha = alpha;
			this.repaint();
		}
}
