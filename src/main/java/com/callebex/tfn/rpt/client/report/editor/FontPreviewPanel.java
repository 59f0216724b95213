/*
 * Preview box that draws sample text and a sample number in the chosen font, text colour and
 * background. Each setter stores its value and repaints the inner FontPanel.
 */
package com.callebex.tfn.rpt.client.report.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class FontPreviewPanel extends JPanel {
	
	private String text = "AaBbCc 示例 68 ";
	private String num = "-100.32";
	private Color frontColor = Color.black;
	private Color backgroundColor = Color.WHITE;
	private boolean red = false;
	
	class FontPanel extends JPanel{
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			int width = getWidth();
			int height = getHeight();
			g.setColor(backgroundColor);
			g.fillRect(1, 1, width-2, height-2);
			g.setColor(frontColor);
			// The comma is measured but never drawn, so it widens the gap before the number, on
			// top of the 2 extra pixels.
			int strWidth = g.getFontMetrics().stringWidth(text+",");
			
			int numWidth = g.getFontMetrics().stringWidth(num);
			int strHeight = g.getFontMetrics().getFont().getSize();
			// Centres text and number together. For example, width 200, strWidth 90 and numWidth
			// 40 give x 35; height 40 with a 12-point font gives baseline y 26.
			int x = (width-strWidth-numWidth)/2;
			int y = (height+strHeight)/2;
			g.drawString(text,x,y);
			// Red mode drops the minus sign and colours the number, while the layout still uses
			// the width of the signed value.
			if(red){
				g.setColor(Color.RED);
				g.drawString("100.32",x+strWidth+2,y);
			} else {
				g.drawString(num, x+strWidth+2, y);
			}
		}		
	}
	public FontPanel inPane = new FontPanel();
	public FontPreviewPanel(){
		init();
	}
	
	public void init(){
		this.setBorder(new TitledBorder("预览"));
		this.setLayout(new BorderLayout()); 
		this.add(inPane,BorderLayout.CENTER);
		inPane.setBackground(Color.white);
		inPane.setBorder(new LineBorder(Color.black));
	}
	public Color getFrontColor() {
		return frontColor;
	}
	public void setFrontColor(Color frontColor) {
		this.frontColor = frontColor;
		if(inPane != null){
			inPane.repaint();
		}
	}
	public Color getBackgroundColor() {
		return backgroundColor;
	}
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
		if(inPane != null){
			inPane.repaint();
		}
	}
	public boolean isRed() {
		return red;
	}
	public void setRed(boolean red) {
		this.red = red;
		if(inPane != null){
			inPane.repaint();
		}
	}
	@Override
	public void setFont(Font f) {
		super.setFont(f);
		// JPanel's constructor can call setFont before the inPane initialiser runs, so inPane may
		// still be null here.
		if(inPane != null){
			inPane.setFont(f);
			inPane.repaint();
		}
	}
}
