/*
 * Panel for one image tab. It holds a central view, built from a JSON file named after the main
 * tab and the tab code, and a fixed-width right pane beside it, placed by a custom layout.
 * Preferred sizes derive from the size given at construction, but the layout sets the real bounds
 * from the panel's current size. The main method shows the panel alone in a window with a null
 * image model.
 */
package com.callebex.tfn.mainframe.center;

import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.center.ImagetabbedPaneModel.ImageModel;
import com.callebex.tfn.mainframe.center.tabcenter.CenterPaneView;
import com.callebex.tfn.mainframe.center.tabright.MainRightPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class MainCenterPanel extends JPanel{
	private static final long serialVersionUID = -1552605743269767445L;
	/**
	 * Read once when the class is initialised, so the center JSON directory is fixed from then on.
	 */
	public static String imagepath=TPMainframe.jsonpath.getCenterJsonPath();
	public static final String postfix=".json";
	private CenterPaneView imageCenterPanel;
	private MainRightPane mainRightPanel;
	public String maintabname;//主标签名
	public String imagefilename="";
	private ImageModel imageModel=null;//按钮对应的image model
	public MainCenterPanel(String tabname,String filename,ImageModel model,Dimension framesize){
		super();
		maintabname=tabname;
		imagefilename=filename;
		imageModel=model;
		this.setOpaque(false);//设置透明
		this.setPreferredSize(framesize);
		init();
	}
	
	private void init(){
		// The center view's preferred size is width minus 332 (170 + 162) and height minus 355, so
		// an 800 by 600 panel gives 468 by 245.
		Dimension dimension=new Dimension((int) this.getPreferredSize().getWidth()-170-162,(int) this.getPreferredSize().getHeight()-355);
		// The path is imagepath, the tab name, a dot, the file name and ".json"; tab "A" with code
		// "B" gives imagepath followed by A.B.json.
		imageCenterPanel=new CenterPaneView(imagepath+maintabname+"."+imagefilename+postfix, maintabname,imagefilename,imageModel);
		imageCenterPanel.setPreferredSize(dimension);
		// The right pane is 143 wide and 25 shorter than the panel; the layout uses only its
		// preferred width.
		dimension=new Dimension(143,(int) this.getPreferredSize().getHeight()-25);
		mainRightPanel=new MainRightPane(dimension,imageModel);
		setLayout(new MainCenterlayout());
		this.add(mainRightPanel);
		this.add(imageCenterPanel);
	}
	
	class MainCenterlayout implements LayoutManager{//自定义布局：左侧主视图，右侧拓展栏
		public void addLayoutComponent(String name, Component comp) {}
		public void layoutContainer(Container parent) {
			int x=3,y=0;//主视图的起始位置
			// The center view starts at x 3 and runs the full height; an 800-wide panel with a
			// 143-wide right pane gives it width 657.
			int mainWidth = MainCenterPanel.this.getSize().width-MainCenterPanel.this.mainRightPanel.getPreferredSize().width;//主视图的宽度
			int mianHeight=MainCenterPanel.this.getSize().height;
			//主视图
			if (MainCenterPanel.this.imageCenterPanel != null) {
				MainCenterPanel.this.imageCenterPanel.setBounds(x, y, mainWidth, mianHeight);
				
			}
			//右侧拓展栏
			if (MainCenterPanel.this.mainRightPanel != null) {
				// Pins the right pane to the right edge at its preferred width; with the same
				// numbers, x is 657.
				x=MainCenterPanel.this.getSize().width-MainCenterPanel.this.mainRightPanel.getPreferredSize().width;
				y=0;
				MainCenterPanel.this.mainRightPanel.setBounds(x, y, MainCenterPanel.this.mainRightPanel.getPreferredSize().width, MainCenterPanel.this.getSize().height);
			}
		}
		@Override
		public Dimension minimumLayoutSize(Container parent) {
			// Both sizes echo the parent's current size, so the layout never asks for more or less
			// room than it already has.
			return new Dimension(parent.getWidth(), parent.getHeight());
		}
		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(parent.getWidth(), parent.getHeight());
		}
		@Override
		public void removeLayoutComponent(Component comp) {
		}
		
	}
	
	
	public static void main(String[] args){
		try {
			JFrame frame=new JFrame("列表测试");
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			UIFaceManager.installFace();
			MainCenterPanel f=new MainCenterPanel("主控台","采购管理",null,new Dimension(800, 600));
			frame.getContentPane().add(f, "Center");
			frame.setSize(new Dimension(800, 600));
			frame.validate();
			frame.pack();
			frame.setVisible(true);
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
