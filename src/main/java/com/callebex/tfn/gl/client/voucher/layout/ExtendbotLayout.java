/*
 * Lays out the bottom of the auxiliary detail bar as two rows of four label and field pairs. For
 * each row, calcLayout collects the named components, sums their design widths and shares the
 * leftover width, less 30 pixels of margins, among the four pairs. Labels keep their design width,
 * while each field widens by that share minus 5. Vertical positions come from the design
 * rectangles, so the two rows differ only in their designed y.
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
 * <p>Description: 辅助明细栏底部区域的布局类,一共有2行</p>
 */
public class ExtendbotLayout extends DesignpanelLayout {

    /**
     * 辅助明细栏底部区域的布局类构造器
     * @param prefix String
     * @param dpanel DesignablePanel
     */
    public ExtendbotLayout(String prefix, DesignablePanel dpanel) {
        super(prefix, dpanel);
    }

    public void layoutContainer(Container parent) {

        super.layoutContainer(parent);
        //得到实际面板的大小
        Dimension maxsize = parent.getSize();
        //计算实际显示的宽度
        int realwidth = maxsize.width;

        //第一排(部门,人员,往来单位,项目)
        String[] infos_line1 = {"部门","deptname","人员","employeename",
                                "往来单位","companyname","项目","projectname"};
        //第二排(货品,数量,币别,汇率)
        String[] infos_line2 = {"货品","goodsname","数量","useunitqty",
                                "币    别","fmname","汇率","exchangerate",};
        calcLayout(infos_line1,realwidth);
        calcLayout(infos_line2,realwidth);
    }

    /**
     * 按标签和输入框成对布置一行组件
     * @param infos String[]
     * @param realwidth int
     */
    private void calcLayout(String[] infos, int realwidth) {
        Vector<Compinfo> vec = new Vector<Compinfo>();
        Compinfo info = null;
        int allwidth = 0;
        for(int i=0;i<infos.length;i++){
            info = dpanel.getCompinfo(infos[i]);
            allwidth += info.rect.width;
            vec.add(info);
        }
        //计算每格之间的宽度
        int balance = (realwidth-30-allwidth)/4;
        Rectangle rect = null;
        int x = 5;
        int w = 0;
        for(int i=0;i<vec.size();i++){
            rect = vec.get(i).rect;
            // Even indices are labels and odd ones the fields after them, so infos must alternate
            // label and field.
            if(i%2==0)
                w = rect.width;
            else
                w = rect.width+balance-5;
            vec.get(i).realcomp.setBounds(x,rect.y,w,rect.height);
            // The next x steps by the design width rather than the widened one: 5 after a label,
            // and balance after a field, which leaves a 5-pixel gap after the widened field.
            if(i%2==0)
                x = x+rect.width+5;
            else
                x = x+rect.width+balance;
        }
    }
}
