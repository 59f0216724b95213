/*
 * Lays out the voucher head panel against its real width in four groups, each keeping every
 * component's design y and height. The title is scaled by the ratio of real to design width and
 * centred, and three status labels follow it to the right. The date label and its field are
 * centred as one block. Two chains run leftward from the right edge: the reference field with two
 * labels, and the file icon with the attachment count and two labels. Within each chain, every
 * component is placed from the bounds just set on its neighbour, so the order of the calls
 * matters.
 */
package com.callebex.tfn.gl.client.voucher.layout;

import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignpanelLayout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * <p>Description: 单据面板的布局类</p>
 */
public class HeadPanelLayout extends DesignpanelLayout {

    /**
     * 单据面板的布局类的构造器
     * @param prefix String
     * @param dpanel DesignablePanel
     */
    public HeadPanelLayout(String prefix, DesignablePanel dpanel) {
        super(prefix, dpanel);
    }

    public void layoutContainer(Container parent) {

        super.layoutContainer(parent);
        //得到本面板的最大宽度
        int maxx = dpanel.getPreferredSize().width;
        //得到实际面板的大小
        Dimension maxsize = parent.getSize();
        //计算实际显示的宽度
        int realwidth = maxsize.width;
        // Only the title uses this ratio; every other component keeps its design width.
        double v = realwidth/(double)maxx;
        System.out.println(maxx);
        System.out.println(realwidth);

        //"记账凭证" ,居中功能(缩放)
        Compinfo info = dpanel.getCompinfo("\u8bb0\u8d26\u51ed\u8bc1");
        Rectangle rect = info.rect;
        int rwidth = (int)(rect.width*v);
        // Example: v = 0.75 with a 200-wide title in a 600-wide panel gives a width of 150 and x =
        // 225.
        info.realcomp.setBounds((realwidth-rwidth)/2,rect.y,rwidth,rect.height);

        //"已复核" 跟着"记账凭证"
        Compinfo appinfo = dpanel.getCompinfo("已复核");
        rect = appinfo.rect;
        // Each status label starts 5 pixels after the real right edge of the component before it,
        // so a wider scaled title shifts all three.
        appinfo.realcomp.setBounds(info.realcomp.getBounds().x+
                                   info.realcomp.getBounds().width+5,
                                   rect.y,rect.width,rect.height);
        //"已审核" 跟着"已复核"
        Compinfo cashinfo = dpanel.getCompinfo("已审核");
        rect = cashinfo.rect;
        cashinfo.realcomp.setBounds(appinfo.realcomp.getBounds().x+
                                    appinfo.realcomp.getBounds().width+5,
                                    rect.y,rect.width,rect.height);
        //"已记账" 跟着"已审核"
        Compinfo postinfo = dpanel.getCompinfo("已记账");
        rect = postinfo.rect;
        postinfo.realcomp.setBounds(cashinfo.realcomp.getBounds().x+
                                    cashinfo.realcomp.getBounds().width+5,
                                    rect.y,rect.width,rect.height);

        //"制单日期" ,居中功能
        info = dpanel.getCompinfo("\u5236\u5355\u65e5\u671f");
        rect = info.rect;
        Compinfo credateinfo = dpanel.getCompinfo("credate");
        // w spans from the label's left edge to the date field's right edge in the design, which
        // keeps the gap between them; a label at 100 and a 120-wide field at 160 give w = 180,
        // centred at (600-180)/2 = 210, with the field at 270.
        int w = (credateinfo.rect.x-rect.x)+credateinfo.rect.width;
        int x = (realwidth-w)/2;
        info.realcomp.setBounds(x,
                                rect.y,
                                rect.width,rect.height);
        credateinfo.realcomp.setBounds(x+w-credateinfo.rect.width,
                                credateinfo.rect.y,credateinfo.rect.width,
                                credateinfo.rect.height);
        //voucherreference 参考信息录入框 ,右对齐
        Compinfo referenceinfo = dpanel.getCompinfo("voucherreference");
        rect = referenceinfo.rect;
        // The field's right edge sits 15 pixels inside the panel edge; the two labels then stack
        // leftward, each 5 pixels before the one placed last.
        referenceinfo.realcomp.setBounds(realwidth-rect.width-15,
                                rect.y,rect.width,rect.height);
        //"参考信息" 跟着"参考信息录入框"
        info = dpanel.getCompinfo("\u53c2\u8003\u4fe1\u606f");
        rect = info.rect;
        info.realcomp.setBounds(referenceinfo.realcomp.getBounds().x-rect.width-5,
                                rect.y,rect.width,rect.height);
        //"已审核批注"  跟着"参考信息"
        Compinfo footnoteinfo = dpanel.getCompinfo("\u5df2\u5ba1\u6838\u6279\u6ce8");
        rect = footnoteinfo.rect;
        footnoteinfo.realcomp.setBounds(info.realcomp.getBounds().x-rect.width-5,
                                rect.y,rect.width,rect.height);


        Compinfo fileinfo = dpanel.getCompinfo("fileiconlabel");
        rect = fileinfo.rect;
        //fileiconlabel,右对齐
        fileinfo.realcomp.setBounds(realwidth-rect.width-15,rect.y,rect.width,rect.height);
        //attachments ,右对齐,跟着"fileiconlabel"
        Compinfo attachments = dpanel.getCompinfo("attachments");
        rect = attachments.rect;
        // No gap is left between the attachment count and the icon, unlike the 5-pixel gaps
        // elsewhere in this chain.
        attachments.realcomp.setBounds(fileinfo.realcomp.getBounds().x-rect.width,
                               rect.y,rect.width,rect.height);
        //"附件张数"  跟着attachments
        Compinfo filesnuminfo = dpanel.getCompinfo("\u9644\u4ef6\u5f20\u6570");
        rect = filesnuminfo.rect;
        filesnuminfo.realcomp.setBounds(attachments.realcomp.getBounds().x-rect.width-5,
                                rect.y,rect.width,rect.height);
        //"现金流量"        跟着"附件张数"
        Compinfo cashflowinfo = dpanel.getCompinfo("\u5df2\u6307\u5b9a\u73b0\u91d1\u6d41\u91cf");
        rect = cashflowinfo.rect;
        cashflowinfo.realcomp.setBounds(filesnuminfo.realcomp.getBounds().x-rect.width-5,
                                rect.y,rect.width,rect.height);
    }
}
