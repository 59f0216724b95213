/*
 * A named label with no text that paints a 1.2-wide black line across its top edge and prefers a
 * 200 by 5 size.
 */
package com.callebex.tfn.fa.gdzc;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

public class CardLine extends JLabel{
	private static final long serialVersionUID = 1L;
	public CardLine(String name){
		super("");
		setName(name);
	}
	public Dimension getPreferredSize(){
		return new Dimension(200,5);
	}
	public void paint(Graphics g){
		Graphics2D g2 = (Graphics2D)g;
		g2.setStroke(new BasicStroke(1.2f));
		g2.setColor(Color.BLACK);
		g2.drawLine(0, 0, getSize().width, 0);
		}
}
