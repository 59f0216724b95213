/*
 * Button that draws a small border-style icon inset 5 pixels from its edges. A dashed rectangle
 * with a dashed centre cross is always drawn, and a 2-pixel solid stroke then redraws either the
 * inner cross (LSBS_INNER) or the outer rectangle (LSBS_OUTTER). The default style 0, LSBS_NONE,
 * shows only the dashed lines.
 */
package com.callebex.tfn.gl.client.report.editor;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JButton;

public class CellLineSelectButton extends JButton {
    public final static int LSBS_NONE = 0;
    public final static int LSBS_OUTTER = 1;
    public final static int LSBS_INNER = 2;

    /**
     * The style is read on every paint; setLineSelButtonStyle does not repaint, so a change shows
     * only at the next paint.
     */
    public int lineSelButtonStyle = 0;

    //虚线
    public Stroke dotLineStroke;
    //实线
    public Stroke lineStroke;

    public CellLineSelectButton() {
        init();
    }

    public CellLineSelectButton(int lineSelButtonStyle) {
        this.lineSelButtonStyle = lineSelButtonStyle;
        init();
    }

    public void init() {
        //设置虚线
        final float dash[] = {1.0f, 1.0f};
        dotLineStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, dash, 0.0f);
        lineStroke = new BasicStroke(2.0f);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        int gap = 5;
        int w = this.getWidth() - gap * 2;
        int h = this.getHeight() - gap * 2;

        // create with a rectangle translates and clips the copy, so drawing at 0,0 lands 5 pixels
        // inside the button and nothing spills past the inset area.
        Graphics2D g2d = (Graphics2D) g.create(gap, gap, w, h);

        g2d.setStroke(dotLineStroke);
        // The width and height are reduced by one so the right and bottom dashed edges fall inside
        // the clip.
        g2d.drawRect(0, 0, w - 1, h - 1);
        g2d.drawLine(0, h / 2, w, h / 2);
        g2d.drawLine(w / 2, 0, w / 2, h);

        g2d.setStroke(lineStroke);
        if (lineSelButtonStyle == LSBS_INNER) {
            g2d.drawLine(0, h / 2, w, h / 2);
            g2d.drawLine(w / 2, 0, w / 2, h);
        } else if (lineSelButtonStyle == LSBS_OUTTER) {
            // The 2-pixel stroke is centred on its path, so inset by one it covers pixels 0 to 2
            // and stays within the clip.
            g2d.drawRect(1, 1, w - 2, h - 2);
        }

        g2d.dispose();
    }

    public int getLineSelButtonStyle() {
        return lineSelButtonStyle;
    }

    public void setLineSelButtonStyle(int lineSelButtonStyle) {
        this.lineSelButtonStyle = lineSelButtonStyle;
    }
}
