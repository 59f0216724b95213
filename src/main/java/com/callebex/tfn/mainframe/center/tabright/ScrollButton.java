package com.callebex.tfn.mainframe.center.tabright;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

/**
 * 列表项面板滚动按钮.
 */
public class ScrollButton extends JButton {

    private static final long serialVersionUID = 7865317481347283519L;
    /**
     * The button shows only this image, with no border or text, and its preferred size equals the
     * image size.
     */
    private BufferedImage btnImage;
    private volatile float alpha = 1.0f;
    public static int DECREASEBTN = 1;
    public static int INCREASE = 0;
    /**
     * 构造函数.
     * @param image 背景图片
     * @param type 表示按钮类型，递增
     *             或递减按钮
     * @param sborientation 表示按钮在滚动杆
     *               的哪一侧按钮
     */
    public ScrollButton(BufferedImage image,int type, int sborientation) {
        btnImage = image;
        setOpaque(false);
        // Sets the initial 1.0 through the checked setter, which also requests a repaint.
        setAlpha(alpha);
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    public void paint(Graphics g){
        // Drawn 1 px wider than the image, while the preferred width is exactly the image width.
        g.drawImage(btnImage, 0, 0, btnImage.getWidth()+1, btnImage.getHeight(), this);

    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        return new Dimension(btnImage.getWidth(), btnImage.getHeight());
    }

    
    /**
     *  Sets the alpha constant to use for compositing
     *  @param  alpha A float value between 0.0f and 1.0f
     */
    public synchronized void setAlpha(float alpha) throws IllegalArgumentException {
        // Both bounds are allowed. Out-of-range values throw and leave the previous alpha
        // unchanged.
        if (alpha < 0.0f || alpha > 1.0f){
            throw new IllegalArgumentException("alpha value must between 0.0 and 1.0");
        }
        this.alpha = alpha;
        repaint();
    }

    
   
}
