/*
 * Paints each tab as a picture from the image list, drawn over the default tab, instead of a
 * bordered label. Every tab takes its size from the first entry's images. Width is the selected
 * image's width minus 16, height is the unselected image's height plus 18, and gaps and insets are
 * zero. With a null or empty list the arrays stay null and both sizes stay zero.
 */
package com.callebex.tfn.mainframe.center;

import com.callebex.ide.plaf.basic.BasicJideTabbedPaneUI;
import com.callebex.tfn.mainframe.center.ImagetabbedPaneModel.ImageModel;
import com.callebex.tfn.mainframe.help.ImageMap;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.Icon;

public class ImagetabbedpaneUI extends BasicJideTabbedPaneUI {
    
	private BufferedImage[] selectedimg;
	private BufferedImage[] unselectedimg;
	
	int imagewidth;
	int imageheight;
	
	/**
	 * Loaded once per UI instance and drawn as the hover overlay on unselected tabs.
	 */
	private BufferedImage tab_hg_image=ImageMap.getInstance().getImage(ImageMap.tab_hg_path);
	
	public ImagetabbedpaneUI(Vector<ImageModel> imageList) {
		if(imageList==null||imageList.size()<=0){
			return;
		}
		BufferedImage selectimage=imageList.get(0).SELECTIMAGE;
		BufferedImage unselectimage=imageList.get(0).UNSELECTIMAGE;
		// Assumes every entry matches the first one's size. For example, a 100-pixel-wide selected
		// image gives imagewidth 97 and a tab width of 84. An unselected image 50 high gives a tab
		// height of 68.
		imagewidth=selectimage.getWidth()-3;
		imageheight=unselectimage.getHeight()+18;
		selectedimg=new BufferedImage[imageList.size()];
		unselectedimg=new BufferedImage[imageList.size()];
		
		for (int i = 0; i < imageList.size(); i++) {
			selectedimg[i]=imageList.get(i).SELECTIMAGE;
			unselectedimg[i]=imageList.get(i).UNSELECTIMAGE;
		}
	}
	
	/**
	 * Left empty so no tab border is drawn; the images supply the tab's look.
	 */
	protected void paintBoxTabBorder(Graphics g, int tabPlacement,
			int tabIndex, int x, int y, int w, int h, boolean isSelected) {
		
	}
	
	protected int calculateTabWidth(int tabPlacement, int tabIndex,
			FontMetrics metrics) {
		return imagewidth-13;
	}
	
	protected int calculateTabHeight(int tabPlacement, int tabIndex,
			FontMetrics metrics) {
		return imageheight;
	}
	
	protected int getTabGap() {
		return 0;
	}
	
	protected Rectangle getTabBounds(int tabIndex, Rectangle dest) {
		return super.getTabBounds(tabIndex, dest);
	}
	/**
	 * 获取tab的缩进量
	 */
	protected Insets getTabInsets(int tabPlacement, int tabIndex){
	    return new Insets(0,0 , 0, 0);
	}
	
	protected Insets getSelectedTabPadInsets(int tabPlacement){
	    return new Insets(0, 0, 0, 0);
	}
	
	protected Insets getTabAreaInsets(int tabPlacement){
	    return new Insets(0, 0, 0, 0);
	}
	protected void paintTab(Graphics g, int tabPlacement,
			Rectangle[] rects, int tabIndex, Rectangle iconRect,
			Rectangle textRect) {
		// The base tab is painted first so the images land on top of it.
		super.paintTab(g, tabPlacement, rects, tabIndex, iconRect, textRect);
		int selectedIndex = _tabPane.getSelectedIndex();
        boolean isSelected = selectedIndex == tabIndex;
        Rectangle tabRect = rects[tabIndex];

        if(tabIndex>=0){
        	// The y offset is the index times the tab height, not tabRect.y, which places the tabs
        	// in one column from the top. The selected image is drawn at x 3, stretched to
        	// imagewidth, and keeps its own height.
        	if(isSelected){//选中状态
        		int width=selectedimg[tabIndex].getWidth();
        		int height=selectedimg[tabIndex].getHeight();
        		g.drawImage(selectedimg[tabIndex], 3,tabRect.height*tabIndex+3, imagewidth, height, null);
        	}else {
        		int width=unselectedimg[tabIndex].getWidth();
        		int height=unselectedimg[tabIndex].getHeight();
        		// Centered in the tab cell. With imagewidth 97 and imageheight 68, a 61 by 50
        		// image lands at x 21 and at y equal to the tab height times the index, plus 18.
        		g.drawImage(unselectedimg[tabIndex], (imagewidth-width)/2+3, tabRect.height*tabIndex+(imageheight-height)/2+9, width, height, null);
        		// _indexMouseOver comes from the base UI. The overlay is centered the same way but
        		// 4 pixels lower than the tab image.
        		if(tabIndex==_indexMouseOver){
        			width=tab_hg_image.getWidth();
                	height=tab_hg_image.getHeight();
        			g.drawImage(tab_hg_image, (imagewidth-width)/2+3,tabRect.height*tabIndex+(imageheight-height)/2+13, width, height, null);
        		}
			}
        }else {
            // Reached only for a negative index; lays out and paints the title text in the usual
            // way.
            Font font = _tabPane.getFont();
            FontMetrics metrics = g.getFontMetrics(font);
            String title = getCurrentDisplayTitleAt(_tabPane, tabIndex);
            Icon icon = _tabPane.getIconForTab(tabIndex);
            Rectangle tempTabRect = new Rectangle(tabRect);
            layoutLabel(tabPlacement, metrics, tabIndex, title, icon, tempTabRect, iconRect, textRect, isSelected);
            paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
		}
        
	}
}
