/*
 * A JButton that draws itself. When not armed, it fills a rounded rectangle with a vertical orange
 * gradient, draws an image loaded from a relative path clipped to that shape, overlays a
 * translucent white highlight cut to the body, and outlines it in light gray. When armed, that is
 * while pressed, it fills a plain light-gray rounded rectangle. The border is removed in the
 * constructor. main shows one 100x100 instance in a frame with no layout.
 */
package com.callebex.dbmanager.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

public class ButionFactory extends JButton {
	public ButionFactory(String text){
		super(text);
		this.setBorder(null);
	}
	@Override
	protected void paintComponent(Graphics grib){
		Graphics2D g2 = (Graphics2D) grib;
		// isArmed is true only while the mouse is held down over the button, so the gray branch is
		// the pressed look.
		if (!getModel().isArmed()) {
			Color color = new Color(255, 150, 0);
			RoundRectangle2D body = new RoundRectangle2D.Float(0, 0,
					getWidth(), getHeight(), getWidth() / 2, getHeight() / 2);
			g2.setColor(color);
			GradientPaint paint = new GradientPaint(0.0f,0.0f,
												color.darker(),0.0f,0+getHeight(),color.brighter().brighter());
			g2.setPaint(paint);
			g2.fill(body);
			// The image is clipped to the rounded body and drawn at offset 25,25 at its natural
			// size. The clip is cleared afterwards so the highlight and outline are not cut.
			g2.setClip(body);
			Image image = new ImageIcon("image/aa2.jpg").getImage();
			System.out.println(image.getWidth(null));
			g2.drawImage(image, 25, 25, image.getWidth(null), image.getHeight(null), null);
			g2.setClip(null);
			Shape highlightArea = createHighlightShape(0, 0, this.getWidth(), body);
			g2.setColor(new Color(255,255,255,150));
			g2.fill(highlightArea);
			g2.setColor(Color.LIGHT_GRAY);			
			g2.draw(body);
		} else {
			g2.setColor(Color.LIGHT_GRAY);
			g2.fillRoundRect(0, 0, getWidth(), getHeight(), getWidth() / 2,
					getHeight() / 2);
			
			
			
		}
		
	}
	/**
	 * Only the width is used as size; height plays no part. With size 100 the circle has diameter
	 * 400 at (-230, -320), centred at (-30, -120). Its lower edge crosses the button about 78 px
	 * down at the left and 32 px at the right, giving a sloped shine over the top.
	 */
	private static Shape createHighlightShape(int centerX, int centerY,
			int size, Shape body) {
		double myRadius = size * 4;
		double x = centerX - size * 2.3;
		double y = centerY - size * 3.2;

		Ellipse2D.Double circle = new Ellipse2D.Double(x, y, myRadius, myRadius);
		// Use an area intersection to clip off the part of the
		// ellipse that is outside the body of the button
		Area area = new Area(circle);
		area.intersect(new Area(body));
		return area;
	}	
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setLayout(null);
		frame.setBounds(400, 300, 400, 300);
		JButton jb = new ButionFactory("aaa");
		jb.setBounds(100, 100, 100, 100);
		frame.getContentPane().add(jb);
		frame.setVisible(true);

	}
}
