/*
 * Loads a diagram of widgets from a JSON configuration, shows each widget as an ImagePane, and
 * lays them out at positions computed from that configuration. readformconfig picks the JSON path
 * from the operator's permissions, loads the model, drops widgets the operator may not see, and
 * fills compmap with the live widgets and copycompmap with their load-time coordinates.
 * addWidgetList then builds one named ImagePane per widget. On every layout pass,
 * calculateWidgetList restores the load-time coordinates, passes them with the panel size to
 * CenterPaneWidgetModel, and recomputes connector end points from the widgets they reference.
 * Clicking an image widget opens a tab, clicking a lower-level guide widget reloads the pane from
 * another JSON file, and a double-click on the empty pane opens a design dialog in debug mode.
 */
package com.callebex.tfn.mainframe.center.tabcenter;

import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.center.CheckOperatorProd;
import com.callebex.tfn.mainframe.center.ImagetabbedPaneModel;
import com.callebex.tfn.mainframe.center.MainCenterPanel;
import com.callebex.tfn.mainframe.help.ImageMap;
import com.callebex.tfn.mainframe.maintabberbar.MainTabbedbar;
import com.callebex.tpexp.tpclient.freepage.SetcursorHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class CenterPaneView extends JPanel{

	private static final long serialVersionUID = 4320039606276826334L;
	/**
	 * Set to the ImagePane last clicked in onImageFoucus; deleteAllComponent reads its name, so it
	 * must be set before that runs on a pane with children.
	 */
	protected Component selectComponent = null;
	/**
	 * Installed in the constructor; children are positioned absolutely by this manager, not by
	 * their insertion order.
	 */
	protected CenterPanllayout dplayout = null;
	/**
	 * Model loaded by readformconfig; its guidecode marks the top guide widget and its widgetlist
	 * is the source of compmap. clean sets it to null.
	 */
	protected CenterPaneWidgetModel mainPaneWidgetModel = null;


	/**
	 * Live widget infos keyed by nodeCode; their coordinates are overwritten on every layout pass.
	 */
	public HashMap<String,CenterPaneWidgetInfo> compmap = new HashMap<String,CenterPaneWidgetInfo>();
	/**
	 * Holds only x, y, endx and endy as loaded, so each layout pass starts from the unscaled
	 * values rather than from the result of the previous pass.
	 */
	public HashMap<String,CenterPaneWidgetInfo> copycompmap = new HashMap<String,CenterPaneWidgetInfo>();
	MouseHander paneMousehandler = new MouseHander();

	/**
	 * Path of the JSON now shown; a guide click replaces it and the design dialog receives it.
	 */
	protected String nodepath;
	protected String maintabname;
	protected String tabnodename;
	/**
	 * Widget components in creation order; the layout walks this list and finds each widget's info
	 * through the component name.
	 */
	protected List<ImagePane> compList = new ArrayList<ImagePane>();
	
	
	/**
	 * Handed to MainTabbedbar.addTabPanle when an image widget is clicked.
	 */
	protected ImagetabbedPaneModel.ImageModel imagemodel = null;
	
	/**
	 * Order matters: the layout is set before children are added, and readformconfig must fill
	 * compmap and mainPaneWidgetModel before addWidgetList reads them, since guide handling reads
	 * guidecode.
	 */
	public CenterPaneView(String path,String maintabname,String tabnodename,ImagetabbedPaneModel.ImageModel imagemodel) {
		this.setOpaque(false);	
		this.nodepath =path;
		this.maintabname = maintabname;
		this.tabnodename = tabnodename;
		this.imagemodel = imagemodel;
		dplayout = new CenterPanllayout();
		this.setLayout(dplayout);
		readformconfig(path);
		addWidgetList(compmap);
		this.addMouseMotionListener(paneMousehandler);
		this.addMouseListener(paneMousehandler);
	}

	 /**
	  * Works in two loops because connector end points are taken from the widgets they reference,
	  * so every widget must first be restored and passed on for the current size before any
	  * connector is computed. An exception anywhere is printed and stops the rest of the pass.
	  */
	 public void calculateWidgetList(HashMap<String,CenterPaneWidgetInfo> compmap,int parentwidth,int parentheight){
		 try{    		
			 	Iterator it = compmap.entrySet().iterator();
			 	while (it.hasNext()) 
			    {
			      Map.Entry entry = (Map.Entry) it.next();
			      CenterPaneWidgetInfo widgetinfo = (CenterPaneWidgetInfo) entry.getValue();	     
			      // Each compmap entry has a partner here, because readformconfig puts both under
			      // the same nodeCode.
			      CenterPaneWidgetInfo coypwidgetinfo = copycompmap.get(widgetinfo.nodeCode);
			      widgetinfo.x = coypwidgetinfo.x;
			      widgetinfo.y = coypwidgetinfo.y;
			      widgetinfo.endx = coypwidgetinfo.endx;
			      widgetinfo.endy = coypwidgetinfo.endy;
			      // The restored coordinates go with the layout size to
			      // CenterPaneWidgetModel.calculateReverseXDWZ, which works on this info object.
			      CenterPaneWidgetModel.calculateReverseXDWZ(widgetinfo,parentwidth,parentheight);
			      // Replacing the value under an existing key is not a structural change, so the
			      // open iterator stays valid.
			      compmap.put(widgetinfo.nodeCode, widgetinfo);
			    }
			    
			    it = compmap.entrySet().iterator();
			    while (it.hasNext()) 
			    {
			      Map.Entry entry = (Map.Entry) it.next();
			      CenterPaneWidgetInfo widgetinfo = (CenterPaneWidgetInfo) entry.getValue();
			      // A guide with a begRefCode is drawn as a connector between two widgets; a guide
			      // without one is a top-level image and keeps its first-loop position.
			      if(CenterPaneWidgetInfo.TYPE_GUIDE.equals(widgetinfo.type))
			    	{
			    		//计算 线头尾坐标
			    		if(widgetinfo.begRefCode != null &&  widgetinfo.begRefCode.length() > 0)
			    		{
			    			// If either end was filtered out by permissions in readformconfig, the
			    			// connector keeps its first-loop coordinates.
			    			CenterPaneWidgetInfo begRefinfo = compmap.get(widgetinfo.begRefCode);
				    		CenterPaneWidgetInfo endRefinfo = compmap.get(widgetinfo.endRefCode);
				    		if(begRefinfo == null || endRefinfo == null)
				    		 continue;
				    		
				    		// Runs from the right edge of the begin widget to the left edge of the
				    		// end widget, centred on the begin widget: begin at (100,50) with an
				    		// 80x40 back image and a guide image 10 high gives x=180,
				    		// y=50+20-5=65, endy=65.
				    		widgetinfo.x = begRefinfo.x + begRefinfo.getBackImage().getWidth();
				    		widgetinfo.y = begRefinfo.y  + begRefinfo.getBackImage().getHeight()/2 - widgetinfo.getUnSelectImage().getHeight()/2;
				    		widgetinfo.endx = endRefinfo.x;
				    		widgetinfo.endy = widgetinfo.y;	
			    		}
			    		
			    	}
			    	else if(CenterPaneWidgetInfo.TYPE_RELATION.equals(widgetinfo.type))
			    	{
			    		//计算 线头尾坐标
			    		CenterPaneWidgetInfo begRefinfo = compmap.get(widgetinfo.begRefCode);
			    		// These lookups are not checked for null; a missing reference throws, and
			    		// the outer catch ends the whole loop.
			    		CenterPaneWidgetInfo endRefinfo = compmap.get(widgetinfo.endRefCode);
			    		// Length in pixels of the stub a top_point or bottom_point line gets when
			    		// it has no begin widget.
			    		int pointlen = 15;    
			    		
			    		if(widgetinfo.nodeCode.startsWith("left_include"))
			    		{
			    			//计算出开始节点 x坐标
			    			widgetinfo.x = begRefinfo.x - 18 + 4;
			    			widgetinfo.y = begRefinfo.y + begRefinfo.getUnSelectImage().getHeight()/2;
			    			widgetinfo.endx = begRefinfo.x - 18 + 4;
			    			widgetinfo.endy = endRefinfo.y + endRefinfo.getUnSelectImage().getHeight()/2;
			    		}	
			    		else if(widgetinfo.nodeCode.startsWith("right_include"))
			    		{
			    			widgetinfo.x = begRefinfo.x + begRefinfo.getUnSelectImage().getWidth() - 18;
			    			widgetinfo.y = begRefinfo.y + begRefinfo.getUnSelectImage().getHeight()/2;
			    			widgetinfo.endx = begRefinfo.x + begRefinfo.getUnSelectImage().getWidth() - 18;
			    			widgetinfo.endy = endRefinfo.y + endRefinfo.getUnSelectImage().getHeight()/2;
			    		}
			    		else if(widgetinfo.nodeCode.startsWith("top_include"))
			    		{
			    			widgetinfo.x = begRefinfo.x + begRefinfo.getUnSelectImage().getWidth()/2;
			    			widgetinfo.y = begRefinfo.y - 18;
			    			widgetinfo.endx = endRefinfo.x + endRefinfo.getUnSelectImage().getWidth()/2;
			    			widgetinfo.endy = begRefinfo.y - 18;
			    		}
			    		else if(widgetinfo.nodeCode.startsWith("bottom_include"))
			    		{
			    			// Horizontal line along the begin widget's bottom edge, from the
			    			// begin's centre to the end's centre.
			    			widgetinfo.x = begRefinfo.x + begRefinfo.getUnSelectImage().getWidth()/2;
			    			widgetinfo.y = begRefinfo.y + begRefinfo.getUnSelectImage().getHeight();
			    			widgetinfo.endx = endRefinfo.x + endRefinfo.getUnSelectImage().getWidth()/2;
			    			widgetinfo.endy = begRefinfo.y + begRefinfo.getUnSelectImage().getHeight();
			    		}
			    		else if(widgetinfo.nodeCode.startsWith("right_down_corner"))
			    		{
			    			// Corner line from the begin widget's right edge at the end widget's
			    			// bottom, to the end widget's centre x at the begin widget's middle
			    			// height.
			    			widgetinfo.x = begRefinfo.x + begRefinfo.getUnSelectImage().getWidth();
			    			widgetinfo.y = endRefinfo.y + endRefinfo.getUnSelectImage().getHeight();
			    			widgetinfo.endx = endRefinfo.x + endRefinfo.getUnSelectImage().getWidth()/2;
			    			widgetinfo.endy = begRefinfo.y + begRefinfo.getUnSelectImage().getHeight()/2;
			    		}
			    		else if(widgetinfo.nodeCode.startsWith("left_down_corner"))
			    		{
			    			// Corner line from the begin widget's bottom centre to the end
			    			// widget's left edge at its middle height.
			    			widgetinfo.x = begRefinfo.x + begRefinfo.getUnSelectImage().getWidth()/2;
			    			widgetinfo.y = begRefinfo.y + begRefinfo.getUnSelectImage().getHeight();
			    			widgetinfo.endx = endRefinfo.x;
			    			widgetinfo.endy = endRefinfo.y + endRefinfo.getUnSelectImage().getHeight()/2;
			    		}
			    		else if(widgetinfo.nodeCode.startsWith("complex_right_top"))
			    		{
			    			// Line from the begin widget's right edge, at its middle, to 40 px
			    			// past the end widget's right edge, at its middle.
			    			widgetinfo.x = begRefinfo.x + begRefinfo.getUnSelectImage().getWidth();
			    			widgetinfo.y = begRefinfo.y + begRefinfo.getUnSelectImage().getHeight()/2;
			    			widgetinfo.endx = endRefinfo.x + endRefinfo.getUnSelectImage().getWidth() + 40;
			    			widgetinfo.endy = endRefinfo.y + endRefinfo.getUnSelectImage().getHeight()/2;
			    		}
			    		else if(widgetinfo.nodeCode.startsWith("line_horizontal"))
			    		{
			    			// Whichever widget lies further left supplies the start at its right
			    			// edge, so x stays below endx in either order: begin x=300, end x=100
			    			// with width 60 gives x=160, endx=300.
			    			if(begRefinfo.x < endRefinfo.x)
			    			{
			    				widgetinfo.x = begRefinfo.x + begRefinfo.getUnSelectImage().getWidth();
				    			widgetinfo.y = begRefinfo.y + begRefinfo.getUnSelectImage().getHeight()/2;
				    			widgetinfo.endx = endRefinfo.x;
				    			widgetinfo.endy = endRefinfo.y + endRefinfo.getUnSelectImage().getHeight()/2;
			    			}
			    			else
			    			{
			    				widgetinfo.x = endRefinfo.x + endRefinfo.getUnSelectImage().getWidth();
				    			widgetinfo.y = begRefinfo.y + begRefinfo.getUnSelectImage().getHeight()/2;
				    			widgetinfo.endx = begRefinfo.x;
				    			widgetinfo.endy = begRefinfo.y + begRefinfo.getUnSelectImage().getHeight()/2;        			
			    			}
			    		}
			    		else if(widgetinfo.nodeCode.startsWith("top_point") || widgetinfo.nodeCode.startsWith("bottom_point"))
			    		{  			   		    		
				    		// endRefCode lists several widgets joined by '&'; the first and last
				    		// set the span, and a single code makes both the same widget.
				    		String[] endRefAarry = widgetinfo.endRefCode.split("&");
				    		CenterPaneWidgetInfo endFirstRefinfo = compmap.get(endRefAarry[0]);
				    		CenterPaneWidgetInfo endLastRefinfo = compmap.get(endRefAarry[endRefAarry.length-1]);
				    		if(endFirstRefinfo == null || endLastRefinfo == null)
				    		 continue;
				    		
				    		if(widgetinfo.nodeCode.startsWith("top_point"))
				    		{
				    			// The vertical start sits under the begin widget when there is
				    			// one, otherwise 15 px above the first target.
				    			if(begRefinfo != null)
				    			{
				    				widgetinfo.y = begRefinfo.y + begRefinfo.getUnSelectImage().getHeight();	
				    			}
				    			else
				    			{
				    				widgetinfo.y = endFirstRefinfo.y - pointlen;
				    			}
				    			widgetinfo.x = endFirstRefinfo.x + endFirstRefinfo.getUnSelectImage().getWidth()/2;
					    		widgetinfo.endx = endLastRefinfo.x + endLastRefinfo.getUnSelectImage().getWidth()/2  ;
					    		widgetinfo.endy = endLastRefinfo.y; 		    					    			
				    		}
				    		else if(widgetinfo.nodeCode.startsWith("bottom_point"))
				    		{
				    			// The line ends at the begin widget's top when there is one,
				    			// otherwise 15 px below the last target's top.
				    			if(begRefinfo != null)
				    				widgetinfo.endy = begRefinfo.y;
				    			else
				    				widgetinfo.endy = endLastRefinfo.y + pointlen;
				    			widgetinfo.x = endFirstRefinfo.x + endFirstRefinfo.getUnSelectImage().getWidth()/2;
					    		widgetinfo.y = endFirstRefinfo.y + endFirstRefinfo.getUnSelectImage().getHeight();
					    		widgetinfo.endx = endLastRefinfo.x + endLastRefinfo.getUnSelectImage().getWidth()/2  ;		    					    			
				    		}
			    		}
			    		
			    	}
			    	compmap.put(widgetinfo.nodeCode, widgetinfo);
			    }
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
			 }
		}
	 
	    /**
	     * Shared by all widget components; click and hover listeners are attached only for some
	     * widget types below.
	     */
	    ImageMouseHander mousehandler = new ImageMouseHander();
	    /**
	     * Builds one ImagePane per entry and adds it to this panel. An exception for one widget is
	     * printed and skips only that widget; a type matching no branch leaves comp null, so
	     * setName throws and that widget is skipped.
	     */
	    public void addWidgetList(HashMap<String,CenterPaneWidgetInfo> compmap)
	    {
	    	Iterator it = compmap.entrySet().iterator();
		    while (it.hasNext()) 
		    {
		      Map.Entry entry = (Map.Entry) it.next();
		      CenterPaneWidgetInfo widgetinfo = (CenterPaneWidgetInfo) entry.getValue();
		      
		      try{
		    	  ImagePane comp = null;
		    	  // All three image types follow the mouse motion, but only TYPE_IMAGE gets click
		    	  // and hover handling and a background image; fixed and title images only
		    	  // display.
		    	  if(CenterPaneWidgetInfo.TYPE_IMAGE.equals(widgetinfo.type) 
		    			  || CenterPaneWidgetInfo.TYPE_FIXIMAGE.equals(widgetinfo.type) || CenterPaneWidgetInfo.TYPE_TITLEIMAGE.equals(widgetinfo.type))
		    	  {
		    		  BufferedImage image = widgetinfo.getUnSelectImage();
			    	  comp = new ImagePane(image,widgetinfo.type);
			    	  comp.addMouseMotionListener(mousehandler);
			    	  if(CenterPaneWidgetInfo.TYPE_IMAGE.equals(widgetinfo.type))
			    	  {
			    		  comp.addMouseListener(mousehandler);
			    		  
			    		  comp.setBgImage(ImageMap.getInstance().getImage(ImageMap.center_bgimage_unselect_path));
			    	  }
			    	  
		    	  }
		    	  else if(CenterPaneWidgetInfo.TYPE_GUIDE.equals(widgetinfo.type))
		    	  {
		    		  //点击图片 跳转到页面
		    		  BufferedImage image = widgetinfo.getUnSelectImage();
		    		  // Connector guides get no click listener; top-level guides do, plus their
		    		  // back image, and the one equal to guidecode also gets the guide background.
		    		  if(widgetinfo.begRefCode != null && widgetinfo.begRefCode.length() > 0)
		    			  comp = new ImagePane(image,widgetinfo);
		    		  else
		    		  {
		    			  //引导顶层 图片
		    			  comp = new ImagePane(image,widgetinfo);
		    			  comp.addMouseListener(mousehandler);
		    			  comp.setBackImage(widgetinfo.getBackImage());
		    			  if(widgetinfo.nodeCode.equals((mainPaneWidgetModel.guidecode)))
				    	  {
				    		  comp.setBgImage(ImageMap.getInstance().getImage(ImageMap.center_bgimage_guide_path));
				    	  }
		    		  }
			    	  comp.addMouseMotionListener(mousehandler);
			    	  widgetinfo.setUnSelectImagePane(comp);
		    	  }
		    	  else if(CenterPaneWidgetInfo.TYPE_IMAGELINE.equals(widgetinfo.type))
		    	  {
		    		  BufferedImage image = widgetinfo.getUnSelectImage();
			    	  comp = new ImagePane(image,widgetinfo);
			    	  comp.addMouseMotionListener(mousehandler);
			    	  comp.addMouseListener(mousehandler);
		    	  }
		    	  else if(CenterPaneWidgetInfo.TYPE_RELATION.equals(widgetinfo.type))
		    	  {
		    		  // For top_point and bottom_point, array holds each target's x offset from
		    		  // the first target: targets at x=100, 180 and 260 give [0, 80, 160]. Other
		    		  // relations pass null.
		    		  int[] array =null;
		    		  if(widgetinfo.nodeCode.startsWith("top_point") || widgetinfo.nodeCode.startsWith("bottom_point"))
		    		  {
		    			  String[] endRefAarry = widgetinfo.endRefCode.split("&");
		    			  CenterPaneWidgetInfo endFirstRefinfo = compmap.get(endRefAarry[0]);
		    			  array = new int[endRefAarry.length];
		    			  array[0] = 0;
		    			  for(int i=1;i<endRefAarry.length;i++)
		    			  {
		    				  CenterPaneWidgetInfo nextRefinfo = compmap.get(endRefAarry[i]);
		    				  array[i] = nextRefinfo.x - endFirstRefinfo.x;
		    			  }
		    		  }
			    	  comp = new ImagePane(widgetinfo,array);
			    	  comp.addMouseMotionListener(mousehandler);
		    	  }
		    	  	      	 
		    	  // The nodeCode name is the key that links the component to its info in compmap
		    	  // and copycompmap.
		    	  comp.setName(widgetinfo.nodeCode);
		    	  compList.add(comp);
		    	  this.add(comp);
		      }
		      catch(Exception e)
		      {
		    	  e.printStackTrace();
		      }
		    }
	    }
		
		/**
		 * Absolute layout: each child is placed at its widget's computed x and y with its
		 * preferred size, and add or remove notifications are ignored.
		 */
		class CenterPanllayout implements LayoutManager{
			@Override
			public void addLayoutComponent(String name, Component comp) {
				
			}

			@Override
			public void layoutContainer(Container parent) {
				// Each side is at least 640: a 500x900 panel is laid out as 640x900.
				int height = CenterPaneView.this.getSize().height < 640 ? 640 : CenterPaneView.this.getSize().height ;
				int width = CenterPaneView.this.getSize().width < 640 ? 640 : CenterPaneView.this.getSize().width ;
				calculateWidgetList(compmap,width,height);
				
				for(ImagePane comp:compList)
				{
					CenterPaneWidgetInfo widgetinfo = compmap.get(comp.getName());
					BufferedImage image = widgetinfo.getUnSelectImage();
					if(CenterPaneWidgetInfo.TYPE_GUIDE.equals(widgetinfo.type))
					{
						// Connector guides are resized from their computed end points; top-level
						// guides keep the size their component already has.
						if(widgetinfo.begRefCode != null && widgetinfo.begRefCode.length() > 0)
							comp.setPreferredSize(ImagePane.getImagePaneSize(image,widgetinfo,widgetinfo.type));
					}
					else if(CenterPaneWidgetInfo.TYPE_RELATION.equals(widgetinfo.type))
					{
						// The offsets are computed again here because calculateWidgetList has just
						// changed the targets' x values.
						int[] array =null;
			    		  if(widgetinfo.nodeCode.startsWith("top_point") || widgetinfo.nodeCode.startsWith("bottom_point"))
			    		  {
			    			  String[] endRefAarry = widgetinfo.endRefCode.split("&");
			    			  CenterPaneWidgetInfo endFirstRefinfo = compmap.get(endRefAarry[0]);
			    			  array = new int[endRefAarry.length];
			    			  array[0] = 0;
			    			  for(int i=1;i<endRefAarry.length;i++)
			    			  {
			    				  CenterPaneWidgetInfo nextRefinfo = compmap.get(endRefAarry[i]);
			    				  array[i] = nextRefinfo.x - endFirstRefinfo.x;
			    			  }
			    		  }
						
						comp.setPreferredSize(ImagePane.getImagePaneSize(image,widgetinfo,widgetinfo.type));
						comp.setPointarray(array);
					}	
					comp.setBounds(widgetinfo.x,widgetinfo.y,comp.getPreferredSize().width,comp.getPreferredSize().height);
				}	
				
				// Marks the panel invalid and repaints it after all children are placed.
				CenterPaneView.this.invalidate();
				CenterPaneView.this.repaint();
			}

			@Override
			public Dimension minimumLayoutSize(Container parent) {
				// Minimum and preferred size both equal the current size, so the panel takes
				// whatever size its parent gives it.
				return new Dimension(parent.getWidth(),parent.getHeight());
			}

			@Override
			public Dimension preferredLayoutSize(Container parent) {
				return new Dimension(parent.getWidth(),parent.getHeight());
			}

			@Override
			public void removeLayoutComponent(Component comp) {
				
			}
			
		}
		
		/**
		 * Routes widget mouse events to the on* methods below; the drag and move hooks are empty.
		 */
		class ImageMouseHander extends MouseAdapter{
			@Override
			public void mouseDragged(MouseEvent e) {
				onImageDrag(e);
			}
			@Override
			public void mouseMoved(MouseEvent e) {
				onImageMoved(e);
			}
			@Override
			public void mouseClicked(MouseEvent e) {
				// The wait cursor covers the click because it may open a tab or reload the whole
				// pane before returning.
				setWaitcursor();
				onImageFoucus(e);
				setDefaultcursor();
			}
			@Override
			public void mouseEntered(MouseEvent e) {
				onMouseEntered(e);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				onMouseExited(e);
			}


		}
		
		/**
		 * Bound to this panel, so cursor changes apply over the whole diagram.
		 */
		SetcursorHelper cursorhelper = new SetcursorHelper(this);
		public void setWaitcursor() {
			cursorhelper.setWaitcursor();	
		};
		public void setDefaultcursor() {
			cursorhelper.setDefaultcursor();	
		};

		/**
		 * Only TYPE_IMAGE widgets react; the scan matches the child whose name equals the
		 * source's, which is the source itself, and gives it the selected background.
		 */
		void onMouseEntered(MouseEvent e)
		{
			ImagePane image = (ImagePane) e.getComponent();
			String type = image.getType();
			if(CenterPaneWidgetInfo.TYPE_IMAGE.equals(type))
		 	{
		 		Component[] list = this.getComponents();
		 		for(Component comp:list)
				{
		 			CenterPaneWidgetInfo imageinfo = compmap.get(comp.getName());
		 			if(imageinfo != null)
		 			{
		 				if(CenterPaneWidgetInfo.TYPE_IMAGE.equals(imageinfo.type))
				 		{
				 			if(image.getName().equals(comp.getName()))
				 			{
				 				image.setBgImage(ImageMap.getInstance().getImage(ImageMap.center_bgimage_select_path));  
				 				image.invalidate();
								image.validate();
								image.repaint();
				 			}
				 		}
		 			}
				}
		 	}
		}

		/**
		 * Mirror of onMouseEntered: restores the unselected background when the pointer leaves an
		 * image widget.
		 */
		void onMouseExited(MouseEvent e)
		{
			ImagePane image = (ImagePane) e.getComponent();
			String type = image.getType();
			if(CenterPaneWidgetInfo.TYPE_IMAGE.equals(type))
		 	{
		 		Component[] list = this.getComponents();
		 		for(Component comp:list)
				{
		 			CenterPaneWidgetInfo imageinfo = compmap.get(comp.getName());
		 			if(imageinfo != null)
		 			{
		 				if(CenterPaneWidgetInfo.TYPE_IMAGE.equals(imageinfo.type) )
				 		{
				 			if(image.getName().equals(comp.getName()))
				 			{
				 				image.setBgImage(ImageMap.getInstance().getImage(ImageMap.center_bgimage_unselect_path));
				 				image.invalidate();
								image.validate();
								image.repaint();
				 			}
				 		}
		 			}	
				}
		 	}
		}
		
		
		/**
		 * Records the clicked component, then either opens a tab for an image widget or, for a
		 * guide other than the top one, reloads the pane from that guide's JSON.
		 */
		void onImageFoucus(MouseEvent e)
		{
			ImagePane image = (ImagePane) e.getComponent();
			String type = image.getType();
			selectComponent = image;
			if(CenterPaneWidgetInfo.TYPE_IMAGE.equals(type))
		 	{
		 		Component[] list = this.getComponents();
		 		for(Component comp:list)
				{
		 			CenterPaneWidgetInfo imageinfo = compmap.get(comp.getName());
		 			if(imageinfo != null)
		 			{
		 				if(CenterPaneWidgetInfo.TYPE_IMAGE.equals(imageinfo.type) )
				 		{
				 			if(image.getName().equals(comp.getName()))
				 			{
				 				MainTabbedbar.addTabPanle(tabnodename, imageinfo,imagemodel);
				 			}
				 		}
		 			}	
				}
		 	}
		 	else if(CenterPaneWidgetInfo.TYPE_GUIDE.equals(type))
		 	{
		 		//点击图片 跳转到页面
		 		if(tabnodename == null || tabnodename.length() < 1)
		 			return;
		 		
		 		// Reached only with a non-empty tabnodename, which is part of the file name built
		 		// below.
		 		CenterPaneWidgetInfo imageinfo = compmap.get(image.getName());
		 		if(imageinfo != null)
		 		{
			 		if(CenterPaneWidgetInfo.TYPE_GUIDE.equals(imageinfo.type) 
			 				&& !imageinfo.nodeCode.equals((mainPaneWidgetModel.guidecode)))
			 		{		
			 			// Example: main tab "A", tab node "B" and node code "C" give imagepath +
			 			// "A.B.C.json".
			 			nodepath = MainCenterPanel.imagepath+maintabname+"."+tabnodename+"."+imageinfo.nodeCode+".json";
			 			// clean runs first so that compmap holds only the new configuration's
			 			// widgets when addWidgetList reads it.
			 			clean();
			 			readformconfig(nodepath);
			 			addWidgetList(compmap);
			 		}
		 		}
		 	}

			// Validating the panel runs the layout, which positions any newly added children.
			this.invalidate();
			this.validate();
			this.repaint();
			
		}
		
		void onImageDrag(MouseEvent e)
		{
		}
		
		void onImageMoved(MouseEvent e)
		{
		}
		
		
		/**
		 * Handles mouse events on the panel background, not on the widget components.
		 */
		class MouseHander extends MouseAdapter{

			@Override
			public void mousePressed(MouseEvent e) {
				onPaneDesignPressed(e);
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				onPaneDesignReleased(e);
			}
			@Override
			public void mouseClicked(MouseEvent e) {
				onPaneClick(e);
			}
			
		}
		
		/**
		 * Empty hooks that subclasses may override.
		 */
		protected void onPaneDesignPressed(MouseEvent e) {}
		protected void onPaneDesignReleased(MouseEvent e) {
			
		}
		protected void onPaneClick(MouseEvent e) {
			// A double-click opens the design dialog only when DefaultNPParam.debug equals 1; the
			// dialog gets the current nodepath and panel size.
			if(e.getClickCount()==2)
		    {
				if(!(DefaultNPParam.debug == 1)) return;
				CenterPaneDesignDlg dlg = new CenterPaneDesignDlg(null,nodepath,this.getSize());
				dlg.pack();
				dlg.setVisible(true);
				if (!dlg.isOk()) {
					return;
				}
		    } 
		}
		
		/**
		 * deleteAllComponent must run before the model and maps are dropped, since it reads
		 * mainPaneWidgetModel and compmap; afterwards the maps and list are new empty objects.
		 */
		public void clean()
		{
			deleteAllComponent();
			mainPaneWidgetModel = null;
			compmap = new HashMap<String,CenterPaneWidgetInfo>();
			copycompmap = new HashMap<String,CenterPaneWidgetInfo>();
			compList = new ArrayList<ImagePane>();
			
		}
		
		/**
		 * Removes every child; each pass also removes the info named by selectComponent, not by
		 * the removed child, from the model's widgetlist and compmap.
		 */
		void deleteAllComponent()
		{
			Component[] list = this.getComponents();
	 		for(Component comp:list)
	 		{	
	 			remove(comp);
	 		    dplayout.removeLayoutComponent(comp);
	 		    mainPaneWidgetModel.widgetlist.remove(compmap.get(selectComponent.getName()));
	 		    compmap.remove(selectComponent.getName());
	 		}
		}

		/**
		 * Remaps the path by permissions, loads the model, skips widgets the operator may not see,
		 * and fills compmap and copycompmap; an exception is printed and leaves the maps as filled
		 * so far.
		 */
		public void readformconfig(String path)
		{
			try
			{
					// First case: the operator holds none of these five permissions, so the base
					// JSON names are swapped for the variants ending in 3 or 1.
					if(!CheckOperatorProd.ifhasauth("财务处理") && !CheckOperatorProd.ifhasauth("财务报表") 
							&& !CheckOperatorProd.ifhasauth("报表分析") && !CheckOperatorProd.ifhasauth("固定资产") 
							&& !CheckOperatorProd.ifhasauth("出纳管理"))
					{				
						if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ3.json";
						else if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ.JC.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ.JC1.json";
						else if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ.YW.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ.YW1.json";
						else if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ.CW.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ.CW1.json";
							

						// Runs independently of the chain above, so a CSH path can be remapped
						// even though a JCSZ path was checked first.
						if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH3.json";
						else if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.CW.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.CW1.json";
						else if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.ZC.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.ZC1.json";
						else if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.YW.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.YW1.json";
						
					}
					else if(!CheckOperatorProd.ifhasauth("采购管理") && !CheckOperatorProd.ifhasauth("销售管理") 
							&& !CheckOperatorProd.ifhasauth("仓库管理") && !CheckOperatorProd.ifhasauth("生产管理") 
							&& !CheckOperatorProd.ifhasauth("应收 应付") && !CheckOperatorProd.ifhasauth("存货核算"))
					{
						// Reached only when the first case did not match, meaning the operator
						// holds at least one of those five but none of these six.
						if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ2.json";
						else if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ.JC.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ.JC2.json";
						else if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ.YW.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ.YW2.json";
						else if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ.CW.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ.CW2.json";
						

						if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.CW2.json";
						else if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.CW.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.CW2.json";
						else if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.ZC.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.ZC2.json";
						else if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.YW.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.JCSZ.CSH3.json";
					}
					
					// Independent of both earlier cases and may remap a path they already rewrote:
					// ZKT.CSH.json becomes ZKT.CSH.CW2.json above and then ZKT.CSH.CW3.json here.
					if(!CheckOperatorProd.ifhasauth("固定资产") 
							&& !CheckOperatorProd.ifhasauth("出纳管理"))
					{				
						if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.CW2.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.CW3.json";
						else if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.YW.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.YW3.json";
						else if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.CW.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.CW4.json";
						else if(path.equals(TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.json"))
							path = TPMainframe.jsonpath.getCenterJsonPath()+"ZKT.CSH.CW4.json";
					}
		
					// The controller is looked up by the final path, and copyModel is called on
					// the loaded model before its widgets are read.
					CenterPaneWidgetValueContrl model = CenterPaneWidgetValueContrl.getInstance(path);
					mainPaneWidgetModel = model.getWidgetModel();
					CenterPaneWidgetModel.copyModel(mainPaneWidgetModel);
					Enumeration<CenterPaneWidgetInfo> en = mainPaneWidgetModel.widgetlist.elements();
					int i = 0;
					while (en.hasMoreElements())
					{
						CenterPaneWidgetInfo widgetinfo = en.nextElement();

						// 根据权限控制显示
						if(!CheckOperatorProd.ifhasauth("财务处理") && !CheckOperatorProd.ifhasauth("财务报表") 
								&& !CheckOperatorProd.ifhasauth("报表分析") && !CheckOperatorProd.ifhasauth("固定资产") 
								&& !CheckOperatorProd.ifhasauth("出纳管理"))
						{
							// Skipped node codes never enter compmap, so connectors that reference
							// them find null and keep their first-loop position.
							if (mainPaneWidgetModel.tabbedcode.equals("JCSZ")) {
								if (widgetinfo.nodeCode.equals("CW")
										|| widgetinfo.nodeCode.equals("jcsz_sfiximage2"))
									continue;
							} else if (mainPaneWidgetModel.tabbedcode.equals("CSH")) {
								if (widgetinfo.nodeCode.equals("CW")
										|| widgetinfo.nodeCode.equals("ZC")
										|| widgetinfo.nodeCode.equals("YW")
										|| widgetinfo.nodeCode.equals("cshcw_fiximage7")
										|| widgetinfo.nodeCode.equals("cshcw_fiximage6")
										|| widgetinfo.nodeCode.equals("bottom_point_cshyw_ir1"))
									continue;
							}
						}
						// Checked independently of the filter above, so both can remove widgets
						// from the same model.
						if(!CheckOperatorProd.ifhasauth("采购管理") && !CheckOperatorProd.ifhasauth("销售管理") 
								&& !CheckOperatorProd.ifhasauth("仓库管理") && !CheckOperatorProd.ifhasauth("生产管理") 
								&& !CheckOperatorProd.ifhasauth("应收 应付") && !CheckOperatorProd.ifhasauth("存货核算"))
						{
							if(mainPaneWidgetModel.tabbedcode.equals("JCSZ"))
							{
								if(widgetinfo.nodeCode.equals("jcsz_sfiximage1") || widgetinfo.nodeCode.equals("YW"))
									continue;
							}else if(mainPaneWidgetModel.tabbedcode.equals("CSH"))
							{
								if(widgetinfo.nodeCode.equals("YW"))
									continue;
							}
							
						}

						// compmap holds the model's own object, while copycompmap gets a new info
						// carrying only the coordinates that calculateWidgetList restores on every
						// layout pass.
						compmap.put(widgetinfo.nodeCode, widgetinfo);
						CenterPaneWidgetInfo info = new CenterPaneWidgetInfo();
						info.x = widgetinfo.x;
						info.y = widgetinfo.y;
						info.endx = widgetinfo.endx;
						info.endy = widgetinfo.endy;
						copycompmap.put(widgetinfo.nodeCode, info);
											
					}

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
}
