/*
 * Draws a toggle button whose face is a dotted square split by a dotted cross, with one solid line
 * chosen by lineToggleButtonStyle laid over it. A set of these buttons can stand for the top,
 * middle, bottom, left, centre and right border lines of a cell. Both constructors run init to
 * build the two strokes, and paint uses them on every repaint. Changing the style through its
 * setter repaints the button at once.
 */
package com.callebex.tfn.gl.client.report.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JToggleButton;

/**
 * 开关按钮
 * 用于在图中制作一些按钮特效，垂直分隔线，水平分隔线
 * 虚线矩形框
 */
public class CellLineToggleButton extends JToggleButton{
    /**
     * 垂直方向画一个水平线
     */
    public static final int LTBS_TOP = 0;
    /**
     * 垂直方向画一个水平线
     */
    public static final int LTBS_MIDDLE = 1;
    /**
     * 垂直方向画一个水平线
     */
    public static final int LTBS_BOTTOM = 2;
    /**
     * 水平方向画一个垂直线
     */        
    public static final int LTBS_LEFT = 3;
    /**
     * 水平方向画一个垂直线
     */    
    public static final int LTBS_CENTER = 4;
    /**
     * 水平方向画一个垂直线
     */    
    public static final int LTBS_RIGHT = 5;
    
    /**
     * 绘制按钮样式
     */
    public int lineToggleButtonStyle = LTBS_TOP;
    
    /**
     * Dashes of 1 pixel on and 1 pixel off, used for the guide square and cross; lineStroke is a
     * solid 1-pixel line for the chosen edge.
     */
    public Stroke dotLineStroke;
    public Stroke lineStroke;

    public CellLineToggleButton(){
        super();
        init();
    }
    
    public CellLineToggleButton(int style){
        super();
        this.lineToggleButtonStyle = style;
        init();
    }    
    
    public void init(){
        float dash1[] = {1.0f, 1.0f};
        this.dotLineStroke = new BasicStroke(1f,BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, dash1, 0.0f);
        this.lineStroke = new BasicStroke(1.0f);     
        this.setFocusPainted(false);
    }
    
    public int getLineToggleButtonStyle() {
        return lineToggleButtonStyle;
    }

    public void setLineToggleButtonStyle(int lineToggleButtonStyle) {
        this.lineToggleButtonStyle = lineToggleButtonStyle;
        repaint();
    }
    
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        int gap = 5;
        int w = this.getWidth() - gap * 2;
        int h = this.getHeight() - gap * 2;
        // The copy is moved and clipped to an inset of 5 pixels on each side, so all coordinates
        // below start at 0; on a 25x25 button, w and h are 15 and the middle lines fall at 7.
        Graphics2D g2d = (Graphics2D)g.create(gap, gap, w, h);
        g2d.setColor(Color.black);
        g2d.setStroke(dotLineStroke);
        g2d.drawRect(0, 0, w - 1, h - 1);
        g2d.drawLine(0, h/2, w , h/2);
        g2d.drawLine(w/2, 0, w/2 , h);
        
        g2d.setStroke(lineStroke);
        // A style outside 0..5 draws no solid line and leaves only the dotted guide; the bottom
        // and right lines use h-1 and w-1 so they stay inside the clip.
        if(lineToggleButtonStyle == LTBS_TOP){            
            g2d.drawLine(0, 0, w, 0);
        }else if(lineToggleButtonStyle == LTBS_MIDDLE){
            g2d.drawLine(0, h/2, w, h/2);
        }else if(lineToggleButtonStyle == LTBS_BOTTOM){
            g2d.drawLine(0, h - 1, w, h - 1);
        }else if(lineToggleButtonStyle == LTBS_LEFT){
            g2d.drawLine(0, 0, 0, h);
        }else if(lineToggleButtonStyle == LTBS_CENTER){
            g2d.drawLine(w/2, 0, w/2, h);
        }else if(lineToggleButtonStyle == LTBS_RIGHT){
            g2d.drawLine(w - 1, 0, w-1, h);
        }
        g2d.dispose();
    }
    
}
