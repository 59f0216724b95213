/*
 * Places the components to the right of the auxiliary detail tabs. The total label is pinned to
 * the right edge and centred vertically, and two label and field pairs share a common x near the
 * middle of the remaining width. Each field is placed first, and its label is then set 5 pixels to
 * its left using the field's new bounds, so that order must be kept.
 */
package com.callebex.tfn.gl.client.voucher.layout;

import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignpanelLayout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * <p>Description: 辅助明细栏选项卡右边的布局类:包括合计栏</p>
 */
public class ExtendtabLayout extends DesignpanelLayout {

    /**
     * 辅助明细栏选项卡右边的布局类构造器
     * @param prefix String
     * @param dpanel DesignablePanel
     */
    public ExtendtabLayout(String prefix, DesignablePanel dpanel) {
        super(prefix, dpanel);
    }

    public void layoutContainer(Container parent) {

        super.layoutContainer(parent);
        //得到实际面板的大小
        Dimension maxsize = parent.getSize();
        int realwidth = maxsize.width;
        int realhight = maxsize.height;

        Compinfo suminfo = dpanel.getCompinfo("合计label");
        Rectangle rect = suminfo.rect;
        int h = rect.height;
        int w = rect.width;
        // Example: a 600 by 40 panel and an 80 by 20 label give x = 515 and y = 10.
        suminfo.realcomp.setBounds(realwidth-5-w,(realhight-h)/2,rect.width,rect.height);

        //业务单号信息,右对齐,距离中点对齐
        int rw = realwidth-w-10;
        Compinfo businoinfo = dpanel.getCompinfo("businessno");
        rect = businoinfo.rect;
        businoinfo.realcomp.setBounds(rw/2+30,rect.y,rect.width,rect.height);
        // These label keys are given as Unicode escapes and must match the names registered in the
        // design panel exactly, spaces included.
        Compinfo info = dpanel.getCompinfo("\u4e1a\u52a1\u7f16\u53f7");
        rect = info.rect;
        info.realcomp.setBounds(businoinfo.realcomp.getBounds().x-rect.width-5,rect.y,rect.width,rect.height);
        Compinfo handlerinfo = dpanel.getCompinfo("handlername");
        rect = handlerinfo.rect;
        handlerinfo.realcomp.setBounds(rw/2+30,rect.y,rect.width,rect.height);
        info = dpanel.getCompinfo("\u4e1a \u52a1 \u5458");
        rect = info.rect;
        info.realcomp.setBounds(handlerinfo.realcomp.getBounds().x-rect.width-5,
                                rect.y,rect.width,rect.height);

    }
}
