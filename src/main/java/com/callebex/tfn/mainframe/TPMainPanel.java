/*
 * Builds the central content area of the main window: a tabbed area that fills most of the panel
 * and a status bar along the bottom, placed by the inner MainCenterlayout. The constructor fixes
 * the panel's size before calling init, because init derives the tab area's starting size from
 * that preferred size. The status bar is also handed to the MainTabbedPaneManager singleton, so
 * code outside this panel can reach it. paint draws four cached background images first and then
 * calls super.paint, so the child components appear on top of the layered background.
 */
package com.callebex.tfn.mainframe;

import com.callebex.tfn.mainframe.help.ImageMap;
import com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager;
import com.callebex.tfn.mainframe.maintabberbar.MainTabbedbar;
import com.callebex.tfn.mainframe.statebar.MainStatebar;
import com.callebex.tfn.mainframe.titlebar.TitlebarButton;
import com.callebex.tfn.mainframe.titlebar.TitlebarButtonModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * 功能：1.创建对应的标签面板	2.设置背景	3.设置布局
 */
public  class TPMainPanel extends JPanel {
	private static final long serialVersionUID = -7774520394744257804L;
	private MainStatebar mainstatebar; //主面板状态栏
	private MainTabbedbar mainTabPanel; //标签
	private TitlebarButton befNoticeButton;
	
	/**
	 * Starting size for the tab area; init replaces it with the preferred size minus 27 by 25.
	 */
	Dimension dimension = new Dimension() ;
	public TPMainPanel(TitlebarButtonModel btnModel,Dimension framesize){
		setOpaque(false);
		setPreferredSize(framesize);
		setSize(framesize);
		init(btnModel);
	}
	
	private void init(TitlebarButtonModel btnModel){
		
		befNoticeButton = new TitlebarButton(btnModel.icon_befnotice);
		befNoticeButton.setPreferredSize(new Dimension(40,28));
		

		// Derived from the size set in the constructor, so init must run after setPreferredSize;
		// for example, a 1000x600 panel gives 973x575.
		dimension = new Dimension((int)getPreferredSize().getWidth() - 27 ,(int)getPreferredSize().getHeight() - 25);	
		mainTabPanel = new MainTabbedbar(null,null,dimension);
		mainstatebar = new MainStatebar(new Dimension((int)getPreferredSize().getWidth(),35));
		setLayout(new MainCenterlayout());
		MainTabbedPaneManager.getInstance().setMainstatebar(mainstatebar);

		add(mainTabPanel);
		add(mainstatebar);

	}
	
	/**
	 * Absolute-position layout that reads the parent's current size on every pass and ignores the
	 * add and remove callbacks.
	 */
	class MainCenterlayout implements LayoutManager {
		public void addLayoutComponent(String name, Component comp) {
			
		}

		public void layoutContainer(Container parent) {
			int x = 14;
			int y = 7;
			
			if (mainTabPanel != null) {
				// The tab area starts at (14,7) and is 27 narrower than the parent, leaving 14 px
				// on the left and 13 px on the right; its height minus 30 matches the status bar's
				// top edge below.
				mainTabPanel.setBounds(x, y, parent.getSize().width - 27, parent.getSize().height - 30);
				x = x + mainTabPanel.getWidth();
			}
			
			// Right-aligns the button 16 px from the parent's edge at y 3; for example, a 1000 px
			// wide parent and a 40 px button give x 944.
			x = parent.getWidth() - befNoticeButton.getPreferredSize().width - 16;
			y = 3;
			if (befNoticeButton != null) {
				befNoticeButton.setBounds(x, y, befNoticeButton.getPreferredSize().width, befNoticeButton.getPreferredSize().height);
			}
			
			x = 9 ;
			if (mainstatebar != null) {
				// The status bar's top sits 30 px above the parent's bottom, and its height comes
				// from its preferred size, set to 35 in init.
				y = parent.getSize().height - 30 ;
				mainstatebar.setBounds(x,y,parent.getSize().width, mainstatebar.getPreferredSize().height);
			}
		}
		public Dimension minimumLayoutSize(Container parent) {
			// Both size queries report the parent's current size, so this layout never asks the
			// parent to grow or shrink.
			return new Dimension(parent.getWidth(), parent.getHeight());
		}

		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(parent.getWidth(), parent.getHeight());
		}

		public void removeLayoutComponent(Component comp) {
		}
	}
	@Override
	public void paint(Graphics g) {
		// Images are drawn before super.paint so the children paint over them; the first image is
		// stretched to the whole panel.
		BufferedImage center_bg = ImageMap.getInstance().getImage(ImageMap.center_bg_path);//背景图片
		g.drawImage(center_bg, 0, 0, getSize().width , getSize().height , this);
		
		BufferedImage center_bg_a = ImageMap.getInstance().getImage(ImageMap.center_bg_a_path);
		// The second strip starts 17 px down with 1 px side margins and keeps the image's own
		// height.
		g.drawImage(center_bg_a, 1, 17, getSize().width - 2,  center_bg_a.getHeight(), this);
		
		BufferedImage  center_bg_b = ImageMap.getInstance().getImage(ImageMap.center_bg_b_path);
		g.drawImage(center_bg_b, 1, 26, getSize().width - 2, getSize().height - 38  , this);
		
		BufferedImage  center_bg_c = ImageMap.getInstance().getImage(ImageMap.center_bg_c_path);
		// The inner image is inset 158 px from the left; a width of panel minus 325 leaves a 167
		// px right margin.
		g.drawImage(center_bg_c, 158, 44 , getSize().width - 325, getSize().height - 65 , this);
		
		super.paint(g);
	}
	
	public MainTabbedbar getMainTabPanel(){
		return mainTabPanel;
	}
	
}
