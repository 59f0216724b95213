/*
 * Lays out the voucher footer as one row of four label and name pairs. Every component keeps its
 * design size and y, and each label sits 5 pixels before its field. The width left after all
 * design widths and 30 pixels of margins is split into three equal gaps between the pairs.
 */
package com.callebex.tfn.gl.client.voucher.layout;

import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignpanelLayout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * <p>Description: 凭证主界面下端区域的布局类," 记账,复核 ," 审核,制单 "</p>
 */
public class TailPanelLayout extends DesignpanelLayout {

    /**
     * 凭证主界面下端区域的布局类构造器
     * @param prefix String
     * @param dpanel DesignablePanel
     */
    public TailPanelLayout(String prefix, DesignablePanel dpanel) {
        super(prefix, dpanel);
    }

    public void layoutContainer(Container parent) {

        super.layoutContainer(parent);
        //得到实际面板的大小
        Dimension maxsize = parent.getSize();
        //计算实际显示的宽度
        int realwidth = maxsize.width;

        String[] infos ={"记账","poster","复核","cashier","审核","approver","制单","preparer"};
        Vector<Compinfo> vec = new Vector<Compinfo>();
        Compinfo info = null;
        int allwidth = 0;
        for(int i=0;i<infos.length;i++){
            info = dpanel.getCompinfo(infos[i]);
            allwidth += info.rect.width;
            vec.add(info);
        }
        //计算每格之间的宽度
        int balance = (realwidth-30-allwidth)/3;
        Rectangle rect = null;
        int x = 5;
        for(int i=0;i<vec.size();i++){
            rect = vec.get(i).rect;
            vec.get(i).realcomp.setBounds(x,rect.y,rect.width,rect.height);
            // Even indices are labels and odd ones fields, so infos must alternate label and
            // field.
            if(i%2==0)
                x = x+rect.width+5;
            else
                x = x+rect.width+balance;
        }
    }
}
