package com.callebex.tfn.gl.client.voucher.layout;

import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

/**
 * <p>Description: 凭证编辑器对应的布局信息,布置2个区域,分别为
 * 1.上部面板(用于录入单据头部信息)
 * 2.凭证分录表格(用于录入分录信息)
 * </p>
 */
public class VoucherEditorLayout implements LayoutManager {

    /** 凭证编辑器 */
    VoucherMainEditor maineditor = null;
    /** 上部面板 */
    Rectangle rectMainpanel = new Rectangle();
    /** 凭证编辑器中的表格面板 */
    Rectangle rectvoucherdtltable = new Rectangle();
    /** 表格距离窗体的左边 */
    int voucherdtltableleftmargin = 10;

    /**
     * 初始化,传入某个凭证编辑器对象,用于定位2个面板的位置
     * @param editor
     */
    public VoucherEditorLayout(VoucherMainEditor editor) {
        maineditor = editor;
    }


    /**
     * Adds the specified component to the layout.
     *
     * @param name Component#getName()
     * @param comp Component
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    /**
     * Lays out the specified container.
     *
     * @param parent the component to be laid out
     */
    public void layoutContainer(Container parent) {
        Dimension allsize = parent.getSize();
        // Positions come from the editor's own size, not from parent's.
        calcPosition();

        //布置上部面板
        maineditor.getEditor().getHeadpane().setBounds(rectMainpanel);
        //表格
        maineditor.getEditor().getVouchertable().setBounds(rectvoucherdtltable);
    }

    /**
     * Calculates the minimum dimensions for the specified
     * container, given the components it contains.
     *
     * @param parent the component to be laid out
     * @see #preferredLayoutSize
     */
    public Dimension minimumLayoutSize(Container parent) {
        Dimension voucherdtlminsize = maineditor.getEditor().getVouchertable().
                                      getMinimumSize();
        // Height floor is fixed at 500 px; width follows the table's minimum.
        return new Dimension(voucherdtlminsize.width,  500);
    }

    /**
     * Calculates the preferred dimensions.
     *
     * @param parent Container
     * @return Dimension
     */
    public Dimension preferredLayoutSize(Container parent) {
        // Falls back to 300x380 while the editor has no table.
        if (maineditor.getEditor().getVouchertable()!= null)
            return maineditor.getEditor().getVouchertable().
                    getPreferredSize();
        else
            return new Dimension(300,380);
    }

    /**
     * Removes the specified component from the layout.
     *
     * @param comp Component#getName()
     */
    public void removeLayoutComponent(Component comp) {
    }

    /**
      * 作用:计算布局坐标
      *
      */
     protected void calcPosition() {
         Dimension allsize = maineditor.getEditor().getSize();
         int validheight = allsize.height;
         int parentwidth = allsize.width;
         if (rectMainpanel == null)
         {
             int m = 3;
             return;
         }
         //上部面板
         rectMainpanel.x = 10;
         rectMainpanel.y = 1;
         rectMainpanel.width = parentwidth - 10;
         rectMainpanel.height = maineditor.getEditor().getHeadpane().
                                getPreferredSize().height;
         validheight -=(rectMainpanel.y+rectMainpanel.height);


         //凭证分录表格输入区域
         rectvoucherdtltable.x = voucherdtltableleftmargin;
         rectvoucherdtltable.y = rectMainpanel.y + rectMainpanel.height;
         rectvoucherdtltable.width = parentwidth - 10;
         // The extra pixel takes back the 1 px top offset subtracted from validheight.
         rectvoucherdtltable.height = validheight+1;

     }

}
