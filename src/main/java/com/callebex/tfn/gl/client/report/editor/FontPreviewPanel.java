/*
 * Titled preview box that draws a fixed sample text, centred on a white panel, in whatever font is
 * set on the outer panel.
 */
package com.callebex.tfn.gl.client.report.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class FontPreviewPanel extends JPanel {
	public String text="AaBbCc 示例1 ";
	public FontPreviewPanel() {
		super();
		init();
	}
	
	class FontPanel extends JPanel
	{
		public void paint(Graphics g)
		{
			super.paint(g);
			int w=this.getWidth();
			int h=this.getHeight();

						
			g.setColor(Color.black);
			int ww=g.getFontMetrics().stringWidth(text);
			// The font's point size is used as the text height, and the baseline at (h+hh)/2
			// centres it vertically. For example, h=40 and hh=12 give y=26; w=200 and ww=80 give
			// x=60.
			int hh=g.getFontMetrics().getFont().getSize();
			int x=(w-ww)/2;
			int y=(h+hh)/2;
			g.drawString(text, x, y);
		}
	}
	public FontPanel inPane=new FontPanel();
	public void init()
	{
		this.setBorder(new TitledBorder("预览"));
		this.setLayout(new BorderLayout());		
		this.add(inPane,BorderLayout.CENTER);
		inPane.setBackground(Color.white);
		inPane.setBorder(new LineBorder(Color.black));
	}
	
	public void setFont(Font f)
	{
		super.setFont(f);
		// The null check covers calls made while the JPanel constructor runs, before inPane is
		// initialised.
		if(inPane!=null)
			inPane.setFont(f);
		
	}
	

}
