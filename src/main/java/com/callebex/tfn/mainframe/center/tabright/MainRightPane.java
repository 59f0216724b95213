/*
 * Builds the right-hand side of a module tab from a module descriptor whose LABLECODE decides the
 * content: a report list, a basic-knowledge list, both, or the CSH list, each in a borderless
 * transparent scroll pane with an optional title image above it. init() builds every section but
 * adds only those for the current code, then installs MainCenterlayout. The layout places each
 * section by fixed vertical arithmetic and stores the report section's bottom in imagey. paint()
 * later draws a divider image at imagey and a corner image over the children.
 */
package com.callebex.tfn.mainframe.center.tabright;

import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.tfn.mainframe.center.ImagetabbedPaneModel;
import com.callebex.tfn.mainframe.help.ImageMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MainRightPane extends JPanel {
    private static final long serialVersionUID = 9156357253710684938L;
    /** 报表类型图片 **/
	ListTitleLabel reportTitleImage;
	/** 报表列表面板 **/
	private ReportListPane reportListPane;
	private JScrollPane scrollReportListPane;
	private CSHListPane cshListPane;
	private JScrollPane scrollCshListPane;
	/** 基本知识标题图片 **/
	ListTitleLabel bkTitleImage;
	/** 基本知识列表面板 **/
	private BaseKnowListPane bkListPane;
	private JScrollPane scrollbkListPane;
	
	/** 树菜单模块化功能设置 **/
	private ImagetabbedPaneModel.ImageModel imageModel;
	/**
	 * Divider image, loaded in init only for the ten module codes that show both lists; paint
	 * skips it while it is null.
	 */
	BufferedImage right_fg = null;
	/**
	 * Written by layoutContainer as 5 px below the report section's nominal bottom and read by
	 * paint, so the divider follows the last layout pass.
	 */
	private int imagey;
    /**
     * The preferred size must be set before init(), because init derives every child size from
     * getPreferredSize(); imageModel must be assigned first as well, since init reads its
     * LABLECODE.
     */
    public MainRightPane(Dimension framesize,ImagetabbedPaneModel.ImageModel imageModel) {
        setOpaque(false);
        setPreferredSize(framesize);
        setSize(framesize);
        this.imageModel = imageModel;
        init();
        Hander hander = new Hander();
        addMouseListener(hander);
        addMouseMotionListener(hander);
    }
    
	/**
	 * Listens for both mouse and mouse-motion events on this panel; each handler body is empty.
	 */
	class Hander implements MouseListener, MouseMotionListener {

		
		public void mouseDragged(MouseEvent e) {
		    
			
		}

		
		public void mouseMoved(MouseEvent e) {
			
			
		}

		
		public void mouseClicked(MouseEvent e) {
			
			
		}

		
		public void mouseEntered(MouseEvent e) {
			
			
		}

		
		public void mouseExited(MouseEvent e) {
			
			
		}

		
		public void mousePressed(MouseEvent e) {
			
			
		}

		
		public void mouseReleased(MouseEvent e) {
			
			
		}

	}
	/**
	 * The report title image key starts as the default and is swapped only for CWCL; the
	 * basic-knowledge key is fixed.
	 */
	private void init(){
	    String reportkey = ImageMap.right_report_path;
	    String basekey = ImageMap.right_base_path;
	    if (imageModel.LABLECODE.equals("CWCL")) {
	    	reportkey = ImageMap.right_report_cwcl_path;
		}
	    
	    BufferedImage bufimage = ImageMap.getInstance().getImage(reportkey);
        if (bufimage != null)
        {
        	reportTitleImage = new ListTitleLabel(bufimage);
        }
		// The list pane is 20 px narrower than its scroll pane and both take 60% of the height;
		// for a 300x500 frame size that gives a 280x300 pane inside a 300x300 scroll pane.
		Dimension dimension = new Dimension(getPreferredSize().width-20, getPreferredSize().height*6/10);
        
		this.reportListPane = new ReportListPane(dimension,imageModel);
        
		dimension = new Dimension(getPreferredSize().width,getPreferredSize().height*6/10);
		this.scrollReportListPane = new JScrollPane(this.reportListPane);
		this.scrollReportListPane.setPreferredSize(dimension);
		this.scrollReportListPane.setOpaque(false);
		this.scrollReportListPane.setBorder(null);
		this.scrollReportListPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.scrollReportListPane.getVerticalScrollBar().setUI(new CustomScrollBarUI());
		scrollReportListPane.getViewport().setOpaque(false);
		reportListPane.revalidate(); 
		//基本知识
		bufimage = ImageMap.getInstance().getImage(basekey);
        if (bufimage != null)
        {
        	bkTitleImage = new ListTitleLabel(bufimage);
        }
		// The knowledge section gets the height left after the 60% share minus 70 px: for 300x500
		// that is 500-300-70 = 130, so a 280x130 pane in a 300x130 scroll pane.
		dimension = new Dimension(getPreferredSize().width-20, getPreferredSize().height - getPreferredSize().height*6/10-70);
		this.bkListPane = new BaseKnowListPane(dimension,imageModel);
		dimension = new Dimension(getPreferredSize().width,getPreferredSize().height - getPreferredSize().height*6/10-70);
		this.scrollbkListPane = new JScrollPane(this.bkListPane);
		this.scrollbkListPane.setPreferredSize(dimension);
		this.scrollbkListPane.setOpaque(false);
		this.scrollbkListPane.setBorder(null);
		this.scrollbkListPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.scrollbkListPane.getVerticalScrollBar().setUI(new CustomScrollBarUI());
		scrollbkListPane.getViewport().setOpaque(false);
		scrollbkListPane.revalidate();
		
		// The CSH list pane reuses the full-width knowledge scroll size set just above, while its
		// own scroll pane is then sized to 60% of the height.
		this.cshListPane = new CSHListPane(dimension,imageModel);
		
		dimension = new Dimension(getPreferredSize().width,getPreferredSize().height*6/10);
		this.scrollCshListPane = new JScrollPane(this.cshListPane);
		this.scrollCshListPane.setPreferredSize(dimension);
		this.scrollCshListPane.setOpaque(false);
		this.scrollCshListPane.setBorder(null);
		this.scrollCshListPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.scrollCshListPane.getVerticalScrollBar().setUI(new CustomScrollBarUI());
		scrollCshListPane.getViewport().setOpaque(false);
		cshListPane.revalidate();
		
		// The layout is installed before any child is added; a LABLECODE that matches none of the
		// branches below leaves the panel with no children.
		setLayout(new MainCenterlayout());
		if(imageModel.LABLECODE.equals("CWCL")||imageModel.LABLECODE.equals("GDZC")||imageModel.LABLECODE.equals("CNGL")
				||imageModel.LABLECODE.equals("CGGL")||imageModel.LABLECODE.equals("XSGL")||imageModel.LABLECODE.equals("YSYF")
				||imageModel.LABLECODE.equals("CKGL")||imageModel.LABLECODE.equals("CHHS")||imageModel.LABLECODE.equals("BBFX")
						||imageModel.LABLECODE.equals("SCGL")){
			// A title label exists only if its image loaded, so each title is added conditionally
			// while the scroll panes are always added.
			if (reportTitleImage != null) add(reportTitleImage);
			add(scrollReportListPane);
			if (bkTitleImage != null) add(bkTitleImage);
			add(scrollbkListPane);
			right_fg = ImageMap.getInstance().getImage(ImageMap.right_fg_path);
		}else if(imageModel.LABLECODE.equals("CWBB")||imageModel.LABLECODE.equals("GLBB")){
			if (reportTitleImage != null) add(reportTitleImage);
			add(scrollReportListPane);
		}else if(imageModel.LABLECODE.equals("JCSZ")){
			if (bkTitleImage != null) add(bkTitleImage);
			add(scrollbkListPane);
		}else if(imageModel.LABLECODE.equals("CSH")){
			if (bkTitleImage != null) add(bkTitleImage);
			add(scrollCshListPane);
		}
	}
	
	
	/**
	 * Positions the sections top to bottom in a fixed order using the fields directly, not the
	 * container's child list, so components that init did not add still get bounds.
	 */
	class MainCenterlayout implements LayoutManager {

		
		public void addLayoutComponent(String name, Component comp) {
			

		}

		
		public void layoutContainer(Container parent) {
		    int x = 0;
			int y = 0;
			int centerHeight = parent.getSize().height;
			int ix=0;
			int iy=0;
			if (reportTitleImage != null) {
			    // ix centres the report title with a 2 px shift left; the knowledge title reuses
			    // the same ix, which stays 0 when there is no report title.
			    ix = (parent.getSize().width - reportTitleImage.getPreferredSize().width) / 2-2;
				y += 15;
				reportTitleImage.setBounds(ix, y, parent.getSize().width, 
						reportTitleImage.getPreferredSize().height);
				y += reportTitleImage.getPreferredSize().height+8;
				iy=y;
			}
			if (scrollReportListPane != null) {
				// The report section ends at half the height. For height 500 and a 30 px title, y
				// = 15+30+8 = 53, so rheight = 250-53 = 197; CWBB and GLBB show only reports and
				// take the full 500-53 = 447.
				int rheight = centerHeight*5/10-iy;
				if (imageModel.LABLECODE.equals("CWBB")||imageModel.LABLECODE.equals("GLBB")){
					rheight = centerHeight-iy;
				}
				scrollReportListPane.setBounds(x, y, scrollReportListPane.getPreferredSize().width,
						rheight);
				// y advances by the half-height share even when rheight was widened, so imagey
				// becomes 250+5 = 255 in the example above.
				y += centerHeight*5/10-iy;
				imagey = y+5;
			}
			y +=10;
			if (bkTitleImage != null) {
				// JCSZ and CSH show no report section, so their title restarts at the top;
				// otherwise it sits 10+25 px below the report share, at 285 in the example.
				if(imageModel.LABLECODE.equals("JCSZ")||imageModel.LABLECODE.equals("CSH")){
					y = 15;
				}else{
				
					y += 25;
				}
				bkTitleImage.setBounds(ix, y, parent.getSize().width, 
						bkTitleImage.getPreferredSize().height);
				y += bkTitleImage.getPreferredSize().height+8;
			}
			if (scrollbkListPane != null) {
				// The knowledge list gets half the height less the report title offset and 20 px,
				// which is 250-53-20 = 177 in the example; JCSZ and CSH take the full height less
				// iy.
				int rbheiht = centerHeight*5/10-iy-20;
				if (imageModel.LABLECODE.equals("JCSZ")||imageModel.LABLECODE.equals("CSH")){
					rbheiht = centerHeight-iy;
				}
				// For CSH the CSH scroll pane fills the knowledge slot, taking its width from the
				// knowledge scroll pane.
				if (scrollCshListPane != null && imageModel.LABLECODE.equals("CSH")) {
					scrollCshListPane.setBounds(x, y, scrollbkListPane.getPreferredSize().width,
							rbheiht);
				}else{
					scrollbkListPane.setBounds(x, y, scrollbkListPane.getPreferredSize().width,
							rbheiht);
				}
				
			}
		}

		
		public Dimension minimumLayoutSize(Container parent) {
			
			// Minimum and preferred sizes both echo the container's current size, so this panel's
			// size comes only from the constructor's setSize and setPreferredSize.
			return new Dimension(parent.getWidth(), parent.getHeight());
		}

		
		public Dimension preferredLayoutSize(Container parent) {
			
			return new Dimension(parent.getWidth(), parent.getHeight());
		}

		
		public void removeLayoutComponent(Component comp) {
			
		}

	}
	
	/**
	 * super.paint draws the children first, so the divider and the corner image are drawn on top
	 * of the lists.
	 */
	public void paint(Graphics g){
	 	
		super.paint(g);
		// right_fg  控制分割线图片显示
		if(right_fg != null){
			// The divider spans the full width at its natural height, 4 px below imagey.
			g.drawImage(right_fg,0,imagey+4,getSize().width,right_fg.getHeight(),this);
			
		}
		BufferedImage baseimage = imageModel.BASEKNOWIMAGE;
		if(baseimage != null){
			int x = getSize().width - baseimage.getWidth()-5;
			// The corner image sits 5 px from the right edge and 18 px from the bottom at its
			// natural size.
			int y =getSize().height - baseimage.getHeight()-18;
			g.drawImage(baseimage, x, y, baseimage.getWidth(), baseimage.getHeight(), this);
		}
	}
	
	
	/**
	 * Opens the panel at 300x300 in a frame after installing the UI face; pack() after setSize
	 * lets the preferred sizes decide the final frame size.
	 */
	public static void main(String[] args) {

		try {
			JFrame frame = new JFrame("列表测试");
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			
			UIFaceManager.installFace();
			MainRightPane f = new MainRightPane(new Dimension(300, 300),null);
			frame.getContentPane().add(f, BorderLayout.CENTER);
			frame.setSize(new Dimension(300, 400));
			frame.validate();
			frame.pack();
			frame.setVisible(true);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

}
