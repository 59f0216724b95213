/*
 * A label that paints only its own component name, in a bold 20-point font at (30, 30), and
 * prefers a 200 by 200 size.
 */
package com.callebex.tfn.fa.gdzc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

public class CardTitle extends JLabel{
	
	private static final long serialVersionUID = 1L;
	public CardTitle(String name){
		super("");
		setName(name);
	}
	public Dimension getPreferredSize(){
		return new Dimension(200,200);
	}
	public void paint(Graphics g){
		Graphics2D g2 = (Graphics2D)g;
		g2.setFont(new Font("宋体",Font.BOLD, 20));
		g2.setColor(Color.black);
		g2.drawString(getName(), 30, 30);
	}

}
