/*
 * Paints a vertical stack of eight line-style samples, one per row of height pixels, and lets a
 * left click pick one. The paint loop passes each row index to ReportUtils.drawStyleLine as the
 * style, and getSelectStyle returns the picked index. Row 0 also shows the label "无", and the
 * selected row is outlined in gray.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.tfn.rpt.client.report.ReportUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import org.apache.log4j.Category;

public class CellStyleBorderStyleSelectPanel
    extends JPanel
    implements
    MouseListener
{
    Category logger = Category.getInstance(CellStyleBorderStyleSelectPanel.class);
    /**
     * 每种线型所占的行高
     */
    public int height = 20;

    public CellStyleBorderStyleSelectPanel()
    {
        init();
    }

    public void init()
    {
        setBorder(new LineBorder(Color.black));
        setBackground(Color.white);
        addMouseListener(this);
    }

    public int getSelectStyle()
    {
        return selected;
    }

    public void paint(Graphics g) // JPanel override
    {
        super.paint(g);
        // Fixed at eight rows; the index < 8 test in mouseClicked has to stay in step with this
        // count.
        int count = 8;
        int x = 5;
        int w = getWidth() - 10;
        int h = height;
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(Color.black);
        // Saved and restored after the loop, so a stroke set while drawing the samples does not
        // carry into later painting.
        Stroke oldStroke = g2d.getStroke();
        try
        {
            for (int i = 0; i < count; i++)
            {
                g2d.setColor(Color.black);
                int y = i * h;
                // The sample line runs across the row at its vertical middle; for i = 2 and height
                // 20 it sits at y = 50.
                ReportUtils.drawStyleLine(g2d,i,x,y + h / 2, x + w, y + h / 2);
                if (i == 0)
                {
                    int textWidth = g2d.getFontMetrics().stringWidth("无");
                    int textHeight = g2d.getFontMetrics().getFont().getSize();
                    g2d.drawString("无", x + (w - textWidth) / 2, y + (h + textHeight) / 2);
                }
                if (i == selected)
                {
                    g2d.setColor(Color.gray);
                    g2d.drawRect(2,y+2,getWidth() -5,h-3);
                }
            }
        }
        catch (Exception e)
        {
            logger.error("error",e);
        }
        g2d.setStroke(oldStroke);
    }

    /**
     * Starts at 1, so the second sample is selected before any click.
     */
    public int selected = 1;

    public void mouseClicked(MouseEvent e)
    {
        if (e.getButton() == e.BUTTON1)
        {
            // Maps the click to a row by integer division: y = 47 with height 20 gives row 2.
            // Clicks below the eighth row leave the selection unchanged but still repaint.
            int index = e.getY() / height;
            if (index < 8)
                selected = index;
            repaint();
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }
}
